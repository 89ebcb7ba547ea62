package transform;

/**
 * Unexpected inconsistency in the algorithm.
 * 
 */
@SuppressWarnings("serial")
public class InternalException extends Exception {

	/** 
	 * Construct an exception with the given message.
	 */
	public InternalException(String message) {
		// Thrown by Substitution when an output list holds null after renaming.
		super(message);
	}

	/** 
	 * Construct an exception without message.
	 */
	public InternalException() {
		super();
	}

}
