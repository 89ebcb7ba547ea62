package abstractTree;

import boolExpr.BDDExpression;
import boolExpr.BooleanExpression;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.github.javabdd.BDD;

import syntax.SyntaxicEntity;

/**
 * Transitions of state machines.
 * 
 */
public class Transition extends SyntaxicEntity {

	private State initialState;
	private State finalState;
	private String finalStateName;
	private BooleanExpression condition;

	private List<String> outputs;

	private String pragma;

	List<Assignment> assignments = new ArrayList<Assignment>(0);

	public Transition(State initialState, State finalState,
			BooleanExpression condition, List<String> outputs,
			String pragma, List<Assignment> assignments) {
		this.assignments = assignments;
		this.initialState = initialState;
		this.finalState = finalState;
		this.finalStateName = finalState.getName();
		this.condition = condition;
		this.outputs = outputs;
		this.pragma = pragma;
	}

	/**
	 * finalState stays null until setFinalState is called; only the name is known, as for error
	 * transitions and copies.
	 */
	public Transition(State initialState, String finalStateName,
			BooleanExpression condition, List<String> outputs,
			String pragma, List<Assignment> assignments) {
		this.assignments = assignments;
		this.initialState = initialState;
		this.finalStateName = finalStateName;
		this.condition = condition;
		this.outputs = outputs;
		this.pragma = pragma;
	}

	public State getFinalState() {
		return finalState;
	}

	public State getInitialState() {
		return initialState;
	}

	public String getFinalStateName() {

		// Once linked, the live state's name wins over the stored one, so a later setName is seen.
		if (finalState == null)
			return finalStateName;
		else
			return finalState.getName();

	}

	public BooleanExpression getCondition() {
		return condition;
	}

	public List<String> getOutputs() {
		return outputs;
	}

	public List<String> getOutputCopy() {
		return new ArrayList<String>(outputs);
	}

	public Transition copy() {
		return copy(this.initialState);
	}

	private Transition copy(State init) {
		// Uses the name stored at construction, not finalState's current name, and leaves
		// finalState null. The initial state is kept; outputs and assignments lists are new but
		// their elements shared.
		return new Transition(init, this.finalStateName, this.condition.copy(),
				this.getOutputCopy(), pragma,
				new ArrayList<Assignment>(assignments));
	}

	public String getPragma() {
		return pragma;
	}

	public boolean emits(String output) {
		return outputs.contains(output);
	}

	/** 
	 * Adds a pragma to the transition 
	 * @param addOnPragma pragma to add
	 */	
	public void setPragma(String addOnPragma) {
		this.pragma = this.pragma + addOnPragma;
	}

	public void setFinalState(State finalState) {
		this.finalState = finalState;
	}

	public void setCondition(BooleanExpression be) {
		this.condition = be;
	}

	public void setOutputs(List<String> newOutputs) {
		this.outputs = newOutputs;
	}

	public List<Assignment> getAssignments() {
		return this.assignments;
	}

	public void addOutput(String output) {
		this.outputs.add(output);
	}

	public static Transition getErrorTransition(State state,
			BooleanExpression condition) {
		List<String> outputs = new ArrayList<String>(1);
		// Target name "ERROR" is what State.isErrorState tests.
		outputs.add("err");
		return new Transition(state, "ERROR", condition, outputs, "",
				new ArrayList<Assignment>());
	}

	/**
	 * Debug function, generates a trace to the transition from initial
	 * 
	 * @param initState
	 *            first state of the trace
	 * @return a trace ending with the firing of the transition
	 * @throws Exception
	 */
	public Trace findTraceFromState(State initState) throws Exception {

		State origTransState = initState;
		Trace trace = new Trace(Trace.StartState.INITIALSTATE);

		// A table of traces to states explored
		Hashtable<State, Trace> tracesForState = new Hashtable<State, Trace>();

		// A list of states where to look for the transition's start state
		List<State> statesToCheck = new LinkedList<State>();
		// A list of states that have already provided a trace to the searched
		// state
		List<State> checkedStates = new LinkedList<State>();

		statesToCheck.add(origTransState);
		tracesForState.put(origTransState, trace);

		// Breadth-first search from initState through linked final states; each step records one
		// satisfying assignment (satOne) of the fired condition, so the returned trace takes the
		// fewest steps to this transition's source state, then fires it.
		while (!statesToCheck.isEmpty()) {
			State state = statesToCheck.remove(0);
			checkedStates.add(state);
			trace = tracesForState.get(state);

			for (Iterator<Transition> it = state.getTransitions().iterator(); it
					.hasNext();) {
				Transition trans = it.next();
				State next = trans.getFinalState();
				// Check if trans has a final state that does not already have a
				// trace
				if (trans == this || !statesToCheck.contains(next)
						&& !checkedStates.contains(next)) {
					statesToCheck.add(statesToCheck.size(), next);
					Trace nextTrace = trace.copy();
					// Get a valid condition for the state to construct a trace
					// node
					BDD traceElemBDD = trans.getCondition().getBdd().satOne();
					BooleanExpression traceElem = new BDDExpression(
							traceElemBDD);

					nextTrace.push(traceElem);
					tracesForState.put(next, nextTrace);
					if (trans == this) {
						return nextTrace;
					}
				}
			}
		}
		// Reached only when this transition cannot be reached from initState.
		throw new Exception("Internal Error: debug trace not found");
	}

}
