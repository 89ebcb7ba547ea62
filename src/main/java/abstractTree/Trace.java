package abstractTree;

import backends.ArgosPrinter;

import boolExpr.BooleanExpression;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class represent a debug trace that can describe various states of an
 * automaton
 * 
 */
public class Trace {

	public enum StartState {
		INITIALSTATE, CURRENTSTATE, TARGETSTATE
	};

	/**
	 * state at which the trace should be started
	 */
	private StartState start;

	/**
	 * the trace itself
	 */
	private LinkedList<BooleanExpression> trace = new LinkedList<BooleanExpression>();

	/**
	 * Builds a Trace object
	 * 
	 * @param start
	 *            StartState at which trace should start
	 */
	public Trace(StartState start) {
		this.start = start;
	}

	/**
	 * Adds a BooleanExpression at the end of the trace
	 * 
	 * @param signals
	 *            the transition input that labels a transition
	 * 
	 */
	public void push(BooleanExpression signals) throws Exception {
		trace.add(signals);
	}

	/**
	 * Returns the trace itself, its conditions in order
	 */
	public List<BooleanExpression> getConditions() {
		return trace;
	}

	/**
	 * Returns the size of the trace
	 * 
	 * @return the trace's length
	 */
	public int size() {
		return trace.size();
	}

	/**
	 * Executes the trace on an automaton, from a given state
	 * 
	 * @param startState
	 *            the state to start the execution from
	 * @throws Exception
	 * 
	 */
	public State execute(State startState) throws Exception {
		State state;

		state = startState;
		// Each step takes the first transition whose condition overlaps the element. An empty
		// trace returns startState. Each fired transition needs its final State linked, otherwise
		// the next step fails on null.
		for (BooleanExpression bexp : trace) {
			state = state.getTransForInput(bexp).getFinalState();
		}
		return state;
	}

	/**
	 * Executes the trace on an automaton, from a given state, with non
	 * determinism on various transitions
	 * 
	 * @param startState
	 *            the state to start the execution from
	 * 
	 * @return a Collection of State reachable with valid transitions from
	 *         startState under trace condition
	 * 
	 * @throws Exception
	 * 
	 */
	public Collection<State> nondetExecute(State startState) throws Exception {
		Set<State> result = new HashSet<State>();
		Transition trans;

		if (trace.isEmpty()) {
			result.add(startState);
			return result;
		}

		// The head is removed while recursing on the rest, then put back, so the trace is
		// unchanged when the call returns and must not be read by anything else meanwhile. Every
		// overlapping transition is followed, and states are merged by name.
		BooleanExpression traceElement = trace.removeFirst();

		for (Iterator<Transition> it = startState.getTransitions().iterator(); it
				.hasNext();) {
			trans = it.next();
			if (!trans.getCondition().getBdd()
					.and(traceElement.getBdd()).isZero()) {
				result.addAll(nondetExecute(trans.getFinalState()));
			}
		}
		trace.addFirst(traceElement);
		return result;
	}

	public boolean startsInitial() {
		if (start == StartState.INITIALSTATE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean startsCurrent() {
		if (start == StartState.CURRENTSTATE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean startsTarget() {
		if (start == StartState.TARGETSTATE) {
			return true;
		} else {
			return false;
		}
	}

	public Trace copy() {
		Trace trace = new Trace(this.start);
		for (Iterator<BooleanExpression> it = this.trace.iterator(); it
				.hasNext();) {
			try {
				// push only appends, so the catch is never reached. Elements are shared, not
				// copied.
				trace.push(it.next());
			} catch (Exception e) {
				// should never happen, since it comes from this
			}
		}
		return trace;
	}

	/**
	 * For debugging: executes trace when necessary and states firings of
	 * transitions
	 * 
	 * @param startState
	 *            state on which to run execution
	 * @throws Exception
	 */
	public void debugTrace(State startState) throws Exception {
		State state;

		state = startState;
		for (BooleanExpression bexp : trace) {
			Transition trans = state.getTransForInput(bexp);
			state = trans.getFinalState();
			new ArgosPrinter(System.out).visit(trans);
			System.out.println();
		}
	}

	/**
	 * For debugging: executes trace and writes firings of
	 * transitions in stream
	 * 
	 * @param startState
	 *            state on which to run execution
	 * @throws Exception
	 */
	public void debugTrace(State startState, PrintStream stream)
			throws Exception {
		State state;

		state = startState;
		for (BooleanExpression bexp : trace) {
			Transition trans = state.getTransForInput(bexp);
			state = trans.getFinalState();
			// Prints the element and the name of the state reached.
			stream.println("with " + bexp + " to " + state);
			stream.println();
		}
	}
}
