/*
 * Wraps a BDD as an expression; visiting, listing variables or printing first converts it once
 * through the shared builder and caches the tree in be.
 */
package boolExpr;

import java.util.Collection;

import com.github.javabdd.BDD;

public class BDDExpression extends BooleanExpression {

	BooleanExpression be = null;
	
	public void apply(BEVisitor v) throws Exception {
		getBoolExpr().apply(v);
	}

	public BDDExpression(BDD bdd) {
		this.bdd = bdd;
	}
	
	
	public BooleanExpression copy() {
		return new BDDExpression(bdd);
	}

	public Collection<String> getVariables() {
		return getBoolExpr().getVariables();
	}

	public String toString() {
		return getBoolExpr().toString();
	}
	
	private BooleanExpression getBoolExpr() {
		if (be==null)
			be = BooleanExpression.bddBuilder().build(bdd);
		return be;
	}
}
