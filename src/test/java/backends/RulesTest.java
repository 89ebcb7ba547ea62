/*
 * Checks the language rules through what the compiler prints: each test compiles a program from
 * tests/verif/pass or a text written inline, and searches the flat, pretty-printed or Lustre
 * result for expected lines. flat compiles with -nd and returns the .flat file, and fails the test
 * if anything reached standard error; compile writes the text to p.argos and returns standard
 * output for the given options. Tests that compile several copies of one program use newFolder,
 * since Run.copy refuses to overwrite a file.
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
 * The rules that the jobs rest on: reading and printing programs, the checks, flattening, aspect
 * weaving, observers and the Lustre translation. Each is seen in what the compiler prints.
 */
public class RulesTest {

	/**
	 * A new folder for each test, so p.argos and the .flat files of one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Compiles a program of tests/verif/pass and returns its flat program. */
	private String flat(String program) throws Exception {
		File file = Run.copy("pass/" + program, tmp.getRoot());
		Run run = Run.compiler(tmp.getRoot(), "-nd", file.getName());
		// Standard error must be empty, so a warning from any check fails the test, not only an
		// error.
		assertEquals("", run.err);
		return Run.read(new File(tmp.getRoot(), program + ".flat"));
	}

	private String compile(String text, String... options) throws Exception {
		Run.write(tmp.getRoot(), "p.argos", text);
		// The file name goes last, after the options, as the usage line of the compiler asks.
		String[] args = new String[options.length + 1];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "p.argos";
		return Run.compiler(tmp.getRoot(), args).out;
	}

	@Test
	public void pragmasCommentsAndComparisonsReadAndPrintBack() throws Exception {
		String printed = compile("targos\n// a comment\nmain /*@theorem*/ M(a, int n)(o, int y = -1) /* a block */\n"
				+ "process M(a, int n)(o, int y)\n/*@proc*/\n{\n  controller {\n    init S\n    S /*@st*/ {}\n"
				+ "    -> S with a & n > 3 & (n + 1) * 2 < 9 / o, y = -2 + n; /*@tr*/\n"
				+ "    -> S with ~a | n <= 3 | (n + 1) * 2 >= 9;\n  }\n}\nendtargos\n", "-pp");
		assertTrue(printed, printed.contains("main /*@theorem*/M (a, int n)(o, int y = -1)\n\n\nprocess M (a, int n)(o, int y)\n/*@proc*/\n"));
		assertTrue(printed, printed.contains("    S/*@st*/ {}\n    -> S with a&3 < n&(n + 1) * 2 < 9/o, y = -2 + n; /*@tr*/\n"
				+ "    -> S with ((~(a)|3 >= n)|(n + 1) * 2 >= 9);\n"));
		// Printing the printed text again gives the same text, so one round of printing is enough
		// to reach a fixed form.
		assertEquals(printed, compile(printed, "-pp"));
	}

	@Test
	public void includedFilesAreReadOnce() throws Exception {
		Run.copy("count.argos", tmp.getRoot());
		// count.argos is included twice, but the output announces it once and holds Count's states
		// once.
		String out = compile("targos\ninclude count.argos;\ninclude count.argos;\nmain Top(a, h)(o)\n"
				+ "process Top(a, h)(o)\n{\n  Count(a, h)(o)\n}\nendtargos\n");
		assertTrue(out, out.startsWith("including file count.argos\n/** file auto-generated */"));
		assertTrue(out, out.contains("    One {}\n    -> Zero with a&~(h)/o;\n"));
	}

	@Test
	public void reactivityAddsTheMissingSelfLoop() throws Exception {
		Run.write(tmp.getRoot(), "r.argos", "targos\nmain M(a, b)(o)\nprocess M(a, b)(o)\n{\n  controller {\n"
				+ "    init S\n    S {}\n    -> T with a;\n    T {}\n    -> S with b / o;\n    -> T with ~b;\n  }\n}\nendtargos\n");
		Run run = Run.compiler(tmp.getRoot(), "r.argos");
		assertTrue(run.out, run.out.contains("    S {}\n    -> T with a;\n    -> S with ~(a);\n"));
		assertEquals("Warning, line 7: the automaton was not reactive in state S for expression ~a, now it is.\n", run.err);
	}

	@Test
	public void determinismRejectsOverlapsOnly() throws Exception {
		// a&b and a&(c|d) both hold when a, b and c hold, so the two transitions overlap and the
		// program is rejected.
		Run run = Run.compiler(tmp.getRoot(), Run.copy("fail/overlapping_transitions.argos", tmp.getRoot()).getName());
		assertTrue(run.err, run.err.startsWith("Line 9, Verification Error: the automaton is not deterministic in state S\n"
				+ "-> S with a&b/o;\n-> S with a&(c|d);\nFor expression"));
		// the parity of the operands and its negation do not overlap
		String sharp = flat("sharp.argos");
		assertTrue(sharp, sharp.contains("    S {}\n    -> S with (((~(a)&~(b)&~(c)&d|"));
		// The pretty print keeps the # operator, while the flat program above writes it as a
		// disjunction of products.
		String printed = Run.compiler(tmp.getRoot(), "-pp", "sharp.argos").out;
		assertTrue(printed, printed.contains("    -> S with #(a, b, c, d)/o;\n    -> S with ~(#(a, b, c, d));\n"));
	}

	@Test
	public void assertionAndExportAreKept() throws Exception {
		String flat = flat("export.argos");
		assertTrue(flat, flat.contains("main Top (a, b)(s, o)\nwith ~(a&b)\n"));
		assertTrue(flat, flat.contains("    -> ZeroxIdle with a&b/s, o;\n    -> ZeroxIdle with a&~(b)/s;\n"));
	}

	@Test
	public void refinementKeepsAssignmentsApart() throws Exception {
		// When go and stop hold together, both assignment lists go on one transition; when only
		// one holds, only its own assignments remain.
		assertTrue(flat("refinement.argos").contains("    init RunoA\n\n    RunoA {}\n"
				+ "    -> Done with go&stop/done, n = n + 1, t = pre t + 2;\n"
				+ "    -> Done with ~(go)&stop/done, n = n + 1;\n"
				+ "    -> RunoB with go&~(stop)/t = pre t + 2;\n"));
	}

	@Test
	public void whenFreezesTheBody() throws Exception {
		// When en is false, High loops on itself, marked as an inhibition, so the body keeps its
		// state.
		assertTrue(flat("when.argos").contains("    High {}\n    -> High with (~(b)|b&~(en)); /*@inhibition*/\n"
				+ "    -> Low with b&en/o;\n"));
	}

	@Test
	public void toInitRedirectsTheJoinpoint() throws Exception {
		// with insert: to a state waiting for "back" from the inserted process
		assertTrue(flat("toinit.argos").contains("    S1xWxIdle {}\n    -> INSS0xWxBusy with r/e; /*@aspect \"Reset\"*/\n"));
		// with insert and a trace run from the target, each joinpoint transition has its own
		// waiting state
		String inserted = compile(Run.read(Run.copy("pass/toinit.argos", tmp.newFolder())).replace("init();", "target();"));
		// Both the joinpoint transition into INSS0xW1xBusy and that state's return to S0xWxIdle
		// must be present.
		assertTrue(inserted, inserted.contains("    -> INSS0xW1xBusy with ~(a)&r/e; /*@aspect \"Reset\"*/\n")
				&& inserted.contains("    INSS0xW1xBusy {}\n    -> S0xWxIdle with true;\n"));
		// without insert, the trace run from the current state
		String text = Run.read(Run.copy("pass/toinit.argos", tmp.newFolder()))
				.replace("  toInit init();", "  toInit this(a);").replace("  insert Handler(advice)(back);\n", "");
		String flat = compile(text);
		assertTrue(flat, flat.contains("    S0xW {}\n    -> S1xW with a&r/e; /*@aspect \"Reset\"*/\n"));
		assertTrue(flat, flat.contains("    S1xW {}\n    -> S0xW with a&r&d/e; /*@aspect \"Reset\"*/\n"));
	}

	@Test
	public void recoveryJumpsBackToTheLastMarkedState() throws Exception {
		String flat = flat("recovery.argos");
		assertTrue(flat, flat.contains("    init AxWxM0xR0\n"));
		assertTrue(flat, flat.contains("    AxWxM0xAxWxM0 {}\n    -> BxWxM0xBxWxM0 with a&~(f);\n"
				+ "    -> AxWxM0xAxWxM0 with (~(a)|a&f);\n"));
	}

	@Test
	public void aspectsPrintAndCompileBack() throws Exception {
		// For each aspect program, the pretty print must keep the <| operator and an aspect
		// declaration, and compiling that print must give exactly the flat program of the source.
		for (String program : new String[] {"toinit.argos", "recovery.argos"}) {
			String original = flat(program);
			File dir = tmp.newFolder();
			Run.copy("pass/" + program, dir);
			String printed = Run.compiler(dir, "-pp", program).out;
			assertTrue(printed, printed.contains("  <| ") && printed.contains("\naspect "));
			Run.write(dir, "printed.argos", printed);
			// Its result is read back from printed.argos.flat, so the empty display under -nd does
			// not matter.
			Run.compiler(dir, "-nd", "printed.argos");
			assertEquals(original, Run.read(new File(dir, "printed.argos.flat")));
		}
	}

	@Test
	public void observersAndNondeterministicBlocks() throws Exception {
		// a requirement observer goes to ERROR, emitting err, when the observed signal is missing
		assertTrue(flat("observer.argos").contains("    -> ERROR with a&~(b)&~(c)&~(d)/err;\n"));
		// a nondeterministic assumption emits x either way, and keeps the transitions to ERROR ...
		String text = "targos\nmain Top(a, b, c)(o, err)\nprocess Top(a, b, c)(o, err)\n{\n"
				+ "  internal x {\n    nondeterministic assumption (x) {\n      controller {\n        init S\n        S {}\n"
				+ "        -> S with a & x | ~a & ~x;\n        -> ERROR with a & ~x | ~a & x / err;\n"
				+ "        ERROR {}\n        -> ERROR with true / err;\n      }\n    }\n    ||\n    Use(x, b, c)(o)\n  }\n}\n"
				+ "process Use(x, b, c)(o)\n{\n  controller {\n    init U\n    U {}\n"
				+ "    -> U with x & (b | c) / o;\n    -> U with ~x | ~b & ~c;\n  }\n}\nendtargos\n";
		String flat = compile(text);
		assertTrue(flat, flat.contains("    -> SxU with (~(a)|a&~(b)&~(c));\n    -> ERROR with (~(a)&~(b)&c|~(a)&b)/err, o;\n"));
		// ... which a requirement drops
		flat = compile(text.replace("nondeterministic assumption", "nondeterministic"));
		assertFalse(flat, flat.contains("ERROR"));
		// an observer of a nondeterministic assumption gives the first observer back
		assertTrue(flat("nondet.argos").contains("    S {}\n    -> S with (~(a)&~(x)|a&x);\n"
				+ "    -> ERROR with (~(a)&x|a&~(x))/err;\n"));
	}

	@Test
	public void lustreTranslatesParallelAndIntegers() throws Exception {
		// Left and Right run in parallel; Right's output v is bound to y, whose initial value 5
		// comes from main, and Right's local k becomes a node variable next to st and nxt.
		String lustre = compile("targos\nmain Top(a, b)(o, int y = 5)\nprocess Top(a, b)(o, int y)\n{\n"
				+ "  Left(a)(o) || Right(b)(int y)\n}\nprocess Left(a)(o)\n{\n  controller {\n    init L0\n"
				+ "    L0 {}\n    -> L1 with a;\n    -> L0 with ~a;\n    L1 {}\n    -> L0 with a / o;\n    -> L1 with ~a;\n  }\n}\n"
				+ "process Right(b)(int v)\n{\n  controller {\n    int k = 2;\n    init R0\n    R0 {}\n"
				+ "    -> R0 with b & pre v < 20 / v = pre v + k, k = k + 1;\n    -> R0 with ~b | pre v >= 20;\n  }\n}\nendtargos\n",
				"-Lustre");
		assertTrue(lustre, lustre.startsWith("node Top(a: bool; b: bool) returns (o: bool; y: int);\nvar st, nxt, k: int;\n"));
		// o is emitted by two product transitions leaving state 1, joined with or, each written as
		// (st = n and (condition)).
		assertTrue(lustre, lustre.contains("  o = (st = 1 and (a and b and pre y < 20)) or (st = 1 and ((a and not b or a and b and pre y >= 20)));\n"));
		assertTrue(lustre, lustre.contains("  k = if st = 0 and (a and b and pre y < 20) then k + 1 else "));
		// When no transition assigns y, it takes 5 at the first instant and pre y after.
		assertTrue(lustre, lustre.contains(" then pre y + k else (5 -> pre y);\ntel\n"));
	}
}
