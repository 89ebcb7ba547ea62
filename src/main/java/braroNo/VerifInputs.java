/*
 * Checks the signals read by a boolean expression: each variable goes through verifAddIn as a
 * boolean input. Each comparison instead hands both integer operands to a fresh
 * VerifIntExpression.
 */
package braroNo;

import boolExpr.BETraverser;
import boolExpr.CompExpression;
import boolExpr.VarExpression;

/**
 * Verification des parametres d'entrees
 */
public class VerifInputs extends BETraverser {

	private Environment env;
	
	public VerifInputs(Environment env) {
		this.env=env;
	}
	
	@Override
	public void visit(VarExpression e) throws VerifException {
		env.verifAddIn(e.getIdf(),e.getLine());	
	}

	@Override
	public void visit(CompExpression ce) throws Exception {
		// Comparison operands are integer expressions, so their variables are checked as integer
		// inputs rather than boolean ones.
		ce.getExp1().apply(new VerifIntExpression(env));
		ce.getExp2().apply(new VerifIntExpression(env));
	}

}
