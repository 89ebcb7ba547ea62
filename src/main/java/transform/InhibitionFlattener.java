package transform;

import abstractTree.Automaton;
import abstractTree.Inhibition;

import boolExpr.AndExpression;
import boolExpr.BooleanExpression;
import boolExpr.CteExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Class building an automata from a rogram with some inhibition signs.
 * 
 * This process is melting each layers of inhibition condition into an unique
 * condition which will later be check in regard with firable transition
 * condition. By such a process, the original condition can be verified once a
 * time for all and variables concerned by inhibition may be forgotten (like
 * static and internal variables).
 * 
 */
public class InhibitionFlattener extends CopyTraverser {

	/**
	 * Stack of the inhibition conditions around the node being visited, outermost first. It is
	 * empty outside any Inhibition.
	 */
	List<BooleanExpression> inhibitedVars = new ArrayList<BooleanExpression>();

	/**
	 * Visit the given <code>Inhibition</code>.
	 * 
	 * Visit the subtree and then remove the inhibition from the list.
	 * 
	 * @param in
	 *            The <code>Inhibition</code> tree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(Inhibition in) throws Exception {
		// The condition is pushed before the body is visited, so every Automaton inside sees it,
		// and popped afterwards. remove drops the first equal element, so equal nested conditions
		// still leave the same set behind.
		inhibitedVars.add(in.getCond());
		in.getExpr().apply(this);
		inhibitedVars.remove(in.getCond());
	}


	
	
	
	/**
	 * Visit the given <code>Automaton</code>to ``melt`` inhibition conditions.
	 * Once done, the result is an automaton without inhibition nor
	 * parallelisation.
	 * 
	 * @param aut
	 *            The given automaton to flat
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(Automaton aut) throws Exception {

		// melt all inhibition into a big conjunction ("cte" is an useless
		// condition whom everyone is as "true" when deleting the node) ...

		BooleanExpression inhibCond = new CteExpression(true);
		// With no enclosing inhibition the result is the constant true alone. For example,
		// conditions a then b give And(And(true, a), b).
		for (BooleanExpression bexp : inhibitedVars)
			inhibCond = new AndExpression(inhibCond, bexp);

		// ... then verify this condition for the given automata subtrees
		Inhibition inhibition = new Inhibition(aut, inhibCond);
		// A new Flattener is built for each automaton, so nothing carries over between automata.
		// Its flat result becomes expRes.
		Flattener flat = new Flattener();
		inhibition.apply(flat);
		expRes = flat.getFlatAutomaton();
	}
}
