package observers;

import abstractTree.Automaton;
import abstractTree.NilObject;
import abstractTree.State;
import abstractTree.Transition;

import boolExpr.BDDExpression;
import boolExpr.CteExpression;
import boolExpr.VarExpression;

import java.util.List;
import java.util.ListIterator;

import com.github.javabdd.BDD;

import transform.Traverser;

/**
 * The traverser for transforming "non-deterministic assumptions" (ND-Assume)
 * into "observers", which are ordinary Argos automata.
 * 
 * How works: for every assumptions of the form (in1,in2)/(out_1, ... , out_n):
 * - for every transition on (in1,in2): remove out_i from labels and conjoin
 * with out_i (or with not out_i if it is not emitted); remove transitions for
 * which the and is false.
 * 
 * 
 */
public class NonDetToObs extends Traverser {
	/**
	 * The outputs of the weaving point
	 */
	private List<String> outputs;
	/**
	 * Tells wether the source automaton is an assumption; if not, missing
	 * conditions lead to the Error state.
	 */
	boolean isAssumption;

	/**
	 * Creates a new instance.
	 * 
	 * @param outputs
	 *            the outputs to be transformed from input to output in the
	 *            observer
	 * @param isAssumption
	 *            wether the source automaton is an assumption or a requirement
	 */
	public NonDetToObs(List<String> outputs, boolean isAssumption) {
		this.outputs = outputs;
		this.isAssumption = isAssumption;
	}

	@Override
	public void visit(Automaton aut) throws Exception {
		super.visit(aut);
		// Added only if absent, as a sink that loops to itself on true. It is added after
		// super.visit returns.
		if (!(aut.containsState("ERROR"))) {
			State errorState = new State("ERROR", "", NilObject.nil);
			errorState.addTransition(Transition.getErrorTransition(errorState,
					new CteExpression(true)));
			aut.addState(errorState);
		}
		aut.isVerified();
		aut.determinize(isAssumption);
	}

	@Override
	public void visit(State state) throws Exception {
		// Starts at false and becomes the disjunction of the conditions of the transitions that
		// survive.
		BDD conds = new CteExpression(false).getBdd();

		ListIterator<Transition> it = state.getTransitions().listIterator();
		while (it.hasNext()) {
			Transition trans = it.next();

			if (!visitTrans(trans)) {
				// we don't want useless transitions...
				it.remove();
			}
		}
		for (Transition trans : state.getTransitions()) {
			conds = conds.or(trans.getCondition().getBdd());
		}

		// For a requirement, input combinations not covered by any transition go to ERROR on the
		// complement. For an assumption, those combinations are simply left without a transition.
		if (!conds.isOne()) {
			if (!isAssumption) {
				Transition errorTr = Transition.getErrorTransition(state,
						new BDDExpression(conds.not()));
				state.addTransition(errorTr);
			}
		}

		state.clean();
	}

	public boolean visitTrans(Transition trans) throws Exception {
		// With outputs [a,b] and a transition with condition c that emits only a, the condition
		// becomes c and a and not b.
		for (String output : outputs) {
			BDD bdd = (new VarExpression(output)).getBdd();
			if (!trans.getOutputs().contains(output)) {
				bdd = bdd.not();
			}
			trans.setCondition(new BDDExpression(trans.getCondition().getBdd()
					.and(bdd)));
		}
		// the outputs are now part of the condition
		trans.getOutputs().removeAll(outputs);

		// False when the conjunction is unsatisfiable; the caller then removes the transition.
		return !trans.getCondition().getBdd().isZero();
	}

}
