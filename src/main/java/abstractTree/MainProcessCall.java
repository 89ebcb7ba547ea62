package abstractTree;

import boolExpr.BooleanExpression;
import boolExpr.VarExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         The second syntactic entity, necessary for argos files.<br>
 *         Argos programs shall always call a main process (pragma theorem) and
 *         this object is used to call such a one
 * 
 */
public class MainProcessCall extends ProcessCall {

	private List<String> inputNames;
	private List<Assignment> initializedIntOuts;

	/**
	 * creator of the object.
	 * 
	 * @param name
	 *            the name of the process called
	 * @param inputNames
	 *            the input of the process, in this case, they are names of input
	 *            signals
	 */
	public MainProcessCall(String name, List<String> inputNames, List<String> outputs, List<String> intInputNames, List<Assignment> intOutputs) {
		// The protected constructor skips ProcessCall's null check on I/O lists. setInputNames
		// then fills the inputs.
		super(name);
		super.setOutput(outputs);
		setInputNames(inputNames);
		// intInputNames is shared. intOutputs holds the assignment variable names in order, e.g.
		// assignments x = 0, y = 1 give ["x", "y"]. intOutputs must be non-null.
		this.intInputs = intInputNames;
		this.initializedIntOuts = intOutputs;
		
		List<String> intOuts = new ArrayList<String>();
		for (Assignment as: intOutputs) {
			intOuts.add(as.getVariable());
			
		}
		this.intOutputs = intOuts;
		
	}

	/**
	 * replaces the input of this class
	 * 
	 * @param inputNames the names of the input signals
	 */
	public void setInputNames(List<String> inputNames) {
		// Each name becomes a VarExpression, and inputNames keeps the caller's list object itself.
		List<BooleanExpression> inputs = new ArrayList<BooleanExpression>();
		for (String input : inputNames) {
			inputs.add(new VarExpression(input));
		}
		super.setInput(inputs);
		this.inputNames = inputNames;
	}

	/**
	 * gets the names of the declared inputs
	 * 
	 * @return the list of the input names
	 */
	public List<String> getInputNames() {
		return inputNames;
	}

	/**
	 * gets a copy of the elements contained in the list persing this object
	 * 
	 * @return a copy of the inputs of this object
	 */
	private List<String> getInputNameCopy() {
		return new ArrayList<String>(inputNames);
	}
	
	@Override
    public MainProcessCall copy(){
	// Input and output names are copied, but intInputs and initializedIntOuts are shared.
	// intOutputs is rebuilt from the assignments.
	return new MainProcessCall(getName(), getInputNameCopy(), getOutputCopy(), intInputs, initializedIntOuts);
    }
	
	@Override
	public void apply(ATVisitor v) throws Exception{
	    v.visit(this);
	}

	public List<Assignment> getInitializedIntOuts() {
		return initializedIntOuts;
	}
}
