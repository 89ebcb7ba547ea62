package intExpr;

/**
 * Integer constant. It prints as the number, e.g. "3" or "-2".
 */
public class ConstantExpression extends IntExpression {
	private int value;
	public ConstantExpression(int value) {
		this.value=value;
	}
	public int getValue(){
		return value;
	}
	public String toString(){
		return Integer.toString(value);
	}
	public void apply(IEVisitor v) throws Exception{
		v.visit(this);
	}
}
