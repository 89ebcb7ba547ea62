/*
 * Boolean atom stating that one integer expression is less than another. It is registered with the
 * shared builder on construction and counts as a single variable named by its text, e.g. "x<3".
 * normalForm rewrites constant-less-than-variable into a negated variable-less-than-constant.
 */
package boolExpr;

import intExpr.ConstantExpression;
import intExpr.IntExpression;
import intExpr.IntVarExpression;

import java.util.ArrayList;
import java.util.Collection;

public class CompExpression extends BooleanExpression 	{
	private IntExpression exp1;
	private IntExpression exp2;

	public CompExpression( IntExpression exp1, IntExpression exp2	){
		this.exp1 = exp1;
		this.exp2 = exp2;
		// Runs on every construction, including the ones made by copy() and normalForm().
		addCompExpression(this);
	}
	public void apply(BEVisitor v) throws Exception{
		v.visit(this);
	}
	@Override
	public CompExpression copy() {
		// Unlike the other copies, this one shares the same integer operand objects.
		return new CompExpression(exp1,exp2);
	}
	public Collection<String> getVariables() {
		ArrayList<String> result=new ArrayList<String>(1);
		result.add(varName());
		return result;
	}
	public String toString(){
		return exp1.toString() + " < " + exp2.toString();
	}
	public String toNegatedString(){
		return exp1.toString() + " >= " + exp2.toString();
	}

	public IntExpression getExp1(){
		return exp1;
	}
	public IntExpression getExp2(){
		return exp2;
	}
	/**
	 * Example: 2 < x becomes ~(x < 3), because over integers 2 < x means x >= 3; the pre flag of x
	 * is kept.
	 */
	public BooleanExpression normalForm(){
		if ( exp2 instanceof IntVarExpression && exp1 instanceof ConstantExpression){
			IntVarExpression e2 = (IntVarExpression)exp2;
			return new NotExpression(new CompExpression(new IntVarExpression(e2.getIdf(),e2.isPre()),new ConstantExpression( ((ConstantExpression) exp1).getValue()+1)));
		}
		return this;
	}
	public String varName(){
		return exp1.toString()+"<"+exp2.toString();
	}


}
