package observers;

import abstractTree.ATVisitor;
import abstractTree.AspectCall;
import abstractTree.ToInitAspect;

import aspects.ToInitWeaver;

import java.util.List;

import org.aspectj.internal.lang.annotation.ajcITD;
import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.CFlowCounter;
import org.aspectj.runtime.internal.CFlowStack;

import transform.Acceleration;
import transform.Flattener;

import braroNo.Determinism;
import braroNo.Environment;
import braroNo.Verif;

/**
 * The aspect defining the behavior of observers.
 * <dl>
 * <dt>toObs:</dt>
 * <dd>The body is checked in a new environment where the outputs of the toObs
 * are outputs and the other inputs of the enclosing environment stay inputs.
 * <br/>
 * At the end, the old environment is set again as the current one.</dd>
 * <dt>toNonDet:</dt>
 * <dd>The body is checked in a new environment with the output "err"; the
 * inputs and internal signals of the enclosing environment and the outputs of
 * the toNonDet become inputs.
 * <br/>
 * At the end, the old environment is set again as the current one.</dd>
 * </dl>
 * 
 */
@Aspect
@ajcPrivileged
public class ObsWeaving {
	/**
	 * Holds the exception thrown while creating the singleton, so aspectOf can report it as the
	 * cause.
	 */
	private static Throwable ajc$initFailureCause;
	public static ObsWeaving ajc$perSingletonInstance;
	public static CFlowCounter ajc$cflowCounter$0;
	public static CFlowStack ajc$cflowStack$1;

	static {
		// The cflow counter and stack are created before the singleton, so they exist even if
		// creating the singleton fails.
		ajc$preClinit();
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			// The failure is stored rather than thrown, so the class still loads; aspectOf then
			// raises NoAspectBoundException.
			ajc$initFailureCause = e;
		}
	}

	/**
	 * Visits the body of the toObs.
	 */
	@ajcITD(targetType = "abstractTree.ATVisitor", name = "visit", modifiers = 0)
	public static void ajc$interMethod$observers_ObsWeaving$abstractTree_ATVisitor$visit(ATVisitor visitor,
			ToObs toObs) throws Exception {
		// A plain visitor only descends into the body.
		toObs.getBody().apply(visitor);
	}

	@ajcITD(targetType = "abstractTree.ATVisitor", name = "visit", modifiers = 0)
	public static void ajc$interMethodDispatch1$observers_ObsWeaving$abstractTree_ATVisitor$visit(ATVisitor visitor,
			ToObs obs) throws Exception {
		// Delegates to the visitor's dispatch method instead of visiting the body here.
		visitor.ajc$interMethodDispatch2$observers$visit(obs);
	}

	/**
	 * Visits the body of the toNonDet.
	 */
	@ajcITD(targetType = "abstractTree.ATVisitor", name = "visit", modifiers = 0)
	public static void ajc$interMethod$observers_ObsWeaving$abstractTree_ATVisitor$visit(ATVisitor visitor,
			ToNonDet toND) throws Exception {
		toND.getBody().apply(visitor);
	}

	@ajcITD(targetType = "abstractTree.ATVisitor", name = "visit", modifiers = 0)
	public static void ajc$interMethodDispatch1$observers_ObsWeaving$abstractTree_ATVisitor$visit(ATVisitor visitor,
			ToNonDet det) throws Exception {
		visitor.ajc$interMethodDispatch2$observers$visit(det);
	}

	@ajcITD(targetType = "braroNo.Verif", name = "visit", modifiers = 0)
	public static void ajc$interMethod$observers_ObsWeaving$braroNo_Verif$visit(Verif verif, ToObs toObs)
			throws Exception {

		// The outputs of the toObs are checked against the enclosing environment before it is
		// replaced.
		Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif)
				.verifAddIn(toObs.getOutputs(), toObs.getLine());
		// The enclosing environment is kept so it can be reinstalled after the body has been
		// checked.
		Environment oldEnv = Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif);

		// The body is checked in a copy with a fresh pushed level, so declarations in the body do
		// not reach the enclosing environment.
		Verif.ajc$privFieldSet$observers_ObsWeaving$braroNo_Verif$env(verif,
				Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif).copyWithoutStack());
		Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif).pushEnvironment();
		Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif)
				.addOutputs(toObs.getOutputs(), toObs.getLine());
		List inputs = oldEnv.getInputs();
		// The observer's outputs are removed from the inherited inputs, so no signal is both input
		// and output in the body.
		inputs.removeAll(toObs.getOutputs());
		Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif).addInputs(inputs, toObs.getLine());

		toObs.getBody().apply(verif);
		Verif.ajc$privFieldSet$observers_ObsWeaving$braroNo_Verif$env(verif, oldEnv);
	}

	@ajcITD(targetType = "braroNo.Verif", name = "visit", modifiers = 0)
	public static void ajc$interMethodDispatch1$observers_ObsWeaving$braroNo_Verif$visit(Verif verif, ToObs obs)
			throws Exception {
		verif.ajc$interMethodDispatch2$observers$visit(obs);
	}

	/**
	 * The outputs of the ToNonDet are checked to be outputs of the enclosing
	 * environment, then its body is checked with the output "err".
	 */
	@ajcITD(targetType = "braroNo.Verif", name = "visit", modifiers = 0)
	public static void ajc$interMethod$observers_ObsWeaving$braroNo_Verif$visit(Verif verif, ToNonDet toND)
			throws Exception {

		// The outputs of a toNonDet must already be outputs of the enclosing environment.
		Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif)
				.verifAddOut(toND.getOutputs(), toND.getLine());

		Environment oldEnv = Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif);
		Verif.ajc$privFieldSet$observers_ObsWeaving$braroNo_Verif$env(verif,
				Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif).copyWithoutStack());
		Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif).pushEnvironment();

		// "err" is the only output declared for the body.
		Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif).addOutput("err", toND.getLine());
		// old env' inputs are inputs of the toND as well
		Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif)
				.addInputs(oldEnv.getInputs(), toND.getLine());
		// signals set as outputs for the toND become inputs.
		Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif)
				.addInputs(toND.getOutputs(), toND.getLine());

		// every internal signal of the enclosing envornment must become an
		// input of the toND's body
		List encSigs = oldEnv.getSignalsOfType(Environment.EnvType.INTERNAL);
		// These signals were already added as inputs on the line above, so they are left out here.
		encSigs.removeAll(toND.getOutputs());
		Verif.ajc$privFieldGet$observers_ObsWeaving$braroNo_Verif$env(verif).addInputs(encSigs, toND.getLine());

		toND.getBody().apply(verif);

		Verif.ajc$privFieldSet$observers_ObsWeaving$braroNo_Verif$env(verif, oldEnv);
	}

	@ajcITD(targetType = "braroNo.Verif", name = "visit", modifiers = 0)
	public static void ajc$interMethodDispatch1$observers_ObsWeaving$braroNo_Verif$visit(Verif verif, ToNonDet det)
			throws Exception {
		verif.ajc$interMethodDispatch2$observers$visit(det);
	}

	/**
	 * Does nothing.
	 */
	@ajcITD(targetType = "braroNo.Determinism", name = "visit", modifiers = 0)
	public static void ajc$interMethod$observers_ObsWeaving$braroNo_Determinism$visit(Determinism determinism,
			ToObs toObs) throws Exception {}

	@ajcITD(targetType = "braroNo.Determinism", name = "visit", modifiers = 0)
	public static void ajc$interMethodDispatch1$observers_ObsWeaving$braroNo_Determinism$visit(Determinism determinism,
			ToObs obs) throws Exception {
		determinism.ajc$interMethodDispatch2$observers$visit(obs);
	}

	/**
	 * Flattens the body, then turns the flat automaton into an observer.
	 */
	@ajcITD(targetType = "transform.Flattener", name = "visit", modifiers = 0)
	public static void ajc$interMethod$observers_ObsWeaving$transform_Flattener$visit(Flattener flattener, ToObs toObs)
			throws Exception {
		// The same expression is passed to the Acceleration advice.
		ToObs obs = toObs;
		toObs.getBody().apply(flattener);

		// The body must be flattened first, because the flat automaton is what NonDetToObs
		// transforms and then determinizes.
		NonDetToObs transform1 = new NonDetToObs(toObs.getOutputs(), toObs.isAssumption());
		flattener.getFlatAutomaton().apply(transform1);
		// Acceleration's after-returning advice runs only once the observer has been built without
		// an exception.
		Acceleration.aspectOf().ajc$afterReturning$transform_Acceleration$1$8a52e3bd(flattener, obs);
	}

	@ajcITD(targetType = "transform.Flattener", name = "visit", modifiers = 0)
	public static void ajc$interMethodDispatch1$observers_ObsWeaving$transform_Flattener$visit(Flattener flattener,
			ToObs obs) throws Exception {
		flattener.ajc$interMethodDispatch2$observers$visit(obs);
	}

	/**
	 * Flattens the body, then turns the flat observer into an ND-Assume.
	 */
	@ajcITD(targetType = "transform.Flattener", name = "visit", modifiers = 0)
	public static void ajc$interMethod$observers_ObsWeaving$transform_Flattener$visit(Flattener flattener,
			ToNonDet toND) throws Exception {
		toND.getBody().apply(flattener);
		// The body is flattened first; the flat observer is then split into an ND-Assume.
		ObsToNonDet transform1 = new ObsToNonDet(toND.getOutputs(), toND.isAssumption());
		flattener.getFlatAutomaton().apply(transform1);
	}

	@ajcITD(targetType = "transform.Flattener", name = "visit", modifiers = 0)
	public static void ajc$interMethodDispatch1$observers_ObsWeaving$transform_Flattener$visit(Flattener flattener,
			ToNonDet det) throws Exception {
		flattener.ajc$interMethodDispatch2$observers$visit(det);
	}

	/**
	 * Matches every construction of a ToInitWeaver that happens while some ToObs.apply is running.
	 */
	@Pointcut(value = "(call(public aspects.ToInitWeaver.new(abstractTree.ToInitAspect, abstractTree.AspectCall)) && (args(asp, ac) && cflow(execution(void observers.ToObs.apply(abstractTree.ATVisitor)))))", argNames = "asp,ac")
	void ajc$pointcut$$weaver$fd6(ToInitAspect asp, AspectCall ac) {}

	/**
	 * Within an observer, aspects are woven with a NonDetToInitWeaver.
	 */
	@Around(value = "weaver(asp, ac)", argNames = "asp,ac,ajc_aroundClosure")
	public ToInitWeaver ajc$around$observers_ObsWeaving$1$6000514d(ToInitAspect asp, AspectCall ac,
			AroundClosure ajc_aroundClosure) {
		// proceed is never called, so inside an observer the plain ToInitWeaver is never built.
		return new NonDetToInitWeaver(asp, ac);
	}

	static ToInitWeaver ajc$around$observers_ObsWeaving$1$6000514dproceed(ToInitAspect aspect, AspectCall call,
			AroundClosure closure) throws Throwable {
		return (ToInitWeaver) closure.run(new Object[]{aspect, call});
	}

	/**
	 * With nested observers, the ToObs bound is the innermost one on the cflow stack.
	 */
	@Pointcut(value = "(call(java.util.List<java.lang.String> abstractTree.AspectCall.getParentOutputs()) && cflow((execution(void observers.ToObs.apply(abstractTree.ATVisitor)) && this(toObs))))", argNames = "toObs")
	void ajc$pointcut$$duploOutputs$1203(ToObs toObs) {}

	/**
	 * If call appears within an observer, then the outputs of the call are to
	 * be changed to the ones of the observer.
	 */
	@Around(value = "duploOutputs(toObs)", argNames = "toObs,ajc_aroundClosure")
	public List<String> ajc$around$observers_ObsWeaving$2$7bffd2fc(ToObs toObs, AroundClosure ajc_aroundClosure) {
		// Replaces the call's parent outputs with the observer's own outputs.
		return toObs.getOutputs();
	}

	static List ajc$around$observers_ObsWeaving$2$7bffd2fcproceed(ToObs obs, AroundClosure closure) throws Throwable {
		return (List) closure.run(new Object[]{obs});
	}

	public static ObsWeaving aspectOf() {
		// Null only when creating the singleton failed during class initialization.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("observers_ObsWeaving", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new ObsWeaving();
	}

	static void ajc$preClinit() {
		ajc$cflowStack$1 = new CFlowStack();
		ajc$cflowCounter$0 = new CFlowCounter();
	}
}
