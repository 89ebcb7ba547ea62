/*
 * Represents the conjunction of two boolean sub-expressions and prints as a parenthesized pair
 * joined by &. It hands itself to visitors for traversal, and copy builds a deep duplicate by
 * copying each operand recursively.
 */
package boolExpr;

import java.util.Collection;
import java.util.HashSet;

public class AndExpression extends BooleanExpression {
	private BooleanExpression leftOp;
	private BooleanExpression rightOp;
	
	public AndExpression(BooleanExpression l, BooleanExpression r){
		// Null operands are rejected first because the lines below read their variables at once.
		if( l==null || r==null )
			throw new RuntimeException("Internal Error: And expression created with null operand");
		this.leftOp  = l;
		this.rightOp = r;
		this.addVariables(leftOp.getVariables());
		this.addVariables(rightOp.getVariables());
	}

	@Override
	public BooleanExpression copy(){
		return new AndExpression(leftOp.copy(),rightOp.copy());
	}
	
	public BooleanExpression getLeftOp() {
		return leftOp;
	}

	public BooleanExpression getRightOp() {
		return rightOp;
	}

	/* (non-Javadoc)
	 * @see boolExpr.BooleanExpression#apply(boolExpr.BEVisitor)
	 */
	@Override
	public void apply(BEVisitor v) throws Exception {
		v.visit(this);
	}
	
	public void setLeftOp(BooleanExpression expr){leftOp =expr;}

	public void setRightOp(BooleanExpression expr){rightOp=expr;}

	@Override
	public Collection<String> getVariables() {
		// Recomputes the union from the current operands on each call, so operands swapped in
		// through the setters are reflected, and a shared name appears once.
		HashSet<String> vars = new HashSet<String>(leftOp.getVariables());
		vars.addAll(rightOp.getVariables());
		return vars;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(").append(leftOp).append("&").append(rightOp).append(")");
		return sb.toString();
	}

}
