/*
 * Command-line entry point that compiles the Argos source file named by the first argument through
 * two passes and a flattening step, then replays the flattened program's trace from the initial
 * state of its first process's automaton. Parse, lexical and verification errors are printed to
 * standard error instead of propagating, and the input stream is closed in all cases.
 */
package backends;

import abstractTree.ArgosProgram;
import abstractTree.ArgosTree;
import abstractTree.Automaton;
import abstractTree.Trace;

import java.io.FileInputStream;
import java.io.InputStream;

import syntax.ParseException;
import syntax.TokenMgrError;

import braroNo.VerifException;

public class TraceExecutioner {

  public static void main(String[] args) throws Exception {
    // Other exceptions, such as a missing argument or an unreadable file, escape main because it
    // declares throws Exception.
    InputStream argosFile=null;

    try {

      // compiling the file
      argosFile = new FileInputStream(args[0]);
      ArgosTree tree = ArgosCompiler.firstPass(argosFile);
      ArgosCompiler.secondPass(tree);
      ArgosProgram flateProgram = ArgosCompiler.flaten(tree);
      Trace t = flateProgram.getTrace();
      // Assumes the flattened program's first process has an Automaton as its body; otherwise
      // this cast throws ClassCastException.
      Automaton aut = (Automaton) flateProgram.getProcesses().get(0).getBody();
      if(t!=null){
          // executes trace t
          t.debugTrace(aut.getInitialState());
      }else{
        System.err.println("program has no trace!");
      }

    } catch (ParseException pe) {

      System.err.println("Syntax Error: " + pe.getMessage());

    } catch (TokenMgrError te) {

      System.err.println( "Lexical Error: " + te.getMessage() );

    } catch (VerifException e) {
      System.err.println( "Line " + e.getLine()+ ", Verification Error: " + e.getMessage() );
    } finally {
      // The null check covers the case where opening the file failed, leaving argosFile
      // unassigned.
      if (argosFile != null) argosFile.close();
    }
  }
}
