/*
 * Weaves a recovery aspect into one flat automaton. visit(Automaton) first runs two signal
 * substitutions over the recovery process declaration and combines it with the target automaton.
 * It then collects the states whose transitions emit the recovery signal and rewrites each
 * transition that emits the joinpoint into a prioritized choice among those states. Transitions
 * entering a recovery state are made to emit an "in" signal. A memory automaton built from the
 * same states is composed in parallel, and the result is flattened with its "in"/"rec" signals
 * encapsulated. Every other visit method throws.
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
import abstractTree.RecoveryAspect;
import abstractTree.State;
import abstractTree.Transition;

import boolExpr.AndExpression;
import boolExpr.BooleanExpression;
import boolExpr.CteExpression;
import boolExpr.NotExpression;
import boolExpr.VarExpression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import observers.ObsWeaving;
import observers.ToObs;

import transform.Flattener;
import transform.StateNameShortener;
import transform.Substitution;
import transform.Traverser;

public class RecoveryWeaver implements ATVisitor {

    private AspectCall ac;
    private RecoveryAspect asp;
    private ProcessDeclaration recAutDecl;
    private ArgosProgram resultProg;

    /**
     * Holds the woven result, which visit(Automaton) replaces several times; it stays null until
     * that method has run.
     */
    private Automaton autRes;

    /**
     * Recovery states of the product automaton, in the order the collector found them; that order
     * sets priority both in visit(Transition) and in buildMemoryAutomaton.
     */
    private List /* of State */ recoveryStates;
    private Flattener flattener;

    /**
     * Non-null only while visit(State) runs; visit(Transition) adds to it, so it must only be
     * reached through visit(State).
     */
    private Set<Transition> newTransitions;

    public RecoveryWeaver(AspectCall ac, RecoveryAspect asp, ProcessDeclaration recAutDecl, Flattener flat){
        this.ac=ac;
        this.asp=asp;
        this.recAutDecl= recAutDecl;
        this.flattener= flat;
    }

    /**
     * @return Automaton
     */
    public Automaton getAutRes() {
        return autRes;
    }
    
    public ArgosProgram getResultProg(){
        return resultProg;
    }

    public void visit(Automaton at) throws Exception {

        // we rename the signals in the recovery part of the era
        ProcessCall pcCall = asp.getRecAut();
        // Maps the signals declared by the recovery process onto the actual signals passed in the
        // aspect's call to that process.
        Substitution subst = new Substitution(recAutDecl.getInputs(), pcCall.getInputs(), recAutDecl.getOutputs(),pcCall.getOutputs(),recAutDecl.getIntIns(),pcCall.getIntInputs(),recAutDecl.getIntOuts(),pcCall.getIntOutputs());
        subst.visit(recAutDecl);

        //  and we rename the signals in the control part to match the att
        subst = new Substitution(asp.getInputs(),ac.getInputs(),asp.getOutputs(),ac.getOutputs(),asp.getIntIns(),ac.getIntInputs(),asp.getIntOuts(),ac.getIntOutputs());
        // Runs a second pass that maps the aspect's formal signals onto the actual signals of this
        // aspect call.
        subst.visit(recAutDecl);

        // inside an observer weaving, the observer's outputs replace the parent outputs
        autRes=flattener.duploProduct(at,(Automaton) recAutDecl.getBody(),ac.getInputs(),ObsWeaving.ajc$cflowStack$1.isValid() ? ((ToObs) ObsWeaving.ajc$cflowStack$1.get(0)).getOutputs(): ac.getParentOutputs());

        // Shortens the state names of the product automaton; this has to happen before recovery
        // states are collected, because their names are later built into "rec"/"in" signal names.
        autRes.apply(new StateNameShortener());

        // The collector strips the recovery signal from the outputs as it collects, so the signal
        // does not remain in the woven automaton.
        StatesCollector recStColl= new StatesCollector(asp.getRecSignal());
        recStColl.visit(autRes);
        recoveryStates= recStColl.getResult();

        // Rewriting needs recoveryStates to be known first, because every new transition targets
        // one of them.
        Iterator it = autRes.getStates().iterator();
        while (it.hasNext()){
            visit((State) it.next());
        }

        // Runs after the rewriting, so the transitions just added toward recovery states also get
        // their "in" output.
        autRes.apply(new InDecorator());

        ProcessDeclaration recA=buildMemoryAutomaton(recoveryStates);

        // Parallel composition lets the memory automaton read the "in" signals and supply the
        // "rec" guards used by the rewritten transitions.
        Parallel parallel= new Parallel(autRes,recA.getBody());

        Flattener flaten = new Flattener();
        parallel.apply(flaten);

        autRes= flaten.getFlatAutomaton();

        autRes.apply( new StateNameShortener() );

        // The memory automaton's "in" inputs and "rec" outputs are hidden by the encapsulation, so
        // they act only as internal links between the two parts.
        List encSignals= new ArrayList(recA.getInputs());
        encSignals.addAll(recA.getOutputs());
        Encapsulation enc = new Encapsulation(autRes,encSignals,false);
        flaten= new Flattener();
        enc.apply(flaten);
        autRes= flaten.getFlatAutomaton();
    }

    /**
     * New transitions are gathered in a separate set and added only after the loop, so the
     * transition list is not changed while it is being iterated.
     */
    public void visit (State s) throws Exception{

        newTransitions=new HashSet<Transition>();
        
        Iterator it = s.getTransitions().iterator();
        while (it.hasNext()) visit((Transition) it.next());
        
        s.addTransitions(newTransitions);
        newTransitions=null;
        //don't keep obsolete transitions :
        s.clean();
    }
    
    /**
     * Acts only when the joinpoint was among the outputs, and removes it. With recovery states
     * [A,B] and guard c, this adds c∧recA to A and c∧(recB∧¬recA) to B, and leaves the original
     * with c∧¬recB∧¬recA. Exactly one of these guards holds, and earlier states take priority.
     */
    public void visit(Transition trans){
        if(!trans.getOutputs().remove(asp.getJoinpoint())) return;
        
        BooleanExpression negations = new CteExpression(true);
        Iterator it=recoveryStates.iterator();  
        while (it.hasNext()){
            State targetState= (State)it.next();
            BooleanExpression condition= new AndExpression(new VarExpression("rec"+targetState.getName()),negations);
            condition= new AndExpression(trans.getCondition(),condition);
            
            // Each new transition gets its own copy of the aspect's new-transition outputs; the
            // original transition's outputs are not carried over.
            Transition t= new Transition(trans.getInitialState(),targetState,condition,new ArrayList(asp.getNewTransOutputs()),"",new ArrayList());
            
            newTransitions.add(t);

            negations=new AndExpression(new NotExpression(new VarExpression("rec"+targetState.getName())),negations);
        }

        //transition returning to current state
        BooleanExpression cond= new AndExpression(trans.getCondition(),negations);

        // The original transition stays as the fallback when no "rec" signal is present, and keeps
        // its target and its remaining outputs.
        trans.setCondition(cond);
    }


    /**
     * Builds a memory automaton with initial state R0 and one state per recovery state, under the
     * same name. From every state, "in"+name moves to that state, with earlier states in the list
     * taking priority; otherwise the state loops on itself. Every transition leaving a non-initial
     * state S emits "rec"+S. For [A,B], R0 goes to A on inA, to B on inB∧¬inA, and otherwise stays
     * in R0 with no output.
     */
    private ProcessDeclaration buildMemoryAutomaton(List recStates){
        List memAInputs = new ArrayList();
        List memAOutputs = new ArrayList();

        List recAStates = new ArrayList();

        String initStateName="R0";

        State initialState = new State(initStateName,"",NilObject.nil);
        recAStates.add(initialState);

        Automaton recA = new Automaton(recAStates, initStateName, new ArrayList() );

        Iterator it = recStates.iterator();
        String stateName;
        State s;
        while (it.hasNext()){
            stateName= ((State) it.next()).getName();
            memAInputs.add("in"+stateName);
            memAOutputs.add("rec"+stateName);

            s= new State(stateName,"",NilObject.nil);
            recAStates.add(s);
        }

        it = recAStates.iterator();

        while (it.hasNext()) {
            State state = (State) it.next();
            List recAStates2= new ArrayList(recAStates);
            // Removing R0 means it has no incoming transitions, so once left it is never
            // re-entered.
            recAStates2.remove(initialState);  //we don't want transition returning to initial state

            Iterator it2 = recAStates2.iterator();

            BooleanExpression negations = new CteExpression(true);

            Transition trans;
            BooleanExpression condition;
            // This single list is shared by all transitions leaving the state.
            List outputs= new ArrayList();
            if (state!=initialState) outputs.add("rec"+state.getName());
            while (it2.hasNext()){
                State state2 = ((State) it2.next());

                condition= new AndExpression(new VarExpression("in"+state2.getName()),negations);

                trans = new Transition(state,state2,condition,outputs,"",new ArrayList());
                state.addTransition( trans );

                negations=new AndExpression(new NotExpression(new VarExpression("in"+state2.getName())),negations);
            }
            trans = new Transition(state,state,negations, outputs,"",new ArrayList());
            state.addTransition(trans);
        }

        recA.isVerified();

        // Inputs are the "in" signals and outputs are the "rec" signals, index-aligned with
        // recStates.
        ProcessDeclaration recADecl= new ProcessDeclaration("RecA", "", memAInputs, memAOutputs, new ArrayList(), new ArrayList(), recA);

        return recADecl;
    }

  /**
   * The weaver is applied directly to a flat automaton, so reaching any other node kind is
   * reported as an internal error.
   */
  public void visit (ArgosProgram at) throws Exception {
    throw new Exception("internal error : shouln't be here");
  }

  public void visit (ProcessCall at) throws Exception {
    throw new Exception("internal error : shouln't be here");
  }

  public void visit (MainProcessCall at) throws Exception {
    throw new Exception("internal error : shouln't be here");
  }

  public void visit (ProcessDeclaration at) throws Exception {
    throw new Exception("internal error : shouln't be here");
  }

  public void visit (Encapsulation at) throws Exception {
    throw new Exception("internal error : shouln't be here");
  }

  public void visit (Inhibition at) throws Exception {
    throw new Exception("internal error : shouln't be here");
  }

  public void visit (Parallel at) throws Exception {
    throw new Exception("internal error : shouln't be here");
  }

  public void visit (ArgosAspect at) throws Exception {
    throw new Exception("internal error : shouln't be here");
  }

  public void visit (AspectCall ac) throws Exception {
    throw new Exception("internal error : shouln't be here");
  }

  /**
   * For each transition whose target is among recoveryStates, adds "in"+target name, so the memory
   * automaton learns which recovery state was entered.
   */
  private class InDecorator extends Traverser {

    InDecorator() {
    }

    public void visit(Transition t)throws Exception {
      if(recoveryStates.contains(t.getFinalState())) {
            t.addOutput("in"+t.getFinalStateName());
      }
    }
  }
}
