/*
 * Product node. Only PlusExpression operands are put in parentheses, so (a+b)*c prints "(a + b) *
 * c", while a nested product prints bare.
 */
package intExpr;

public class MultExpression extends OpExpression {
	public MultExpression(IntExpression expr1, IntExpression expr2)	{
		super(expr1,expr2);
	}
	public String toString(){
		String result=null;
		if (expr1 instanceof PlusExpression)
			result= "("+expr1+")";
			else result= expr1.toString();
		result += " * ";
		if (expr2 instanceof PlusExpression)
			result += "(" + expr2 + ")"; 
		else result += (expr2.toString());
		return result;
	}
	public void apply(IEVisitor v) throws Exception
	{
		v.visit(this);
	}
}
