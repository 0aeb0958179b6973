/*
 * A single report is made before any test by running Flood on a three-node ring; all tests share
 * it and its config. Each test runs TATools commands on them in a child JVM and checks the exit
 * code and printed lines. Tests that need a changed report write a new temp file and leave the
 * shared one as it is. The exit codes checked are 0 for success, 1 for bad usage, 2 for a mismatch
 * or bad signature, and 4 for a missing hash line.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the TATools program on the report of a real simulator run.
 */
class TAToolsTest
{
	/**
	 * Set by runTheSimulatorWithAReport, which JUnit runs once before any test.
	 */
	static Path config;
	static Path report;

	@BeforeAll
	static void runTheSimulatorWithAReport() throws Exception
	{
		config = ChildJvm.config("Mode identical", "OrdRing 3", "LoadAlgorithm Flood", "RoundTime 300");
		report = Files.createTempFile("report", ".txt");
		assertTrue(ChildJvm.simulator("-n", "-r", report, config).has("Report created!"));
	}

	@Test
	void validateChecksTheSignature() throws Exception
	{
		ChildJvm valid = ChildJvm.tatools("Validate", report);
		assertEquals(0, valid.exit);
		assertTrue(valid.has("Report signature is valid."));
		Path changed = Files.createTempFile("report", ".txt");
		// Changing one solution must break the signature; the lowercase command name is accepted
		// too.
		Files.writeString(changed, Files.readString(report).replace("NodeSolution [1]: 3", "NodeSolution [1]: 1"));
		ChildJvm invalid = ChildJvm.tatools("validate", changed);
		assertEquals(2, invalid.exit);
		assertTrue(invalid.has("Report signature is NOT valid!"));
	}

	@Test
	void validateAcceptsAReportWithTextThatIsNotAscii() throws Exception
	{
		Path accented = Files.createTempFile("report", ".txt");
		// Runs the simulator with UTF-8 as its default charset, so the report holds accented IDs
		// that Validate must accept.
		ChildJvm.run("-Dfile.encoding=UTF-8", null, null, "Simulator", "-n", "-r", accented, ChildJvm.config(
				"Mode identical", "AddNode é ü", "AddNode ü é", "LoadAlgorithm Flood", "RoundTime 300"));
		assertTrue(Files.readAllLines(accented).contains("NodeSolution [é]: ü"));
		assertEquals(0, ChildJvm.tatools("Validate", accented).exit);
	}

	@Test
	void sha1PrintsTheFileHash() throws Exception
	{
		ChildJvm run = ChildJvm.tatools("SHA1", config);
		assertEquals(0, run.exit);
		assertEquals(List.of(ChildJvm.sha1(config)), run.lines);
	}

	@Test
	void printSolutionsPrintsTheSolutionLines() throws Exception
	{
		ChildJvm run = ChildJvm.tatools("PrintSolutions", report);
		assertEquals(0, run.exit);
		// On a ring of three running Flood, every node returns 3.
		assertEquals(List.of("NodeSolution [1]: 3", "NodeSolution [2]: 3", "NodeSolution [3]: 3"), run.lines);
	}

	@Test
	void printSolutionsAndStatesPrintsStatesFirst() throws Exception
	{
		ChildJvm run = ChildJvm.tatools("PrintSolutionsAndStates", report);
		assertEquals(0, run.exit);
		assertEquals(List.of("NodeState [1]: Stopped", "NodeState [2]: Stopped", "NodeState [3]: Stopped",
				"NodeSolution [1]: 3", "NodeSolution [2]: 3", "NodeSolution [3]: 3"), run.lines);
	}

	@Test
	void checkConfigFileComparesTheHash() throws Exception
	{
		assertEquals(0, ChildJvm.tatools("CheckConfigFile", report, config).exit);
		// The report's own hash differs from the config's, giving exit code 2; the config given as
		// a report lacks the hash line, giving 4.
		assertEquals(2, ChildJvm.tatools("CheckConfigFile", report, report).exit);
		ChildJvm noLine = ChildJvm.tatools("CheckConfigFile", config, config);
		assertEquals(4, noLine.exit);
		assertTrue(noLine.has("ERROR: Report file missing ConfigFileHash line."));
	}

	@Test
	void checkClassFileComparesTheHash() throws Exception
	{
		assertEquals(0, ChildJvm.tatools("CheckClassFile", report, Paths.get("target/test-classes/Flood.class")).exit);
		// Probe.class hashes differently from the Flood class the report names.
		assertEquals(2, ChildJvm.tatools("CheckClassFile", report, Paths.get("target/test-classes/Probe.class")).exit);
		ChildJvm noLine = ChildJvm.tatools("CheckClassFile", config, config);
		assertEquals(4, noLine.exit);
		assertTrue(noLine.has("ERROR: Report file missing AlgorithmClassHash line."));
	}

	@Test
	void badUsageExitsWithOne() throws Exception
	{
		String[][] cases = {
			{"ERROR: No command given."},
			{"ERROR: Validate command must be followed by a report file name.", "Validate"},
			{"ERROR: SHA1 command must be followed by a file name.", "SHA1"},
			{"ERROR: PrintSolutions command must be followed by a report file name.", "PrintSolutions"},
			{"ERROR: CheckClassFile command must be followed by a report file name and class file name.",
				"CheckClassFile", report.toString()},
			{"ERROR: Unknown command.", "Bogus"},
		};
		for (String[] c : cases) {
			// Each case holds the single expected line, then the arguments; the cast passes them
			// as the argument list itself.
			ChildJvm run = ChildJvm.tatools((Object[]) java.util.Arrays.copyOfRange(c, 1, c.length));
			assertEquals(1, run.exit, c[0]);
			// Only the error line may be printed.
			assertEquals(List.of(c[0]), run.lines);
		}
	}
}
