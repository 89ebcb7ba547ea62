package transform;

import abstractTree.ATVisitor;
import abstractTree.ArgosAspect;
import abstractTree.ArgosExpression;
import abstractTree.ArgosProgram;
import abstractTree.AspectCall;
import abstractTree.Automaton;
import abstractTree.Encapsulation;
import abstractTree.Inhibition;
import abstractTree.MainProcessCall;
import abstractTree.Parallel;
import abstractTree.ProcessCall;
import abstractTree.ProcessDeclaration;

import java.util.ArrayList;

/**
 * Generic mother class of Argos visitors that build a copy of a program.
 * To be extended as needed.
 */
public abstract class CopyTraverser implements ATVisitor {

	/** Corresponding program component to result from visit. */
	protected ArgosExpression expRes;
	/** Corresponding program component to result from visit. */
	protected ArgosProgram progRes;
	/** Corresponding program component to result from visit. */
	protected ProcessDeclaration pdRes;
	/** Corresponding program component to result from visit. */
	protected ArgosAspect adRes;

	//===============================================================================================
	// VISITORS

	/** Copies the program with its processes and aspects. */
	@Override
	public void visit(ArgosProgram at) throws Exception {
		at.getMainProcess().apply(this);
		progRes = new ArgosProgram((MainProcessCall) expRes, at.getPragma(), at.getAssert(), at.getTrace(),
				at.getIncludedFiles());
		// Processes and aspects keep their source order, each read from pdRes or adRes right after
		// its own visit sets it.
		for(ProcessDeclaration pd : at.getProcesses()) {
			pd.apply(this);
			progRes.addProcess(pdRes);
		}
		for(ArgosAspect a : at.getAspects()) {
			a.apply(this);
			progRes.addAspect(adRes);
		}
	}

	/** Copies the process declaration with a copy of its body. */
	public void visit(ProcessDeclaration pd) throws Exception {
		// The body is visited first so that expRes holds its copy when the declaration is built;
		// every expression visit overwrites expRes.
		pd.getBody().apply(this);
		// Signal lists go into new lists so that changing the copy's lists leaves the source
		// declaration's lists unchanged.
		pdRes = new ProcessDeclaration(pd.getName(), pd.getPragma(), new ArrayList<>(pd.getInputs()), 
				new ArrayList<>(pd.getOutputs()), new ArrayList<>(pd.getIntIns()), 
				new ArrayList<>(pd.getIntOuts()), expRes);
	}

	/** Copy only. */
	public void visit(ArgosAspect ad) throws Exception {
		adRes = ad.copy();
	}

	/** Copy only. */
	public void visit(Parallel par) throws Exception {
		par.getLeftOp().apply(this);
		// Saved before the right operand is visited, because that visit overwrites expRes.
		ArgosExpression a1 = expRes;
		par.getRightOp().apply(this);
		ArgosExpression a2 = expRes;
		expRes = new Parallel(a1, a2);
	}

	/** Copy only. */
	public void visit(ProcessCall at) throws Exception {
		expRes = at.copy();
	}

	/** Copy only. */
	public void visit(MainProcessCall at) throws Exception {
		expRes = at.copy();
	}

	/** Copy only. */
	public void visit(Encapsulation at) throws Exception {
		// The copy of the inner expression left in expRes becomes the operand of the new
		// encapsulation.
		at.getExpr().apply(this);
		expRes = new Encapsulation(expRes, new ArrayList<>(at.getSignals()), at.isExported());
	}

	/** Copy only. */
	public void visit(Inhibition at) throws Exception {
		at.getExpr().apply(this);
		expRes = new Inhibition(expRes, at.getCond().copy());
	}

	/** Copy only. */
	public void visit(Automaton at) throws Exception {
		expRes = at.copy();
	}

	/** Copy only. */
	public void visit(AspectCall ac) throws Exception {
		expRes = ac.copy();
	}

	/** Returns the desired part of the result. */
	public ArgosExpression getExpRes() {
		// Result of the last expression visited; null before any visit.
		return expRes;
	}

	/** Returns the desired part of the result. */
	public ArgosProgram getProgRes() {
		return progRes;
	}

}
