package abstractTree;

import boolExpr.BDDExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import observers.MultiState;

import com.github.javabdd.BDD;

import transform.InternalException;

/**
 * <p>
 * An <code>Automaton</code> is a graph having <br>
 * -an initial state<br>
 * -many states<br>
 * -and many transitions between these states
 * </p>
 *
 *
 */
public class Automaton extends ArgosExpression {
    private List<State> states;
    /**
     * Built lazily by searchState. addState and addStates update it only once it exists, while
     * retainAll and makeMultiState change states without updating it. WeakHashMap holds the names
     * weakly.
     */
    private Map<String, State> stateMap=null;
    private State initialState;
    private String initialStateName;
    private boolean isAssumptionObserver=false;
    private List<Assignment> variables= new ArrayList<Assignment>(0);
    
    /**
     * creator of the object. It should never be called with null cells
     * @param list a <code>List<State></code> containing all states
     * in this automaton
     * @param initState the name of the initial state
     */
    public Automaton(List<State> list, String initState, List<Assignment> variables) {
	if ((list == null) || (initState==null))
	    throw new RuntimeException("Internal Error: automaton created with null param.");
	states = list;
	initialStateName = initState;
	this.variables = variables;
    }

    /**
     * Sets the initial state and the final states of all transitions
     * that do not have one yet.<br>
     * This method shall properly terminate the creation of this automaton.
     */
    public void isVerified() {
	// The initial state is resolved before transition targets. Both lookups go through
	// searchState, which builds stateMap on first use.
	setInitialState(initialStateName);
	updateFinalStateTransitions();
    }

    public Automaton copy() {
	List<State> newStates = new ArrayList<State>(states.size());
	
	for (State state : states) {
	    newStates.add(state.copy());
	}
	// isVerified must run so the copy has its initial state and transition targets set. The
	// variables list is shared, not copied.
	Automaton a = new Automaton(newStates, initialState.getName(), variables);
	a.isVerified();
	
	return a;
    }
    
    
    public State getInitialState() {
	return initialState;
    }
    
    public String getInitialStateName() {
	return initialStateName;
    }
    
    public boolean isInitialState(State s) {
	return s.equals(initialState);
    }

    /**
     * gives the list of all states composing this automaton.<br>
     * the list is not copied before being sent so it shall not be modified
     * @return the list of all states composing this automaton
     */
    public List<State> getStates() {
	return states;
    }
    
    /**
     * The list is new, but it holds the same Transition objects, so changing them changes this
     * automaton.
     */
    public List<Transition> getTransitions() {
	List<Transition> l = new ArrayList<Transition>();
	Iterator<State> it = states.iterator();
	
	while (it.hasNext()) {
	    l.addAll(it.next().getTransitions());
	}
	
	return l;
    }

    
    /**
     * tests if state is a state of this automaton
     * @param state the state tested
     * @return true if state is a state of this automaton and false otherwise
     */
    public boolean containsState(State state) {
	return states.contains(state);
    }

    /**
     * tests if an element of <code> stateName.equals(element.getName()) </code>
     * is true is state of this automaton
     * @param stateName the name of the searched state
     * @return true if stateName is a name of an element of this automaton.
     */
    public boolean containsState(String stateName) {
	// The probe state carries only the name, so this relies on State.equals matching that name.
	return containsState(new State(stateName, "", NilObject.nil, new ArrayList(0)));
    }
    
    /**
     * remove all unattainable states according to transitions, 
     * the initial state is assumed to be an initial state as defined 
     * in the Argos Documentation
     * @return the number of removed states
     * @throws InternalException 
     */
    public int removeUnattainableStates() throws InternalException {
	// Worklist reachability from the initial state. A transition with no resolved target throws,
	// so isVerified must have run first.
	Set<State> attainableStates = new HashSet<State>();
	Set<State> statesToCheck = new HashSet<State>();
	
	statesToCheck.add(initialState);
	while (!statesToCheck.isEmpty()) {
	    State state = statesToCheck.iterator().next();
	    
	    statesToCheck.remove(state);
	    attainableStates.add(state);
	    for (Transition trans : state.getTransitions()) {
		State finalState = trans.getFinalState();
		if (finalState == null) {
		    // This shall not happen
		    throw new InternalException("Internal error: state "+trans.getFinalStateName() + " doesn't exist!");
		}
		if (!attainableStates.contains(finalState) &&
		    !statesToCheck.contains(finalState)) {
		    statesToCheck.add(trans.getFinalState());
		}
	    }
	}

	// The count is taken before retainAll shrinks the list. stateMap, if built, still holds the
	// removed names.
	int removed = states.size() - attainableStates.size();
	states.retainAll(attainableStates);
	return removed;
    }
    
    private State searchState(String name) {
	if (stateMap==null) buildStateMap();
	return stateMap.get(name);
    }
    
    /**
     * If two states share a name, the map keeps the last one added.
     */
    public void addState(State s){
	if (stateMap!=null){
	    stateMap.put(s.getName(), s);
	}
	states.add(s);
	    
    }
    public void addStates(Collection<State> sts){
	if (stateMap!=null){
	    for (State s : sts){
		stateMap.put(s.getName(),s);
	    }
	}
	states.addAll(sts);
	
    }
    
    /**
     * For duplicate names, the later state overwrites the earlier entry.
     */
    public void buildStateMap(){
	stateMap = new WeakHashMap<String, State>(states.size());
	for (State s : states){
	    stateMap.put(s.getName(), s);
	}
    }
    
    /**
     * Chooses a target for the overlap of two transitions. An error state wins for an assumption
     * observer and loses otherwise. Without one, a MultiState of both targets is reused if an
     * equal state is already in states, or else appended. It is not added to stateMap.
     */
    public State makeMultiState(Transition trans1, Transition trans2) {
	// an assumption observer keeps the error state, any other automaton keeps the other state
	if (isAssumptionObserver){
	    if (trans1.getFinalState().isErrorState()) return trans1.getFinalState();
	    if (trans2.getFinalState().isErrorState()) return trans2.getFinalState();
	}
	else{
	    if (trans1.getFinalState().isErrorState()) return trans2.getFinalState();
	    if (trans2.getFinalState().isErrorState()) return trans1.getFinalState();
	}

	Set<State> finalStates = new HashSet<State>();
	
	finalStates.add(trans1.getFinalState());
	finalStates.add(trans2.getFinalState());

	MultiState finalState = new MultiState(finalStates, this, "");
	int index = states.indexOf(finalState);
	if (index != -1) {
	    return states.get(index);
	} else {
	    states.add(finalState);
	    return finalState;
	}
		
    }

    private void setInitialState(String initialStateName) {
	initialState = searchState(initialStateName);
	if (initialState == null)
	    throw new RuntimeException("Internal Error: no initial state found");
    }
    
    /**
     * Only unresolved links are filled. An unknown name leaves the target null, which
     * removeUnattainableStates reports.
     */
    private void updateFinalStateTransitions() {
	// set final state pointer of transitions leading to defined states
	for (State s : states) {
	    for (Transition t : s.getTransitions()) {
		if (t.getFinalState()==null){
		    t.setFinalState(searchState(t.getFinalStateName()));
		}
	    }
	}
    }
    
    
    @Override
    public void apply(ATVisitor v) throws Exception{
	v.visit(this);
    }
    
    public void setInitialStateName(String initialStateName) {
		this.initialStateName = initialStateName;
	}
    
    /**
     * Splits overlapping guards of each reachable state's outgoing transitions. Example: with
     * guards a and a∨b, the first becomes empty and is removed, the second becomes b∧¬a, and a new
     * transition on a leads to the merged target.
     */
    public void determinize(boolean isAssumption) throws Exception {
	isAssumptionObserver = isAssumption;
	List<State> oldStates = new ArrayList<State>();
	
	oldStates.add(this.getInitialState());
	List<State> newStates = new ArrayList<State>();
	while (!oldStates.isEmpty()) {
	    // FIFO worklist. A state already in newStates or oldStates is never queued again.
	    State state = oldStates.remove(0);

	    newStates.add(state);
	    List<Transition> transitions = state.getTransitions();
	    for (int i = 0; i < transitions.size(); i++) {
			Transition trans1 = transitions.get(i);

			if (!newStates.contains(trans1.getFinalState()) &&
					!oldStates.contains(trans1.getFinalState())) {
				oldStates.add(trans1.getFinalState());
			}
			
			BDD bdd1 = trans1.getCondition().getBdd();
			List<Transition> addedTrans = new ArrayList<Transition>();
			
			for (int j = i+1; j < transitions.size(); j++) {
			    Transition trans2 = transitions.get(j);
			    BDD bdd2 = trans2.getCondition().getBdd();
			    BDD intersection = bdd2.and(bdd1);
				
				if (!intersection.isZero()) {
				    //Let's remove the intersection from both transitions
				    bdd1 = bdd1.and(intersection.not());
				    if (!bdd1.isZero()) {
					trans1.setCondition(new BDDExpression(bdd1));
				    } else {
					transitions.remove(trans1);
					// After removal the later elements shift left by one, so i and j step back to
					// keep pointing at the same transitions.
					i--;
					j--;
				    }
				    bdd2 = bdd2.and(intersection.not());
				    if (!bdd2.isZero()) {
					trans2.setCondition(new BDDExpression(bdd2));
				    } else {
					transitions.remove(trans2);
					j--;
				    }
				    State finalState = this.makeMultiState(trans1, trans2);
				    List<String>outputs=new ArrayList<String>();
				    // A transition to an error state must carry outputs. They are copied from the
				    // first pair member that has any, and if neither has outputs this throws.
				    if (finalState.isErrorState()){
				    
					// We get outputs from the outgoing transitions.
					if (trans1.getOutputs().size()>0){
					    outputs=trans1.getOutputCopy();
				    }
					else if (trans2.getOutputs().size()>0){
					    outputs=trans2.getOutputCopy();
				    }

					else throw (new Exception("internal Error during determinization: transitions leading to Error state have no outputs."));
				}
				// A non-error merged target gets an empty output list.
				addedTrans.add(new Transition(state, finalState, 
							      new BDDExpression(intersection), 
							      outputs,"",new ArrayList()));
			    }
			}
			// Appended to the list being looped over, so the outer loop also visits the new
			// transitions and queues their merged targets.
			transitions.addAll(addedTrans);
	    }
	}


    }

	public List<Assignment> getVariables() {
		return variables;
	}
	
	public int nbTransitions() {
		int nbTransitions = 0;
		for (State state: this.getStates()) {
			nbTransitions += state.getTransitions().size();
		}
		return nbTransitions;
	}


}
