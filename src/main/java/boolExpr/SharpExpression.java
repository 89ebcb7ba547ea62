/*
 * Node over a list of any number of boolean operands, printed as "#(op1, op2, ...)". The
 * constructor keeps the caller's list itself, rejects only a null list and registers every
 * operand's variables with the shared builder.
 */
package boolExpr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class SharpExpression extends BooleanExpression {
	private List<BooleanExpression> operands;
	public SharpExpression(List<BooleanExpression> ops){
		if (ops == null) throw new RuntimeException("Internal Error: sharp operand list is null");
		operands = ops;
		// An empty list is accepted: nothing is registered and the node prints as "#()".
		for (BooleanExpression operand : operands) addVariables(operand.getVariables());
	}	

	@Override
	public BooleanExpression copy() {
		// Builds a fresh list of deep copies, so the copy shares neither the list nor the
		// operands.
		List<BooleanExpression> newOps = new ArrayList<BooleanExpression>(operands.size());
		for (BooleanExpression op : operands) newOps.add(op.copy());
		return new SharpExpression(newOps);
	}
	
	/**
	 * Returns the live list, so changes to it alter this node.
	 */
	public List operands(){
		return operands;
	}
	public void apply(BEVisitor v) throws Exception{
		v.visit(this);
		
	}
	public String toString(){
		List<String> ops = new ArrayList<String>(operands.size());
		for (BooleanExpression op : operands) ops.add(op.toString());
		return "#(" + String.join(", ", ops) + ")";
	}
	/**
	 * Union of all operands' names, without duplicates.
	 */
	public Collection<String> getVariables() {
		HashSet<String> vars = new HashSet<String>();
		for (BooleanExpression op : operands) vars.addAll(op.getVariables());
		return vars;
	}

}
