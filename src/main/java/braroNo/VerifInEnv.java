/*
 * Boolean-expression traverser that requires each variable it reaches to be present in the
 * environment, checked with verifInEnv and the variable's line.
 */
package braroNo;

import boolExpr.BETraverser;
import boolExpr.VarExpression;

public class VerifInEnv extends BETraverser {
	private Environment env;
	

	public VerifInEnv(Environment env) {
		super();
		this.env = env;
	}

	@Override
	public void visit(VarExpression e) throws Exception {
		env.verifInEnv(e.getIdf(), e.getLine());		
	}
}
