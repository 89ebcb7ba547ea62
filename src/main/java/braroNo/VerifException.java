/*
 * Checking error carrying a source line or just a message; both constructors pass straight to
 * ErrorException.
 */
package braroNo;

public class VerifException extends ErrorException {

	private static final long serialVersionUID = 1L;
	
	public VerifException(int line, String message){
		super(line,message);
	}
	
	public VerifException(String message){
		super(message);
	}

}
