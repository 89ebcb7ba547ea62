package observers;

import abstractTree.AspectCall;
import abstractTree.Automaton;
import abstractTree.State;
import abstractTree.ToInitAspect;
import abstractTree.Transition;

import aspects.ToInitWeaver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ListIterator;

/**
 * Implements what following ToInitWeaver do, but includes the case when the
 * path includes non-det, which may bring multiple states in which the rest of
 * the execution must be performed
 * 
 */

public class NonDetToInitWeaver extends ToInitWeaver{


	/**
	 * Final states when executing an aspect that starts in a non-det
	 * automaton. See comments for nondetExecute method of ExecutionTrace.
	 */
	private Collection<State> finalStates;

	/**
	 * New transitions created while visiting a state; they are added to the
	 * state once all its transitions have been visited.
	 */
	private Collection<Transition> newTransitions;

	/**
	 * Creates a new instance.
	 * 
	 * @param aspect
	 *            the aspect to be woven.
	 * @param ac
	 *            the insertion point.
	 */
	public NonDetToInitWeaver(ToInitAspect aspect, AspectCall ac) {
		super(aspect, ac);
	}

	@Override
	public void visit(Automaton aut) throws Exception {
		// This default applies when the trace starts neither at the current state nor at the
		// target state.
		this.finalStates = aspect.getTargetTrace().nondetExecute(
				aut.getInitialState());
		super.visit(aut);
	}

	@Override
	public void visit(State s) throws Exception {
		newTransitions = new ArrayList<>();
		// Matching transitions are removed through the iterator. Their replacements are added only
		// after the loop, so the iteration never sees them.
		ListIterator<Transition> it = s.getTransitions().listIterator();
		while (it.hasNext()) {
			if (visitTrans(it.next())) {
				it.remove();
			}
		}

		s.addTransitions(newTransitions);
	}


	public boolean visitTrans(Transition trans) throws Exception {
		// remove both tests for the joinpoint and strips it from the outputs. The result is true
		// only if the joinpoint was present.
		if (trans.getOutputs().remove(aspect.getJoinpoint())) {
			if (aspect.getTargetTrace().startsCurrent()) {
				this.finalStates = aspect.getTargetTrace().nondetExecute(
						trans.getInitialState());
			}

			// If both tests hold, this result overrides the one computed from the initial state.
			if (aspect.getTargetTrace().startsTarget()) {
				this.finalStates = aspect.getTargetTrace().nondetExecute(
						trans.getFinalState());
			}

			// Each final state gets its own copy of the transition. An empty collection drops the
			// transition with no replacement.
			for (State finalState : finalStates) {
				Transition t = trans.copy();
				finalState = insertState(finalState);
				makeAdviceTransition(t, finalState);
				newTransitions.add(t);
			}

			// the original transition should be removed
			return true;
		} else {
			// leave the transition as is
			return false;
		}
	}

}
