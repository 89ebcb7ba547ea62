package backends;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts an entry point in a JVM of its own, in a given folder, as a user does from the command
 * line, and keeps what it printed. The parser and the BDD factory are static, so each run starts
 * afresh.
 */
final class Run {
	final String out;
	final String err;

	private Run(String out, String err) {
		this.out = out;
		this.err = err;
	}

	/** Runs mainClass with args in dir, its standard input read from the file input, if any. */
	static Run main(File dir, File input, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		File out = new File(dir, ".stdout"), err = new File(dir, ".stderr");
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir)
				.redirectOutput(out).redirectError(err);
		if (input != null)
			builder.redirectInput(input);
		Process process = builder.start();
		process.getOutputStream().close();
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError(mainClass + " did not end");
		}
		return new Run(read(out), read(err));
	}

	/** Runs the compiler on file in dir. */
	static Run compiler(File dir, String... args) throws Exception {
		return main(dir, null, "backends.ArgosCompiler", args);
	}

	/** Copies a program of tests/verif into dir. */
	static File copy(String program, File dir) throws Exception {
		File copy = new File(dir, new File(program).getName());
		Files.copy(Paths.get("tests/verif", program), copy.toPath());
		return copy;
	}

	static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
