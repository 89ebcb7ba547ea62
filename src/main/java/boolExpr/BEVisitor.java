/*
 * One visit overload per expression node kind, used by walks such as BDD building and plain
 * traversal; every visit may throw Exception.
 */
package boolExpr;

public interface BEVisitor {
	// nodes with children
	public void visit(AndExpression be) throws Exception;
	
	public void visit(OrExpression be) throws Exception;
	
	public void visit(NotExpression be) throws Exception;

	public void visit(SharpExpression be) throws Exception;
	
	// nodes without children
	public void visit(VarExpression be) throws Exception;
	
	public void visit(CteExpression be) throws Exception;
	
	public void visit(CompExpression be) throws Exception;

}
