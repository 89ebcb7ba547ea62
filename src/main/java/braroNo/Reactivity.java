/*
 * Makes every unrefined automaton state reactive by changing the tree in place. For each such
 * state it ORs the BDDs of its transition conditions. If that disjunction is not constant true, it
 * adds a self-loop guarded by the negation and prints a warning. Refined states are checked by
 * descending into their refining expression instead. Process calls, the main call and aspect
 * declarations are skipped, while aspect calls descend into their body.
 */
package braroNo;

import abstractTree.ATVisitor;
import abstractTree.ArgosAspect;
import abstractTree.ArgosExpression;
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
import boolExpr.BooleanExpression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.github.javabdd.BDD;

public class Reactivity implements ATVisitor {

	public void visit(ArgosProgram e) throws Exception {
		for (ProcessDeclaration pd : e.getProcesses()){
			pd.apply(this);
		}	
	}

	public void visit(Encapsulation e) throws Exception {
		e.getExpr().apply(this);
	}

	public void visit(Inhibition e) throws Exception {
		e.getExpr().apply(this);
	}

	public void visit(Parallel e) throws Exception {
		e.getLeftOp().apply(this);
		e.getRightOp().apply(this);
	}

	public void visit(ProcessCall e) throws Exception {		
	}

	public void visit(MainProcessCall e) throws Exception {		
	}	
	
	public void visit(ProcessDeclaration e) throws Exception {
		e.getBody().apply(this);		
	}

	public void visit(Automaton e) throws Exception {
		for (State s : e.getStates()){
			this.visit(s);
		}		
	}
	
	/**
	 * Completes one state, or recurses into its refinement, because a refined state's own
	 * transitions are left as they are here.
	 */
	private void visit(State e) throws Exception {
		if (e.isRefined()){
			((ArgosExpression)e.getRefiningObject()).apply(this);
		}
		else {
			List transitions = e.getTransitions();
			// Starting from false means a state with no transitions keeps false, so its added
			// self-loop is guarded by true.
			BDD bdd=BooleanExpression.bddBuilder().getZero();
			Transition t;
			Iterator it = transitions.iterator();
			boolean first = true;
			while (it.hasNext()){
				t = (Transition)it.next();
				if (first){
					first = false;
					bdd=t.getCondition().getBdd();
				}
				else {
					BDD bt = t.getCondition().getBdd();
					bdd=bdd.or(bt);
				}
			}
			// For example, conditions a and b give a ∨ b, which is not one, so a self-loop on ¬a ∧
			// ¬b is added.
			if (!bdd.isOne()){
				// Add a self-loop on the condition not covered by any transition
				bdd=bdd.not();
				BooleanExpression expr = new BDDExpression(bdd);
				// The self-loop emits no outputs and assigns nothing, so in the uncovered case the
				// state just stays put.
				e.addTransition(new Transition(e,e,expr,
						new ArrayList<String>(),"",
						new ArrayList<Assignment>(0)));
				WarningManager.reactivity(e.getLine(),e,new BDDExpression(bdd));
			}
		}	
	}

	public void visit(ArgosAspect at) {
		
	}

	public void visit(AspectCall ac) throws Exception{
		ac.getBody().apply(this);
		
	}
	
}
