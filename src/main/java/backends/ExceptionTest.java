package backends;

import abstractTree.ArgosProgram;
import abstractTree.ArgosTree;

import boolExpr.BooleanExpression;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import syntax.ArgosParser;
import syntax.ParseException;

import transform.Flattener;
import transform.StateNameShortener;

import braroNo.Determinism;
import braroNo.Reactivity;
import braroNo.Verif;
import braroNo.VerifException;

/**
 * An object of this class tests if no exception is thrown when parsing and verifying an input file.<br>
 * Two kinds of tests can be done: Checks if an exception is thrown, and checks if no exception is thrown.
 */
public class ExceptionTest extends TestCase {

    File testFile;
    ExceptionTest(String arg, File testFile) {
        super(arg);
        this.testFile = testFile;
    }

    /**
     * Shared by all test instances. The parser is constructed once, and every later file resets
     * it.
     */
    static ArgosParser parser = null;


    public void testForNoExceptions() {
        testForNoExceptions(testFile);
    }

    /**
     * tests if no exception is thrown. This may be an exception during weaving
     * or an exception during verification of the result.
     * @param testFile The file on which the Argos compiler should be run
     */
    public void testForNoExceptions(File testFile) {
        // The three nested try blocks tag the failure message with the phase that failed: first
        // verification, weaving, or checking the flattened result.
        try {            
            ArgosTree e = firstPass(testFile); 
            secondPass(e);
            try {                
                ArgosProgram ap = flaten(e);    
                // The flattened program is printed into a buffer only so that it can be shown in
                // the failure message for the result check.
                ByteArrayOutputStream os = new ByteArrayOutputStream();			
                ap.apply(new ArgosPrinter(new PrintStream(os)));
            	
                try {
                    secondPass(ap);

                } catch (Throwable t) {
                    fail("\nFile " + testFile.getName() + "\n failed with exception \" "
                    		+ t.getMessage() + "\" \n when checking resulting automaton:\n" + os);
                }
            } catch (AssertionFailedError t) {
                throw t;
            } catch (Throwable t) {
                fail("\nFile " + testFile.getName() + " failed with exception \" " 
                        + t.getMessage() + "\" \n while weaving."); 
            }
        } catch (AssertionFailedError t) {
            throw t;
        } catch (Throwable t) {
            fail("\nError found in File " + testFile.getName() 
                    + ".\n It failed with exception \n" + "\"" + t.getMessage() 
                    + "\"" + "\n during first verification."); 
        }     
    }

    /**
     * tests if an exception is thrown while checking the input for errors..
     * The test fails if the test does not throw a VerifException when checking if
     * it is an Argos program.
     */
    public void testForThrownException() {
        testForThrownException(testFile);
    }

     /**
     * tests if an exception is thrown while checking the input for errors.
     * The test fails if the test does not throw a VerifException during the parsing 
     * or verification phase.
     */
    public void testForThrownException(File testFile) {	
        // The fail() call after secondPass throws an AssertionFailedError, which is an Error and
        // so is not caught below. A VerifException counts as a pass, and any other exception, such
        // as a ParseException, counts as a failure.
        try {            
            ArgosTree e = firstPass(testFile); 
            secondPass(e);

            // no exception thrown...
            fail("File " + testFile.getName() + " threw no exception, but should have!");
        } catch (VerifException e) {
            // expected, test passed
        } catch (Exception e) {
            fail("File " + testFile.getName() 
                    + " should have thrown a VerifException, but"
                    + "failed with exception " + e.getMessage() 
                    + " during first verification."); 
        }        
    }
    
    private ArgosProgram flaten(ArgosTree e) throws Exception {
        Flattener f = new Flattener();    
        e.apply(f);        
        ArgosProgram ap = f.getFlatProgram();
        // State names are shortened here, matching what the compiler does after flattening.
        ap.apply(new StateNameShortener());
        return ap;
    }
    
    private void secondPass(ArgosTree e) throws Exception{        
        e.apply(new Verif());    
        // Unlike the compiler, determinism is always checked here, because there is no
        // nondeterministic mode.
        e.apply(new Determinism());
        e.apply(new Reactivity());
    }

    private ArgosTree firstPass(File testFile) throws IOException, ParseException {
        InputStream testIS = new BufferedInputStream(new FileInputStream(testFile));    
        if (parser == null)
            parser = new ArgosParser(testIS);        
        else
            ArgosParser.ReInit(testIS);

        // Reset before every parse, including the first one, so each file starts from the same
        // BooleanExpression state.
        BooleanExpression.reinit();
        ArgosTree e;
        try {
            e = ArgosParser.CompilationUnit();
        } finally {
            testIS.close();
        }
        return e;
    }

    public static void main(String[] args) throws Exception  {
        // The file is passed directly to the File overload, so the null file stored by the
        // constructor is never used.
        ExceptionTest et = new ExceptionTest("", null);
        et.testForNoExceptions(new File(args[0]));
    }
}
