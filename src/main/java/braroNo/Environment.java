package braroNo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 Class implementing the environment by using nested stacks of (signals and variables). 
 Each stack contains the information about all the signals and variables known in a program as singleton objects.
 <br>
 The description of all signals are stored in a HashMap, whose key is the name -as a String- of the signal 
 and data is its description. data is an EnvData object showing the type of the signal, and if 
 the signal has been prohibited.
 <br>
 A specific method permits to access data once the name of the variable is given.
 <br>
 All signals which are used when describing a program are then declared according to the specified scoping rules of
 Argos.
 Each time a scope is open, a new environment is pushed on the stack: each new signal of a given line is then inserted in
 the current environment.
 When this current environment is closed, it is removed.
 <br> At the end of a correct code description, all local environments have been removed, so there remains only the global
 environment in the stack.

 */

public class Environment {

	public enum EnvType {IN, OUT, INTERNAL, EXPINTERNAL, INTIN, INTOUT, INTINTERNAL};
	// INTIN -> in declared as valued signal
	// INTOUT -> out declared as valued signal
	// INTINTERNAL -> internal declared as valued signal
	// IN, OUT and INTERNAL -> Boolean signals

	/**
	 given list of process profiles.
	 */
	private Map<String, int[]> profileList;
	/**
	 given list of aspect profiles.
	 */
	
	private Map<String, int[]> aspectList;
	/**
	 * current stack of environments
	 */
	private Stack<Map<String, EnvData>> stack;

	public Environment() {
		stack = new Stack<Map<String, EnvData>>();
		profileList = new HashMap<String, int[]>();
		aspectList = new HashMap<String, int[]>();
	}
	
	/**
	 * make a copy of the current environment minus its stack.
	 * @return the copy
	 */
	public Environment copyWithoutStack() {
		// The profile maps are shared, not copied, so a profile added through either object is
		// seen by both; the copy has no scope until pushEnvironment() is called.
		Environment env = new Environment();
		env.aspectList = this.aspectList;
		env.profileList = this.profileList;
		return env;
	}

	/** push a new environment onto the stack */
	public void pushEnvironment() {
		stack.push(new HashMap<String, EnvData>());
	}

	/**
	 * pop the top environment from the stack.
	 */
	public void popEnvironment() {
		stack.pop();
	}

	/**
	 * Returns the map currently on the top of the stack.
	 */
	public Map<String /* ident name */, EnvData> curEnv() {
		// Throws EmptyStackException when no scope has been pushed, so every add method needs a
		// pushed scope.
		return stack.peek();
	}

	/**
	 * Prohibits uses of all identifiers whose names belong to the given list l
	 */
	public void prohibit(Set l) {
		// Every name must be declared in some open scope, or getData throws; the innermost
		// declaration is the one prohibited.
		Iterator it = l.iterator();
		EnvData data;
		while (it.hasNext()) {
			String s = (String) it.next();
			data = getData(s);
			data.prohibit();
		}
	}

	/**
	 * Allows uses of all identifiers whose names belong to the given list l
	 */
	public void allow(Set l) {
		String s;
		EnvData data;
		Iterator it = l.iterator();
		while (it.hasNext()) {
			s = (String) it.next();
			data = getData(s);
			data.allow();
		}
	}

	/**
	 * Returns true if some ident exists whose name is <code>s</code>.
	 */
	public boolean curEnvContains(String s) {
		if(stack.empty())
		{
			return false;
		}
		else
		{
			// Lookup runs from the innermost scope outward by popping one scope per recursion
			// level, so an inner declaration shadows an outer one.
			if( curEnv().containsKey(s) )
			{
				return true;
			}
			else
			{
				Map<String, EnvData> curEnv = stack.pop();
				boolean b = this.curEnvContains(s);
				// The popped scope is pushed back before returning, so the stack is unchanged
				// after the call.
				stack.push(curEnv);
				return b;
			}
		}
	}

	/**
	 * Returns the data  whose name is <code>s</code>.
	 */
	public EnvData getData(String s) {
		// Callers check curEnvContains() first: the empty-stack exception is only reached for an
		// unknown name.
		if(stack.empty())
		{
			throw new RuntimeException("Internal Error: " + s + " not in env");
		}
		else
		{
			Map<String, EnvData> curEnv = curEnv();
			if( curEnv.containsKey(s) )
			{
				return curEnv.get(s);
			}
			else
			{
				Map<String, EnvData> cur = stack.pop();
				EnvData data = getData(s);
				stack.push(cur);
				return data;
			}
		}
	}


	/**
	 * Adds a signal, corresponding to the name s, in the current environment. Can be used in input
	 */
	public void addInput(String s, int n) throws VerifException {
		
		// Duplicates are checked only in the top scope, so redeclaring a name from an enclosing
		// scope is allowed and shadows it; identifierAlreadyDefined always throws, so put is
		// skipped on a duplicate.
		if (curEnv().containsKey(s))
		{
			ErrorManager.identifierAlreadyDefined(n, s);
		}
		curEnv().put(s, new EnvData(EnvType.IN));
	}

	/**
	 * Adds a signal, corresponding to the name s, in the current environment. Can be used in input
	 */
	public void addInternal(String s, int n) throws VerifException {
		if (curEnv().containsKey(s))
		{
			ErrorManager.identifierAlreadyDefined(n, s);
		}
		curEnv().put(s, new EnvData(EnvType.INTERNAL));
	}
	
	public void addExportedInternal(String s, int n) throws VerifException
	{
		// Unlike the other add methods, this requires the name to already exist in some open scope
		// with a type other than IN; the new EXPINTERNAL entry in the top scope then shadows it.
		if( (!curEnvContains(s)) || (getData(s).getType()==EnvType.IN))
		{
			ErrorManager.exportedNoOutput(n, s);
		}
		
		curEnv().put(s, new EnvData(EnvType.EXPINTERNAL));
	}
	
	/**
	 * Adds a valued signal, corresponding to the name s, in the current environment. Can be used in input and output
	 */
	public void addIntInternal(String s, int n) throws VerifException {
		if (curEnv().containsKey(s))
		{
			ErrorManager.identifierAlreadyDefined(n, s);
		}
		curEnv().put(s, new EnvData(EnvType.INTINTERNAL));
	}

	/**
	 * Adds a signal, corresponding to the name s, in the current environment. Can be used in output
	 */
	public void addOutput(String s, int n) throws VerifException {
		if (curEnv().containsKey(s))
		{
			ErrorManager.identifierAlreadyDefined(n, s);
		}
		curEnv().put(s, new EnvData(EnvType.OUT));
	}
	
	/**
	 * Adds a valued input, corresponding to the name s, in the current environment. Can be used in input
	 */
	public void addIntInput(String s, int n) throws VerifException {
		if (curEnv().containsKey(s))
		{
			ErrorManager.identifierAlreadyDefined(n, s);
		}
		curEnv().put(s, new EnvData(EnvType.INTIN));
	}
	
	/**
	 * Adds a valued output, corresponding to the name s, in the current environment. Can be used in output
	 */
	public void addIntOutput(String s, int n) throws VerifException {
		if (curEnv().containsKey(s))
		{
			ErrorManager.identifierAlreadyDefined(n, s);
		}
		curEnv().put(s, new EnvData(EnvType.INTOUT));
	}

	/**
	 * Verify if a given name s can be used in input, and according to the actual context, an exception is raised if the
	 * signal is undefined, prohibited or declared as an output.
	 */
	public void verifAddIn(String s, int n) throws VerifException {
		
		if( !curEnvContains(s) )
		{
			ErrorManager.identifierUndefined(n, s);
		}
		
		EnvData data = getData(s);
		
		if (data.isProhibited())
		{
			ErrorManager.signalProhibited(n, s);
		}
		
		// Only plain OUT is rejected here; INTERNAL, EXPINTERNAL and the valued types are accepted
		// as inputs.
		if(data.getType().equals(EnvType.OUT))
		{
			ErrorManager.signalOutputUsed(n, s);
		}
	}

	/**
	 * Verify if a given name s can be used in output, and according to the actual context, an exception is raised if the
	 * signal is undefined, prohibited or declared as an input.
	 */
	public void verifAddOut(String s, int n) throws VerifException {
		if( !curEnvContains(s) )
		{
			ErrorManager.identifierUndefined(n, s);
		}
		
		EnvData data = getData(s);
		
		if (data.isProhibited())
		{
			ErrorManager.signalProhibited(n, s);
		}
		
		// Only plain IN is rejected; INTIN is accepted for output.
		if(data.getType().equals(EnvType.IN))
		{
			ErrorManager.signalInputUsed(n, s);
		}
		
	}
	/**
	 * Verify if a given variable name can receive a integer value. Raises an exception otherwise.
	 */
	public void verifAddIntOut(String variable, int line) throws VerifException{
		if( !curEnvContains(variable) )
		{
			ErrorManager.identifierUndefined(line, variable);
		}
		
		EnvData data = getData(variable);
		
		if (data.isProhibited())
		{
			ErrorManager.signalProhibited(line, variable);
		}
		
		// An integer may be written only to INTOUT or INTINTERNAL; INTIN is rejected.
		if(!(data.getType().equals(EnvType.INTOUT) || data.getType().equals(EnvType.INTINTERNAL)))
		{
			ErrorManager.wrongIntAssignment(line, variable);
		}
	}
	
	/**
	 * Verify if a given variable name can be used as an integer. Raises an exception otherwise.
	 */
	public void verifAddIntIn(String variable, int line) throws VerifException{
		if( !curEnvContains(variable) )
		{
			ErrorManager.identifierUndefined(line, variable);
		}

		EnvData data = getData(variable);

		if (data.isProhibited())
		{
			ErrorManager.signalProhibited(line, variable);
		}

		// Reading an integer also accepts INTIN, so any of the three valued types passes.
		if(!(data.getType().equals(EnvType.INTOUT) || data.getType().equals(EnvType.INTINTERNAL))&&
				!data.getType().equals(EnvType.INTIN))
		{
			ErrorManager.notInt(line, variable);
		}
	}
	/**
	 * Verify if a given name s is defined in the current Env, raises an exception otherwise.
	 */
	public void verifInEnv(String s, int n) throws VerifException {
		
		if( !curEnvContains(s) )
		{
			ErrorManager.identifierUndefined(n, s);
		}
		
		EnvData data = getData(s);
		
		if (data.isProhibited())
		{
			ErrorManager.signalProhibited(n, s);
		}
		
	}

	/** add a profile corresponding to a given process, defined by its name and its parameters. */
	public void addProcessProfile(String name, int errLine, int nbIn, int nbOut, int nbIntIns, int nbIntOuts)
	throws VerifException 
	{
		if( profileList.containsKey(name) )
		{
			ErrorManager.processAlreadyDefined(errLine, name);
		}
		
		// Layout: index 0 inputs, 1 outputs, 2 valued inputs, 3 valued outputs; getNbSignals
		// relies on these positions.
		int[] tab = new int[4];
		tab[0] = nbIn;
		tab[1] = nbOut;
		tab[2] = nbIntIns;
		tab[3] = nbIntOuts;
		
		profileList.put(name, tab);
	}

	/** add a profile corresponding to a given aspect, defined by its name and its parameters. */
	public void addAspectProfile(String name, int errLine, int nbIn, int nbOut)
	throws VerifException {
		if( aspectList.containsKey(name) )
		{
			ErrorManager.aspectAlreadyDefined(errLine, name);
		}
		// Aspect profiles hold only indexes 0 and 1, so getNbIntIn or getNbIntOut on an aspect
		// name fails with ArrayIndexOutOfBoundsException.
		int[] tab = new int[2];
		tab[0] = nbIn;
		tab[1] = nbOut;
		aspectList.put(name, tab);
	}

	/**
	 * get the number of input parameters corresponding to a given design element.
	 * Could be either a process or an aspect.
	 */
	public int getNbIn(String name) {
		return getNbSignals(name, 0);
	}

	/**
	 * get the number of output parameters corresponding to a given design element.
	 * Could be either a process or an aspect.
	 */
	public int getNbOut(String name) {
		return getNbSignals(name, 1);
	}
	
	/**
	 * get the number of input valued signals parameters corresponding to a given design element.
	 * Could only be a process.
	 */
	public int getNbIntIn(String name) {
		return getNbSignals(name, 2);
	}
	
	/**
	 * get the number of output valued signals parameters corresponding to a given design element.
	 * Could only be a process.
	 */
	public int getNbIntOut(String name) {
		return getNbSignals(name, 3);
	}

	private int getNbSignals(String name, int nbInTable){
		// Processes are searched before aspects, so if both share a name the process profile wins;
		// an unknown name throws.
		if (profileList.containsKey(name)) 
			return profileList.get(name)[nbInTable];
		if (aspectList.containsKey(name)) 
			return aspectList.get(name)[nbInTable];

		throw new RuntimeException("Internal Error: EnvironmentMgr.getNbOut " + name);
	}
	
	/**
	 * verifies if the given process name has a defined profile.
	 */
	public boolean isDefinedProcess(String name) {
		return profileList.containsKey(name);
	}
	
	/**
	 * verifies if the given aspect name has a defined profile.
	 */
	public boolean isDefinedAspect(String name) {
		return aspectList.containsKey(name);
	}

	/** call addInput() on each string in the given collection. */
	public void addInputs(Collection<String> inputs, int n) throws VerifException {
		// Stops at the first duplicate; names added before it stay in the current scope.
		for(String input : inputs)
			addInput(input, n);
	}
	/** call addExportedInternal() on each string in the given collection. */
	public void addExported(Collection<String> exported, int n) throws VerifException {
		for(String ext : exported)
			addExportedInternal(ext, n);
	}

	/** call addOutput() on each string in the given collection */
	public void addOutputs(Collection<String> outputs, int n) throws VerifException {
		for(String output : outputs)
			addOutput(output, n);
	}
	
	/** call addInternal() on each string in the given collection */
	public void addInternals(Collection<String> internals, int n) throws VerifException {
		for(String internal : internals)
			addInternal(internal, n);
	}

	/** call verifAddIn() on each string in the given collection. */
	public void verifAddIn(Collection Inputs, int n) throws VerifException {

		Iterator it = Inputs.iterator();
		while (it.hasNext()) {
			String s = (String) it.next();
			verifAddIn(s, n);
		}
	}

	/** call verifAddOut() on each string in the given collection. */
	public void verifAddOut(Collection Outputs, int n) throws VerifException {

		Iterator it = Outputs.iterator();
		while (it.hasNext()) {
			String s = (String) it.next();
			verifAddOut(s, n);
		}
	}
	
	public List<String> getInputs()
	{
		List<String> inputs = new ArrayList<String>();
		
		// Stack iterates from the outermost to the innermost scope, and shadowed names are listed
		// once per scope that declares them.
		for(Map<String, EnvData> stackElem : stack)
		{
			for(Map.Entry<String,EnvData> entry : stackElem.entrySet())
			{
				if(entry.getValue().getType()==EnvType.IN)
				{
					inputs.add(entry.getKey());
				}
			}
		}
		
		return inputs;
	}
	
	public List<String> getSignalsOfType(EnvType type)
	{
		List<String> inputs = new ArrayList<String>();
		
		for(Map<String, EnvData> stackElem : stack)
		{
			for(Map.Entry<String,EnvData> entry : stackElem.entrySet())
			{
				if(entry.getValue().getType()==type)
				{
					inputs.add(entry.getKey());
				}
			}
		}
		
		return inputs;
	}

	/** print environment.*/
	public String toString() {
		// Prints the innermost scope first, one line per scope, ending with "empty"; e.g. an outer
		// scope {a:IN} under an inner one {b:OUT} gives "b:OUT, \na:IN, \nempty\n".
		if( stack.empty() )
		{
			return "empty\n";
		}
		else
		{
			Map<String, EnvData> curEnv = stack.pop();
			String res = "";
			Iterator it = curEnv.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry o = (Map.Entry) it.next();
				res = res + o.getKey().toString() + ":"
				+ o.getValue().toString() + ", ";
			}
			res = res + "\n" + this.toString();
			stack.push(curEnv);
			return res;
		}
	}
} // end of Environment class
