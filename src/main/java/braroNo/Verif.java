/*
 * Runs the static checks on an Argos program against a scoped Environment of declared signals and
 * process profiles. The program visit registers every process profile first, then checks aspects
 * and the main call and assert in the outer scope, then checks each process body in its own scope.
 * Process declarations, encapsulations and aspects push and pop scopes around their bodies. Each
 * call records an edge from curProc in a graph that is checked for cycles at the end. The
 * valuedSignals set, shared across visits, lets parallel compositions detect an integer variable
 * assigned on both sides.
 */
package braroNo;

import abstractTree.ATVisitor;
import abstractTree.ArgosAspect;
import abstractTree.ArgosExpression;
import abstractTree.ArgosProgram;
import abstractTree.ArgosTree;
import abstractTree.AspectCall;
import abstractTree.Assignment;
import abstractTree.Automaton;
import abstractTree.Encapsulation;
import abstractTree.Inhibition;
import abstractTree.MainProcessCall;
import abstractTree.Parallel;
import abstractTree.ProcessCall;
import abstractTree.ProcessDeclaration;
import abstractTree.RecoveryAspect;
import abstractTree.State;
import abstractTree.ToInitAspect;
import abstractTree.Transition;

import boolExpr.BooleanExpression;
import boolExpr.VarExpression;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import observers.ObsWeaving;
import observers.ToNonDet;
import observers.ToObs;

import org.aspectj.internal.lang.annotation.ajcITD;

public class Verif implements ATVisitor {
	
	/**
	 * Protected and also exposed through the static get and set accessors at the end of the class.
	 */
	protected Environment env;
	/**
	 * Nodes are process and aspect names; edges go from the caller or aspect to what it calls,
	 * weaves or inserts.
	 */
	private Graph graph;
	/**
	 * Set on entering a process declaration or an aspect and used as the source of every call edge
	 * added below it.
	 */
	private String curProc;
	
	public Verif(){
		graph=new Graph();
		env = new Environment();
		// Outermost scope, which holds the main call's signals and is popped by the program visit.
		env.pushEnvironment();
	}
	
	public void visit(ArgosProgram e) throws Exception {
		// processes : ProfileEnv.
		Iterator it = e.getProcesses().iterator();
		ProcessDeclaration p;
		ArgosAspect asp;
		while (it.hasNext()){
			p=(ProcessDeclaration)it.next();
			// All profiles are registered before any body is checked, so a call may name a process
			// declared later.
			env.addProcessProfile(p.getName(),p.getLine(),p.getInputs().size(),p.getOutputs().size(),
							p.getIntIns().size(),p.getIntOuts().size());
			graph.addNode(p.getName());
		}
		
		it=e.getAspects().iterator();
		while (it.hasNext()){
			asp =(ArgosAspect)it.next();
			graph.addNode(asp.getName());
			asp.apply(this);
			env.addAspectProfile(asp.getName(),asp.getLine(),asp.getInputs().size(),asp.getOutputs().size());
		}
		// The main call puts its inputs and outputs in the outer scope, and the assert is then
		// checked against them.
		e.getMainProcess().apply(this);
		e.getAssert().apply(new VerifInputs(env));
		// Closes the constructor's scope; each process body checked below runs inside the scope
		// its own declaration pushes.
		env.popEnvironment();
		it = e.getProcesses().iterator();
		while (it.hasNext()){
			((ArgosTree)it.next()).apply(this);
		}
		if (graph.containsCycle())
			ErrorManager.callCycle(e.getLine(), graph.getCycle());
	}

	public void visit(Encapsulation e) throws Exception {
		// Encapsulated signals live only in this new scope, added as exported or internal
		// depending on the flag.
		env.pushEnvironment();
		if (e.isExported()){
			env.addExported(e.getSignals(),e.getLine());
		}
		else {
			env.addInternals(e.getSignals(), e.getLine());
		}
		e.getExpr().apply(this);
		env.popEnvironment();		
	}

	public void visit(Inhibition e) throws Exception {
		// A ce niveau on considerera tous les signaux comme des entrees booleennes.
		e.getCond().apply(new VerifInputs(env));
		// A copy of the condition's variables is prohibited while the body is checked and allowed
		// again afterwards.
		Set s = new HashSet(e.getCond().getVariables());
		env.prohibit(s);
		e.getExpr().apply(this);
		env.allow(s);
	}

	private Set<String> valuedSignals = new HashSet<String>();
	
	public void visit(Parallel e) throws Exception {
		// valuedSignals collects the integer variables assigned in a subtree. Each operand starts
		// with an empty set, and a variable assigned on both sides is reported. For example, {x,y}
		// on the left and {y} on the right report {y}. What was collected before, by the
		// transitions of an enclosing automaton, is kept in the union.
		Set outerSigs = valuedSignals;
		valuedSignals = new HashSet<String>();
		e.getLeftOp().apply(this);
		Set leftSigs = valuedSignals;
		valuedSignals = new HashSet<String>();
		e.getRightOp().apply(this);
		// Copied because retainAll below changes valuedSignals in place, and the full right-hand
		// set is still needed for the union.
		Set rightSigs = new HashSet(valuedSignals);
		valuedSignals.retainAll(leftSigs);
		if (!valuedSignals.isEmpty()){
			ErrorManager.intSignalWrittenTwice(valuedSignals,e.getLine());
		}
		valuedSignals=leftSigs; // contient l'union
		valuedSignals.addAll(rightSigs);
		valuedSignals.addAll(outerSigs);
	}

	public void visit(ProcessCall e) throws Exception {
		String s;
		s=e.getName();
		if (!env.isDefinedProcess(s))
				ErrorManager.processUndefined(e.getLine(),s);
		// Only boolean inputs are checked as expressions here; both boolean and integer counts
		// must match the profile.
		graph.addEdge(curProc, s);
		List l = e.getInputs();
		if (l.size()!=env.getNbIn(s)||(e.getIntInputs().size()!=env.getNbIntIn(s))){
			ErrorManager.wrongProfileInput(e.getLine(), s);
		}
		for (BooleanExpression exp : e.getInputs()){
			exp.apply(new VerifInputs(env));
		}
		l = e.getOutputs();
		if (l.size()!=env.getNbOut(s)||(e.getIntOutputs().size()!=env.getNbIntOut(s))){
			ErrorManager.wrongProfileOutput(e.getLine(), s);
		}
		// Each actual output goes through verifAddOut with the call's line.
		for (String ss : e.getOutputs()){
			env.verifAddOut(ss,e.getLine());
		}
	}

	public void visit(MainProcessCall e) throws Exception {
		String s = e.getName();
		if (!env.isDefinedProcess(s))
			ErrorManager.processUndefined(e.getLine(),s);
		// The main call binds plain input names, declaring each as an input of the outer scope.
		List l = e.getInputNames();
		if (l.size()!=env.getNbIn(s) || (e.getIntInputs().size()!=env.getNbIntIn(s))){
			ErrorManager.wrongProfileInput(e.getLine(), s);
		}
		Iterator it;
		it = l.iterator();
		while (it.hasNext())
			try {
				// A VerifException from one name is discarded, so the remaining names are still
				// declared.
				env.addInput((String)it.next(),e.getLine());
			} catch (VerifException e1) {
			}
		l = e.getOutputs();
		if (l.size()!=env.getNbOut(s) || (e.getIntOutputs().size()!=env.getNbIntOut(s))){
			ErrorManager.wrongProfileOutput(e.getLine(), s);
		}
		it = l.iterator();
		while (it.hasNext())
			env.addOutput((String)it.next(),e.getLine());
	}

	public void visit(ProcessDeclaration e) throws Exception {
		env.pushEnvironment();
		this.curProc= e.getName();
		// The process's boolean and integer inputs and outputs are declared in a scope that only
		// its body sees.
		env.addInputs(e.getInputs(),e.getLine());
		env.addOutputs(e.getOutputs(),e.getLine());
		for (String idf : e.getIntIns())
			env.addIntInput(idf, e.getLine());
		for (String as : e.getIntOuts())
			env.addIntOutput(as, e.getLine());
		e.getBody().apply(this);
		env.popEnvironment();		
	}

	public void visit(Automaton e) throws Exception {
		// Ajoute les variables internes.
		for (Assignment as : e.getVariables()){
			// The automaton's integer variables become internals before any transition is checked,
			// so assignments to them resolve.
			env.addIntInternal(as.getVariable(),as.getLine());
		}
		if (!e.containsState(e.getInitialStateName())){
			ErrorManager.initialStateUnknown(e.getLine(),e.getInitialStateName());
		}
		for (State s : e.getStates()){
			// A state equal to another in the list has differing first and last indexes; two such
			// states report twice, once per occurrence.
			if (e.getStates().indexOf(s)!=e.getStates().lastIndexOf(s))
				ErrorManager.stateAlreadyDefined(e.getLine(),s.getName());
			for (Transition t : s.getTransitions()){
				if (!e.containsState(t.getFinalStateName()))
					ErrorManager.finalStateUndefined(t.getLine(),t.getFinalStateName());
				// Transitions are checked before the refining subtree, so their assignments are
				// recorded first.
				this.visit(t);
			}
			if (s.isRefined())
				((ArgosExpression)s.getRefiningObject()).apply(this);
		}
		e.isVerified();
	}
	
	/**
	 * Checks one transition's condition, outputs and integer assignments; each assigned variable
	 * goes into valuedSignals for the enclosing parallel check.
	 */
	private void visit(Transition e) throws Exception {
		e.getCondition().apply(new VerifInputs(env));
		for (String s : e.getOutputs()) {
			env.verifAddOut(s,e.getLine());
		}
		for (Assignment as : e.getAssignments()){
			valuedSignals.add(as.getVariable());
			env.verifAddIntOut(as.getVariable(), as.getLine());
			as.getValue().apply(new VerifIntExpression(env));
		}
	}
	
	public void visit(AspectCall aC) throws Exception {
		// The body is checked first, then the aspect's name, edge and boolean profile; integer
		// counts are not compared here.
		aC.getBody().apply(this);
		String aspName = aC.getName();
		if (!env.isDefinedAspect(aspName))
				ErrorManager.processUndefined(aC.getLine(),aspName);
		graph.addEdge(curProc, aspName);
		List aspIn = aC.getInputs();
		if (aspIn.size()!=env.getNbIn(aspName))
			ErrorManager.wrongProfileInput(aC.getLine(), aspName);
		Iterator it = aspIn.iterator();
		// Verif Inputs of the aspect Env
		VerifInEnv vi = new VerifInEnv(env);
		while (it.hasNext()){
			((BooleanExpression)it.next()).apply(vi);
		}
		aspIn = aC.getOutputs();
		if (aspIn.size()!=env.getNbOut(aspName))
			ErrorManager.wrongProfileOutput(aC.getLine(), aspName);
		env.verifAddOut(aspIn,aC.getLine());
		it=aspIn.iterator();
	}
	
	/**
	 * Prints each element on its own line to standard output.
	 */
	public static void showCollection(Collection collection){
		Iterator it = collection.iterator();
		while (it.hasNext())
			System.out.println(it.next());
	}

	public void visit(ToInitAspect aA){
		
	}
	public void visit(RecoveryAspect aA) throws Exception {
		// The recovery automaton must be a declared process whose outputs include the recovery
		// signal, which is declared as an output in the aspect scope.
		if (!env.isDefinedProcess(aA.getRecAut().getName()))
			ErrorManager.processUndefined(aA.getRecAut().getLine(),aA.getRecAut().getName());
		env.addOutput(aA.getRecSignal(),aA.getLine());
		if (!aA.getRecAut().getOutputs().contains(aA.getRecSignal()))
			ErrorManager.markerSignalMissing(aA.getRecAut().getLine(), aA.getRecAut().getName(), aA.getRecSignal());
	}
	
	public void visit(ArgosAspect aA) throws Exception{
		// Aspect scope, and the aspect becomes curProc so edges to its pointcut and insert start
		// from it.
		env.pushEnvironment();
		this.curProc=aA.getName();
		if (!env.isDefinedProcess(aA.getPointcut().getName()))
			ErrorManager.processUndefined(aA.getPointcut().getLine(),aA.getPointcut().getName());
		graph.addEdge(aA.getName(), aA.getPointcut().getName());
		env.addInputs(aA.getInputs(), aA.getLine());
		env.addOutputs(aA.getOutputs(), aA.getLine());
		// ci feut être à revoir !!!
		env.verifAddOut(aA.getNewTransOutputs(), aA.getLine());
		// The joinpoint is declared as an output before the pointcut is checked, and the pointcut
		// must then list it among its outputs.
		env.addOutput(aA.getJoinpoint(), aA.getLine());
		aA.getPointcut().apply(this);
		if (!aA.getPointcut().getOutputs().contains(aA.getJoinpoint()))
					ErrorManager.markerSignalMissing(aA.getPointcut().getLine(), aA.getPointcut().getName(), aA.getJoinpoint());
		if(aA.isInsert()){
			if (!env.isDefinedProcess(aA.getInsert().getName()))
				ErrorManager.processUndefined(aA.getInsert().getLine(),aA.getInsert().getName());
			graph.addEdge(aA.getName(), aA.getInsert().getName());
			// The inserted automaton's marker signals are declared first, and it must use the
			// entry signal as an input and the quit signal as an output.
			env.addInput(ArgosAspect.TOINSERTEDAUTSIG, aA.getInsert().getLine());
			env.addOutput(ArgosAspect.QUITINSERTEDAUT,aA.getInsert().getLine());
			aA.getInsert().apply(this);
			// Inputs are expressions, so the marker is looked up as a VarExpression built from its
			// name.
			if (!aA.getInsert().getInputs().contains(new VarExpression(ArgosAspect.TOINSERTEDAUTSIG)))
				ErrorManager.markerSignalMissing(aA.getInsert().getLine(), aA.getInsert().getName(), ArgosAspect.TOINSERTEDAUTSIG);
			if (!aA.getInsert().getOutputs().contains(ArgosAspect.QUITINSERTEDAUT))
				ErrorManager.markerSignalMissing(aA.getInsert().getLine(), aA.getInsert().getName(), ArgosAspect.QUITINSERTEDAUT);
		}
		// Only the two known aspect kinds are accepted; any other subtype aborts checking with an
		// exception.
		if (aA instanceof ToInitAspect)
			this.visit((ToInitAspect)aA);
		else if (aA instanceof RecoveryAspect)
			this.visit((RecoveryAspect)aA);
		else
			throw new Exception("Aspect not supported");
		env.popEnvironment();
		}
	

	@ajcITD(modifiers = 0, targetType = "braroNo.Verif", name = "visit")
	public void ajc$interMethodDispatch2$observers$visit(ToNonDet det) throws Exception {
		ObsWeaving.ajc$interMethod$observers_ObsWeaving$braroNo_Verif$visit(this, det);
	}

	@ajcITD(modifiers = 0, targetType = "braroNo.Verif", name = "visit")
	public void ajc$interMethodDispatch2$observers$visit(ToObs obs) throws Exception {
		ObsWeaving.ajc$interMethod$observers_ObsWeaving$braroNo_Verif$visit(this, obs);
	}

	/** Access to env for the privileged aspect ObsWeaving. */
	public static Environment ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(Verif verif) {
		return verif.env;
	}

	/**
	 * Replaces this verifier's environment on behalf of ObsWeaving.
	 */
	public static void ajc$privFieldSet$observers_ObsWeaving$braroNo_Verif$env(Verif verif, Environment env) {
		verif.env = env;
	}

}
