package abstractTree;

import java.util.ArrayList;
import java.util.List;

/**
 * AST of process declaration. A process declaration is a collection of a set of
 * inputs, a set of outputs, a set of internal signals, a body and a pragma
 * 
 */
public class ProcessDeclaration extends ArgosTree {

	private String name;
	private List<String> inputs;
	private List<String> outputs;
	/**
	 * The constructor always overwrites these initial lists with its arguments, so a null passed
	 * there stays null.
	 */
	private List<String> intIns = new ArrayList<String>();
	private List<String> intOuts = new ArrayList<String>();
	private String pragma;

	private ArgosExpression body;

	/**
	 * 
	 * @return process pragma
	 */
	public String getPragma() {
		return pragma;
	}

	/**
	 * 
	 * @return process name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return the process body
	 */
	public ArgosExpression getBody() {
		return body;
	}

	/**
	 * 
	 * @return process inputs
	 */
	public List<String> getInputs() {
		return inputs;
	}

	/**
	 * 
	 * @return process outputs
	 */
	public List<String> getOutputs() {
		return outputs;
	}

	/**
	 * 
	 * @param name
	 *            process name
	 * @param pragma
	 *            process pragma
	 * @param inputs
	 *            process inputs
	 * @param outputs
	 *            process outputs
	 * @param intIns
	 *            process internal inputs
	 * @param intOuts
	 *            process internal outputs
	 * @param body
	 *            process body
	 */
	public ProcessDeclaration(String name, String pragma, List<String> inputs,
			List<String> outputs, List<String> intIns, List<String> intOuts,
			ArgosExpression body) {
		this.name = name;
		this.pragma = pragma;
		// Lists are kept as given, not copied, so the caller and this declaration see each other's
		// changes.
		this.inputs = inputs;
		this.outputs = outputs;
		this.body = body;
		this.intIns = intIns;
		this.intOuts = intOuts;
	}

	/**
	 * 
	 * @param body
	 *            the new body of the process
	 */
	public void setBody(ArgosExpression body) {
		this.body = body;
	}

	public ProcessDeclaration copy() {
		return new ProcessDeclaration(new String(getName()), new String(
				getPragma()), new ArrayList<String>(getInputs()),
				new ArrayList<String>(getOutputs()),
				new ArrayList<String>(this.intIns),
				new ArrayList<String>(this.intOuts), getBody().copy());
	}

	@Override
	public void apply(ATVisitor v) throws Exception {
		v.visit(this);

	}

	/**
	 * 
	 * @param inputs
	 *            the process inputs
	 */
	public void setInputs(List<String> inputs) {
		this.inputs = inputs;
	}

	/**
	 * 
	 * @return the process internal inputs
	 */
	public List<String> getIntIns() {
		return intIns;
	}

	/**
	 * 
	 * @return the process internal outputs
	 */
	public List<String> getIntOuts() {
		return intOuts;
	}
}
