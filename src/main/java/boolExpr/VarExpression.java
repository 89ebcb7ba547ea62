/*
 * Boolean variable leaf named by idf; the constructor registers the name with the shared builder,
 * and getVariables reports only that name.
 */
package boolExpr;

import java.util.ArrayList;
import java.util.Collection;

public  class VarExpression extends BooleanExpression 	{
	private String idf;
	public String   getIdf(){
		return idf;
	}
	public VarExpression(String s){
		idf = s;
		// Every construction registers the name, including the ones made by copy().
		addVariable(s);
	}
	@Override
	public BooleanExpression copy() {
		return new VarExpression (idf);
	}
	public void apply(BEVisitor v) throws Exception{
		v.visit(this);
	}
	@Override
	public boolean equals(Object o){
		// Comparing exact classes means an instance of a subclass never equals a VarExpression.
		if (o == null || o.getClass() != this.getClass() ) return false;
		return idf.equals(((VarExpression) o).getIdf());
	}
	public String toString(){
		return idf;
	}
	public Collection<String> getVariables() {
		ArrayList<String> var = new ArrayList<String>(1);
		var.add(idf);
		return var;
	}
}
