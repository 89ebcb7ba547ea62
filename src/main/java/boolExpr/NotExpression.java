/*
 * Negation node over one operand; the constructor rejects null and registers the operand's
 * variables with the shared builder, and getVariables reports the operand's names unchanged.
 */
package boolExpr;

import java.util.Collection;

public class NotExpression extends BooleanExpression {
	private BooleanExpression op;
	public NotExpression(BooleanExpression o){
		if (o == null) throw new RuntimeException("Internal Error: Not expression created with null operand");
		op=o;
		addVariables(op.getVariables());
	}	
	@Override
	public BooleanExpression copy() {
		// Deep copy; building it registers the variables again.
		return new NotExpression(op.copy());
	}
	public BooleanExpression getOp(){
		return op;
	}
	public void apply(BEVisitor v) throws Exception{
		v.visit(this);
	}
	/**
	 * Swaps the operand without registering its variables and without clearing an already cached
	 * BDD.
	 */
	public void setOp(BooleanExpression b){
		op=b;
	}
	public Collection<String> getVariables() {
		return op.getVariables();
	}
	public String toString(){
		return "~"+op;
	}

}
