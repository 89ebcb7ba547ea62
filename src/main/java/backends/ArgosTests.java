package backends;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Creates a test suite containing all test files for all tests 
 */
public class ArgosTests {
  /**
   * Builds one test per file. Files under tests/verif/pass must parse, verify, flatten and verify
   * again without error. Files under tests/verif/fail must raise a VerifException. Both paths are
   * relative to the working directory.
   */
  public static Test suite() {
    TestSuite suite = new TestSuite();
    
    // run all tests in tests/verif/pass: 
    // tests if no exception is thrown
    File testDirectory = new File("tests/verif/pass");
    File[] testFiles = testDirectory.listFiles();
    for(int i = 0; i < testFiles.length; i++)
    {
      suite.addTest(new ExceptionTest("ExceptionTest " + testFiles[i].getName(), testFiles[i])
     {
        protected void runTest() { testForNoExceptions(); }
      });
    }

    // run all tests in tests/verif/fail: 
    // tests if a VerifException is thrown.
    testDirectory = new File("tests/verif/fail");
    testFiles = testDirectory.listFiles();
    for(int i = 0; i < testFiles.length; i++)
    {
      suite.addTest(new ExceptionTest("ExceptionTest " + testFiles[i].getName(), testFiles[i])
      {
        protected void runTest(){ testForThrownException();}
      });
    }

    return suite;
  }
}
