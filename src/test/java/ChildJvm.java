import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts Simulator or TATools in a child JVM, as users do: the built jar with the test
 * algorithms of target/test-classes beside it.
 */
class ChildJvm
{
	static final String CLASS_PATH = Paths.get("target/simulator.jar").toAbsolutePath()
			+ ":" + Paths.get("target/test-classes").toAbsolutePath();

	final int exit;
	final List<String> lines;

	private ChildJvm(int exit, List<String> lines)
	{
		this.exit = exit;
		this.lines = lines;
	}

	boolean has(String text)
	{
		return count(text) > 0;
	}

	/** What node id returned, as the "Solution returned" line prints it, or null. */
	String solution(String id)
	{
		String prefix = "[" + id + "] Solution returned: ";
		for (String line : lines)
			if (line.trim().startsWith(prefix))
				return line.trim().substring(prefix.length());
		return null;
	}

	long count(String text)
	{
		return lines.stream().filter(line -> line.contains(text)).count();
	}

	/** Writes the lines to a new config file. */
	static Path config(String... lines) throws IOException
	{
		Path file = Files.createTempFile("net", ".cfg");
		Files.write(file, Arrays.asList(lines));
		return file;
	}

	static String sha1(Path file) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	static ChildJvm simulator(Object... args) throws Exception
	{
		return run(null, null, null, "Simulator", args);
	}

	static ChildJvm tatools(Object... args) throws Exception
	{
		return run(null, null, null, "TATools", args);
	}

	/**
	 * Runs mainClass with args. A line holding answerOn is answered with Enter; a line holding
	 * until ends the run there (the window keeps its JVM alive). property is a -D option or null.
	 */
	static ChildJvm run(String property, String answerOn, String until, String mainClass,
			Object... args) throws Exception
	{
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		if (property != null)
			command.add(property);
		command.addAll(Arrays.asList("-cp", CLASS_PATH, mainClass));
		for (Object arg : args)
			command.add(arg.toString());
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		List<String> lines = new ArrayList<>();
		Thread watchdog = new Thread(() -> {
			try {
				if (!process.waitFor(90, TimeUnit.SECONDS))
					process.destroyForcibly();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			OutputStream in = process.getOutputStream();
			String line;
			while ((line = out.readLine()) != null) {
				lines.add(line);
				if (answerOn != null && line.contains(answerOn)) {
					// As a person would, a moment later: the program drops what was typed before
					// it started waiting.
					Thread.sleep(500);
					in.write('\n');
					in.flush();
				}
				if (until != null && line.contains(until))
					break;
			}
		}
		process.destroyForcibly();
		int exit = process.waitFor();
		watchdog.interrupt();
		return new ChildJvm(exit, lines);
	}
}
