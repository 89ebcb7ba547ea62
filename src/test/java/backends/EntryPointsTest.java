/*
 * Runs each command-line entry point in a JVM of its own through Run, inside a fresh temporary
 * folder, and checks what it prints on standard output and error and the files it leaves next to
 * the source. Most tests first put a program in the folder with Run.copy from tests/verif or with
 * Run.write, then call Run.compiler or Run.main with the option under test. Output files such as
 * parallel.argos.flat are written beside the source, so a new folder for each test keeps one
 * test's files from showing up in another.
 */
package backends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job: each entry point and each compiler option, run as a user runs it.
 */
public class EntryPointsTest {

	/**
	 * JUnit makes a new folder before each test and deletes it after; each Run uses this folder as
	 * its working directory, so bare file names in the arguments resolve there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The flat product of Count and Watch under "internal s" (tests/verif/pass/parallel.argos). */
	private static final String FLAT_STATE = "    OnexIdle/*@middle*/ {}\n"
			+ "    -> ZeroxAlarm with a&~(b)/o;\n"
			+ "    -> ZeroxIdle with a&b;\n"
			+ "    -> OnexIdle with ~(a);\n";

	/**
	 * Files.copy without options fails if the target already exists, so each test calls this at
	 * most once for its folder.
	 */
	private File parallel() throws Exception {
		return Run.copy("pass/parallel.argos", tmp.getRoot());
	}

	@Test
	public void compileWritesAndPrintsTheFlatProgram() throws Exception {
		// With no option the compiler flattens by default, prints the flat program and writes the
		// same text to parallel.argos.flat, so the file must equal standard output exactly.
		Run run = Run.compiler(tmp.getRoot(), parallel().getName());
		assertTrue(run.out, run.out.contains("init ZeroxIdle") && run.out.contains(FLAT_STATE));
		assertEquals(run.out, Run.read(new File(tmp.getRoot(), "parallel.argos.flat")));
	}

	@Test
	public void noDisplayWritesTheFlatProgramOnly() throws Exception {
		// -nd turns the display off, so standard output is empty while the .flat file is still
		// written.
		Run run = Run.compiler(tmp.getRoot(), "-pp", "-flaten", "-nd", parallel().getName());
		assertEquals("", run.out);
		assertTrue(Run.read(new File(tmp.getRoot(), "parallel.argos.flat")).contains(FLAT_STATE));
	}

	@Test
	public void prettyPrintKeepsTheStructure() throws Exception {
		// -pp alone prints the program with its internal block and calls kept, and writes no .flat
		// file, which the last assertion checks.
		Run run = Run.compiler(tmp.getRoot(), "-pp", parallel().getName());
		assertTrue(run.out, run.out.contains("  internal s\n  {\n    Count (a)(s)\n"));
		assertTrue(run.out, run.out.contains("    One/*@middle*/ {}\n    -> Zero with tick/full;"));
		assertFalse(new File(tmp.getRoot(), "parallel.argos.flat").exists());
	}

	@Test
	public void fastWritesTheAutomaton() throws Exception {
		// -FAST writes the model to integers.argos.fst; the checks cover the header with the local
		// k, one guard and its action, and the initial region built from the initial state and the
		// initial integer values.
		Run run = Run.compiler(tmp.getRoot(), "-FAST", "-nd", Run.copy("pass/integers.argos", tmp.getRoot()).getName());
		assertEquals("", run.out);
		String fast = Run.read(new File(tmp.getRoot(), "integers.argos.fst"));
		assertTrue(fast, fast.startsWith("model Acc {\n  var k;\n\n  states S0, S1;\n"));
		assertTrue(fast, fast.contains("    guard  := !(n<4);\n    action := y'=(y+n), k'=k*2;\n"));
		assertTrue(fast, fast.contains("Region init := {state=S0 && k=1 && y=0};"));
	}

	@Test
	public void lustreWritesTheNode() throws Exception {
		// The expected node follows LustrePrinter: S0 and S1 are numbered 0 and 1 in declaration
		// order, nxt chains one if per transition and ends in st, ~a prints as not a, o holds only
		// on the transition leaving 0 with a, and y is pre y + 1 there, else its initial 0 at the
		// first instant and pre y after.
		Run.write(tmp.getRoot(), "m.argos", "targos\nmain M(a)(o, int y = 0)\nprocess M(a)(o, int y)\n{\n"
				+ "  controller {\n    init S0\n    S0 {}\n    -> S1 with a / o, y = pre y + 1;\n    -> S0 with ~a;\n"
				+ "    S1 {}\n    -> S1 with true;\n  }\n}\nendtargos\n");
		String node = "node M(a: bool) returns (o: bool; y: int);\nvar st, nxt: int;\nlet\n"
				+ "  st = 0 -> pre nxt;\n"
				+ "  nxt = if st = 0 and (a) then 1 else if st = 0 and (not a) then 0 else if st = 1 and (true) then 1 else st;\n"
				+ "  o = (st = 0 and (a));\n"
				+ "  y = if st = 0 and (a) then pre y + 1 else (0 -> pre y);\ntel\n";
		// The node is both printed on standard output and written to m.argos.lus, and both must
		// match it character for character.
		assertEquals(node, Run.compiler(tmp.getRoot(), "-Lustre", "m.argos").out);
		assertEquals(node, Run.read(new File(tmp.getRoot(), "m.argos.lus")));
	}

	@Test
	public void contractVerifiedOrNotWithItsTrace() throws Exception {
		// The parallel program meets its contract; the program written next emits fail after a&b
		// and then a, and that two-step trace is reported on standard error, each step as its
		// condition and the state it reaches.
		assertTrue(Run.compiler(tmp.getRoot(), "-contract", "-nd", parallel().getName()).out
				.contains("--------Contract verified-----------"));
		Run.write(tmp.getRoot(), "c.argos", "targos\nmain C(a, b)(fail)\nprocess C(a, b)(fail)\n{\n"
				+ "  controller {\n    init S\n    S {}\n    -> T with a & b;\n    -> S with ~a | ~b;\n"
				+ "    T {}\n    -> S with a / fail;\n    -> T with ~a;\n  }\n}\nendtargos\n");
		Run run = Run.compiler(tmp.getRoot(), "-contract", "-nd", "c.argos");
		assertTrue(run.err, run.err.contains("--------Contract not verified-----------\nTrace to Error state:\n"
				+ "with (a&b) to T\n\nwith a to S\n\n"));
	}

	@Test
	public void debugReportsSizesAndTimes() throws Exception {
		// -debug prints sizes and timings on standard output and a size line after flattening on
		// standard error; the timings change from run to run, so only their fixed prefixes are
		// checked.
		Run run = Run.compiler(tmp.getRoot(), "-debug", "-nd", parallel().getName());
		assertTrue(run.out, run.out.contains("Number of states: 4\nNumber of transitions: 13\n"));
		assertTrue(run.out, run.out.contains("flaten(ArgosTree) took ") && run.out.contains("All in all, the execution took"));
		assertTrue(run.err, run.err.contains("after flattening of abstractTree.Encapsulation, 4 states and 13 transitions"));
	}

	/** A nondeterministic assumption compiles, but its flat result is not deterministic. */
	private static final String ND_ASSUME = "targos\nmain Top(a, b, c)(o, err)\nprocess Top(a, b, c)(o, err)\n{\n"
			+ "  internal x {\n    nondeterministic assumption (x) {\n      controller {\n        init S\n        S {}\n"
			+ "        -> S with a & x | ~a & ~x;\n        -> ERROR with a & ~x | ~a & x / err;\n"
			+ "        ERROR {}\n        -> ERROR with true / err;\n      }\n    }\n    ||\n    Use(x, b, c)(o)\n  }\n}\n"
			+ "process Use(x, b, c)(o)\n{\n  controller {\n    init U\n    U {}\n"
			+ "    -> U with x & (b | c) / o;\n    -> U with ~x | ~b & ~c;\n  }\n}\nendtargos\n";

	@Test
	public void checkResultVerifiesTheFlatProgram() throws Exception {
		// Without -cr the flat result is accepted with nothing on standard error; with -cr the
		// flat program is verified again and its nondeterminism in state SxU is reported.
		Run.write(tmp.getRoot(), "nd.argos", ND_ASSUME);
		Run run = Run.compiler(tmp.getRoot(), "-nd", "nd.argos");
		assertEquals("", run.err);
		run = Run.compiler(tmp.getRoot(), "-cr", "-nd", "nd.argos");
		assertTrue(run.err, run.err.startsWith("Line 0, Verification Error: the automaton is not deterministic in state SxU"));
	}

	@Test
	public void nondetAcceptsANondeterministicProgram() throws Exception {
		// From S, the transitions on a and on a & b both fire when a and b hold, so the default
		// check reports it; with -nondet nothing is reported and the flat program keeps both
		// transitions.
		Run.write(tmp.getRoot(), "n.argos", "targos\nmain M(a, b)(o)\nprocess M(a, b)(o)\n{\n  controller {\n"
				+ "    init S\n    S {}\n    -> S with a / o;\n    -> S with a & b;\n    -> S with ~a;\n  }\n}\nendtargos\n");
		assertTrue(Run.compiler(tmp.getRoot(), "n.argos").err.contains("the automaton is not deterministic in state S"));
		Run run = Run.compiler(tmp.getRoot(), "-nondet", "n.argos");
		assertEquals("", run.err);
		assertTrue(run.out, run.out.contains("    -> S with a/o;\n    -> S with a&b;\n"));
	}

	@Test
	public void removeInhibitionsOnStandardOutputOnly() throws Exception {
		Run run = Run.compiler(tmp.getRoot(), "-rmvInhib", parallel().getName());
		assertTrue(run.out, run.out.contains("-> ZeroxIdle with ~(a); /*@inhibition*/"));
		assertFalse(Run.read(new File(tmp.getRoot(), "parallel.argos.flat")).contains("inhibition"));
	}

	@Test
	public void errorsAreReportedWithTheirKind() throws Exception {
		// Each program breaks one rule: a missing semicolon gives a syntax error, '$' a lexical
		// error, and an unknown target state or process a verification error with the line where
		// it is used.
		Run.write(tmp.getRoot(), "s.argos", "targos\nmain M(a)(o)\nprocess M(a)(o)\n{\n  controller {\n"
				+ "    init S\n    S {}\n    -> S with a / o\n  }\n}\nendtargos\n");
		assertTrue(Run.compiler(tmp.getRoot(), "s.argos").err
				.startsWith("Syntax Error: Encountered \" \"}\" \"} \"\" at line 9, column 3."));
		Run.write(tmp.getRoot(), "l.argos", "targos\nmain M(a)(o)\nprocess M(a)(o) { controller { init S S {} -> S with a $ o; } }\nendtargos\n");
		assertTrue(Run.compiler(tmp.getRoot(), "l.argos").err
				.startsWith("Lexical Error: Lexical error at line 3, column 56.  Encountered: '$'"));
		Run.write(tmp.getRoot(), "v.argos", "targos\nmain M(a)(o)\nprocess M(a)(o)\n{\n  controller {\n"
				+ "    init S\n    S {}\n    -> T with a / o;\n  }\n}\nendtargos\n");
		assertEquals("Line 8, Verification Error: final State \"T\" of the transition does not exist\n",
				Run.compiler(tmp.getRoot(), "v.argos").err);
		Run.write(tmp.getRoot(), "p.argos", "targos\nmain M(a)(o)\nprocess M(a)(o)\n{\n  Nope(a)(o)\n}\nendtargos\n");
		assertEquals("Line 5, Verification Error: process \"Nope\" is not defined\n", Run.compiler(tmp.getRoot(), "p.argos").err);
		// An unknown process on the right of <| is reported the same way as a plain call.
		Run.write(tmp.getRoot(), "a.argos", "targos\nmain M(a)(o)\nprocess M(a)(o)\n{\n  N(a)(o) <| Nowhere(a)(o)\n}\n"
				+ "process N(a)(o)\n{\n  controller {\n    init S\n    S {}\n    -> S with a / o;\n    -> S with ~a;\n  }\n}\nendtargos\n");
		assertEquals("Line 5, Verification Error: process \"Nowhere\" is not defined\n", Run.compiler(tmp.getRoot(), "a.argos").err);
	}

	@Test
	public void usageWithoutFileOrWithAnUnknownOption() throws Exception {
		// With no argument the compiler reports the missing file on standard error and prints the
		// usage; an unknown option prints the same usage text.
		Run run = Run.compiler(tmp.getRoot());
		assertEquals("no ArgosFile specified!\n", run.err);
		assertTrue(run.out, run.out.startsWith("Usage: java backends.ArgosCompiler [OPTIONS] FILE \n"));
		assertTrue(run.out, run.out.contains("\n-flaten    (default) creates a flat program"));
		assertEquals(run.out, Run.compiler(tmp.getRoot(), "-x", "f").out);
	}

	@Test
	public void printerReadsStandardInput() throws Exception {
		// ArgosPrinter reads the program from its standard input, here the copied parallel.argos,
		// and prints it back after a generated header.
		Run run = Run.main(tmp.getRoot(), parallel(), "backends.ArgosPrinter");
		assertTrue(run.out, run.out.startsWith("/** file auto-generated */\n\ntargos\n\nmain Top (a, b)(o, c)\n"));
		assertTrue(run.out, run.out.contains("    Watch (s, b)(o, c)\n"));
	}

	@Test
	public void flattenerPrintsTheFlatProgram() throws Exception {
		// Flattener takes the file name as its argument and prints the same flat state as the
		// compiler.
		Run run = Run.main(tmp.getRoot(), null, "transform.Flattener", parallel().getName());
		assertTrue(run.out, run.out.contains(FLAT_STATE));
	}

	@Test
	public void traceExecutionerFiresTheTrace() throws Exception {
		// Each fired transition is printed after an empty line, the whole output being compared
		// exactly.
		assertEquals("\n-> OnexIdle with a;\n\n-> ZeroxAlarm with a&~(b)/o;\n",
				Run.main(tmp.getRoot(), null, "backends.TraceExecutioner", parallel().getName()).out);
	}

	@Test
	public void exceptionTestChecksOneFile() throws Exception {
		// A passing program gives nothing on standard error; call_cycle.argos makes ExceptionTest
		// report an assertion failure naming the recursion.
		Run run = Run.main(tmp.getRoot(), null, "backends.ExceptionTest", parallel().getName());
		assertEquals("", run.err);
		run = Run.main(tmp.getRoot(), null, "backends.ExceptionTest",
				Run.copy("fail/call_cycle.argos", tmp.getRoot()).getName());
		assertTrue(run.err, run.err.contains("AssertionFailedError") && run.err.contains("a recursion has been detected"));
	}

	@Test
	public void booleanExpressionDemo() throws Exception {
		// BooleanExpression's main runs without arguments; the checks cover the variable numbering
		// it prints first, the printed forms of ~(a)&(b|c) and the last line.
		Run run = Run.main(tmp.getRoot(), null, "boolExpr.BooleanExpression");
		assertEquals("", run.err);
		assertTrue(run.out, run.out.startsWith("\na:0, b:1, c:2, \n"));
		assertTrue(run.out, run.out.contains("~(a)&(b|c) = <0:0, 1:0, 2:1><0:0, 1:1>\n(~(a)&~(b)&c|~(a)&b)"));
		assertTrue(run.out, run.out.endsWith("-----------------------<1:1>\nb\n\n"));
	}
}
