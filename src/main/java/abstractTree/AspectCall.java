/*
 * Represents a call to an aspect. Its inputs are boolean expressions and its outputs are signal
 * names, and it carries a body expression and the process declaration it is applied in. Visitors
 * reach it through visit(AspectCall).
 */
package abstractTree;

import boolExpr.BooleanExpression;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *         a call to an refined Automaton declared as an aspect
 */
public class AspectCall extends ArgosExpression {
    private String name;
    private List<BooleanExpression> inputs;
    private List<String> outputs;
    
    /**
     * Start empty with no setter; callers add names through the getters.
     */
    private List<String> intInputs = new ArrayList<String>();
    private List<String> intOutputs = new ArrayList<String>();    
    
    private ArgosExpression body;       // the function body
    private ProcessDeclaration parent; // the process wherein this aspect is applied
    
    public AspectCall(String name, List<BooleanExpression> inputs, List<String> outputs,
			ArgosExpression body, ProcessDeclaration parent ) {
    	this.name = name;
    	this.inputs = inputs;
    	this.outputs = outputs;
    	this.body=body;
    	this.parent = parent;
    }
    
    @Override
    public void apply (ATVisitor v) throws Exception {
		v.visit(this);
	}
	
    /**
     * Copies the input and output lists and deep-copies the body, but shares the parent; the
     * internal lists of the copy start empty, so names added here are not carried over.
     */
    @Override
    public AspectCall copy() {
        return new AspectCall(name, new ArrayList<BooleanExpression>(inputs),
        		new ArrayList<String>(outputs), body.copy(), parent);
    }
    
	public ArgosExpression getBody() {
		return body;
	}
	public List<BooleanExpression> getInputs() {
		return inputs;
	}
	public String getName() {
		return name;
	}
	public List<String> getOutputs() {
		return this.outputs;
	}
	
	/**
	 * Reads the outputs from the enclosing declaration, so parent must be non-null.
	 */
	public List<String> getParentOutputs() {
		return this.parent.getOutputs();
	}
	public List<String> getIntInputs() {
		return intInputs;
	}
	public List<String> getIntOutputs() {
		return intOutputs;
	}

	
	
	
	
	
}
