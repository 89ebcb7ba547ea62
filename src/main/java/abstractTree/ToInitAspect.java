package abstractTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Aspect enabling to constrain to initialization phase before adding the given
 * fragment
 * 
 */
public class ToInitAspect extends ArgosAspect {

	/**
	 * Its start kind tells whether execution begins at the initial, current or target state.
	 */
	private Trace targetTrace;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            aspect's name
	 * @param inputs
	 *            aspect's inputs
	 * @param outputs
	 *            aspect's outputs
	 * @param c
	 *            target process call
	 * @param joinpoint
	 *            target location
	 * @param insert
	 *            insert fragment
	 * @param newTransOutputs
	 *            additional transition outputs
	 * @param targetState
	 *            target trace
	 */
	public ToInitAspect(String name, List<String> inputs, List<String> outputs,
			ProcessCall c, String joinpoint, List<String> newTransOutputs,
			ProcessCall insert, Trace targetState) {
		// Unlike RecoveryAspect, passes a real insert fragment to the superclass.
		super(name, inputs, outputs, c, joinpoint, insert, newTransOutputs);
		this.targetTrace = targetState;

	}

	/**
	 * Trace associated with the aspect
	 * 
	 * @return aspect's target trace
	 */
	public Trace getTargetTrace() {
		return targetTrace;
	}

	/**
	 * 
	 * @param targetState
	 *            aspect's new target trace
	 */
	public void setTargetTrace(Trace targetState) {
		this.targetTrace = targetState;
	}

	@Override
	public ArgosAspect copy() {
		// Needs non-null insert and targetTrace. Trace.copy duplicates the list but shares its
		// condition objects, so those are common to both aspects.
		return new ToInitAspect(getName(), new ArrayList<String>(getInputs()),
				new ArrayList<String>(getOutputs()), getPointcut().copy(),
				getJoinpoint(), new ArrayList<String>(getNewTransOutputs()),
				getInsert().copy(), targetTrace.copy());
	}

	@Override
	public void apply(ATVisitor v) throws Exception {
		v.visit(this);

	}

}
