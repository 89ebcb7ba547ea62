package backends;

import abstractTree.ArgosTree;
import abstractTree.Automaton;
import abstractTree.Trace;
import abstractTree.Transition;

import java.util.ArrayList;
import java.util.List;

import transform.Flattener;
import transform.Traverser;

/**
 * This class checks if an Argos process respects its contract.
 * This is done by checking if pure weaving of the contract and the process
 * yields transitions which emit the output "fail".
 */
public class ContractVerifier extends  Traverser {

    /**
     * @see Traverser#visit(Transition)
     */
    @Override
    public void visit (Transition trans) throws Exception {     
        // Every transition emitting "fail" is recorded, but only the first one recorded is used to
        // print a trace.
        if (trans.emits("fail")) {
            verified = false;
            violatingTransitions.add(trans);
        }        
    }

    /**
     * computes if the Argos process exp
     * violates its contract.
     * @param exp an Argos Process
     * @return true if the flattened Argos process composed of exp and the contract
     * has no transition emitting fail, false if this program does emit fail.
     */
    public static boolean verifiesContract(ArgosTree exp) {
        // The contract is checked on a freshly flattened automaton, so exp itself is not changed
        // to its flat form.
        ContractVerifier cv = new ContractVerifier();        
        Flattener flattener = new Flattener();
        
        try {
            exp.apply(flattener);        
            Automaton flat = flattener.getFlatAutomaton(); 
            
            flat.apply(cv);
            if (cv.verified)
                System.out.println("--------Contract verified-----------");
            else {
                System.err.println("--------Contract not verified-----------");
                System.err.println("Trace to Error state:");

                // debug output on error, do this with a printer later
                Transition violatingTrans = cv.violatingTransitions.get(0);
                // The printed trace leads from the initial state of the flat automaton to the
                // violating transition.
                Trace trace = violatingTrans.findTraceFromState(flat.getInitialState());
                trace.debugTrace(flat.getInitialState() , System.err);
            }       
            return cv.verified;
       } catch (Exception e) {
           e.printStackTrace();
           // Any exception during flattening or checking is printed and counted as an unverified
           // contract.
           return false;
       }
    }

    /**
     * Starts true, so an automaton with no transition emitting "fail" is reported as verified.
     */
    private boolean verified = true;
    private List<Transition> violatingTransitions = new ArrayList<Transition>();    
}
