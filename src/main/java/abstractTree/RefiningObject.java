package abstractTree;

/**
 * States in a state machine can be refined by one or several state machines.
 */
public interface RefiningObject {
	/**
	 * 
	 * @return a deep copy of me
	 */
	public RefiningObject copy();
}
