/*
 * Each test writes a config file, starts Simulator in a child JVM through ChildJvm, and checks the
 * printed lines, the exit code or the report file. Console runs pass -n or --nogui and end on
 * their own. Window runs pass an until marker such as "Network Stopping" or "Report created!",
 * because the window keeps its JVM alive. The test algorithms return solutions that carry what a
 * test inspects, read back with ChildJvm.solution. Table-driven tests keep each case as a string
 * array: the leading entries are expectations and the rest are config lines or arguments.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Runs the Simulator program as its users do, on config files and the test algorithms.
 */
class SimulatorTest
{
	/**
	 * Identical-mode OrdRing of size nodes running algorithm; RoundTime 300 is the smallest value
	 * accepted, as the RoundTime 299 case below shows.
	 */
	private static Path ring(int size, String algorithm) throws Exception
	{
		return ChildJvm.config("Mode identical", "OrdRing " + size, "LoadAlgorithm " + algorithm,
				"RoundTime 300");
	}

	/**
	 * A view of the last count lines; if fewer than count lines were printed, this throws, which
	 * fails the test.
	 */
	private static List<String> last(List<String> lines, int count)
	{
		return lines.subList(lines.size() - count, lines.size());
	}

	@Test
	void consoleRunPrintsRoundsMessagesAndSolutions() throws Exception
	{
		ChildJvm run = ChildJvm.simulator("--nogui", ring(4, "Flood"));
		assertEquals(0, run.exit);
		assertTrue(run.has("Round 3:"));
		assertFalse(run.has("Round 4:"));
		assertTrue(run.has("   [1] 1 --> 2: <1>"));
		assertTrue(run.has("   [4] 4 --> 1: <4>"));
		// Flood keeps the largest ID seen over three rounds, so on a four-node ring all four nodes
		// return 4.
		assertEquals(4, run.count("Solution returned: 4"));
		assertEquals(List.of("No nodes left...exiting", "Network Stopping"), last(run.lines, 2));
	}

	@Test
	void windowRunDrawsTheNetworkAndCountsItsMessages() throws Exception
	{
		Path report = Files.createTempFile("report", ".txt");
		ChildJvm run = ChildJvm.run(null, null, "Report created!", "Simulator", "-r", report, ring(3, "Flood"));
		assertEquals(3, run.count("Solution returned: 3"));
		assertFalse(run.has("ERROR"));
		List<String> lines = Files.readAllLines(report);
		assertTrue(lines.contains("NoGUI: false"));
		// Every message the run prints as a " --> " line must be counted in the report's
		// SentMessages.
		assertTrue(lines.contains("SentMessages: " + run.count(" --> ")));
	}

	@Test
	void stepModeWaitsForEnterBeforeEachRound() throws Exception
	{
		// -d waits for Enter before each round and -m 2 allows two rounds; answerOn makes ChildJvm
		// press Enter half a second after each prompt.
		ChildJvm run = ChildJvm.run(null, "PRESS ANY KEY TO CONTINUE", null, "Simulator", "-n", "-d", "-m", "2",
				ring(3, "Flood"));
		assertEquals(2, run.count("PRESS ANY KEY TO CONTINUE"));
		assertTrue(run.lines.indexOf("PRESS ANY KEY TO CONTINUE") < run.lines.indexOf("Round 1:"));
		assertTrue(run.has("Round 2:"));
	}

	@Test
	void maxRoundsStopsTheRun() throws Exception
	{
		// Flood would run three rounds; the limit of two ends the run before Round 3.
		ChildJvm run = ChildJvm.simulator("-n", "--maxrounds", "2", ring(3, "Flood"));
		assertTrue(run.has("Round 2:"));
		assertFalse(run.has("Round 3:"));
		assertTrue(run.has("Max round limit reached...exiting"));
	}

	@Test
	void verbosePrintsLoadingAndWaiting() throws Exception
	{
		ChildJvm run = ChildJvm.simulator("-v", "-n", "-m", "1", ring(3, "Flood"));
		assertTrue(run.has("Reading configuration file"));
		assertTrue(run.has("Added node 3 to the network."));
		assertTrue(run.has("Loaded algorithm Flood successfully."));
		assertTrue(run.has("[2] Waiting for next round."));
	}

	@Test
	void reportDescribesTheRunAndIsSigned() throws Exception
	{
		Path config = ring(3, "Flood");
		Path report = Files.createTempFile("report", ".txt");
		ChildJvm run = ChildJvm.simulator("-n", "-r", report, config);
		assertTrue(run.has("Report created!"));
		List<String> lines = Files.readAllLines(report);
		// Three ring nodes each send to both neighbours in each of three rounds, so SentMessages
		// is 3 * 2 * 3 = 18; the hash lines are the SHA-1 of the config and of Flood.class.
		assertTrue(lines.containsAll(List.of("NoGUI: true", "MaxRounds: Not Set",
				"ConfigFileHash: " + ChildJvm.sha1(config), "NetworkMode: Identical", "Algorithm: Flood",
				"AlgorithmClassHash: " + ChildJvm.sha1(Paths.get("target/test-classes/Flood.class")),
				"NodeCount: 3", "Node [1]: 2, 3", "NodeState [1]: Stopped", "NodeSolution [1]: 3",
				"TotalCleanFailures: 0", "Rounds: 3", "SentMessages: 18", "===Signature===")), lines.toString());
		assertTrue(lines.get(lines.size() - 1).matches("HMACSHA1: [0-9a-f]{40}"));
	}

	@Test
	void duckModeRunsWithItsNodeImages() throws Exception
	{
		ChildJvm run = ChildJvm.run(null, null, "Network Stopping", "Simulator", "--Luna", ring(3, "Flood"));
		assertFalse(run.has("ERROR"));
		assertEquals(3, run.count("Solution returned: 3"));
	}

	@Test
	void treeLayoutGoesByLevelsFromTheRootNode() throws Exception
	{
		// Root 10 has children 20 and 30; 20 has 40, 50 and 60, and 30 has 70, giving three
		// levels.
		ChildJvm run = ChildJvm.run(null, null, "Network Stopping", "Simulator", ChildJvm.config("Mode tree",
				"AddNode 10 20 30", "AddNode 20 40 50 60", "AddNode 30 70", "AddNode 40", "AddNode 50",
				"AddNode 60", "AddNode 70", "RootNode 10", "LoadAlgorithm Place", "RoundTime 300", "GUILayout tree"));
		double[] x = new double[8];
		for (int id = 1; id <= 7; id++)
			x[id] = Double.parseDouble(run.solution(id + "0").split(",")[0]);
		// x[i] is the x of node i0. Depth runs along x: the nodes of a level share one x (level 1
		// is 20 and 30, level 2 is 40 to 70), and each deeper level has a larger x.
		assertTrue(x[1] < x[2] && x[2] < x[4], run.lines.toString());
		assertEquals(List.of(x[2], x[4], x[4], x[4]), List.of(x[3], x[5], x[6], x[7]));
	}

	@Test
	void parallelEdgesAreDrawnFromTheirSourceToTheirTarget() throws Exception
	{
		ChildJvm run = ChildJvm.run(null, null, "Network Stopping", "Simulator", ChildJvm.config("Mode identical",
				"AddNode 10", "AddNode 20", "AddEdge 10 20", "AddEdge 10 20", "AddEdge 10 20",
				"LoadAlgorithm Place", "RoundTime 300"));
		// The window draws AddEdge 10 20 from node 20 to node 10
		String[] from = run.solution("20").split(";"), to = run.solution("10").split(";")[0].split(",");
		// Place appends one part per edge with more than one control point, so the three parallel
		// edges plus the position make four parts.
		assertEquals(4, from.length, run.lines.toString());
		double dx = Double.parseDouble(to[0]) - Double.parseDouble(from[0].split(",")[0]);
		double dy = Double.parseDouble(to[1]) - Double.parseDouble(from[0].split(",")[1]);
		for (int i = 1; i < from.length; i++) {
			String[] way = from[i].split(",");
			// A positive dot product with the vector from node 20 to node 10 means the edge's
			// control points run from 20 toward 10.
			assertTrue(Double.parseDouble(way[0]) * dx + Double.parseDouble(way[1]) * dy > 0, from[i]);
		}
	}

	@Test
	void configCommandsAreReadInAnyOrder() throws Exception
	{
		Path report = Files.createTempFile("report", ".txt");
		// Commands come in scrambled order with GUILayout given four times; only Mode stands
		// before the AddNode lines.
		ChildJvm run = ChildJvm.simulator("-n", "-r", report, ChildJvm.config("GUILayout tree",
				"# every command but the topologies", "LoadAlgorithm Flood", "SetOrdSeed 5",
				"GUILayout partition", "StoppingFailureRate 0", "CleanFailureRate 0", "GUILayout stack",
				"MaxStoppingFailures 3", "MaxCleanFailures 4", "RoundTime 400", "Mode root", "AddNode 1 2",
				"AddNode 2 1 3", "RootNode 2", "AddNode 3 2", "AddEdge 1 3", "AddEdge 3 1", "GUILayout ring"));
		assertEquals(0, run.exit, String.join("\n", run.lines));
		assertEquals(3, run.count("Solution returned: 3"));
		// Node 3, added with neighbour 2 and linked to 1 by AddEdge, is listed with neighbours 1,
		// 2.
		assertTrue(Files.readAllLines(report).containsAll(List.of("NetworkMode: Root", "RootNode: 2",
				"RoundTime: 400", "MaxStoppingFailures: 3", "MaxCleanFailures: 4", "Node [3]: 1, 2")));
	}

	/** Runs Probe on a topology and returns the report's "Node [id]: neighbours" lines. */
	private static List<String> topology(String... lines) throws Exception
	{
		// Mode identical, Probe and RoundTime 300 come first, then the caller's lines; only the
		// "Node [" lines are kept, in the order the report writes them.
		Path report = Files.createTempFile("report", ".txt");
		List<String> config = new ArrayList<>(List.of("Mode identical", "LoadAlgorithm Probe", "RoundTime 300"));
		config.addAll(Arrays.asList(lines));
		ChildJvm run = ChildJvm.simulator("-n", "-r", report, ChildJvm.config(config.toArray(new String[0])));
		assertEquals(0, run.exit, String.join("\n", run.lines));
		return Files.readAllLines(report).stream().filter(line -> line.startsWith("Node ["))
				.collect(Collectors.toList());
	}

	@Test
	void generatedTopologiesLinkTheirNodes() throws Exception
	{
		// Each case holds the ordered command, its random twin, then the expected lines; 0 marks a
		// missing neighbour, and mesh lists run left, right, up, down on a grid three wide.
		String[][] cases = {
			{"OrdRing 4", "RandRing 4", "Node [1]: 2, 4", "Node [2]: 3, 1", "Node [3]: 4, 2", "Node [4]: 1, 3"},
			{"OrdLine 3", "RandLine 3", "Node [1]: 2, 0", "Node [2]: 3, 1", "Node [3]: 0, 2"},
			{"OrdStar 3", "RandStar 3", "Node [1]: 2, 3", "Node [2]: 1", "Node [3]: 1"},
			{"OrdComplete 3", "RandComplete 3", "Node [1]: 2, 3", "Node [2]: 1, 3", "Node [3]: 1, 2"},
			{"OrdMesh 3 2", "RandMesh 3 2", "Node [1]: 0, 2, 0, 4", "Node [4]: 0, 5, 1, 0", "Node [2]: 1, 3, 0, 5",
				"Node [5]: 4, 6, 2, 0", "Node [3]: 2, 0, 0, 6", "Node [6]: 5, 0, 3, 0"},
		};
		for (String[] c : cases) {
			List<String> ordered = Arrays.asList(c).subList(2, c.length);
			assertEquals(ordered, topology(c[0]));
			// The random twin has the same shape, with the IDs that SetOrdSeed's shuffle gives.
			List<Integer> ids = new ArrayList<>();
			for (int id = 1; id <= ordered.size(); id++)
				ids.add(id);
			// After the shuffle, ids.get(k - 1) is the ID that position k receives: if 3 comes
			// first, every 1 in the expected lines becomes 3.
			Collections.shuffle(ids, new Random(11));
			List<String> shuffled = new ArrayList<>();
			for (String line : ordered) {
				// The pattern skips 0, so missing-neighbour markers stay 0 while both the
				// bracketed ID and its neighbours are renamed.
				Matcher number = Pattern.compile("[1-9][0-9]*").matcher(line);
				shuffled.add(number.replaceAll(m -> "" + ids.get(Integer.parseInt(m.group()) - 1)));
			}
			assertEquals(shuffled, topology("SetOrdSeed 11", c[1]));
		}
	}

	@Test
	void treeModeAnswersFromTheConfiguredTree() throws Exception
	{
		// TreeProbe sorts the children, and only the root sends, so 2 and 3 hear hello from 1 and
		// node 4 hears nothing.
		ChildJvm run = ChildJvm.simulator("-n", ChildJvm.config("Mode tree", "AddNode 1 2 3", "AddNode 2 4",
				"AddNode 3", "AddNode 4", "RootNode 1", "LoadAlgorithm TreeProbe", "RoundTime 300"));
		assertEquals("parent=null children=[2, 3] count=2 root=true", run.solution("1"));
		assertEquals("parent=1 children=[4] count=1 root=false heard hello from 1", run.solution("2"));
		assertEquals("parent=1 children=[] count=0 root=false heard hello from 1", run.solution("3"));
		assertEquals("parent=2 children=[] count=0 root=false", run.solution("4"));
	}

	@Test
	void bfsModeBuildsTheTreeFromRealNodesOnly() throws Exception
	{
		// The BFS tree over a 3 by 2 mesh from node 1 leaves out the 0 placeholders; node 5 ends
		// under 2, so 4 has no children.
		ChildJvm run = ChildJvm.simulator("-n", ChildJvm.config("Mode bfs", "OrdMesh 3 2", "RootNode 1",
				"LoadAlgorithm TreeProbe", "RoundTime 300"));
		assertFalse(run.has("ERR"));
		assertEquals("parent=null children=[2, 4] count=2 root=true", run.solution("1"));
		assertEquals("parent=1 children=[3, 5] count=2 root=false heard hello from 1", run.solution("2"));
		assertEquals("parent=1 children=[] count=0 root=false heard hello from 1", run.solution("4"));
	}

	@Test
	void failureRatesFailNodesUpToTheirMaxima() throws Exception
	{
		Path report = Files.createTempFile("report", ".txt");
		// Rates of 100 fail nodes until each maximum is reached: two clean failures and one
		// stopping failure, so three of the five nodes are Failed.
		ChildJvm run = ChildJvm.simulator("-n", "-r", report, ChildJvm.config("Mode identical",
				"CleanFailureRate 100", "MaxCleanFailures 2", "StoppingFailureRate 100", "MaxStoppingFailures 1",
				"OrdRing 5", "LoadAlgorithm Flood", "RoundTime 300"));
		assertEquals(2, run.count("Node experienced clean failure."));
		assertEquals(1, run.count("Node experienced stopping failure."));
		List<String> lines = Files.readAllLines(report);
		assertTrue(lines.containsAll(List.of("TotalCleanFailures: 2", "TotalStoppingFailures: 1")));
		assertEquals(3, lines.stream().filter(line -> line.matches("NodeState \\[\\d\\]: Failed")).count());
	}

	@Test
	void badConfigLinesEndTheProgramWithTheirLineNumber() throws Exception
	{
		// Each case holds the expected line number, the message and the config lines; comments and
		// blank lines count, and end-of-file checks report the last line.
		String[][] cases = {
			{"3", "Unexpected token Bogus found.", "Mode identical", "# a comment", "Bogus 1"},
			{"1", "The network mode must be set (using Mode: <mode>) before adding nodes.", "AddNode 1"},
			{"2", "Invalid time given for RoundTime, must be over 299.", "Mode identical", "RoundTime 299"},
			{"1", "GUILayout edge, not yet supported.", "GUILayout edge"},
			{"2", "Invalid algorithm class, it must extend Algorithm", "", "LoadAlgorithm SimulatorException"},
			{"3", "Node 1 has already been added.", "Mode identical", "AddNode 1", "AddNode 1"},
			{"2", "Tree mode is not compatible with OrdRing.", "Mode tree", "OrdRing 3"},
			{"1", "Invalid size for OrdLine", "OrdLine 1"},
			{"3", "No algorithm was set with LoadAlgorithm. An algorithm must be set.", "Mode identical",
				"OrdRing 3", "RoundTime 300"},
			{"3", "Network mode is root but no root node is set with RootNode.", "Mode root", "OrdRing 3",
				"LoadAlgorithm Flood"},
		};
		for (String[] c : cases) {
			Path config = ChildJvm.config(Arrays.copyOfRange(c, 2, c.length));
			ChildJvm run = ChildJvm.simulator("-n", config);
			assertNotEquals(0, run.exit);
			// The last two lines name the absolute config path, then the line and message.
			assertEquals(List.of("Config File Error: " + config.toAbsolutePath(), "Line " + c[0] + ": " + c[1]),
					last(run.lines, 2));
		}
		ChildJvm missing = ChildJvm.simulator("-n", "no-such.cfg");
		assertEquals(1, missing.exit);
		assertEquals(List.of("Error reading file:", "Input file does not exist"), last(missing.lines, 2));
	}

	@Test
	void badOptionsAreRefused() throws Exception
	{
		Path config = ring(3, "Flood");
		// Each case holds the expected error, then the arguments; the first case has none at all.
		String[][] cases = {
			{"ERROR: Need to provide name of network configuration file as last argument!"},
			{"ERROR: Command option --bogus is unknown.", "--bogus", config.toString()},
			{"ERROR: --maxrounds or -m must be followed by an integer!", "-m", "two", config.toString()},
			{"ERROR: --maxrounds or -m must be followed by an integer!", "-m", config.toString()},
			{"ERROR: --report or -r must be followed by the report filename to create!", "-r", "-n", config.toString()},
		};
		for (String[] c : cases) {
			ChildJvm run = ChildJvm.simulator((Object[]) Arrays.copyOfRange(c, 1, c.length));
			assertTrue(run.has(c[0]), run.lines.toString());
			assertFalse(run.has("Initializing Simulator"));
		}
	}

	@Test
	void algorithmApiAnswersForTheNode() throws Exception
	{
		ChildJvm run = ChildJvm.simulator("-n", ChildJvm.config("Mode identical", "OrdLine 3", "LoadAlgorithm Probe",
				"RoundTime 300"));
		assertTrue(run.has("   [2] probing 2"));
		// On OrdLine 3, node 2 has neighbours 3 and 1; numeric strings compare by value, so 9 is
		// below 10 and 07 compares equal to 7, though equal still returns false.
		assertEquals("nb=[3, 1] n=2 mode=1 cmp=-1,1,0 eq=false lg=true,false int=42 rnd=true"
				+ " err=Error converting string \"x\" to integer", run.solution("2"));
		// Node 1's missing neighbour shows as 0 in the list but is left out of the count of 1.
		assertTrue(run.solution("1").startsWith("nb=[2, 0] n=1 "));
	}

	/**
	 * -Dbreak passes the rule to Breaker through a system property; output and report lines are
	 * joined so each expectation can be found in either.
	 */
	private static List<String> breaking(String rule) throws Exception
	{
		Path report = Files.createTempFile("report", ".txt");
		ChildJvm run = ChildJvm.run("-Dbreak=" + rule, null, null, "Simulator", "-n", "-r", report,
				ring(4, "Breaker"));
		List<String> lines = new ArrayList<>(run.lines);
		lines.addAll(Files.readAllLines(report));
		return lines;
	}

	@Test
	void ruleBreaksFailTheNodeWithAnError() throws Exception
	{
		String[][] cases = {
			{"twice", "[1] ERROR: Cannot send from 1 to 2 as a message has already been sent on this link in this round."},
			{"stranger", "[1] ERROR: Cannot send from 1 to 3 because there is no edge"},
			{"overrun", "[1] ERROR: Node has not completed round in the allotted time."},
			{"solution", "[1] ERROR: Solution must be an instance of a primitive type"},
			{"tree", "[1] ERROR: java.lang.RuntimeException: SimulatorException: getParent() can only be called"
				+ " when the network is in TREE or BFS mode."},
		};
		for (String[] c : cases) {
			List<String> lines = breaking(c[0]);
			assertTrue(lines.stream().anyMatch(line -> line.contains(c[1])), c[0] + ": " + lines);
			assertTrue(lines.contains("NodeState [1]: Error"), c[0]);
			// Node 2 finishes as Stopped for every rule but solution, where every node returns a
			// bare Object and so ends in Error.
			assertTrue(lines.contains("NodeState [2]: " + (c[0].equals("solution") ? "Error" : "Stopped")), c[0]);
		}
	}
}
