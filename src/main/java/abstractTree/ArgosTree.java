/*
 * Root of the Argos syntax tree; every subclass accepts an ATVisitor through apply.
 */
package abstractTree;

import syntax.SyntaxicEntity;

public abstract class ArgosTree extends SyntaxicEntity{
    public abstract void apply(ATVisitor v) throws Exception;
}
