package transform;

import abstractTree.ATVisitor;
import abstractTree.ArgosAspect;
import abstractTree.ArgosProgram;
import abstractTree.AspectCall;
import abstractTree.Assignment;
import abstractTree.Automaton;
import abstractTree.Encapsulation;
import abstractTree.Inhibition;
import abstractTree.MainProcessCall;
import abstractTree.Parallel;
import abstractTree.ProcessCall;
import abstractTree.ProcessDeclaration;
import abstractTree.State;
import abstractTree.Transition;

import boolExpr.BDDExpression;
import boolExpr.BETraverser;
import boolExpr.BooleanExpression;
import boolExpr.CompExpression;

import intExpr.IETraverser;
import intExpr.IntVarExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import observers.ObsWeaving;
import observers.ToNonDet;
import observers.ToObs;

import org.aspectj.internal.lang.annotation.ajcITD;
import com.github.javabdd.BDD;
import com.github.javabdd.BDDPairing;

/**
 * Class substituting in a whole expression all or part of the free or internal
 * variables by something else function of free one's
 * 
 */
public class Substitution implements ATVisitor {

	/**
	 * Pairs old input variables with their replacement expressions, for veccompose on BDD
	 * conditions.
	 */
	BDDPairing inputPairs;

	/**
	 * Maps an old output name to its new name. Names missing from the map are kept.
	 */
	Map<String, String> outputs;

	/**
	 * Holds the same input pairing by name. It is used to rewrite process declaration inputs.
	 */
	Map<String, BooleanExpression> inputs;

	List<BooleanExpression> newInputs;

	/**
	 * Integer inputs and outputs share one map. A name in both lists gets its output mapping,
	 * because that mapping is put last.
	 */
	Map<String, String> intVars;

	/**
	 * Create a <code>Substitution</code> object from given paramaters: the
	 * constructor proceeds to a global substitutions of booleans and integers
	 * variables.
	 * 
	 * @param oldInput
	 *            List of input boolean variables
	 * @param newInput
	 *            List of boolean expressions giving their substitutions
	 * @param oldOutput
	 *            List of output boolean variables
	 * @param newOutput
	 *            List of names substituting to oldOutput
	 * @param oldIntIns
	 *            List of input integer variables
	 * @param newIntIns
	 *            List of names substituting to oldIntIns
	 * @param oldIntOuts
	 *            List of output integer variables
	 * @param newIntOuts
	 *            List of names substituting to oldIntOuts
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public Substitution(List<String> oldInput,
			List<BooleanExpression> newInput, List<String> oldOutput,
			List<String> newOutput, List<String> oldIntIns,
			List<String> newIntIns, List<String> oldIntOuts,
			List<String> newIntOuts) throws Exception {

		inputPairs = BooleanExpression.bddBuilder().makePairs(oldInput,
				newInput);

		inputs = new HashMap<String, BooleanExpression>();
		// The lists are paired by index. Each new list must be at least as long as its old list,
		// or get throws IndexOutOfBoundsException. A duplicate old name keeps its last pairing.
		for (int i = 0; i < oldInput.size(); i++) {
			String old = oldInput.get(i);
			BooleanExpression neu = newInput.get(i);
			inputs.put(old, neu);
		}

		outputs = new HashMap<String, String>();
		for (int i = 0; i < oldOutput.size(); i++) {
			String old = oldOutput.get(i);
			String neu = newOutput.get(i);
			outputs.put(old, neu);
		}

		newInputs = newInput;

		intVars = new HashMap<String, String>();
		int i = 0;
		for (String old : oldIntIns) {
			intVars.put(old, newIntIns.get(i));
			i++;
		}
		i = 0;
		for (String old : oldIntOuts) {
			intVars.put(old, newIntOuts.get(i));
			i++;
		}
	}

	/**
	 * Visit the given <code>Automaton</code> to substitute variables in the
	 * transitions of its states.
	 * 
	 * @param aut
	 *            The <code>Automaton</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(Automaton aut) throws Exception {
		for (State s : aut.getStates())
			visit(s);
	}

	/**
	 * Visit the given <code>State</code> to managing locals transitions.
	 * 
	 * @param state
	 *            The <code>State</code>subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	private void visit(State state) throws Exception {
		// A ListIterator lets transitions be removed during the loop without a
		// ConcurrentModificationException.
		ListIterator<Transition> it = state.getTransitions().listIterator();
		while (it.hasNext()) {
			Transition trans = it.next();
			if (!visit(trans))
				/* the condition became false after substitution */
				it.remove();
		}
	}

	/**
	 * All the substitution occurs here: local variables substitutions produces
	 * a visible result (obviously), but output variables substitution produces
	 * a local proper effect too.
	 * 
	 * @param trans
	 *            The <code>Transition</code> to visit
	 * @return false as a request to delete the transition
	 * @throws Exception
	 *             If an internal error occurs
	 */
	private boolean visit(Transition trans) throws Exception {

		// substitute condition
		BDD newBdd = trans.getCondition().getBdd().veccompose(inputPairs);
		// A condition that is constantly false after composition can never fire, so the caller
		// drops the transition. For example, a and b with a replaced by false becomes false.
		if (newBdd.isZero()) { // Deletion!
			return false;
		} else {
			trans.setCondition(new BDDExpression(newBdd));
		}

		// Integer renaming is skipped when there is nothing to rename.
		if (!intVars.isEmpty())
			trans.getCondition().apply(new BoolExpSubstitution());

		// substitute outputs
		List<String> newOutputs = new ArrayList<String>(trans.getOutputs()
				.size());

		// Outputs with no mapping keep their name. Order and duplicates are kept.
		for (String output : trans.getOutputs()) {
			String newOutput = outputs.get(output);
			if (newOutput == null)
				newOutputs.add(output);
			else
				newOutputs.add(newOutput);
		}
		trans.setOutputs(newOutputs);
		
		if (newOutputs.contains(null))
			throw new InternalException("null element in outputs after substitution");

		// Assignments are rewritten in place, and only for integer variables.
		for (Assignment as : trans.getAssignments()) {
			visit(as);
		}
		return true;
	}

	// Elements that should never happen on substituted ArgosProgram at this
	// point ...
	public void visit(ArgosProgram prog) throws Exception {
		throw new Exception("Substitution: ArgosProgram not implemented");
	}

	public void visit(ProcessCall call) throws Exception {
		throw new Exception("This seems to be unused!");
	}

	public void visit(MainProcessCall call) throws Exception {
		throw new Exception("Substitution: MainProcessCall not implemented");
	}

	// ...and normal cases

	public void visit(ProcessDeclaration proc) throws Exception {
		// Substitutes the outputs and inputs of the ProcessDeclaration.
		ListIterator<String> it = proc.getOutputs().listIterator();
		// Outputs are renamed in place. Unmapped outputs are left as they are.
		while (it.hasNext()) {
			String s = it.next();
			String newOut = outputs.get(s);
			if (newOut != null) {
				it.set(newOut);
			}
		}
		Set<String> newVars = new HashSet<String>();
		it = proc.getInputs().listIterator();
		// Each substituted input is removed and replaced by the variables of its expression. The
		// set drops duplicates only among the added variables, and it decides their order.
		while (it.hasNext()) {
			String s = it.next();
			BooleanExpression newIn = inputs.get(s);
			if (newIn != null) {
				// suppress the corresponding variable.
				it.remove();
				// store variables in new expression
				newVars.addAll(newIn.getVariables());
			}
		}
		// add new variables to input
		proc.getInputs().addAll(newVars);
		proc.getBody().apply(this);
	}

	/**
	 * Manage all variables internally encapsulated.
	 * 
	 * @param enc
	 *            The <code>Encapsulation</code> to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(Encapsulation enc) throws Exception {
		// visit signals encapsulated
		Map<String, String> oldOutputs = new HashMap<String, String>(outputs);
		// Local signals map to themselves only inside this body. The saved copy is restored
		// afterwards so the mapping does not reach sibling nodes.
		for (String encapsSignal : enc.getSignals()) {
			// Checking that it is viable (no duplication of variable
			// substitution).
			if (outputs.containsValue(encapsSignal)) {
				throw new Exception(
						"Variable Substition Error: variable "
								+ encapsSignal
								+ "is already an internal name");
			}
			// Mapping a signal to itself keeps an outer renaming of the same name away from the
			// local signal. Each signal is put before the next one is checked, so a signal listed
			// twice in one encapsulation also throws.
			outputs.put(encapsSignal, encapsSignal);
			// A local signal must not appear in any input replacement either, or the replacement
			// would refer to the local signal.
			for (BooleanExpression be : inputs.values()) {
				if (be.getVariables().contains(encapsSignal)) {
					throw new Exception(
							"Variable Substition Error: variable "
									+ encapsSignal
									+ "is already an internal name");
				}
			}
		}

		enc.getExpr().apply(this);
		// The map is restored only on normal exit. An exception leaves the inner mapping in place.
		outputs = oldOutputs;
	}

	public void visit(Inhibition inh) throws Exception {
		inh.getExpr().apply(this);
	}

	public void visit(Parallel par) throws Exception {
		par.getLeftOp().apply(this);
		par.getRightOp().apply(this);
	}

	public void visit(ArgosAspect asp) throws Exception {
		throw new Exception("Substitution: ArgosAspect not implemented");
	}

	public void visit(AspectCall ac) throws Exception {
		ac.getBody().apply(this);
	}

	/**
	 * Substitute the integer variables of an assignment
	 * 
	 * @param as
	 *            The assignement to visit
	 * @throws exception
	 *             If an internal error occurs
	 */
	public void visit(Assignment as) throws Exception {
		// Assignment targets use the same integer map as variables inside expressions.
		String output = intVars.get(as.getVariable());
		if (output != null)
			as.setVariable(output);
		as.getValue().apply(new IntExpSubstitution());
	}

	/**
	 * Routes ToNonDet visits to the ObsWeaving implementation.
	 */
	@ajcITD(modifiers = 0, targetType = "abstractTree.ATVisitor", name = "visit")
	public void ajc$interMethodDispatch2$observers$visit(ToNonDet det) throws Exception {
		ObsWeaving.ajc$interMethod$observers_ObsWeaving$abstractTree_ATVisitor$visit(
				this, det);
	}

	/**
	 * Routes ToObs visits to the ObsWeaving implementation.
	 */
	@ajcITD(modifiers = 0, targetType = "abstractTree.ATVisitor", name = "visit")
	public void ajc$interMethodDispatch2$observers$visit(ToObs obs) throws Exception {
		ObsWeaving.ajc$interMethod$observers_ObsWeaving$abstractTree_ATVisitor$visit(
				this, obs);
	}

	/**
	 * Internal class substituting in a boolean expression all or part of the
	 * free or internal variables by something else function of free one's.
	 * 
	 */
	private class BoolExpSubstitution extends BETraverser {

		public BoolExpSubstitution() {

		}

		/**
		 * Substitution by variable.
		 * 
		 * @param ce
		 *            The <code>CompExpression</code>
		 * @throws exception
		 *             If an internal error occurs
		 */
		@Override
		public void visit(CompExpression ce) throws Exception {
			// Only comparison operands hold integer variables, so only they are renamed.
			IntExpSubstitution ies = new IntExpSubstitution();
			ce.getExp1().apply(ies);
			ce.getExp2().apply(ies);
		}
	}

	/**
	 * Internal class substituting in an integer expression all or part of the
	 * free or internal variables by something else function of free one's
	 * 
	 */
	private class IntExpSubstitution extends IETraverser {

		public IntExpSubstitution() {

		}

		/**
		 * Substitute veribles in integer expressions as boolean expression
		 * comparison operands
		 * 
		 * @param ve
		 *            The <code>IntVarExpression</code>
		 */
		@Override
		public void visit(IntVarExpression ve) {
			// The name is renamed in place. Unmapped names are kept.
			String output = intVars.get(ve.getIdf());
			if (output != null)
				ve.setIdf(output);
		}
	}

}
