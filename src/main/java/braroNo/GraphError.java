package braroNo;

/**
 Error contained in any graph object defined in the current package.

 */
public class GraphError extends VerifException {

	/**
	 * Package-private: only classes in this package create graph errors.
	 */
	GraphError(String message) {
		super(message);
	}
} // end of GraphError class
