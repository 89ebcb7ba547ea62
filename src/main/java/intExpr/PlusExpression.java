/*
 * Sum node printed without parentheses, as "a + b"; an enclosing product adds them.
 */
package intExpr;

public class PlusExpression extends OpExpression {
	public PlusExpression(IntExpression expr1, IntExpression expr2)	{
		super(expr1, expr2);
	}
	public String toString(){
		return expr1+" + "+expr2;
	}
	public void apply(IEVisitor v) throws Exception	{
		v.visit(this);
	}
}
