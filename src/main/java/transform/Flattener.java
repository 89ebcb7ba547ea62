/*
 * Flattens an Argos program tree into one flat automaton by visiting it. Each visit leaves its
 * result in the shared autRes field, and composite visits read that field right after applying a
 * child, so the order of apply calls and reads matters. visit(ArgosProgram) registers process and
 * aspect declarations by name, flattens the main call and wraps the result in a new program.
 * Process calls are flattened from their declarations, cached and signal-substituted; parallel,
 * encapsulation, inhibition and refinement become state products and BDD rewrites of transition
 * guards; aspect calls are composed with their pointcut and woven. main runs the parse, check and
 * flatten passes and prints the result.
 */
package transform;

import abstractTree.ATVisitor;
import abstractTree.ArgosAspect;
import abstractTree.ArgosExpression;
import abstractTree.ArgosProgram;
import abstractTree.ArgosTree;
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
import abstractTree.ToInitAspect;
import abstractTree.Transition;

import aspects.RecoveryWeaver;
import aspects.ToInitWeaver;

import backends.ArgosCompiler;
import backends.ArgosPrinter;

import boolExpr.BDDExpression;
import boolExpr.BooleanExpression;
import boolExpr.CteExpression;
import boolExpr.VarExpression;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import observers.NonDetToInitWeaver;
import observers.ObsWeaving;
import observers.ToNonDet;
import observers.ToObs;

import org.aspectj.internal.lang.annotation.ajcITD;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import com.github.javabdd.BDD;

import syntax.ParseException;
import syntax.TokenMgrError;

/**
 * Visitor whose visit methods return nothing and instead overwrite autRes, which getFlatAutomaton
 * exposes to the caller or to an enclosing visit.
 */
public class Flattener implements ATVisitor {

	/**
	 * Flattened program, set only by visit(ArgosProgram).
	 */
	private ArgosProgram progRes;
	/**
	 * Result of the most recent visit; every composite visit reads it after applying a child and
	 * then replaces it.
	 */
	private Automaton autRes;

	/**
	 * Declarations by name, filled in visit(ArgosProgram) and read by process calls, main calls
	 * and recovery aspects.
	 */
	private Map<String, ProcessDeclaration> processMap;
	private Map<String, ArgosAspect> aspectMap;
	/**
	 * Cache of flattened process bodies by process name; the garbage collector may clear the soft
	 * reference, in which case get() returns null and process calls flatten without caching.
	 */
	private SoftReference<HashMap<String, Automaton>> procAutomaton;

	/**
	 * Join point descriptors for the four profiled ArgosCompiler calls in main, passed to the
	 * Profiling after advice.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;
	private static final JoinPoint.StaticPart ajc$tjp_3;

	// join point descriptors for the profiled compiler calls in main
	static {
		// Any failure while building the descriptors is rethrown unchecked through rethrow$, so
		// class loading fails instead of leaving the fields unset.
		try {
			Factory factory = new Factory("Flattener.java", Class.forName("transform.Flattener"));
			ajc$tjp_0 = factory.makeSJP("method-call",
					factory.makeMethodSig("9", "firstPass", "backends.ArgosCompiler", "java.io.InputStream:",
					"argosFile:", "syntax.ParseException:", "abstractTree.ArgosProgram"), 836);
			ajc$tjp_1 = factory.makeSJP("method-call",
					factory.makeMethodSig("9", "secondPass", "backends.ArgosCompiler", "abstractTree.ArgosTree:",
					"tree:", "java.lang.Exception:", "void"), 838);
			ajc$tjp_2 = factory.makeSJP("method-call",
					factory.makeMethodSig("9", "flaten", "backends.ArgosCompiler", "abstractTree.ArgosTree:", "tree:",
					"java.lang.Exception:", "abstractTree.ArgosProgram"), 842);
			ajc$tjp_3 = factory.makeSJP("method-call",
					factory.makeMethodSig("9", "secondPass", "backends.ArgosCompiler", "abstractTree.ArgosTree:",
					"tree:", "java.lang.Exception:", "void"), 854);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	public Flattener() {
		this.processMap = new WeakHashMap<String, ProcessDeclaration>();
		this.aspectMap = new HashMap<String, ArgosAspect>();
		this.procAutomaton = new SoftReference<HashMap<String, Automaton>>(
				new HashMap<String, Automaton>());
	}

	/**
	 * Automaton left by the last visit; meaningful only after some apply on this flattener.
	 */
	public Automaton getFlatAutomaton() {
		return this.autRes;
	}

	public ArgosProgram getFlatProgram() {
		return this.progRes;
	}

	/**
	 * Both maps must be filled before the main call is visited, because process and aspect calls
	 * resolve their declarations by name during that visit.
	 */
	public void visit(ArgosProgram e) throws Exception {
		Iterator<ProcessDeclaration> it = e.getProcesses().iterator();

		while (it.hasNext()) {
			ProcessDeclaration p = it.next();
			this.processMap.put(p.getName(), p);
		}

		Iterator<ArgosAspect> itAsp = e.getAspects().iterator();
		while (itAsp.hasNext()) {
			ArgosAspect asp = itAsp.next();
			this.aspectMap.put(asp.getName(), asp);
		}

		// The program keeps copies of the main call and the assertion, and starts with an empty
		// list; the flattened process is added at the end.
		this.progRes = new ArgosProgram(e.getMainProcess().copy(), e
				.getPragma(), e.getAssert().copy(), e.getTrace(),
				new ArrayList<String>(0));
		visit(e.getMainProcess());

		// Removes repeated input names while keeping the first occurrence, e.g. [a, b, a]: for a,
		// indexOf 0 differs from lastIndexOf 2, so index 2 is removed, giving [a, b].
		List<String> inputs = new ArrayList<String>(e.getMainProcess()
				.getInputNames());

		Iterator<String> itInput = e.getMainProcess().getInputNames()
				.iterator();
		while (itInput.hasNext()) {
			String s = itInput.next();
			while (inputs.indexOf(s) != inputs.lastIndexOf(s)) {
				inputs.remove(inputs.lastIndexOf(s));
			}
		}
		progRes.getMainProcess().setInputNames(new ArrayList<String>(inputs));
		// Wraps the flattened automaton in a single declaration named after the main process,
		// using the deduplicated inputs and copies of the main call's outputs and integer ports.
		ProcessDeclaration declaration = new ProcessDeclaration(progRes
				.getMainProcess().getName(), e.getPragma(),
				new ArrayList<String>(inputs), progRes.getMainProcess()
						.getOutputCopy(), new ArrayList(progRes
						.getMainProcess().getIntInputs()),
				new ArrayList(progRes.getMainProcess().getIntOutputs()),
				this.autRes);

		progRes.addProcess(declaration);

	}

	/**
	 * Hides internal signals: the child is flattened first, then each transition's guard is
	 * specialised to the values its own emissions give those signals.
	 */
	public void visit(Encapsulation e) throws Exception {
		e.getExpr().apply(this);

		List states = new ArrayList(autRes.getStates().size());
		String initStateName = autRes.getInitialStateName();

		for (Iterator itState = this.autRes.getStates().iterator(); itState
				.hasNext();) {
			State oldState = (State) itState.next();
			State newState = new State(oldState.getName(), oldState.getPragma(),
					oldState.getRefiningObject().copy());
			for (Iterator itTrans = oldState.getTransitions().iterator(); itTrans
					.hasNext();) {
				Transition oldTrans = (Transition) itTrans.next();
				// Builds a cube fixing each internal signal to true if this transition emits it
				// and false otherwise, e.g. for signals {a, b} and a transition emitting only a,
				// the cube is a ∧ ¬b.
				BDD bddElim = BooleanExpression.bddBuilder().getOne();
				for (Iterator itSignal = e.getSignals().iterator(); itSignal
						.hasNext();) {
					String internalVar = (String) itSignal.next();
					if (oldTrans.emits(internalVar)) {
						bddElim = bddElim.and(new VarExpression(internalVar)
								.getBdd());
					} else {
						bddElim = bddElim.and(new VarExpression(internalVar)
								.getBdd().not());
					}
				}
				// Restricting by the cube substitutes those values; a guard a ∧ x emitting a
				// becomes x, while a guard ¬a emitting a becomes zero and that transition is
				// dropped.
				BDD bdd = oldTrans.getCondition().getBdd().restrict(bddElim);
				if (!bdd.isZero()) {
					BooleanExpression expr = new BDDExpression(bdd);
					BooleanExpression.bddBuilder().build(bdd);

					List newOutputs = new ArrayList(oldTrans.getOutputs());
					// Non-exported encapsulation also removes the internal signals from the
					// emitted outputs; exported ones keep emitting them.
					if (!e.isExported()) {
						newOutputs.removeAll(e.getSignals());
					}
						
					newState
							.addTransition(new Transition(newState, oldTrans
									.getFinalState().getName(), expr,
									newOutputs, oldTrans.getPragma(),
									oldTrans.getAssignments()));
				}

			}
			newState.clean();
			states.add(newState);
		}
		// The initial state name is read before the loop because autRes is replaced here;
		// variables come from the child's automaton.
		this.autRes = new Automaton(states, initStateName, new ArrayList(this.autRes
				.getVariables()));
		this.autRes.isVerified();
		Acceleration.aspectOf().ajc$afterReturning$transform_Acceleration$1$8a52e3bd(this, e);
	}

	/**
	 * Source Automaton
	 *             ONE !t1              OFF !t2 ON
	 *    (ONE)      |                      |
	 * 		   |           ...	         |
	 * 	    q -- t2 -> qt2 -- t3 --> q -- t4 -- q
	 *         | ... 
	 * 
	 * Outcome :
	 *             ONE !t1               OFF !t2 ON
	 *    (ONE) q' ------> q' ------------------------- q'
	 *    	   | 		      
	 *          |                 t'= t2
	 *  	    - -- t2 -> qt2 - t3 --> q' -- t4 -- q'
	 *         | ... 
	 * 
	 */
	public void visit(Inhibition e) throws Exception, InternalException {
		// Freezes the child while the inhibiting condition is false: every state gets a silent
		// self-loop on ¬cond, and each original transition keeps its target but is additionally
		// guarded by cond.
		e.getExpr().apply(this);
		Automaton old = this.getFlatAutomaton();

		List states = new ArrayList();
		for (Iterator itStates = old.getStates().iterator(); itStates.hasNext();) {
			State oldState = (State) itStates.next();
			// States are rebuilt with NilObject.nil as refining object, so the result is flat.
			State curState = new State(oldState.getName(), oldState.getPragma(), NilObject.nil);
			states.add(curState);
			
			BDD bdd = e.getCond().getBdd().not();
			BooleanExpression expr = new BDDExpression(bdd);
			Transition t = new Transition(curState, curState, expr,
					new ArrayList(0), "inhibition", new ArrayList(0));
			curState.addTransition(t);

			for (Iterator itTrans = oldState.getTransitions().iterator(); itTrans
					.hasNext();) {
				Transition oldt = (Transition) itTrans.next();

				// Transitions whose guard cannot hold together with cond are dropped, e.g. a guard
				// ¬c with cond c gives zero.
				bdd = oldt.getCondition().getBdd().and(e.getCond().getBdd());
				if (bdd.isZero()) {
					continue;
				}
				expr = new BDDExpression(bdd);
				t = new Transition(curState, oldt.getFinalStateName(), expr,
						oldt.getOutputCopy(), oldt.getPragma(),
						oldt.getAssignments());
				curState.addTransition(t);
			}
			curState.clean();
		}
		// autRes still holds the child's automaton here, so its variables are the child's.
		autRes = new Automaton(states, old.getInitialState().getName(), new ArrayList(this.autRes.getVariables()));
		this.autRes.isVerified();
		Acceleration.aspectOf().ajc$afterReturning$transform_Acceleration$1$8a52e3bd(this, e);
	}

	public void visit(Parallel e) throws Exception, InternalException {
		// The left result is captured before the right operand is applied, because that apply
		// overwrites autRes.
		e.getLeftOp().apply(this);
		Automaton a1 = this.getFlatAutomaton();
		e.getRightOp().apply(this);
		Automaton a2 = this.getFlatAutomaton();

		this.autRes = parProduct(a1, a2);
		Acceleration.aspectOf().ajc$afterReturning$transform_Acceleration$1$8a52e3bd(this, e);
	}

	/**
	 * Synchronous product: one state per pair of non-ERROR states, named "s1xs2", e.g. A and B
	 * give "AxB", with the initial state the pair of initial states.
	 */
	public Automaton parProduct(Automaton a1, Automaton a2) throws Exception {
		List states = new ArrayList();
		// All ERROR states collapse into a single ERROR state that loops on true, and pairs
		// involving ERROR are skipped; transitions into ERROR are redirected there by parProd.
		if (a1.containsState("ERROR") || a2.containsState("ERROR")) {
			State error = new State("ERROR", "", NilObject.nil, new ArrayList(1));
			error.addTransition(Transition.getErrorTransition(error, new CteExpression(true)));
			states.add(error);
		}
		for (Iterator itState1 = a1.getStates().iterator(); itState1.hasNext();) {
			State s1 = (State) itState1.next();
			for (Iterator itState2 = a2.getStates().iterator(); itState2
					.hasNext();) {
				State s2 = (State) itState2.next();
				if (s1.getName().equals("ERROR") || s2.getName().equals("ERROR")) {
					continue;
				}
				State curState = parProd(s1, s2, false, null);
				states.add(curState);
			}
		}
		String initName = composedStateName(a1.getInitialState(), a2
				.getInitialState());
		// Variables of both operands are concatenated, left first.
		List variables = new ArrayList(a1.getVariables());
		variables.addAll(a2.getVariables());
		Automaton product = new Automaton(states, initName, variables);
		product.isVerified();
		return product;
	}

	/**
	 * Builds one product state with a transition for each pair of source transitions whose guards
	 * can hold together. With isRefinement false it is a parallel pair "s1xs2" targeting the pair
	 * of targets; with isRefinement true, s1 is a refined outer state and s2 one of its inner
	 * states, and the target comes from t1 alone.
	 */
	private State parProd(State s1, State s2, boolean isRefinement,
			Map<String, Automaton> atmList) throws Exception {
		State curState;
		if (isRefinement) {
			curState = this.hierarchicalState(s1, s2);
		} else {
			curState = this.composedState(s1, s2);
		}

		BDD bdd;
		for (Iterator itTrans1 = s1.getTransitions().iterator(); itTrans1
				.hasNext();) {
			Transition t1 = (Transition) itTrans1.next();
			for (Iterator itTrans2 = s2.getTransitions().iterator(); itTrans2
					.hasNext();) {
				Transition t2 = (Transition) itTrans2.next();
				bdd = t1.getCondition().getBdd().and(
						t2.getCondition().getBdd());
				BooleanExpression expr = new BDDExpression(bdd);

				if (bdd.isZero())
					continue;

				String finalStateName;
				// ERROR in either component wins over the usual target name.
				if (t1.getFinalStateName().equals("ERROR") || t2.getFinalStateName().equals("ERROR")) {
					finalStateName = "ERROR";
				} else if (isRefinement) {
					finalStateName = this.finalStateName(t1, atmList);
				} else {
					finalStateName = this.composedStateName(
							t1.getFinalState(), t2.getFinalState());
				}

				String pragma = this.composedTransitionPragma(t1, t2);

				// Outputs are merged as a set, so a signal emitted by both transitions appears
				// once; assignments keep t1's before t2's.
				Set outputs = new HashSet(t1.getOutputs());
				outputs.addAll(t2.getOutputs());
				
				List assignments = new ArrayList(t1.getAssignments());
				assignments.addAll(t2.getAssignments());
				
				Transition t = new Transition(curState, finalStateName, expr,
						new ArrayList(outputs), pragma, assignments);
				curState.addTransition(t);
			}
		}
		curState.clean();
		return curState;
	}

	/**
	 * Flattens a named process once, caches it, then applies the call's signal binding to a copy
	 * so the cached automaton keeps the declaration's formal names.
	 */
	public void visit(ProcessCall e) throws Exception {
		Automaton a = null;
		HashMap procAutObj = this.procAutomaton.get();
		ProcessDeclaration process = this.processMap.get(e.getName());

		if (procAutObj != null) {
			a = (Automaton) procAutObj.get(e.getName());
		}
		
		// Flattens the declaration when there is no cached entry or the cache has been cleared.
		if (a == null) {
			visit(process);
			if (procAutObj != null) {
				procAutObj.put(e.getName(), this.autRes);
			}
			a = this.autRes;
		}
		Automaton res = a.copy();

		// Maps the declaration's formal inputs, outputs and integer ports to the call's actual
		// ones, substituting into res.
		Substitution subst = new Substitution(process.getInputs(), e
				.getInputs(), process.getOutputs(), e.getOutputs(), process
				.getIntIns(), e.getIntInputs(), process.getIntOuts(), e
				.getIntOutputs());
		subst.visit(res);
		this.autRes = res;
	}

	/**
	 * Becareful ; process with the same name are supposed to represent the
	 * same automaton
	 */
	public void visit(MainProcessCall e) throws Exception {
		// Unlike ordinary process calls, nothing is cached or copied; the substitution is applied
		// directly to the freshly flattened automaton.
		ProcessDeclaration main = this.processMap.get(e.getName());
		main.apply(this);
		Substitution subst = new Substitution(main.getInputs(), e.getInputs(),
				main.getOutputs(), e.getOutputs(), main.getIntIns(), e
						.getIntInputs(), main.getIntOuts(), e.getIntOutputs());
		subst.visit(this.autRes);
	}

	public void visit(ProcessDeclaration e) throws Exception {
		e.getBody().apply(this);
	}

	/**
	 * A transition into a refined state enters that state's inner initial state, named
	 * "targetoinner", e.g. "BoB1"; other targets keep their names.
	 */
	private String finalStateName(Transition t, Map<String, Automaton> atmList) {
		if (t.getFinalState().isRefined()) {
			Automaton a = atmList.get(t.getFinalState().getName());
			return this.hierarchicalStateName(t.getFinalState(), a
					.getInitialState());
		}
		return t.getFinalStateName();
	}

	/** reification d'un automate */
	public void visit(Automaton e) throws Exception {
		
		// Refining expressions are flattened before any state is rebuilt, because entry names and
		// inner states come from the map.
		Map atmList = flatenRefinedStates(e);

		String initialStateName;
		// A refined initial state also starts in its inner initial state.
		if (e.getInitialState().isRefined()) {
			initialStateName = this.hierarchicalStateName(e.getInitialState(),
					((Automaton) atmList.get(e.getInitialStateName()))
							.getInitialState());
		} else {
			initialStateName = e.getInitialStateName();
		}

		List states = new ArrayList(e.getStates().size());
		for (Iterator itStates = e.getStates().iterator(); itStates.hasNext();) {
			State s = (State) itStates.next();
			Collection newStates = this.visit(s, atmList);
			states.addAll(newStates);
		}
		// Replaces whatever the refinement flattening left in autRes.
		this.autRes = new Automaton(states, initialStateName, new ArrayList(e.getVariables()));
		this.autRes.isVerified();
		return;
	}

	/**
	 * Expands one state of a hierarchical automaton into flat states. An unrefined state becomes
	 * one copy with targets renamed by finalStateName. A refined state s becomes one state "soq"
	 * per inner state q, whose outer exits are paired with q's transitions and whose inner moves
	 * fire only when no exit is enabled.
	 */
	private Collection<State> visit(State s, Map<String, Automaton> atmList)
			throws Exception {
		Collection newStates = new ArrayList(1);

		if (!s.isRefined()) {

			State newS = new State(s.getName(), s.getPragma(), NilObject.nil);
			Transition t;
			for (Iterator itTrans = s.getTransitions().iterator(); itTrans.hasNext();) {
				t = (Transition) itTrans.next();

				newS.addTransition(new Transition(newS,
						this.finalStateName(t, atmList), t.getCondition().copy(),
						t.getOutputCopy(), t.getPragma(), new ArrayList(t.getAssignments())));
			}
			newStates.add(newS);
			return newStates;
		}
		Automaton refiningAut = atmList.get(s.getName());
		Transition t;
		BooleanExpression condTrans;
		BDD bddTrans;

		// exitS is the disjunction of all exit guards of s; with no exits it stays zero, so ¬exitS
		// is one and inner moves are not restricted.
		BDD exitS = BooleanExpression.bddBuilder().getZero();
		for (Iterator itTrans = s.getTransitions().iterator(); itTrans.hasNext();) {
			t = (Transition) itTrans.next();
			exitS = exitS.or(t.getCondition().getBdd());
		}

		for (Iterator itRefStates = refiningAut.getStates().iterator(); itRefStates
				.hasNext();) {
			State q = (State) itRefStates.next();
			State newS = this.parProd(s, q, true, atmList);

			for (Iterator itTrans = q.getTransitions().iterator(); itTrans.hasNext();) {
				t = (Transition) itTrans.next();
				bddTrans = t.getCondition().getBdd();
				// Gives exits priority, e.g. exit guard x and inner guard y yield the inner move y
				// ∧ ¬x.
				bddTrans = bddTrans.and(exitS.not());
				if (bddTrans.isZero())
					continue;
				condTrans = new BDDExpression(bddTrans);
				newS.addTransition(new Transition(newS, this
						.hierarchicalStateName(s, t.getFinalState()),
						condTrans, t.getOutputCopy(), t.getPragma(), new ArrayList(t.getAssignments())));
			}

			newStates.add(newS);
		}
		return newStates;
	}

	/**
	 * Flattens each refining expression through this visitor and maps the state name to the
	 * result. Entries for unrefined states hold whatever autRes currently holds; they are only
	 * read for refined states. This method overwrites autRes.
	 */
	private Map<String, Automaton> flatenRefinedStates(Automaton aut) throws Exception{
		Map atmList = new HashMap();
		ArgosExpression curExpr;
		for (State curState : aut.getStates()) {
			if (curState.isRefined()) {
				curExpr = (ArgosExpression) curState.getRefiningObject();
				curExpr.apply(this);
			}
			atmList.put(curState.getName(), this.autRes);
		}
		return atmList;
	}
	
	
	/**
	 * The body is flattened and kept before the pointcut is applied, because that apply overwrites
	 * autRes.
	 */
	public void visit(AspectCall ac) throws Exception {
		ac.getBody().apply(this);
		Automaton body = this.autRes;
		
		ArgosAspect asp = aspectMap.get(ac.getName());

		ProcessCall pcCall = asp.getPointcut();
		pcCall.apply(this);
		Automaton pointcut = this.autRes;
		Substitution subst = new Substitution(asp.getInputs(), ac.getInputs(), 
				asp.getOutputs(), ac.getOutputs(), asp.getIntIns(), ac.getIntInputs(), asp.getIntOuts(), ac.getIntOutputs());
		subst.visit(pointcut);
		// Inside an observer context, recorded by ObsWeaving's cflow stack, the observer's outputs
		// are used; otherwise the call's parent outputs are used.
		this.autRes = this.duploProduct(body, pointcut, ac.getInputs(),
				ObsWeaving.ajc$cflowStack$1.isValid()
				? getParentOutputs_aroundBody1$advice(this, ac, ObsWeaving.aspectOf(),
						(ToObs) ObsWeaving.ajc$cflowStack$1.get(0), null)
				: getParentOutputs_aroundBody0(this, ac));

		if (asp instanceof ToInitAspect) {
			ToInitAspect aspect = (ToInitAspect) asp;
			// Inside an observer context the non-deterministic weaver is chosen; otherwise the
			// plain ToInitWeaver is used.
			ToInitWeaver aspWeav = ObsWeaving.ajc$cflowCounter$0.isValid()
					? init$_aroundBody3$advice(this, aspect, ac, ObsWeaving.aspectOf(), aspect, ac, null)
					: init$_aroundBody2(this, aspect, ac);
			this.autRes.apply(aspWeav);
			this.autRes = aspWeav.getResAut();
		} else if (asp instanceof RecoveryAspect){
			RecoveryAspect recAsp = (RecoveryAspect) asp;
			// Recovery weaving also needs the declaration of the recovery process and this
			// flattener.
			ProcessDeclaration autRecDecl = processMap.get(recAsp.getRecAut().getName());
			RecoveryWeaver aspWeav = new RecoveryWeaver(ac, (RecoveryAspect) asp, autRecDecl, this);
			this.autRes.apply(aspWeav);
			this.autRes = aspWeav.getAutRes();
	
		} else {
			throw new Exception("internal error : this type of aspect is not supported");
		}

		// Inserted automata are flattened with the same signal binding as the pointcut, run in
		// parallel with the woven result, and linked through the two aspect signals, which are
		// hidden from the outputs.
		if (asp.isInsert()) {
			Automaton flatProg = this.autRes;
			visit(asp.getInsert());
			subst.visit(this.autRes);
				
			Parallel parallel = new Parallel(flatProg, this.autRes);
			Set encSigs = new HashSet();
			encSigs.add(ArgosAspect.QUITINSERTEDAUT);
			encSigs.add(ArgosAspect.TOINSERTEDAUTSIG);
			Encapsulation encaps = new Encapsulation(parallel, encSigs, false);
			encaps.apply(this);
		}
	}
	
	
	/**
	 * Composes the automaton and its pointcut in parallel on a fresh Flattener, so this
	 * flattener's autRes is left untouched.
	 */
	public Automaton duploProduct(Automaton aut, Automaton pointcut, List<BooleanExpression> aspectInputs, Collection<String> autOutputs) throws Exception {
		ArgosExpression parallel = new Parallel(aut, pointcut);
		Flattener flattener = new Flattener();
		
		List inOuts = new ArrayList();
		// Aspect input variables that are also outputs of the observed automaton are encapsulated
		// with export on, so the pointcut sees the automaton's emissions in the same reaction
		// while the outputs stay visible.
		for (BooleanExpression aspInput : aspectInputs) {
			inOuts.addAll(aspInput.getVariables());
		}
		inOuts.retainAll(autOutputs);
		if (!(inOuts.isEmpty())) {
			parallel = new Encapsulation(parallel, inOuts, true);
		}
		parallel.apply(flattener);
		return flattener.getFlatAutomaton();
	}
	
	/**
	 * Aspect declarations are only registered by visit(ArgosProgram) and used through AspectCall;
	 * visiting one directly is an error.
	 */
	public void visit(ArgosAspect at) throws Exception {
		throw new InternalException();
	}
	
	private State composedState(State s1, State s2) {
		return new State(this.composedStateName(s1, s2), this.composedStatePragma(s1, s2), NilObject.nil);
	}
	
	/**
	 * Parallel states are named by joining with "x", e.g. "A" and "B" give "AxB".
	 */
	private String composedStateName(State s1, State s2) {
		return s1.getName() + "x" + s2.getName();
	}
	
	private String composedStatePragma(State s1, State s2) {
		if (s1.getPragma().equals("")) {
			return s2.getPragma();
		} else if (s2.getPragma().equals("")) {
			return s1.getPragma();
		}
		return s1.getPragma()+" ; "+s2.getPragma();
	}
	
	private String composedTransitionPragma(Transition t1, Transition t2) {
		if (t1.getPragma().equals("")) {
			return t2.getPragma();
		} else if (t2.getPragma().equals("")) {
			return t1.getPragma();
		}
		return t1.getPragma()+" ; "+t2.getPragma();
	}
	
	private State hierarchicalState(State s1, State s2) {
		return new State(hierarchicalStateName(s1,s2), composedStatePragma(s1,s2), NilObject.nil);
	}
	
	/**
	 * Hierarchical states are named outer + "o" + inner, e.g. "A" and "A1" give "AoA1".
	 */
	private String hierarchicalStateName(State s1, State s2) {
		return s1.getName()+"o"+s2.getName();
	}
	
	/**
	 * Reads Argos source from the file named by the first argument or from standard input, parses,
	 * checks, flattens, shortens state names, prints to standard output and checks the flattened
	 * program again.
	 */
	public static void main(String[] args) throws Exception {
		try {
			InputStream argosFile = null;

			if (args.length > 0) {
				argosFile = new FileInputStream(args[0]);
			} else {
				argosFile = System.in;
			}

			ArgosProgram ap;
			try {
				ArgosProgram program;
				try {
					// Each ArgosCompiler pass is bracketed by Profiling before and after advice;
					// the after call runs in finally and receives the matching join point
					// descriptor.
					Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
					program = ArgosCompiler.firstPass(argosFile);
				} finally {
					Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ajc$tjp_0);
				}
				argosFile.close();
				ArgosTree e = program;
				try {
					Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
					ArgosCompiler.secondPass(e);
				} finally {
					Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ajc$tjp_1);
				}
				try {
					Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
					ap = ArgosCompiler.flaten(e);
				} finally {
					Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ajc$tjp_2);
				}
				ap.apply(new StateNameShortener());
				ap.apply(new ArgosPrinter(System.out));
				try {
					Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
					ArgosCompiler.secondPass(ap);
				} finally {
					Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ajc$tjp_3);
				}
			} catch (ParseException e) {
				System.err.println("Syntax Error: " + e.getMessage());
			} catch (TokenMgrError e) {
				System.err.println("Lexical Error: " + e.getMessage());
			}

		} finally {
			Profiling.aspectOf().ajc$after$transform_Profiling$3$719fd490();
		}
	}

	// outputs of the calling aspect when not observed
	private static final List getParentOutputs_aroundBody0(Flattener flattener, AspectCall call) {
		return call.getParentOutputs();
	}

	// outputs of the observer when weaving inside an observer context
	private static final List getParentOutputs_aroundBody1$advice(Flattener flattener, AspectCall call,
			ObsWeaving weaving, ToObs obs, AroundClosure closure) {
		return obs.getOutputs();
	}

	private static final ToInitWeaver init$_aroundBody2(Flattener flattener, ToInitAspect aspect, AspectCall call) {
		return new ToInitWeaver(aspect, call);
	}

	// non-deterministic weaver used inside an observer context
	private static final ToInitWeaver init$_aroundBody3$advice(Flattener flattener, ToInitAspect asp, AspectCall ac,
			ObsWeaving weaving, ToInitAspect aspect, AspectCall call, AroundClosure closure) {
		return new NonDetToInitWeaver(aspect, call);
	}

	@ajcITD(targetType = "transform.Flattener", name = "visit", modifiers = 0)
	public void ajc$interMethodDispatch2$observers$visit(ToNonDet det) throws Exception {
		ObsWeaving.ajc$interMethod$observers_ObsWeaving$transform_Flattener$visit(this, det);
	}

	@ajcITD(targetType = "transform.Flattener", name = "visit", modifiers = 0)
	public void ajc$interMethodDispatch2$observers$visit(ToObs obs) throws Exception {
		ObsWeaving.ajc$interMethod$observers_ObsWeaving$transform_Flattener$visit(this, obs);
	}

	/**
	 * Throws any Throwable without declaring it, because the cast to the type parameter is
	 * unchecked; the RuntimeException return type lets callers write throw rethrow$(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
