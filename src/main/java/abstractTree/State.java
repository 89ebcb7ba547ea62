package abstractTree;

import backends.ArgosPrinter;

import boolExpr.BDDExpression;
import boolExpr.BooleanExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import syntax.SyntaxicEntity;

/**
 * State of a state machine representing a process behaviour.
 * Identification of a state is done by its name. 
 * 
 */
public class State extends SyntaxicEntity implements Comparable<State> {

	/**
	 * name of the state
	 */
	protected String name;
	/**
	 * pragma parameter of the state, a string containing stamps associated to
	 * this state. No particular format is imposed.
	 */
	protected String pragma;
	/**
	 * this parameter indicates whether a state is refined, and by what.
	 */
	protected RefiningObject refinedBy;

	/**
	 * set of transitions from the state
	 */
	protected List<Transition> transitions;

	/**
	 * Leaves every field null, including transitions; a subclass using it must set them before the
	 * add or copy methods are called.
	 */
	protected State() { }

	/**
	 * Constructs a partial state
	 * @param name state name
	 * @param pragma state pragma
	 * @param ref state refinement
	 */	
	public State(String name, String pragma, RefiningObject ref) {
		this.name = name;
		this.pragma = pragma;
		this.refinedBy = ref;
		this.transitions = new ArrayList<Transition>(2);
	}
	
	
	/**
	 * Constructs a state
	 * @param name state name
	 * @param pragma state pragma
	 * @param ref state refinement
	 * @param transitions set of transitions from the state 
	 */
	public State(String name, String pragma, RefiningObject ref,
			List<Transition> transitions) {
		this.name = name;
		this.pragma = pragma;
		this.refinedBy = ref;
		this.transitions = transitions;
	}

	public boolean isInitialState() {
		return false;
	}


	public State copy() {
		// refinedBy must be non-null; unrefined states hold NilObject.nil. The result is always a
		// plain State. Copied transitions keep this state as initial state and only know their
		// target by name, so they need setFinalState.
		RefiningObject refo = refinedBy.copy();
		List<Transition> newTrans = new ArrayList<Transition>(
				transitions.size());
		for (Transition trans : transitions) {
			newTrans.add(trans.copy());
		}
		return new State(name, pragma, refo, newTrans);
	}

	public void addTransitions(Collection<Transition> transitions) {
		this.transitions.addAll(transitions);
	}

	public void addTransition(Transition transition) {
		transitions.add(transition);
	}

	/** 
	 * Adds a pragma to all the transitions from this state 
	 * @param addOnPragma pragma to add
	 */
	public void updateTransitionPragmas(String addOnPragma) {
		Iterator<Transition> it = transitions.iterator();

		while (it.hasNext()) {
			// setPragma appends rather than replaces.
			it.next().setPragma(addOnPragma);
		}
	}

	public String getName() {
		return name;
	}

	public String getPragma() {
		return pragma;
	}

	public RefiningObject getRefiningObject() {
		return refinedBy;
	}

	public List<Transition> getTransitions() {
		return transitions;
	}

	public boolean isRefined() {
		return !refinedBy.equals(NilObject.nil);
	}

	/**
	 * @param o an object
	 * @return true iff o is a State with the same name as this
	 */
	@Override
	public boolean equals(Object o) {
		// Equality and hashCode use the name only, so same-named states from different automata
		// are equal in sets and tables.
		if (o instanceof State) {
			if (((State) o).getName().equals(name)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isInserted() {
		return name.startsWith(ArgosAspect.INSERTEDSTATENAME);
	}

	public boolean isErrorState() {
		return name.equals("ERROR");
	}

	public Transition getTransForInput(BooleanExpression be) throws Exception {
		for (Transition trans : transitions) {
			// Returns the first transition whose condition overlaps be, so with overlapping
			// conditions list order decides. With none, the state is printed to stderr before
			// throwing.
			if (!trans.getCondition().getBdd().and(be.getBdd()).isZero()) {
				return trans;
			}
		}
		ArgosPrinter ap = new ArgosPrinter(System.err);
		ap.visit(this);
		throw new Exception("No transition for condition " + be + " in state "
				+ this);
	}
	
	/**
	 * merges transitions with same outputs, same assignments and same target
	 */
	public void clean() throws Exception {
		List<Transition> oldTrans = this.transitions;
		this.transitions = new ArrayList<Transition>();
		while(!oldTrans.isEmpty()) {
			Transition trans = oldTrans.get(0);
			oldTrans.remove(0);
			ListIterator<Transition> it2 = oldTrans.listIterator();
			while(it2.hasNext()) {
				Transition trans2 = it2.next();
				if(trans.getFinalStateName().equals(trans2.getFinalStateName()) && trans.getOutputs().equals(trans2.getOutputs())
						&& trans.getAssignments().toString().equals(trans2.getAssignments().toString())) {
					BooleanExpression newCond = new BDDExpression(trans.getCondition().getBdd().or(trans2.getCondition().getBdd()));
					trans.setCondition(newCond);
					it2.remove();
				}
			}
			transitions.add(trans);
		}
	}
	
	/**
	 * 
	 * @param o State to compare
	 * @return o compares to this, name by name
	 */
	public int compareTo(State o) {
		return name.compareTo(o.getName());
	}
}
