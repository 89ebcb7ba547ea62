package transform;

import backends.ArgosCompiler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * AspectJ profiling class limited to timing functions involved in compilation
 * and halting.
 * 
 */
@Aspect
public class Profiling {
	String message = "";
	/**
	 * Start time of the call being timed. There is one field for all calls, so a timed call that
	 * begins inside another one resets it.
	 */
	long start = 0;
	/**
	 * Sum of the individual call durations in milliseconds. This is not the wall time of the
	 * top-level call.
	 */
	long sum = 0;
	private static Throwable ajc$initFailureCause;
	public static Profiling ajc$perSingletonInstance;

	static {
		// A failure here is kept and later reported by aspectOf.
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}

	/**
	 * All timed primitives calls.
	 */
	@Pointcut(value = "call(public static * backends.ArgosCompiler.*(..))", argNames = "")
	void ajc$pointcut$$pass$df() {
	}

	/**
	 * Beginning of timing.
	 */
	@Before(value = "pass()", argNames = "")
	public void ajc$before$transform_Profiling$1$c4aba8d2() {
		start = System.currentTimeMillis();
	}

	/**
	 * Ending of timing.
	 * 
	 * @param thisJoinPointStaticPart
	 *            information on the timed piece of program
	 */
	@After(value = "pass()", argNames = "")
	public void ajc$after$transform_Profiling$2$c4aba8d2(JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Wall-clock milliseconds, so the result depends on the clock's resolution and on changes
		// to the system clock.
		long duration = System.currentTimeMillis() - start;
		sum += duration;
		// One entry per line, for example "... took 12ms\n".
		message += thisJoinPointStaticPart.getSignature() + " took "
				+ duration + "ms\n";
	}

	/**
	 * The toplevel call for timing.
	 */
	@Pointcut(value = "execution(public static void transform.Flattener.main(..)) || "
			+ "execution(public static void backends.ArgosCompiler.main(..))", argNames = "")
	void ajc$pointcut$$toplevel$2c9() {
	}

	/**
	 * Prints the collected timings at the end of the toplevel call when more
	 * information is requested.
	 */
	@After(value = "toplevel()", argNames = "")
	public void ajc$after$transform_Profiling$3$719fd490() {
		// The message is never cleared, so a second top-level run in the same JVM prints the
		// earlier entries again. It is printed only when moreInfo is set.
		message += "All in all, the execution took " + sum + "ms,";
		if (ArgosCompiler.moreInfo)
			System.out.print(message);
	}

	/**
	 * Singleton instance of the aspect.
	 * 
	 * @return the aspect instance
	 */
	public static Profiling aspectOf() {
		if (ajc$perSingletonInstance == null)
			throw new NoAspectBoundException("transform_Profiling",
					ajc$initFailureCause);
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new Profiling();
	}
}
