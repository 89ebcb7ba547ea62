package transform;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * AspectJ aspect declaring an interest point on the visitors of
 * <code>Flattener</code>.
 * 
 */
@Aspect
public class Integrity {
	/**
	 * Holds whatever the static initializer threw, so aspectOf can report the cause.
	 */
	private static Throwable ajc$initFailureCause;
	public static Integrity ajc$perSingletonInstance;

	static {
		// Failures are recorded here rather than thrown out of class initialization.
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}

	/**
	 * Interest point on all visitors call.
	 * 
	 * @param fl
	 *            The <code>Flattener</code> getting called
	 */
	@Pointcut(value = "execution(public void transform.Flattener.visit(..)) && this(fl)", argNames = "fl")
	void ajc$pointcut$$visitors$7d(Flattener fl) {
	}

	/**
	 * Singleton instance of the aspect.
	 * 
	 * @return the aspect instance
	 */
	public static Integrity aspectOf() {
		// The instance is null only when creating it failed during class initialization.
		if (ajc$perSingletonInstance == null)
			throw new NoAspectBoundException("transform_Integrity",
					ajc$initFailureCause);
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Runs once, from the static block.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new Integrity();
	}

}
