/*
 * Holds the data of one aspect declaration: its name, its input and output signal lists, a
 * pointcut process call, a joinpoint string, an optional inserted process call and the outputs of
 * new transitions. Subclasses decide how an aspect is visited and copied. Every list is stored and
 * returned by reference, so changes made through a getter are seen by every holder of the aspect.
 */
package abstractTree;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgosAspect extends ArgosTree{

	// constants for the cestion and weaving stuff
    public static final String INSERTEDSTATENAME = "INS";
    public static final String TOINSERTEDAUTSIG = "advice";
    public static final String QUITINSERTEDAUT	= "back";

	
	private String	 name; // general Aspect call
	private List<String> inputs  ;
	private List<String> outputs ;
	
	/**
	 * These start empty and have no setter, so callers fill them in place through getIntIns and
	 * getIntOuts; the constructor never touches them.
	 */
	private List<String> intIns = new ArrayList<>(); // internal inputs
	private List<String> intOuts= new ArrayList<>(); // internal outputs


	
	// params for the join point
		
	private ProcessCall pointcut;

	private String		joinpoint; // advice, back

	private ProcessCall insert;		// can be a call to an Encapsulation or Automaton


	/**
	 * The constructor replaces this empty default with the caller's list, uncopied, so it is null
	 * if null is passed.
	 */
	private List<String> newTransOutputs = new ArrayList<String>();
	
	
	
	
	/**
	 * Arguments are stored without copying or null checks.
	 */
	public ArgosAspect(String name, List<String> inputs, List<String> outputs,
			ProcessCall pointcutAut,
			String joinpoint,
			ProcessCall insert,
			List<String> newTransOutputs) {

		this.name = name;

		this.outputs = outputs;
		this.inputs = inputs;

		this.pointcut = pointcutAut;
		this.joinpoint = joinpoint;		
		this.insert = insert;
		this.newTransOutputs = newTransOutputs;
	}


    
	public abstract void apply (ATVisitor v) throws Exception;

	
	/**
	 * True exactly when an inserted process call is set; a null insert means the aspect inserts
	 * nothing.
	 */
	public boolean isInsert() {
		if  (insert != null) return true;
		else return false;
	}

	public void setPointcut(ProcessCall autC) {
		this.pointcut = autC;
	}

	public ProcessCall getPointcut() {
		return pointcut;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setInputs(List<String> inputs) {
		this.inputs = inputs;
	}

	public List<String> getInputs() {
		return inputs;
	}

	public void setOutputs(List<String> outputs) {
		this.outputs = outputs;
	}

	public List<String> getOutputs() {
		return outputs;
	}


	public String getJoinpoint() {
		return joinpoint;
	}


	public void setJoinpoint(String joinpoint) {
		this.joinpoint = joinpoint;
	}




	public ProcessCall getInsert() {
		return insert;
	}


	public void setInsert(ProcessCall insert) {
		this.insert = insert;
	}


	/**
	 * Each subclass defines how deep its copy goes.
	 */
	public abstract ArgosAspect copy() ;


	public void setNewTransOutputs(List<String> newTransOutputs) {
		this.newTransOutputs = newTransOutputs;
	}


	public List<String> getNewTransOutputs() {
		return newTransOutputs;
	}



	public List<String> getIntIns() {
		return intIns;
	}



	public List<String> getIntOuts() {
		return intOuts;
	}
	

}
