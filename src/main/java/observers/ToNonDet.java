package observers;

import abstractTree.ATVisitor;
import abstractTree.ArgosExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * An expression turning the observer defined by its body into a
 * non-deterministic automaton (ND-Assume), in which the given signals become
 * outputs.
 * 
 * 
 */
public class ToNonDet extends ArgosExpression {

	/**
	 * The body of the ND-Assume (the "o")
	 */
	private ArgosExpression body;

	/**
	 * The outputs of the ND-Assume construction
	 */
	private List<String> outputs;

	/**
	 * The aspect is transform differently depending on wether it is an
	 * assumption or a requirement
	 */
	private boolean isAssumption;

	/**
	 * Creates a new instance.
	 * 
	 * @param body
	 *            the body of the ND-Assume (the "o")
	 * @param outputs
	 *            the outputs of the ND-Assume construction
	 * @param isAssumption
	 *            wether it is an assumption or a requirement
	 */
	public ToNonDet(ArgosExpression body, List<String> outputs,
			boolean isAssumption) {
		this.body = body;
		this.outputs = outputs;
		this.isAssumption = isAssumption;
	}

	@Override
	public void apply(ATVisitor v) throws Exception {
		// Unlike ToObs.apply, this does not register on the ObsWeaving cflow counter or stack. The
		// observer pointcuts match inside a toNonDet only if it is itself enclosed in a toObs.
		ObsWeaving.ajc$interMethodDispatch1$observers_ObsWeaving$abstractTree_ATVisitor$visit(v, this);
	}

	@Override
	public ToNonDet copy() {
		// Body and outputs are copied, so changing the copy never affects this instance.
		return new ToNonDet(body.copy(), new ArrayList<String>(outputs), isAssumption);
	}

	/**
	 * Returns the body of the ND-Assume.
	 * 
	 * @return a non-null {@link ArgosExpression}
	 */
	public ArgosExpression getBody() {
		return body;
	}

	/**
	 * Returns the outputs of the ND-Assume.
	 * 
	 * @return a non-null, non-empty List of identifiers.
	 */
	public List<String> getOutputs() {
		// Returns the stored list itself; changes made by callers change this expression.
		return outputs;
	}

	/**
	 * Returns wether it is an assumption or a requirement
	 * 
	 * @return true for an assumption
	 */
	public boolean isAssumption() {
		return isAssumption;
	}
}
