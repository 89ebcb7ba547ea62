/*
 * Pairs a variable name with an integer expression and prints it as "name = value".
 */
package abstractTree;

import intExpr.IntExpression;

import syntax.SyntaxicEntity;

public class Assignment extends SyntaxicEntity{

	String variable;
	IntExpression value;
	
	public Assignment(String var, IntExpression val){
		variable = var;
		value = val;		
	}

	public String getVariable(){
		return variable;
	}

	public IntExpression getValue(){
		return value;
	}


	/**
	 * Calls value.toString, so the value must be non-null.
	 */
	@Override
	public String toString() {
		return variable + " = " + value.toString();
	}
	
	/**
	 * Only the name changes; the expression stays the same.
	 */
	public void setVariable(String s){
		variable = s;
	}
	
	
	
	
}
