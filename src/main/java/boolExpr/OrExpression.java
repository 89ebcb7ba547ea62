/*
 * Disjunction node with two operands. The constructor rejects a null operand and registers both
 * operands' variables with the shared builder. getVariables merges both sides into a set, and
 * toString wraps the pair in parentheses.
 */
package boolExpr;

import java.util.Collection;
import java.util.HashSet;

public class OrExpression extends BooleanExpression {
	private BooleanExpression leftOp;
	private BooleanExpression rightOp;

	public OrExpression(BooleanExpression l, BooleanExpression r){
		if ((l == null) || (r == null)) throw new RuntimeException("Internal Error: Or expression created with null operand");
		leftOp = l;
		rightOp = r;
		addVariables(leftOp.getVariables());
		addVariables(rightOp.getVariables());
	}
	@Override
	public BooleanExpression copy() {
		return new OrExpression(leftOp.copy(), rightOp.copy());
	}
	public BooleanExpression getLeftOp(){
		return leftOp;
	}
	public BooleanExpression getRightOp(){
		return rightOp;
	}
	public void apply(BEVisitor v) throws Exception{
		v.visit(this);
	}
	/**
	 * The setters replace an operand without registering its variables or clearing a cached BDD.
	 */
	public void setLeftOp(BooleanExpression b){
		leftOp = b;
	}
	public void setRightOp(BooleanExpression b){
		rightOp = b;
	}
	public Collection<String> getVariables() {
		// The HashSet drops duplicates, so (a|a) reports just {a}, in no fixed order.
		HashSet<String> vars = new HashSet<String>(leftOp.getVariables());
		vars.addAll(rightOp.getVariables());
		return vars;
	}

	public String toString(){
		// Example: a or b prints as "(a|b)", and nesting stays unambiguous.
		return "("+ (leftOp + "|" + rightOp)+")";
	}

}
