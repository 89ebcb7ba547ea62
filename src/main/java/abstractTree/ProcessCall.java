/*
 * Call to a declared process by name. Its inputs are boolean expressions, its outputs are signal
 * names, and it has lists of internal input and output names. Lists are stored by reference;
 * callers that need independent lists use copy or the copy getters.
 */
package abstractTree;

import boolExpr.BooleanExpression;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *         a call to a declared process
 */
public class ProcessCall extends ArgosExpression {
    private String name;
    private List<BooleanExpression> inputs;
    private List<String> outputs;
    
    protected List<String> intInputs;
    protected List<String> intOutputs;
    
    /**
     * Rejects null inputs or outputs with a RuntimeException; the internal lists are stored
     * unchecked and may be null.
     */
    public ProcessCall(String name, List<BooleanExpression> inputs, List<String> outputs, List<String> intInputs, List<String> intOutputs){
	if ((inputs == null) || (outputs==null))
	    throw new RuntimeException("Internal Error: I/O list is null");
	this.name = name;
	this.inputs = inputs;
	this.outputs=outputs;
	this.intInputs = intInputs;
	this.intOutputs = intOutputs;
    }

    /**
     * Leaves every list null; a subclass must set them, as MainProcessCall does through setOutput,
     * setInput and its internal-list fields.
     */
    protected ProcessCall(String name) {
	this.name = name;
    }


    public String getName() {
	return name;
    }
	
    public List<BooleanExpression> getInputs() {
	return inputs;
    }
    
    public List<String> getOutputs() {
	return this.outputs;
    }
    
    @Override
    public ProcessCall copy(){
		// Shallow copy: new lists holding the same elements. It needs non-null internal lists,
		// since an ArrayList cannot be built from null.
		return new ProcessCall(name, this.getInputCopy(), getOutputCopy(), new ArrayList(this.intInputs), new ArrayList(this.intOutputs));
    }


	/**
	 * Returns a fresh list, so callers may change it without affecting this call.
	 */
	public List<String> getOutputCopy() {
		return new ArrayList<String>(outputs);
	}


	protected List<BooleanExpression> getInputCopy() {
		return new ArrayList<BooleanExpression>(inputs);
	}


	/**
	 * Replaces the list by reference with no null check.
	 */
	protected void setInput(List<BooleanExpression> l) {
		inputs = l;
	}


	protected void setOutput(List<String> l) {
		outputs =l;
		
	}

	
    @Override
    public void apply(ATVisitor v) throws Exception{
		v.visit(this);
    }

	public List<String> getIntInputs() {
		return intInputs;
	}

	public List<String> getIntOutputs() {
		return intOutputs;
	}
	
	
}
