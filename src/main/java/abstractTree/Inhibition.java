/*
 * Guards an expression with a boolean activation condition; both are deep-copied by copy, so a
 * copy shares neither with the original.
 */
package abstractTree;

import boolExpr.BooleanExpression;

public class Inhibition extends ArgosExpression{
    private ArgosExpression expr;
    private BooleanExpression actCond;

    public ArgosExpression getExpr() {
	return expr;
    }

    public BooleanExpression getCond(){
	return actCond;
    }

    public Inhibition(ArgosExpression expr, BooleanExpression activationCondition){
	this.expr = expr;
	this.actCond = activationCondition;
    }


    @Override
    public Inhibition copy(){
	return new Inhibition(expr.copy(), actCond.copy());
    }

    
    @Override
    public void apply(ATVisitor v) throws Exception{
	v.visit(this);
    }
	
}
