package observers;

import abstractTree.Automaton;
import abstractTree.State;
import abstractTree.Transition;

import boolExpr.BDDBuilder;
import boolExpr.BDDExpression;
import boolExpr.BooleanExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.github.javabdd.BDD;

import transform.Traverser;

/**
 * Constructs the ND-Assume corresponding to an observer. Every transition is
 * split for every output into a transition where the output is emitted and
 * one where it is not; for a requirement, transitions leading to the Error
 * state are removed.
 * 
 * 
 */
public class ObsToNonDet extends Traverser {

	/**
	 * The outputs of the weaving point
	 */
	private List<String> outputs;

	/**
	 * Tells wether the transitions leading to the Error state are kept.
	 */
	boolean isAssumption;

	/**
	 * Creates a new instance.
	 * 
	 * @param outputs
	 *            the outputs that will change the "status" from input to output
	 *            in the ND-Assume.
	 * @param isAssumption
	 *            wether the observer is an assumption (otherwise we remove
	 *            transitions leading to Error)
	 */
	public ObsToNonDet(List<String> outputs, boolean isAssumption) {
		this.outputs = outputs;
		this.isAssumption = isAssumption;
	}


	@Override
	public void visit(Automaton aut) throws Exception {
		super.visit(aut);
		aut.isVerified();
	}

	@Override
	public void visit(State s) throws Exception {
		List<Transition> transitions = new ArrayList<Transition>();
		// Replacements are gathered first, and the list is cleared only afterwards, so it is never
		// changed while being iterated.
		for (Transition trans : s.getTransitions()) {
			transitions.addAll(replace(trans));
		}
		s.getTransitions().clear();
		s.addTransitions(transitions);
	}

	public Collection<Transition> replace(Transition trans) throws Exception {
		List<Transition> transitions = new ArrayList<Transition>();
		// For a requirement, a transition into ERROR produces an empty list and so disappears.
		if (this.isAssumption
				|| !trans.getFinalStateName().equals("ERROR")) {
			transitions.add(trans);
			// Each output can at most double the list. With 2 outputs, one transition becomes up
			// to 4.
			for (String output : outputs) {
				List<Transition> newTransitions = new ArrayList<Transition>();
				for (Transition transition : transitions) {
					newTransitions.addAll(inputToOutput(transition, output));
				}
				transitions = newTransitions;
			}
		}
		return transitions;
	}

	/**
	 * Splits the transition on *output*: one copy emits *output* and has the
	 * condition where *output* is true, the other has the condition where
	 * *output* is false. Copies whose condition is false are dropped.
	 */
	private Collection<Transition> inputToOutput(Transition trans, String output)
			throws Exception {
		List<Transition> result = new ArrayList<Transition>();

		BooleanExpression cond = trans.getCondition();

		BDDBuilder builder = BooleanExpression.bddBuilder();

		BDD c = cond.getBdd();
		// Substitutes true for the output variable. With output a, condition a and x gives x here,
		// and false in the branch below, which is therefore dropped.
		c = c.compose(builder.getOne(), builder.getNumberForVar(output));
		if (!c.isZero()) {
			Transition withOut = trans.copy();
			withOut.addOutput(output);
			withOut.setCondition(new BDDExpression(c));
			result.add(withOut);
		}

		// Starts again from the original condition, not from the first cofactor.
		c = cond.getBdd();
		c = c.compose(builder.getZero(), builder.getNumberForVar(output));
		if (!c.isZero()) {
			Transition withNotOut = trans.copy();
			withNotOut.setCondition(new BDDExpression(c));
			result.add(withNotOut);
		}

		return result;
	}
}
