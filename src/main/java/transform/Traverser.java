package transform;

import abstractTree.ATVisitor;
import abstractTree.ArgosAspect;
import abstractTree.ArgosProgram;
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

import boolExpr.BETraverser;
import boolExpr.CompExpression;

import intExpr.ConstantExpression;
import intExpr.IEVisitor;
import intExpr.IntVarExpression;
import intExpr.MultExpression;
import intExpr.PlusExpression;

import java.util.Iterator;

import observers.ObsWeaving;
import observers.ToNonDet;
import observers.ToObs;

import org.aspectj.internal.lang.annotation.ajcITD;

/**
 * Defines base traversal functions for Argos objects. All functions visit the
 * children of the given <code>ATTree</code>; Derived classes should override
 * these functions to provide specific behavior.
 * 
 */
public class Traverser extends BETraverser implements ATVisitor, IEVisitor {

	/**
	 * Visit <code>ArgosProgram</code> main process, declared processes and
	 * aspects
	 * 
	 * @param prog
	 *            The <code>ArgosProgram</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(ArgosProgram prog) throws Exception {

		// The visit order is the main process, then declared processes, then aspects. Subclasses
		// that depend on order rely on this.
		prog.getMainProcess().apply(this);
		for (ProcessDeclaration pd : prog.getProcesses()) {
			pd.apply(this);
		}
		for (ArgosAspect a : prog.getAspects()) {
			a.apply(this);
		}
	}

	/**
	 * Visit <code>ProcessCall</code>
	 * 
	 * @param call
	 *            The <code>ProcessCall</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(ProcessCall call) throws Exception {
	}

	/**
	 * Visit <code>MainProcessCall</code>
	 * 
	 * @param call
	 *            The <code>MainProcessCall</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(MainProcessCall call) throws Exception {
	}

	/**
	 * Visit <code>ProcessDeclaration</code> body
	 * 
	 * @param proc
	 *            The <code>ProcessDeclaration</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(ProcessDeclaration proc) throws Exception {
		// Only the body is visited. The declared inputs and outputs are not.
		proc.getBody().apply(this);
	}

	/**
	 * Visit <code>Encapsulation</code> body
	 * 
	 * @param enc
	 *            The <code>Encapsulation</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(Encapsulation enc) throws Exception {
		// Only the body is visited. The list of encapsulated signals is not.
		enc.getExpr().apply(this);
	}

	/**
	 * Visit <code>Inhibition</code> body
	 * 
	 * @param inh
	 *            The <code>Inhibition</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(Inhibition inh) throws Exception {
		// The inhibition condition is not visited, only the body. Subclasses that need the
		// condition override this method.
		inh.getExpr().apply(this);
	}

	/**
	 * Visit <code>Parallel composite</code> elements
	 * 
	 * @param par
	 *            The <code>Parallel</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(Parallel par) throws Exception {
		// The left operand is visited before the right.
		par.getLeftOp().apply(this);
		par.getRightOp().apply(this);
	}

	/**
	 * Visit <code>Automaton</code> states
	 * 
	 * @param aut
	 *            The <code>Automaton</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(Automaton aut) throws Exception {
		// This calls visit(State) directly rather than through apply, so overrides such as the one
		// in StateNameShortener are reached by virtual dispatch.
		for (Iterator<State> it = aut.getStates().iterator(); it.hasNext();)
			visit(it.next());
	}

	/**
	 * Visit <code>ArgosAspect</code> (default)
	 * 
	 * @param asp
	 *            The <code>ArgosAspect</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(ArgosAspect asp) throws Exception {
	}

	/**
	 * Visit <code>AspectCall</code> body
	 * 
	 * @param ac
	 *            The <code>AspectCall</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(AspectCall ac) throws Exception {
		// Aspect calls descend into their body, while ArgosAspect declarations are skipped by
		// default.
		ac.getBody().apply(this);
	}

	/**
	 * Visit <code>State</code> transitions
	 * 
	 * @param s
	 *            The <code>State</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(State s) throws Exception {
		// Each transition goes to visit(Transition), which does nothing here. The for-each loop
		// means an override that removes transitions from this list throws
		// ConcurrentModificationException.
		for (Transition trans : s.getTransitions()) {
			visit(trans);
		}
	}

	/**
	 * Visit <code>Transition</code> (default)
	 * 
	 * @param trans
	 *            The <code>Transition</code> to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(Transition trans) throws Exception {
	}

	/**
	 * Visit <code>CompExpression</code> operands
	 * 
	 * @param ce
	 *            The <code>CompExpression</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	@Override
	public void visit(CompExpression ce) throws Exception {
		// Operands are integer expressions, walked through the IEVisitor methods of this same
		// class.
		ce.getExp1().apply(this);
		ce.getExp2().apply(this);
	}

	/**
	 * Visit <code>ConstantExpression</code> (default)
	 * 
	 * @param ce
	 *            The <code>ConstantExpression</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(ConstantExpression ce) throws Exception {

	}

	/**
	 * Visit <code>IntVarExpression</code> (default)
	 * 
	 * @param ve
	 *            The <code>IntVarExpression</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(IntVarExpression ve) throws Exception {

	}

	/**
	 * Visit <code>PlusExpression</code> operands
	 * 
	 * @param pe
	 *            The <code>PlusExpression</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(PlusExpression pe) throws Exception {
		// The left operand is visited before the right.
		pe.getExpr1().apply(this);
		pe.getExpr2().apply(this);
	}

	/**
	 * Visit <code>MultExpression</code> operands
	 * 
	 * @param me
	 *            The <code>MultExpression</code> subtree to visit
	 * @throws Exception
	 *             If an internal error occurs
	 */
	public void visit(MultExpression me) throws Exception {
		// The left operand is visited before the right.
		me.getExpr1().apply(this);
		me.getExpr2().apply(this);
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

}
