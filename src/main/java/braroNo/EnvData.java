package braroNo;

/**
 Class implementing the data associated to a signal stored in the environment,
 i.e. a list of two elements: the type of the signal and its
 availability (prohibited or authorized).

 */
class EnvData {

	/**
	* constructor: since a new signal is always authorized, we have only to
	* specify its type.
	*/
	EnvData(Environment.EnvType typ) {
		// Every new entry starts allowed.
		type = typ;
		prohibited = false;
	}

	/**
	 * returns the type of the signal
	 */
	Environment.EnvType getType() {
		return type;
	}

	/**
	 * permits to know if the signal is authorized or prohibited.
	 */
	boolean isProhibited() {
		return prohibited;
	}

	/**
	 * disables this signal
	 */
	void prohibit() {
		// The flag is not a counter: one allow() undoes any number of prohibit() calls.
		prohibited = true;
	}

	/**
	 * reenables this signal
	 */
	void allow() {
		prohibited = false;
	}

	public String toString() {
		return type.toString();
	}

	/**
	 * type of the signal
	 */
	private Environment.EnvType type;

	/**
	 * indicates if this signal is currently prohibited.
	 */
	private boolean prohibited;

} // end of EnvData class
