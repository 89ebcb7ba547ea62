/*
 * Base of integer expression trees: each node must print itself and dispatch to a visitor.
 */
package intExpr;

import syntax.SyntaxicEntity;

public abstract class IntExpression extends SyntaxicEntity {
	abstract public String toString();
	abstract public void apply(IEVisitor v) throws Exception;
}
