/*
 * Checks automata for nondeterminism. The visitor walks each process declaration's body through
 * encapsulation, inhibition, parallel composition and aspect call bodies down to every automaton.
 * For each state it conjoins the guard BDDs of every pair of outgoing transitions. A satisfiable
 * conjunction means one input valuation enables both transitions, so ErrorManager.determinism
 * throws and the walk stops at the first conflict. Refined states have their refining expression
 * checked before their own transitions.
 */
package braroNo;

import abstractTree.ATVisitor;
import abstractTree.ArgosAspect;
import abstractTree.ArgosExpression;
import abstractTree.ArgosProgram;
import abstractTree.ArgosTree;
import abstractTree.AspectCall;
import abstractTree.Automaton;
import abstractTree.Encapsulation;
import abstractTree.Inhibition;
import abstractTree.MainProcessCall;
import abstractTree.Parallel;
import abstractTree.ProcessCall;
import abstractTree.ProcessDeclaration;
import abstractTree.State;
import abstractTree.Transition;

import java.util.Iterator;
import java.util.List;

import observers.ObsWeaving;
import observers.ToObs;

import org.aspectj.internal.lang.annotation.ajcITD;

import com.github.javabdd.BDD;

/**
 Automaton determinism verification: makes sure that no two transitions leaving a state have overlapping conditions;
 checks sub-objects if they exist.
 
 */
public class Determinism implements ATVisitor {

	/**
	 * Only process declarations are walked from here; process calls and the main call are not
	 * followed, so each body is checked once where it is declared.
	 */
	public void visit(ArgosProgram e) throws Exception {
		Iterator it = e.getProcesses().iterator();
		while (it.hasNext()) {
			((ArgosTree) it.next()).apply(this);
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

	public void visit(ProcessCall e) {
	}

	public void visit(MainProcessCall e) {
	}

	public void visit(ProcessDeclaration e) throws Exception {
		e.getBody().apply(this);
	}

	public void visit(Automaton e) throws Exception {
		Iterator it = e.getStates().iterator();
		while (it.hasNext()) {
			visit((State) it.next());
		}

	}
	
	/**
	 * Private overload reached only from visit(Automaton), since State is not dispatched through
	 * apply here.
	 */
	private void visit(State e) throws Exception {
		if (e.isRefined()) {
			((ArgosExpression) e.getRefiningObject()).apply(this);
		}
		
		List transitions = e.getTransitions();
		for (int i = 0; i < transitions.size(); i++) {
			Transition trans1 = (Transition) transitions.get(i);
			BDD bdd1 = trans1.getCondition().getBdd();
			// Starting j at i + 1 tests each unordered pair once, so three transitions give the
			// pairs (0,1), (0,2) and (1,2).
			for (int j = i + 1; j < transitions.size(); j++) {
				Transition trans2 = (Transition) transitions.get(j);
				BDD bdd2 = trans2.getCondition().getBdd();
				bdd2 = bdd2.and(bdd1);
				// A non-zero conjunction has at least one satisfying valuation common to both
				// guards.
				if (!bdd2.isZero())
					ErrorManager.determinism(trans2.getLine(), e, trans1, trans2);
			}
		}

	}

	public void visit(ArgosAspect at) throws Exception {
	}

	public void visit(AspectCall ac) throws Exception {
		ac.getBody().apply(this);
	}

	/**
	 * Forwards visit(ToObs) to the static implementation in ObsWeaving, passing this visitor as
	 * the target.
	 */
	@ajcITD(modifiers = 0, targetType = "braroNo.Determinism", name = "visit")
	public void ajc$interMethodDispatch2$observers$visit(ToObs obs) throws Exception {
		ObsWeaving.ajc$interMethod$observers_ObsWeaving$braroNo_Determinism$visit(this, obs);
	}

} // end of Determinism class
