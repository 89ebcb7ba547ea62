package observers;

import abstractTree.ATVisitor;
import abstractTree.ArgosExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * An expression turning the ND-Assume defined by its body into an observer,
 * in which the given signals turn from outputs into inputs.
 * 
 * 
 */
public class ToObs extends ArgosExpression {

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
	 *            the body of the observer
	 * @param outputs
	 *            the outputs that will turn from input to output in the
	 *            observer
	 * @param isAssumption
	 *            wether it is an assumption or a requirement
	 */
	public ToObs(ArgosExpression body, List<String> outputs, boolean isAssumption) {
		this.body = body;
		this.outputs = outputs;
		this.isAssumption = isAssumption;
	}

	@Override
	public void apply(ATVisitor v) throws Exception {
		// registers this observer for the cflow pointcuts of ObsWeaving
		ObsWeaving.ajc$cflowCounter$0.inc();
		try {
			Object[] os = new Object[1];
			os[0] = this;
			// Push and pop are paired in finally blocks, so an exception thrown during the visit
			// never leaves this observer registered for later weaving.
			ObsWeaving.ajc$cflowStack$1.push(os);
			try {
				ObsWeaving.ajc$interMethodDispatch1$observers_ObsWeaving$abstractTree_ATVisitor$visit(v, this);
			} finally {
				ObsWeaving.ajc$cflowStack$1.pop();
			}
		} finally {
			ObsWeaving.ajc$cflowCounter$0.dec();
		}
	}

	@Override
	public ToObs copy() {
		// Body and outputs are copied, so changing the copy never affects this instance.
		return new ToObs(body.copy(), new ArrayList<String>(outputs), isAssumption);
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
		// Returns the stored list itself; the observer pointcut in ObsWeaving hands this same list
		// to callers of getParentOutputs.
		return outputs;
	}

	/**
	 * Returns wether it is an assumption or a requirement.
	 * 
	 * @return true for an assumption
	 */
	public boolean isAssumption() {
		return isAssumption;
	}
}
