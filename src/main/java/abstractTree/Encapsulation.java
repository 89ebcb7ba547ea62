/*
 * Wraps an expression together with a collection of signal names and an export flag, which is
 * fixed at construction.
 */
package abstractTree;

import java.util.ArrayList;
import java.util.Collection;

public class Encapsulation extends ArgosExpression {
    private ArgosExpression expression;
    private Collection<String> signals;
	private boolean isExported;
    
    public ArgosExpression getExpr(){
	return expression;
    }
    
    public Collection<String> getSignals(){
	return signals;
    }

    public Encapsulation(ArgosExpression expr, Collection<String> signals, boolean export){
	this.expression=expr;
	this.signals=signals;
	isExported = export;
    }

    /**
     * Deep-copies the expression; the signals become a new ArrayList whatever collection type was
     * passed, and the strings themselves are shared.
     */
    public Encapsulation copy() {
	return new Encapsulation(expression.copy(), new ArrayList<String>(signals), isExported);
    }

    @Override
    public void apply(ATVisitor v) throws Exception{
	v.visit(this);
    }

	public boolean isExported() {
		return isExported;
	}

}
