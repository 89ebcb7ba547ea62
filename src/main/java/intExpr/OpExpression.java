/*
 * Shared base for binary integer operators, holding the two operands that subclasses print and
 * visitors traverse.
 */
package intExpr;

public abstract class OpExpression extends IntExpression
{
	protected IntExpression expr1;
	protected IntExpression expr2;
	public OpExpression(IntExpression expr1, IntExpression expr2)
	{
		this.expr1=expr1;
		this.expr2=expr2;
	}
	
	public IntExpression getExpr1() {
		return expr1;
	}
	
	public IntExpression getExpr2() {
		return expr2;
	}

}
