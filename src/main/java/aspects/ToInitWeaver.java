/*
 * Weaves a "toinit" aspect into a copy of a flat automaton. Each transition that emits the
 * joinpoint is redirected to the state reached by running the aspect's target trace. That trace
 * starts from the initial state (computed once), the transition's source, or its target. Its
 * outputs are replaced by the aspect's new outputs, translated to the call's names. When insertion
 * is enabled, the redirect passes through a fresh waiting state that loops until QUITINSERTEDAUT
 * holds. These waiting states are gathered in insertedStates and added after all transitions have
 * been visited.
 */
package aspects;

import abstractTree.ATVisitor;
import abstractTree.ArgosAspect;
import abstractTree.ArgosProgram;
import abstractTree.AspectCall;
import abstractTree.Automaton;
import abstractTree.Encapsulation;
import abstractTree.Inhibition;
import abstractTree.MainProcessCall;
import abstractTree.NilObject;
import abstractTree.Parallel;
import abstractTree.ProcessCall;
import abstractTree.ProcessDeclaration;
import abstractTree.State;
import abstractTree.ToInitAspect;
import abstractTree.Transition;

import boolExpr.BDDExpression;
import boolExpr.BooleanExpression;
import boolExpr.VarExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import transform.InternalException;

public class ToInitWeaver implements ATVisitor {

    protected ToInitAspect aspect;

    //maps the output signals of the aspect to the outputs of the call
    private AspectCall ac;

    /**
     * translated outputs, ready to be added to transitions
     */
    private Set<String> transOuts;
    private ArgosProgram resultProg;
    /**
     * Set to the copy made in visit(Automaton), which then carries the woven changes.
     */
    private Automaton resultAutomaton;

    /** final state, when the trace starts with init */
    private State finalState;

    /** contains added states, to be added to the automaton */
    private Set<State> insertedStates;


    public ToInitWeaver(ToInitAspect argosAspect,AspectCall ac) {
        this.aspect = argosAspect;
        this.ac=ac;

        // Translated once, at construction, and reused for every advised transition.
        transOuts = translateOutputs(aspect.getNewTransOutputs());
    }

    /**
     * returns the translated name of the given output (obviously not a state output)
     * according to the call
     */
    private String translateOutput(String output) {
        // The position in the aspect's formal outputs picks the actual output at the same index of
        // the call. For example, formal [x,y] with call [a,b] maps y to b. A name absent from the
        // formal list gives index -1.
        int index=aspect.getOutputs().indexOf(output);
        return ac.getOutputs().get(index);
    }

    private Set<String> translateOutputs(Collection<String> outputs) {
        // A set removes duplicate translations, and the order of the outputs is not kept.
        Set<String> result = new HashSet<String>();
        for (String output : outputs) {
            result.add(translateOutput(output));
        }
        return result;
    }
    
    public ArgosProgram getResultProg(){
        return resultProg;
    }

    public Automaton getResAut() {
        return resultAutomaton;
    }

    public void visit(Automaton at) throws Exception {

        Automaton aut = at.copy();

        // Reset for each automaton, so the numbering of waiting-state names restarts.
        insertedStates=new HashSet<State>();
        
        // Computed once before the loop; in initial mode every joinpoint transition shares this
        // state, including a single waiting state.
        finalState = setToInitFinalState(aut);


        Iterator it = aut.getStates().iterator();
        while (it.hasNext()) {
          visit((State) it.next());
        }

        // Added after the loop, so the inserted states themselves are never visited.
        aut.addStates(insertedStates);

        resultAutomaton=aut;

        aut.isVerified();
    }


    /**
     * Returns null unless the trace starts at the initial state; the other modes are resolved per
     * transition.
     */
    protected State setToInitFinalState(Automaton aut)  throws Exception {
        State finalState=null;
        // if toinit start, start from starting state.
        if(aspect.getTargetTrace().startsInitial()){
          finalState = aspect.getTargetTrace().execute(aut.getInitialState());
          finalState = insertState(finalState);
        }
        return finalState;
    }

    /**
     * The two transitions of a waiting state have complementary guards, QUITINSERTEDAUT and its
     * BDD negation, so exactly one of them fires at each step.
     */
    private State createInsertState(State finalState, String appendToStateName) throws Exception {

      State insert = new State(ArgosAspect.INSERTEDSTATENAME+appendToStateName,"",NilObject.nil);
      BooleanExpression cond= new VarExpression(ArgosAspect.QUITINSERTEDAUT);
      
      Transition trans = new Transition(insert, finalState, cond , new ArrayList(0),"",new ArrayList(0));
      Transition trans2 = new Transition(insert, insert, new BDDExpression(cond.getBdd().not()) , new ArrayList(0),"",new ArrayList(0));
      insert.addTransition(trans);
      insert.addTransition(trans2);

      return(insert);
    }

    /**
     * Transitions are changed in place; no transition is added or removed here.
     */
    protected void visit(State s) throws Exception {
        Iterator it = s.getTransitions().iterator();
        Transition trans;

        while (it.hasNext()) {
          trans = (Transition) it.next();
          visit(trans);
        }
    }

    
    

    protected void visit(Transition t) throws Exception {
        // Only transitions that emitted the joinpoint are advised, and the joinpoint is removed
        // from their outputs.
        if (t.getOutputs().remove(aspect.getJoinpoint())) {

          // In the non-initial modes this overwrites the field with the state for this transition;
          // the field is read back only in initial mode.
          finalState = setToCurrentFinalState(t);
          makeAdviceTransition(t, finalState);
        }
    }

    
    
    private State setToCurrentFinalState(Transition trans) throws Exception {
        
        State finalState = null;
        if(!aspect.getTargetTrace().startsInitial()){
          
          if(aspect.getTargetTrace().startsCurrent()){
            finalState = aspect.getTargetTrace().execute(trans.getInitialState());
          }
          // If a trace reports both starting points, this later check wins and the trace runs from
          // the transition's target.
          if(aspect.getTargetTrace().startsTarget()){
            finalState = aspect.getTargetTrace().execute(trans.getFinalState());
          }
          finalState = insertState(finalState);

        } else {
          finalState=this.finalState;
        }
      
     return finalState;
  }

    
    protected State insertState(State finalState) throws Exception {
        if(aspect.isInsert()){
            // From the second one on, a waiting state's name ends with the number of those made
            // before it, so two of them never share a name.
            finalState= createInsertState(finalState, finalState.getName()
                    + (insertedStates.isEmpty() ? "" : String.valueOf(insertedStates.size())));
            // For example, after the first waiting state for S, a second waiting state for S gets
            // the name suffix "S1".
            insertedStates.add(finalState);
        }
        return finalState;
    }


    protected void makeAdviceTransition(Transition t, State finalState) {
        t.setFinalState( finalState );

        t.setOutputs(new ArrayList(transOuts));
        if(aspect.isInsert()){
            t.addOutput(ArgosAspect.TOINSERTEDAUTSIG);
        }

        t.setPragma("aspect \""+aspect.getName()+"\"");
    }



    /**
     * The weaver only handles a single flat automaton, so every other node kind raises an
     * exception.
     */
    public void visit(ArgosProgram at) throws Exception {
        throw new Exception("shouln't be used");
    }

    public void visit(ProcessCall at) throws Exception {
        throw new Exception(
            "Error: aspect weaver should only be used on flat programs");
    }

    public void visit(MainProcessCall at) throws Exception {
        throw new Exception(
            "Error: aspect weaver should only be used on flat programs");
    }

    public void visit(ProcessDeclaration at) throws Exception {
        throw new Exception();
    }

    public void visit(Encapsulation at) throws Exception {
        throw new Exception();
    }

    public void visit(Inhibition at) throws Exception {
        throw new InternalException();
    }

    public void visit(Parallel at) throws Exception {
        throw new Exception();
    }

    public void visit(ArgosAspect at) throws Exception {
        throw new Exception("Error: aspect weaver should only be used on flat programs");
    }

    public void visit(AspectCall ac) throws Exception {
        throw new Exception("not implemented");
    }

}
