package transform;

import abstractTree.Automaton;
import abstractTree.State;

/**
 * Traverser cleaning automaton state names by removing the "xd" pattern from
 * them.
 * 
 */
public class StateNameShortener extends Traverser {

	/**
	 * replaceAll treats this as a regular expression, so metacharacters in it would change what
	 * gets removed.
	 */
	private String tBRemoved = "xd";

	/**
	 * Visit the given <code>Automaton</code> to rename states.
	 * 
	 * @param aut
	 *            The <code>Automaton</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(Automaton aut) throws Exception {

		String stateName = aut.getInitialStateName();
		// Every occurrence is removed, for example "sxd1xd2" becomes "s12". The initial name gets
		// the same rewrite as the states so that it still matches one of them.
		stateName = stateName.replaceAll(tBRemoved, "");
		aut.setInitialStateName(stateName);

		// This must run before the map is rebuilt below, so the rebuild sees the new names.
		super.visit(aut);

		// rebuild the state map with the new names
		aut.buildStateMap();
	}

	/**
	 * Visit <code>State</code>.
	 * 
	 * @param s
	 *            The <code>State</code> subtree to visit
	 */
	public void visit(State s) {
		String stateName = s.getName();
		stateName = stateName.replaceAll(tBRemoved, "");
		s.setName(stateName);
	}
}
