/*
 * Visitor over the four integer node kinds; each node's apply calls the overload for its own type.
 */
package intExpr;

public interface IEVisitor	{
	public void visit(ConstantExpression ce) throws Exception;
	public void visit(IntVarExpression ve) throws Exception;
	public void visit(PlusExpression pe) throws Exception;
	public void visit(MultExpression me) throws Exception;
}
