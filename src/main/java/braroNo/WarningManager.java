/*
 * Prints non-fatal diagnostics to standard error. Reactivity names the state that was given a
 * self-loop and the condition it now covers.
 */
package braroNo;

import abstractTree.State;

import boolExpr.BDDExpression;

public class WarningManager {
	
	public static void reactivity(int line,State s, BDDExpression bdd){
		printWarning(line,
				"the automaton was not reactive in state "+s.getName() +
				" for expression "+bdd.toString()+", now it is.");
	}
	
	public static void printWarning(int line, String message){
		System.err.println("Warning, line "+line+": "+message);
	}
}
