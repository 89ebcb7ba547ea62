/*
 * Command-line driver for the Argos compiler. main reads the options and an input file, then runs
 * firstPass (parse) and secondPass (verification, determinism and reactivity checks). Unless -pp
 * is given it then runs flaten, and afterwards it shortens state names and prints the result as
 * Argos, FAST or Lustre. The static flags reinit, moreInfo and nondet are shared between main and
 * the pass methods, so the options are parsed before any pass runs. Each pass call from main is
 * bracketed by before/after calls on the Profiling aspect, identified by the join-point fields set
 * up in the static block.
 */
package backends;

import abstractTree.ArgosProgram;
import abstractTree.ArgosTree;
import abstractTree.Automaton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import syntax.ArgosParser;
import syntax.ParseException;
import syntax.TokenMgrError;

import transform.Flattener;
import transform.InhibitionFlattener;
import transform.Profiling;
import transform.StateNameShortener;

import braroNo.Determinism;
import braroNo.Reactivity;
import braroNo.Verif;
import braroNo.VerifException;

/**
 * This class implements the interface of the Argos compiler.
 */
@SuppressWarnings("all")
public class ArgosCompiler {
  /**
   * When true, firstPass reinitializes the existing static parser instead of constructing one. It
   * is set by -r and by firstPass itself after its first use, so a later parse in the same JVM
   * reuses the parser.
   */
  public static boolean reinit = false;
  
  /**
   * Set by -debug; main then prints the state and transition counts of the flat automaton.
   */
  public static boolean moreInfo = false;
  
  /**
   * Set by -nondet; makes secondPass skip the Determinism check, both for the input and for the
   * -cr recheck.
   */
  private static boolean nondet = false;
  
  /**
   * Describes the firstPass call site handed to the Profiling after-hook; the next three fields do
   * the same for secondPass, flaten and the -cr secondPass call.
   */
  private static final JoinPoint.StaticPart ajc$tjp_0;
  
  private static final JoinPoint.StaticPart ajc$tjp_1;
  
  private static final JoinPoint.StaticPart ajc$tjp_2;
  
  private static final JoinPoint.StaticPart ajc$tjp_3;
  
  // join points reported to the Profiling aspect around the compiler passes
  static {
    try {
      Factory factory = new Factory("ArgosCompiler.java", Class.forName("backends.ArgosCompiler"));
      ajc$tjp_0 = factory.makeSJP("method-call",
          factory.makeMethodSig("9", "firstPass", "backends.ArgosCompiler", "java.io.InputStream:",
          "argosFile:", "syntax.ParseException:", "abstractTree.ArgosProgram"), 102);
      ajc$tjp_1 = factory.makeSJP("method-call",
          factory.makeMethodSig("9", "secondPass", "backends.ArgosCompiler", "abstractTree.ArgosTree:",
          "tree:", "java.lang.Exception:", "void"), 108);
      ajc$tjp_2 = factory.makeSJP("method-call",
          factory.makeMethodSig("9", "flaten", "backends.ArgosCompiler", "abstractTree.ArgosTree:", "tree:",
          "java.lang.Exception:", "abstractTree.ArgosProgram"), 114);
      ajc$tjp_3 = factory.makeSJP("method-call",
          factory.makeMethodSig("9", "secondPass", "backends.ArgosCompiler", "abstractTree.ArgosTree:",
          "tree:", "java.lang.Exception:", "void"), 161);
    } catch (Throwable undeclared$) {
      // rethrow$ lets any failure while building the join points, such as Class.forName not
      // finding the class, leave the initializer unchanged without declaring a checked exception.
      throw rethrow$(undeclared$);
    }
  }
  
  public static void main(final String[] args) throws Exception {
    try {
      InputStream argosFile = null;
      String filename = null;
      boolean display = true;
      boolean isContract = false;
      boolean checkResult = false;
      boolean toFast = false;
      boolean toLustre = false;
      boolean flaten = true;
      boolean removeInhibitions = false;
      // Options are applied in order, so a later -pp or -flaten overrides an earlier one. Any
      // non-option argument is taken as the input file; with several files the earlier stream is
      // closed and only the last one is compiled.
      for (final String arg : args) {
        if (arg.charAt(0) == '-') {
          if (arg.equals("-r")) {
            ArgosCompiler.reinit = true;
          } else if (arg.equals("-nd")) {
            display = false;
          } else if (arg.equals("-contract")) {
            isContract = true;
          } else if (arg.equals("-FAST")) {
            toFast = true;
          } else if (arg.equals("-Lustre")) {
            toLustre = true;
          } else if (arg.equals("-pp")) {
            flaten = false;
          } else if (arg.equals("-flaten")) {
            flaten = true;
          } else if (arg.equals("-nondet")) {
            ArgosCompiler.nondet = true;
          } else if (arg.equals("-debug")) {
            ArgosCompiler.moreInfo = true;
          } else if (arg.equals("-cr")) {
            checkResult = true;
          } else if (arg.equals("-rmvInhib")) {
            removeInhibitions = true;
          } else {
            // An unknown option prints the usage text and stops without compiling; the outer
            // finally still runs the profiling hook.
            System.out.println(ArgosCompiler.errorMessage());
            return;
          }
        } else {
          if (argosFile != null) argosFile.close();
          argosFile = new FileInputStream(arg);
          filename = arg;
        }
      }
      // Nothing is compiled when no file argument was seen.
      if (argosFile == null) {
        System.err.println("no ArgosFile specified!");
        System.out.println(ArgosCompiler.errorMessage());
        return;
      }
      try {
        ArgosProgram e;
        try {
          // The Profiling before/after calls bracket each pass. The after call sits in finally, so
          // it is recorded even when the pass throws.
          Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
          e = ArgosCompiler.firstPass(argosFile);
        } finally {
          Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ArgosCompiler.ajc$tjp_0);
        }
        argosFile.close();
        if (toLustre) {
          // Lustre variable initialization is done on the parsed program, before verification and
          // flattening.
          LustrePrinter.initializeVariables(e);
        }
        try {
          Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
          ArgosCompiler.secondPass(e);
        } finally {
          Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ArgosCompiler.ajc$tjp_1);
        }
        if (flaten) {
          try {
            Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
            // flaten returns a new program, so e is replaced and every step below works on the
            // flat result.
            e = ArgosCompiler.flaten(e);
          } finally {
            Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ArgosCompiler.ajc$tjp_2);
          }
        }
        // Names are shortened before any output, so the .flat file and every printer see the short
        // names.
        e.apply(new StateNameShortener());
        if (flaten) {
          // For input p.arg the flat program goes to p.arg.flat. It is written before inhibition
          // removal, so that file never reflects -rmvInhib.
          FileOutputStream result = new FileOutputStream(new File((filename + ".flat")));
          e.apply(new ArgosPrinter(new PrintStream(result)));
          result.close();
        }
        if (removeInhibitions) {
          InhibitionFlattener inhibFlat = new InhibitionFlattener();
          e.apply(inhibFlat);
          // InhibitionFlattener builds a new program rather than changing e in place, so the
          // result is fetched and replaces e.
          e = inhibFlat.getProgRes();
        }
        // The Argos text goes to standard output only when no translation target is chosen; -nd
        // suppresses every console copy.
        if (display && !toLustre && !toFast) {
          e.apply(new ArgosPrinter(System.out));
        }
        if (toFast) {
          if (display) {
            e.apply(new FastPrinter(System.out));
          }
          FileOutputStream fastfile = new FileOutputStream(new File((filename + ".fst")));
          e.apply(new FastPrinter(new PrintStream(fastfile)));
          fastfile.close();
        }
        if (toLustre) {
          // LustrePrinter collects the translation during apply and writes it afterwards, so the
          // same text can go to the file and, if display is on, to standard output.
          FileOutputStream lustrefile = new FileOutputStream(new File((filename + ".lus")));
          LustrePrinter lp = new LustrePrinter();
          e.apply(lp);
          lp.toPrintStream(new PrintStream(lustrefile));
          lustrefile.close();
          if (display) {
            lp.toPrintStream(System.out);
          }
        }
        if (ArgosCompiler.moreInfo && flaten) {
          // The cast assumes the flat program's first process has an Automaton body, which is why
          // it runs only when flattening was done.
          Automaton aut = (Automaton) e.getProcesses().get(0).getBody();
          System.out.println("Number of states: " + aut.getStates().size());
          System.out.println("Number of transitions: " + aut.nbTransitions());
        }
        if (isContract) {
          // The boolean result of verifiesContract is ignored; the method prints its own verdict.
          ContractVerifier.verifiesContract(e);
        }
        if (checkResult) {
          try {
            Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
            // Re-runs the checks on the final program, after flattening and any inhibition
            // removal.
            ArgosCompiler.secondPass(e);
          } finally {
            Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ArgosCompiler.ajc$tjp_3);
          }
        }
      } catch (final ParseException e) {
        // Parse, lexical and verification errors are reported on standard error and end the run
        // normally; any other exception propagates out of main.
        System.err.println("Syntax Error: " + e.getMessage());
      } catch (final TokenMgrError e) {
        System.err.println("Lexical Error: " + e.getMessage());
      } catch (final VerifException e) {
        System.err.println("Line " + e.getLine() + ", Verification Error: " + e.getMessage());
      }
    } finally {
      // Runs on every exit from main, including the usage and missing-file returns.
      Profiling.aspectOf().ajc$after$transform_Profiling$3$719fd490();
    }
  }
  
  /**
   * Flattener gathers the flat program while it traverses the tree, so getFlatProgram is only
   * meaningful after apply.
   */
  public static ArgosProgram flaten(final ArgosTree tree) throws Exception {
    Flattener f = new Flattener();
    tree.apply(f);
    return f.getFlatProgram();
  }
  
  /**
   * Each check is a full traversal whose failures surface as exceptions; VerifException is the one
   * main reports with a line number.
   */
  public static void secondPass(final ArgosTree tree) throws Exception {
    tree.apply(new Verif());
    if (!ArgosCompiler.nondet) {
      tree.apply(new Determinism());
    }
    tree.apply(new Reactivity());
  }
  
  /**
   * The parser is used through static methods, so one parser serves every call. The first call
   * constructs it with the stream, and later calls (or all calls under -r) reinitialize it with
   * the new stream.
   */
  public static ArgosProgram firstPass(final InputStream argosFile) throws ParseException {
    if (ArgosCompiler.reinit) {
      ArgosParser.ReInit(argosFile);
    } else {
      new ArgosParser(argosFile);
    }
    ArgosCompiler.reinit = true;
    return ArgosParser.CompilationUnit();
  }
  
  /**
   * Builds the usage text printed for an unknown option or a missing file.
   */
  private static String errorMessage() {
    StringBuilder usage = new StringBuilder();
    usage.append("Usage: java backends.ArgosCompiler [OPTIONS] FILE ");
    usage.append("\n");
    usage.append("Compiles the Argos program FILE. Either pretty prints FILE, or translates it");
    usage.append("\n");
    usage.append("into a flat Argos program, a Lustre program, or a FAST automaton.");
    usage.append("\n\n");
    usage.append("Options must be separated by a space.");
    usage.append("\n");
    usage.append("target language options:");
    usage.append("\n");
    usage.append("-flaten    (default) creates a flat program, displays it on the standard output ");
    usage.append("\n");
    usage.append("           and writes it in file FILE.flat .");
    usage.append("\n");
    usage.append("-pp        pretty prints to the standard output.");
    usage.append("\n");
    usage.append("-Lustre    flatens the program, and translates the flat program into a Lustre");
    usage.append("\n");
    usage.append("           program, which is written to FILE.lus.");
    usage.append("\n");
    usage.append("-FAST      flatens the program, and translates the flat program into a FAST");
    usage.append("\n");
    usage.append("           automaton, which is written to FILE.fst.");
    usage.append("\n");
    usage.append("           ");
    usage.append("\n");
    usage.append("other options:");
    usage.append("\n");
    usage.append("-nd        does not display the flat program on the standard output.");
    usage.append("\n");
    usage.append("-nondet    FILE is nondeterministic. Otherwise, the compiler rejects ");
    usage.append("\n");
    usage.append("           nondeterministic programs.");
    usage.append("\n");
    usage.append("-contract  FILE is a contract. Checks if the flat program has a transition");
    usage.append("\n");
    usage.append("           which emits \"fail\", and if so, prints a path to this transition");
    usage.append("\n");
    usage.append("           on the standard output. Otherwise, prints \"contract verified\".");
    usage.append("\n");
    usage.append("-debug     prints information about the size of the resulting program and ");
    usage.append("\n");
    usage.append("           compilation time.        ");
    usage.append("\n");
    usage.append("-cr        checks if the resulting Argos program is deterministic and reactive.");
    return usage.toString();
  }
  
  /**
   * The unchecked cast to T lets a checked Throwable be thrown without being declared. The return
   * type lets callers write throw rethrow$(t), although the method never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
