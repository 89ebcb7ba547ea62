package braroNo;

/**
 manages all exceptions concerning syntactic errors and access to declarations of some symbol.
 
 */

public class ErrorException extends Exception {

	/**
	 Code line in the Argos file where this exception occurs.
	 */
	private int line = 0;
	/**
	 * Code column in the Argos file where this exception occurs.
	 */
	private int column = 0;
	/**
	 * Error message storing processing user explanation on the error and a description of the context.
	 */
	private String message = null;

	/**
	 * Construct an exception and then call the super one.
	 */
	public ErrorException(String message) {
		super(message);
		this.message = message;
	}

	/**
	 * Construct from the line number and the message.
	 */
	public ErrorException(int line, String message) {
		// The "line N, " prefix goes only to the superclass; getMessage() below returns the bare
		// message, so position must be read from getLine() and getColumn().
		super("line " + line + ", " + message);
		// line and column stay 0 when a constructor does not supply them.
		this.line = line;
		this.message = message;
	}

	/**
	 * Construct from the line number, the column number, the message.
	 */
	public ErrorException(int line, int column, String message) {
		super("line " + line + ", column " + column + ", "
				+ message);
		this.line = line;
		this.column = column;
		this.message = message;
	}

	public int getColumn() {
		return column;
	}

	public int getLine() {
		return line;
	}

	/**
	 * Throwable.toString() calls this, so it also shows the message without the position prefix.
	 */
	public String getMessage() {
		return message;
	}

	private static final long serialVersionUID = 4703852430989136346L;

} // end of ErrorException class
