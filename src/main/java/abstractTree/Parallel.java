/*
 * Parallel composition of two expressions. copy recurses into both operands, so the copy shares no
 * operand object with the original.
 */
package abstractTree;

public class Parallel extends ArgosExpression  
{
private ArgosExpression leftOp;
private ArgosExpression rightOp;

public ArgosExpression getLeftOp(){
	return leftOp;
}

public ArgosExpression getRightOp(){
	return rightOp;
}

public Parallel(ArgosExpression arg1, ArgosExpression arg2){
	leftOp = arg1;
	rightOp = arg2;
}

@Override
public Parallel copy(){
	return new Parallel(leftOp.copy(), rightOp.copy());
}

@Override
public void apply(ATVisitor v) throws Exception{
v.visit(this);
}
}
