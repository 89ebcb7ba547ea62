package observers;

import abstractTree.Automaton;
import abstractTree.NilObject;
import abstractTree.State;
import abstractTree.Transition;

import boolExpr.BDDExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.github.javabdd.BDD;

/**
 * A state that is the union of several other states, reached "at the same
 * time". It is used in the determinization process.
 */
public class MultiState extends State {
	/**
	 * The set of states that form this (super?)state.
	 */
	private Set<State> states;

	/**
	 * The Automaton in which this MultiState wll appear.
	 */
	private Automaton owner;
	/**
	 * Set only after calculateTransitions returns normally, so a calculation that threw is tried
	 * again on the next getTransitions call.
	 */
	boolean isInitialized = false;

	/**
	 * Creates a new instance.
	 * 
	 * @param states
	 *            the set of states forming this SuperState.
	 * @param owner
	 *            the Automaton in which this state will appear
	 * @param pragma
	 *            the pragma associated to this state (if any).
	 */
	public MultiState(Set<State> states, Automaton owner, String pragma) {
		this.states = states;
		this.owner = owner;
		this.pragma = pragma;
		refinedBy = NilObject.nil;
		setName();
	}

	/**
	 * Sets the name field. The name is formed from the names of the subtates,
	 * with a comma as separator.
	 */
	private void setName() {
		// getStates flattens nested MultiStates, so the name lists elementary states only. Sorting
		// makes the name independent of set order: {B,A} and {A,B} both give "A,B".
		List<State> sortedStates = new ArrayList<>(getStates());
		Collections.sort(sortedStates);

		Iterator<State> it = sortedStates.iterator();
		// The set must hold at least one elementary state; on an empty set it.next() throws
		// NoSuchElementException.
		String result = it.next().getName();
		while (it.hasNext()) {
			result += "," + it.next().getName();
		}
		name = result;
	}

	@Override
	public int hashCode() {
		// The hash comes from the direct substate set, so changing that set after this state is
		// put in a hash container breaks lookups.
		return states.hashCode();
	}

	@Override
	public String getName() {
		return this.toString();
	}

	/**
	 * Returns this supestate's elementary states.
	 * 
	 * @return a non-null Set of elementary states.
	 */
	public Set<State> getStates() {
		// A fresh set is built on every call, so callers may change it without touching states.
		Set<State> allStates = new HashSet<State>();
		for (State state : states) {
			if (state instanceof MultiState) {
				allStates.addAll(((MultiState) state).getStates());
			} else {
				allStates.add(state);
			}
		}

		return allStates;
	}

	/**
	 * Returns the outgoing transitions of this state. If the transitions were
	 * not already calculated, they are calculated at this point.
	 */
	@Override
	public List<Transition> getTransitions() {
		if (!isInitialized) {
			try {
				calculateTransitions();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return this.transitions;
	}

	/**
	 * Creates the outgoing transitions of the MultiState from all the possible
	 * (simultaneous) transitions of the substates: for every pair of
	 * transitions whose conditions may hold together, a transition on the
	 * conjunction of the conditions leads to the multi-state of their targets.
	 */
	public void calculateTransitions() throws Exception {
		List<Transition> transitions = new ArrayList<Transition>();
		// The first substate seeds the list with its own transitions. Each later substate replaces
		// the list with products of every kept transition and each of its own. For example, 2 and
		// 3 transitions give at most 6.
		boolean isFirstIteration = true;
		for (State currentState : states) {
			List<Transition> newTransitions = null;
			if (isFirstIteration) {
				newTransitions = new ArrayList<Transition>(currentState
						.getTransitions());
			} else {
				newTransitions = new ArrayList<Transition>();
			}

			isFirstIteration = false;

			for (Transition trans1 : transitions) {
				for (Transition trans2 : currentState.getTransitions()) {
					BDD product = trans1.getCondition().getBdd().and(
							trans2.getCondition().getBdd());
					// Pairs whose conditions cannot hold together yield no transition.
					if (!product.isZero()) {
						State finalState = owner
								.makeMultiState(trans1, trans2);

						List<String> outputs = new ArrayList<String>();
						// A transition into an error state must carry outputs. The outputs of
						// trans1 are preferred over those of trans2; for any other target the list
						// stays empty.
						if (finalState.isErrorState()) {
							if (trans1.getOutputs().size() > 0) {
								outputs = trans1.getOutputCopy();
							} else if (trans2.getOutputs().size() > 0) {
								outputs = trans2.getOutputCopy();
							} else {
								throw new Exception(
										"internal Error during determinization: transitions leading to Error state have no outputs.");
							}
						}
						newTransitions.add(new Transition(this, finalState,
								new BDDExpression(product), outputs, "",
								new ArrayList(0)));
					}
				}
			}

			transitions = newTransitions;
		}

		this.transitions = transitions;
		isInitialized = true;
	}
}
