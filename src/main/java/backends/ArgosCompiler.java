package backends;

import abstractTree.ArgosProgram;
import abstractTree.ArgosTree;
import abstractTree.Automaton;
import abstractTree.ProcessDeclaration;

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
   * Once true, firstPass reinitializes the existing parser instead of constructing a new one. The
   * -r option sets it before the first parse, and firstPass sets it after every parse.
   */
  public static boolean reinit = false;
  
  public static boolean moreInfo = false;
  
  /**
   * When true, secondPass skips the Determinism check. It is set only by -nondet.
   */
  private static boolean nondet = false;
  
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
      // Any failure while building the join points is rethrown as it is, without wrapping.
      throw rethrow$(undeclared$);
    }
  }
  
  /**
   * Options are applied in argument order, so a later option overrides an earlier one. For
   * example, "-pp -flaten" ends with flattening on. Each non-option argument opens a new input
   * stream and replaces the file name, so the last file given is compiled.
   */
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
      for (final String arg : args) {
        // An argument that starts with '-' is an option, and anything else is taken as a file
        // name.
        boolean _equals = ((arg.charAt(0)) == '-');
        if (_equals) {
          boolean _equals_1 = arg.equals("-r");
          if (_equals_1) {
            ArgosCompiler.reinit = true;
          } else {
            boolean _equals_2 = arg.equals("-nd");
            if (_equals_2) {
              display = false;
            } else {
              boolean _equals_3 = arg.equals("-contract");
              if (_equals_3) {
                isContract = true;
              } else {
                boolean _equals_4 = arg.equals("-FAST");
                if (_equals_4) {
                  toFast = true;
                } else {
                  boolean _equals_5 = arg.equals("-Lustre");
                  if (_equals_5) {
                    toLustre = true;
                  } else {
                    boolean _equals_6 = arg.equals("-pp");
                    if (_equals_6) {
                      flaten = false;
                    } else {
                      boolean _equals_7 = arg.equals("-flaten");
                      if (_equals_7) {
                        flaten = true;
                      } else {
                        boolean _equals_8 = arg.equals("-nondet");
                        if (_equals_8) {
                          ArgosCompiler.nondet = true;
                        } else {
                          boolean _equals_9 = arg.equals("-debug");
                          if (_equals_9) {
                            ArgosCompiler.moreInfo = true;
                          } else {
                            boolean _equals_10 = arg.equals("-cr");
                            if (_equals_10) {
                              checkResult = true;
                            } else {
                              boolean _equals_11 = arg.equals("-rmvInhib");
                              if (_equals_11) {
                                removeInhibitions = true;
                              } else {
                                // An unknown option prints the usage text and stops before any
                                // file is parsed.
                                System.out.println(ArgosCompiler.errorMessage());
                                return;
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        } else {
          if (argosFile != null) argosFile.close();
          FileInputStream _fileInputStream = new FileInputStream(arg);
          argosFile = _fileInputStream;
          filename = arg;
        }
      }
      if ((argosFile == null)) {
        System.err.println("no ArgosFile specified!");
        System.out.println(ArgosCompiler.errorMessage());
        return;
      }
      // Only syntax, lexical and verification errors are reported here. Any other exception,
      // including I/O errors, propagates out of main.
      try {
        ArgosProgram e;
        try {
          // Each pass is bracketed by Profiling calls. The after-call sits in a finally block, so
          // it runs even when the pass throws.
          Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
          e = ArgosCompiler.firstPass(argosFile);
        } finally {
          Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ArgosCompiler.ajc$tjp_0);
        }
        argosFile.close();
        boolean _isToLustre = toLustre;
        if (_isToLustre) {
          // Lustre variables are initialized from the parsed program, before verification and
          // flattening.
          LustrePrinter.initializeVariables(e);
        }
        try {
          Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
          // Verification runs on the unflattened program. A VerifException here stops compilation
          // before anything is written.
          ArgosCompiler.secondPass(e);
        } finally {
          Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ArgosCompiler.ajc$tjp_1);
        }
        if (flaten) {
          try {
            Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
            e = ArgosCompiler.flaten(e);
          } finally {
            Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ArgosCompiler.ajc$tjp_2);
          }
        }
        // State names are shortened before any printing, so the .flat, .fst and .lus outputs and
        // standard output all use the short names.
        StateNameShortener _stateNameShortener = new StateNameShortener();
        e.apply(_stateNameShortener);
        if (flaten) {
          // FILE.flat is written only when flattening. With -pp, no file is produced.
          FileOutputStream result = new FileOutputStream(new File((filename + ".flat")));
          ArgosPrinter _argosPrinter = new ArgosPrinter(new PrintStream(result));
          e.apply(_argosPrinter);
          result.close();
        }
        // Inhibitions are removed after FILE.flat is written. The .flat file keeps them, while
        // standard output, FAST and Lustre output do not.
        if (removeInhibitions) {
          InhibitionFlattener inhibFlat = new InhibitionFlattener();
          e.apply(inhibFlat);
          e = inhibFlat.getProgRes();
        }
        // Argos text goes to standard output only when neither FAST nor Lustre is requested,
        // because those back ends print their own text when display is on.
        if (((display && (!toLustre)) && (!toFast))) {
          ArgosPrinter _argosPrinter_1 = new ArgosPrinter(System.out);
          e.apply(_argosPrinter_1);
        }
        if (toFast) {
          if (display) {
            // When display is on, the program is traversed twice, once for standard output and
            // once for the file. FastPrinter rewrites guards as it goes, so the second traversal
            // sees the already rewritten conditions.
            FastPrinter _fastPrinter = new FastPrinter(System.out);
            e.apply(_fastPrinter);
          }
          FileOutputStream fastfile = new FileOutputStream(new File((filename + ".fst")));
          FastPrinter _fastPrinter_1 = new FastPrinter(new PrintStream(fastfile));
          e.apply(_fastPrinter_1);
          fastfile.close();
        }
        if (toLustre) {
          FileOutputStream lustrefile = new FileOutputStream(new File((filename + ".lus")));
          LustrePrinter lp = new LustrePrinter();
          e.apply(lp);
          // LustrePrinter collects its output during traversal, so the same result can be written
          // to the file and then to standard output.
          lp.toPrintStream(new PrintStream(lustrefile));
          lustrefile.close();
          if (display) {
            lp.toPrintStream(System.out);
          }
        }
        if ((ArgosCompiler.moreInfo && flaten)) {
          // The cast requires the first process body to be an Automaton. That is why this report
          // is limited to flattened programs.
          Automaton aut = ((Automaton) ((ProcessDeclaration) e.getProcesses().get(0)).getBody());
          int _size = aut.getStates().size();
          String _plus = ("Number of states: " + Integer.valueOf(_size));
          System.out.println(_plus);
          int _nbTransitions = aut.nbTransitions();
          String _plus_1 = ("Number of transitions: " + Integer.valueOf(_nbTransitions));
          System.out.println(_plus_1);
        }
        if (isContract) {
          // The boolean result is not used, because verifiesContract prints the outcome itself.
          ContractVerifier.verifiesContract(e);
        }
        if (checkResult) {
          try {
            Profiling.aspectOf().ajc$before$transform_Profiling$1$c4aba8d2();
            // With -cr, the full verification (including Determinism unless -nondet) runs again,
            // on the final program.
            ArgosCompiler.secondPass(e);
          } finally {
            Profiling.aspectOf().ajc$after$transform_Profiling$2$c4aba8d2(ArgosCompiler.ajc$tjp_3);
          }
        }
      } catch (final ParseException e_1) {
        String _message = e_1.getMessage();
        String _plus_2 = ("Syntax Error: " + _message);
        System.err.println(_plus_2);
      } catch (final TokenMgrError e_2) {
        String _message_1 = e_2.getMessage();
        String _plus_3 = ("Lexical Error: " + _message_1);
        System.err.println(_plus_3);
      } catch (final VerifException e_3) {
        int _line = e_3.getLine();
        String _plus_4 = ("Line " + Integer.valueOf(_line));
        String _plus_5 = (_plus_4 + ", Verification Error: ");
        String _message_2 = e_3.getMessage();
        String _plus_6 = (_plus_5 + _message_2);
        System.err.println(_plus_6);
      }
    } finally {
      // This runs on every exit from main, including the early returns for usage errors.
      Profiling.aspectOf().ajc$after$transform_Profiling$3$719fd490();
    }
  }
  
  /**
   * Returns the program built by the Flattener. The tree passed in is left as the caller's
   * reference and is not replaced.
   */
  public static ArgosProgram flaten(final ArgosTree tree) throws Exception {
    ArgosProgram _xblockexpression = null;
    {
      ArgosProgram flatProg = null;
      Flattener f = new Flattener();
      tree.apply(f);
      ArgosProgram _flatProgram = f.getFlatProgram();
      flatProg = _flatProgram;
      _xblockexpression = flatProg;
    }
    return _xblockexpression;
  }
  
  /**
   * The checks run in a fixed order: Verif, then Determinism (skipped with -nondet), then
   * Reactivity. The first check that throws stops the rest.
   */
  public static void secondPass(final ArgosTree tree) throws Exception {
    Verif _verif = new Verif();
    tree.apply(_verif);
    if ((!ArgosCompiler.nondet)) {
      Determinism _determinism = new Determinism();
      tree.apply(_determinism);
    }
    Reactivity _reactivity = new Reactivity();
    tree.apply(_reactivity);
  }
  
  /**
   * ArgosParser is used through static methods, so only the first call constructs a parser. Every
   * later call resets it onto the new stream.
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
   * Usage text, printed for an unknown option or when no input file is given.
   */
  private static String errorMessage() {
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("Usage: java backends.ArgosCompiler [OPTIONS] FILE ");
    _stringBuilder.append("\n");
    _stringBuilder.append("Compiles the Argos program FILE. Either pretty prints FILE, or translates it");
    _stringBuilder.append("\n");
    _stringBuilder.append("into a flat Argos program, a Lustre program, or a FAST automaton.");
    _stringBuilder.append("\n\n");
    _stringBuilder.append("Options must be separated by a space.");
    _stringBuilder.append("\n");
    _stringBuilder.append("target language options:");
    _stringBuilder.append("\n");
    _stringBuilder.append("-flaten    (default) creates a flat program, displays it on the standard output ");
    _stringBuilder.append("\n");
    _stringBuilder.append("           and writes it in file FILE.flat .");
    _stringBuilder.append("\n");
    _stringBuilder.append("-pp        pretty prints to the standard output.");
    _stringBuilder.append("\n");
    _stringBuilder.append("-Lustre    flatens the program, and translates the flat program into a Lustre");
    _stringBuilder.append("\n");
    _stringBuilder.append("           program, which is written to FILE.lus.");
    _stringBuilder.append("\n");
    _stringBuilder.append("-FAST      flatens the program, and translates the flat program into a FAST");
    _stringBuilder.append("\n");
    _stringBuilder.append("           automaton, which is written to FILE.fst.");
    _stringBuilder.append("\n");
    _stringBuilder.append("           ");
    _stringBuilder.append("\n");
    _stringBuilder.append("other options:");
    _stringBuilder.append("\n");
    _stringBuilder.append("-nd        does not display the flat program on the standard output.");
    _stringBuilder.append("\n");
    _stringBuilder.append("-nondet    FILE is nondeterministic. Otherwise, the compiler rejects ");
    _stringBuilder.append("\n");
    _stringBuilder.append("           nondeterministic programs.");
    _stringBuilder.append("\n");
    _stringBuilder.append("-contract  FILE is a contract. Checks if the flat program has a transition");
    _stringBuilder.append("\n");
    _stringBuilder.append("           which emits \"fail\", and if so, prints a path to this transition");
    _stringBuilder.append("\n");
    _stringBuilder.append("           on the standard output. Otherwise, prints \"contract verified\".");
    _stringBuilder.append("\n");
    _stringBuilder.append("-debug     prints information about the size of the resulting program and ");
    _stringBuilder.append("\n");
    _stringBuilder.append("           compilation time.        ");
    _stringBuilder.append("\n");
    _stringBuilder.append("-cr        checks if the resulting Argos program is deterministic and reactive.");
    return _stringBuilder.toString();
  }
  
  /**
   * The unchecked cast to T lets a checked Throwable leave without being declared. The
   * RuntimeException return type lets callers write "throw rethrow$(t)".
   */
  private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
