/*
 * Collects, in order of first match, the states of an automaton that have at least one transition
 * emitting a marker signal, and removes the marker from those outputs as it goes.
 */
package aspects;

import abstractTree.Automaton;
import abstractTree.State;
import abstractTree.Transition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class StatesCollector {

    private String markerSignal;

    private List<State> result;

    public StatesCollector(String markerSignal) {
        result=new ArrayList<State>();
        this.markerSignal=markerSignal;
    }

    public void visit (Automaton aut){
        Iterator it = aut.getStates().iterator();
        while (it.hasNext()) visit((State) it.next());
    }

    private void visit(State state) {
        ListIterator it = state.getTransitions().listIterator();
        while (it.hasNext()){
            // Every transition is still visited after a match, so the marker is removed from all
            // of them; the contains check keeps each state only once.
            if(visit((Transition) it.next()) && !result.contains(state)){
                result.add(state);
            }
        }
    }

    private boolean visit(Transition trans) {
        // The result is true only when the marker was present.
        return trans.getOutputs().remove(markerSignal);
    }



    public List getResult(){
        return result;
    }
}
