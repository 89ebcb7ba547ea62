package backends;

import junit.framework.Test;

/**
 * Runs the suite backends.ArgosTests: every program of tests/verif/pass must verify, flatten and
 * verify again; every program of tests/verif/fail must raise a VerifException.
 */
public class ArgosTestsTest {

	public static Test suite() {
		return ArgosTests.suite();
	}
}
