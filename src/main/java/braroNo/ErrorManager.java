/*
 * Turns verification failures into user-facing messages and reports them by throwing
 * VerifException, mostly tagged with a source line. Every method here ends in a throw, so callers
 * such as Environment treat the call as ending the current check. determinism is the most
 * involved: it prints both conflicting transitions through ArgosPrinter into an in-memory buffer
 * and appends the guard they share, rebuilt from the conjunction of their BDDs. callCycle renders
 * a recursion path from a list of names, reading it backwards.
 */
package braroNo;

import abstractTree.State;
import abstractTree.Transition;

import backends.ArgosPrinter;

import boolExpr.BDDExpression;
import boolExpr.BooleanExpression;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import com.github.javabdd.BDD;

/**
 manages all exceptions concerning syntactic errors and access to declarations of some symbol.
 
 */

public class ErrorManager {

	/**
	 * construct the message for the determinism problem in the program
	 * with the line and at the end throw an exception.
	 * @throws VerifException 
	 */
	public static void determinism(int line, State state, Transition t1, Transition t2) throws VerifException {
        // The message starts with the state name and is extended step by step, so a failure
        // partway through still leaves a usable prefix.
        String message = "the automaton is not deterministic in state "
        	+ state.getName();
        // ArgosPrinter writes to a PrintStream, so a byte buffer captures its output as text
        // instead of sending it to the console.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        ArgosPrinter ap = new ArgosPrinter(ps);
        BDD bdd;
        BooleanExpression expr;
        try { 
		    ap.visit(t1);
		    ap.visit(t2);
		    // The buffer is converted with the platform default charset.
		    message += baos.toString();
		    // utiliser le printer argos pour afficher les transitions en question
		    // Calculer la garde commune a t1 & t2 et l'afficher
		    bdd = t1.getCondition().getBdd().and(t2.getCondition().getBdd());
		    // Wrapping the conjunction BDD in a BDDExpression lets it be printed as a boolean
		    // expression showing the inputs under which both transitions fire.
		    expr = new BDDExpression(bdd);
		    message += "\nFor expression"+expr;
        } catch (Exception e) {
        	// Printing errors are only dumped to stderr, so the VerifException below is still
        	// raised with whatever message was built.
        	e.printStackTrace();
        }
		// Sits outside the try block, so determinism always throws.
		throw new VerifException(line, message);
	}
	
	public static void processUndefined (int line, String s) throws VerifException {
		throw new VerifException(line, "process \"" + s
				+ "\" is not defined");
	}
	
	public static void aspectUndefined (int line, String s) throws VerifException {
		throw new VerifException(line, "aspect \"" + s
				+ "\" is not defined");
	}
	
	public static void processAlreadyDefined (int line, String s) throws VerifException {
		throw new VerifException(line, "process \"" + s
				+ "\" is defined more than once");
	}
	
	public static void aspectAlreadyDefined (int line, String s) throws VerifException {
		throw new VerifException(line, "aspect \"" + s
				+ "\" is defined more than once");
	}
	
	public static void wrongProfileInput (int line, String s) throws VerifException {
		throw new VerifException(line, "process \"" + s
				+ "\" is called with a wrong number of input arguments");
	}
	
	public static void wrongProfileOutput (int line, String s) throws VerifException {
		throw new VerifException(line, "process \"" + s
				+ "\" is called with a wrong number of output arguments");
	}

	public static void initialStateUnknown (int line, String s) throws VerifException {
		throw new VerifException(line, "initial state of the automaton \"" + s+" unknown");
	}
	
	public static void stateAlreadyDefined (int line, String s) throws VerifException {
		throw new VerifException(line, "state \"" + s+" is defined more than once");
	}
	
	public static void finalStateUndefined (int line, String s) throws VerifException {
		throw new VerifException(line, "final State \"" + s+"\" of the transition does not exist");
	}

	public static void identifierAlreadyDefined (int line, String s) throws VerifException {
		throw new VerifException(line, "identifier \"" + s+"\" is declared more than once");
	}
	
	public static void exportedNoOutput (int line, String s) throws VerifException {
		throw new VerifException(line, "identifier \"" + s+"\" is encapsulated and exported," +
				" but not declared as an output");
	}
	
	public static void identifierUndefined (int line, String s) throws VerifException {
		throw new VerifException(line, "identifier \"" + s+"\" is not defined");
	}
	
	public static void signalProhibited (int line, String s) throws VerifException {
		throw new VerifException(line, "signal \"" + s+"\" is prohibited within this context");
	}

	public static void signalOutputUsed (int line, String s) throws VerifException {
		throw new VerifException(line, "signal \"" + s
				+ "\" is declared as output in process and cannot be used in expression");
	}
	
	public static void internalInOut (int line, String s) throws VerifException {
		throw new VerifException(line, "signal \"" + s
				+ "\" cannot be used both as input and output within the same process");
	}

	public static void signalInputUsed (int line, String s) throws VerifException {
		throw new VerifException(line, "signal \"" + s
				+ "\" is declared as input in process and cannot be used in output");
	}
	
	public static void callCycle (int line, List cycle) throws VerifException {
		String message = "a recursion has been detected in process and aspect calls,\n"
				+ "through the following calls: ";
		// Starting the list iterator at size() walks from the last element back to the first.
		ListIterator it = cycle.listIterator(cycle.size());
		while (it.hasPrevious()) {
			message += (String) it.previous();
			message += "->";
		}
		// Repeating the last element closes the loop: for ["P","R","Q"] the loop yields
		// "Q->R->P->", and this line makes it "Q->R->P->Q".
		message += (String) cycle.get(cycle.size() - 1);
		
		throw new VerifException(line, message);
	}

	public static void reductionImpossible () throws VerifException{
		// Uses the constructor without a line number, since no source position is passed in.
		throw new VerifException("it's impossible to flaten this process");
	}
	
	public static void markerSignalMissing(int n, String aut, String markerSignal) throws VerifException
	{
		throw new VerifException(n, aut + " must have " + markerSignal + " as output.");
	}
	
	public static void wrongIntAssignment(int line, String variable) throws VerifException{
		throw new VerifException(line, "Variable "+variable+" cannot be assigned an integer value.");
	}
	
	public static void intSignalWrittenTwice(Set<String> valuedSignals, int line) throws ErrorException{
		// Only the first name in the set's iteration order appears in the message.
		throw new VerifException(line,"the following signal is assigned values by two different parallel components: "+
				valuedSignals.iterator().next());
	}

	public static void notInt(int line, String variable) throws VerifException {
		throw new VerifException(line, "Variable "+variable+" must not be used as an integer.");
	}
} // end of ErrorManager class
