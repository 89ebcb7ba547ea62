package syntax;

/**
 * Base class of syntactic entities that keep their position (line and column)
 *  in the Argos program they were parsed from.
 */
public abstract class SyntaxicEntity {

	/**
	 * Both stay 0 until setLineCol is called, so an entity not built by the parser reports line 0.
	 */
	private int beginLine, beginColumn;

	/** Sets the line and column number of this entity. */
	public void setLineCol(int line, int col) {
		this.beginLine = line;
		this.beginColumn = col;
	}

	/** Returns the line number of this entity. */
	public int getLine() { return beginLine; }
	/** Returns the column number of this entity. */
	public int getColumn() { return beginColumn; }

}
