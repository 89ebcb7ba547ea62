package abstractTree;

/**
 * An Argos expression is the syntactic specification of a non
 * deterministic properly initialized stream</br>
 * such an expression can be composed within others using parallel</br>
 * composition, Hiding, Encapsulation and aspect calls
 *
 */
public abstract class ArgosExpression extends ArgosTree implements RefiningObject {


	/**
	 * Covariant override of RefiningObject.copy, so a copy can still be used as an expression.
	 */
	@Override
    public abstract ArgosExpression copy();

    
}
