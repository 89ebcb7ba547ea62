package abstractTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Aspect manifesting a recovery action
 * 
 */
public class RecoveryAspect extends ArgosAspect {

	@Override
	public ArgosAspect copy() {
		// Needs a non-null recAut. The lists, pointcut and recovery process are copied; the
		// joinpoint and recSignal strings are shared as they are.
		return new RecoveryAspect(getName(),
				new ArrayList<String>(getInputs()),
				new ArrayList<String>(getOutputs()), getPointcut().copy(),
				getJoinpoint(), new ArrayList<String>(getNewTransOutputs()),
				recSignal, recAut.copy());
	}

	private String recSignal;
	private ProcessCall recAut;
	
	/**
	 * @param joinpoint the aspect target location
	 * @param newTransOutputs the outputs added to the aspect
	 * @param recSignal the signal used to activate the recovery action
	 * @param recAut the recovery process
	 * */
	public RecoveryAspect(String name, List<String> inputs,
			List<String> outputs, ProcessCall c, String joinpoint, List<String> newTransOutputs, String recSignal, ProcessCall recAut) {
		// Null goes in the insert-fragment position; the recovery process is held in recAut
		// instead.
		super(name, inputs, outputs, c, joinpoint, null, newTransOutputs);
		this.recSignal = recSignal;
		this.recAut = recAut;
	}


	/**
	 * 
	 * @return signal used to trigger the recovery action
	 */
	public String getRecSignal() {
		return recSignal;
	}

	/**
	 * 
	 * @param recSignal
	 *            the new signal for the recovery action
	 */
	public void setRecSignal(String recSignal) {
		this.recSignal = recSignal;
	}

	/**
	 * 
	 * @return the recovery process
	 */
	public ProcessCall getRecAut() {
		return recAut;
	}

	/**
	 * 
	 * @param recAut
	 *            the new recovery process
	 */
	public void setRecAut(ProcessCall recAut) {
		this.recAut = recAut;
	}

	@Override
	public void apply(ATVisitor v) throws Exception {
		v.visit(this);		
	}

}
