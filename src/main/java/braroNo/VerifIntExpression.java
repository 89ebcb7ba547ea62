/*
 * Integer-expression traverser that passes each integer variable it reaches, with its line, to the
 * environment's verifAddIntIn check.
 */
package braroNo;

import intExpr.IETraverser;
import intExpr.IntVarExpression;

public class VerifIntExpression extends IETraverser {

	private Environment env;
	
	public VerifIntExpression(Environment env) {
		super();
		this.env = env;
	}

	@Override
	public void visit(IntVarExpression ve) throws VerifException {
		env.verifAddIntIn(ve.getIdf(),ve.getLine());
	}
	
	
}
