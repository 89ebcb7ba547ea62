/*
 * Walks every node depth-first, left operand before right and shared operands in order, doing
 * nothing at leaves; subclasses override single visit methods and keep the walk elsewhere.
 */
package boolExpr;

import java.util.Iterator;

public class BETraverser implements BEVisitor {

	public void visit(AndExpression be) throws Exception {
		be.getLeftOp().apply(this);
		be.getRightOp().apply(this);
	}

	public void visit(OrExpression be) throws Exception {
		be.getLeftOp().apply(this);
		be.getRightOp().apply(this);
	}

	public void visit(NotExpression be) throws Exception {
		be.getOp().apply(this);
	}

	public void visit(VarExpression be) throws Exception {
	}

	public void visit(CteExpression be) throws Exception {
	}

	public void visit(SharpExpression be) throws Exception {
		for (Iterator it=be.operands().iterator(); it.hasNext();)
			((BooleanExpression) it.next()).apply(this);
	}

	public void visit(CompExpression be) throws Exception {
	}

}
