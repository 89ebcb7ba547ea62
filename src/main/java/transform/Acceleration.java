package transform;

import abstractTree.ArgosExpression;

import backends.ArgosCompiler;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Optional accelerator for the compiler: removes unattainable states from the flattened
 *  automaton after some flattening steps.
 */
@Aspect
public class Acceleration {
	
	// Time of the last report, for informative output.
	long time = System.currentTimeMillis();
	private static Throwable ajc$initFailureCause;
	public static Acceleration ajc$perSingletonInstance;

	static {
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}
	
	//===============================================================================================
	// Flattening of parallel composition, encapsulation, inhibition and observers.
	
	/** Matches the flattening of a parallel composition, an encapsulation, an inhibition
	 *   or an observer. */
	@Pointcut("(execution(public void transform.Flattener.visit(abstractTree.Parallel)) || "
			+ "(execution(public void transform.Flattener.visit(abstractTree.Encapsulation)) || "
			+ "(execution(public void transform.Flattener.visit(abstractTree.Inhibition)) || "
			+ "execution(void transform.Flattener.visit(observers.ToObs))))) "
			+ "&& (this(fl) && args(ae))")
	void unattainableStates(Flattener fl, ArgosExpression ae) {};
	
	/** Removes the unattainable states of the flattener automaton after the flattening of the
	 *   structures matched by unattainableStates, and reports on it if more info is asked for. */
	@AfterReturning(pointcut = "unattainableStates(fl, ae)", returning = "")
	public void ajc$afterReturning$transform_Acceleration$1$8a52e3bd(Flattener fl, ArgosExpression ae) throws InternalException {
		// Removal happens before the state count is read, so rest is what remains and rest + rmved
		// the count before; removing 3 of 10 leaves 7.
		int rmved = fl.getFlatAutomaton().removeUnattainableStates();
		int rest = fl.getFlatAutomaton().getStates().size();
		// States are removed whether or not moreInfo is set; only the report depends on it.
		if(ArgosCompiler.moreInfo)
			System.err.println("Removed " + rmved + " of " + (rest + rmved) 
					+ " states and after flattening of " + ae.getClass().getName() + ", "
					+ rest + " states and " +  fl.getFlatAutomaton().nbTransitions() 
					+ " transitions remaining. Took " + (System.currentTimeMillis() - time) + "ms.");
		// Reset after every match, so each reported time covers only the span since the previous
		// match or since the aspect was created.
		time = System.currentTimeMillis();
	}

	/**
	 * Singleton instance of the aspect.
	 * 
	 * @return the aspect instance
	 */
	public static Acceleration aspectOf() {
		if (ajc$perSingletonInstance == null)
			throw new NoAspectBoundException("transform_Acceleration",
					ajc$initFailureCause);
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new Acceleration();
	}

}
