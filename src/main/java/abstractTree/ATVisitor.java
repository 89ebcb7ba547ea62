/*
 * Interface for walking the Argos abstract tree by double dispatch. A node class implements apply
 * by calling the visit overload for its own type, so a visitor supplies one method per node kind.
 * Every overload may throw any Exception, which then propagates out of apply.
 */
package abstractTree;

import observers.ObsWeaving;
import observers.ToNonDet;
import observers.ToObs;

import org.aspectj.internal.lang.annotation.ajcITD;

public interface ATVisitor {

	public void visit(ArgosProgram program) throws Exception;
	
	public void visit(ProcessCall caller) throws Exception;
	
	public void visit(MainProcessCall caller) throws Exception;
	
	public void visit(ProcessDeclaration declaration) throws Exception;

	public void visit(Encapsulation e) throws Exception ;
	
	public void visit(Inhibition i) throws Exception ;

	public void visit(Parallel parallel) throws Exception ;
	
	public void visit(Automaton automaton) throws Exception ;

	public void visit(ArgosAspect aspect) throws Exception ;
	public void visit(AspectCall aC) throws Exception ;

	/**
	 * Inter-type methods declared by ObsWeaving; by default a visitor visits the body.
	 */
	@ajcITD(modifiers = 0, targetType = "abstractTree.ATVisitor", name = "visit")
	public default void ajc$interMethodDispatch2$observers$visit(ToObs obs) throws Exception {
		// Forwards to the static ObsWeaving method with this visitor and the node, so
		// implementations need not override this overload; the ToNonDet overload below works the
		// same way.
		ObsWeaving.ajc$interMethod$observers_ObsWeaving$abstractTree_ATVisitor$visit(this, obs);
	}

	@ajcITD(modifiers = 0, targetType = "abstractTree.ATVisitor", name = "visit")
	public default void ajc$interMethodDispatch2$observers$visit(ToNonDet det) throws Exception {
		ObsWeaving.ajc$interMethod$observers_ObsWeaving$abstractTree_ATVisitor$visit(this, det);
	}
}
