/*
 * Integer variable leaf with a name and a pre flag; the flag only adds "pre " to the text, e.g.
 * "pre x".
 */
package intExpr;

public class IntVarExpression extends IntExpression	{
	private String idf;
	private boolean isPre;
	public IntVarExpression(String idf, boolean isPre)	{
		this.idf=idf;
		this.isPre=isPre;
	}
	public String getIdf(){
		return idf;
	}
	public String toString(){
		return (isPre ? "pre " : "" ) + idf;
	}
	public void apply(IEVisitor v) throws Exception{
		v.visit(this);
	}
	/**
	 * Renaming changes the text, and with it the variable name of any comparison built over this
	 * leaf.
	 */
	public void setIdf(String idf){
		this.idf=idf;
	}
	public boolean isPre(){
		return isPre;
	}
}
