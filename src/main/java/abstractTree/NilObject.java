/*
 * Singleton placeholder RefiningObject; copy returns the same shared instance.
 */
package abstractTree;

public class NilObject implements RefiningObject {
    public static final NilObject nil = new NilObject();

    private NilObject() { }

    public RefiningObject copy() {
	return nil;
    }
}
