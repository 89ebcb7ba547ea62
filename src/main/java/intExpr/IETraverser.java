/*
 * Walks an integer expression tree depth first, visiting the left operand before the right one and
 * doing nothing at leaves, so an extending visitor can override a leaf case and keep the walk.
 */
package intExpr;

import braroNo.VerifException;

public class IETraverser implements IEVisitor {
	public void visit(ConstantExpression ce){
	}
	public void visit(IntVarExpression ve) throws VerifException	{
	}
	public void visit(PlusExpression pe) throws Exception {
		pe.getExpr1().apply(this);
		pe.getExpr2().apply(this);
	}
	public void visit(MultExpression pe) throws Exception {
		pe.getExpr1().apply(this);
		pe.getExpr2().apply(this);		
	}

}
