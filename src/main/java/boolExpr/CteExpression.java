/*
 * Constant true or false leaf; it registers nothing with the shared builder.
 */
package boolExpr;

import java.util.ArrayList;
import java.util.Collection;

public class CteExpression extends BooleanExpression {
	private boolean  val;
	public boolean getValue(){
		return val;
	}
	public CteExpression(boolean v){
		val = v;
	}

	@Override
	public BooleanExpression copy() {
		return new CteExpression(val);
	}
	public void apply(BEVisitor v) throws Exception{
		v.visit(this);
	}
	public Collection<String> getVariables() {
		// An empty list, so a constant adds nothing to the variable set of its parent.
		return new  ArrayList<String>(0);
	}
	public String toString(){
		if (val) return "true";
		 else return "false";
	}

}
