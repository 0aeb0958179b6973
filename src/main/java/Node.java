import java.util.HashSet;
import java.util.Vector;

/**
 * A node in the distributed system. Each node represents a device on the
 * network. Nodes are connected with Edges.
 * 
 */
class Node extends Thread {
	// whether or not this node should run when its started
	private boolean runNode;

	// node names
	private String id;

	// message queue; will store messages sent to this node
	MessageQueue queue;

	// edges incident to this node
	private Vector<Edge> incidentEdges;

	private Network network;
	// algorithm that this node should execute
	Algorithm algorithm;

	/**
	 * Print a message to standard output, but only when the network is in
	 * verbose mode.
	 */
	void printMessageVerbose(String msg) {
		if (network.isVerbose()) {
			printMessage(msg);
		}
	}

	// a solution to the problem
	private Object solution = null;

	String getSolution() {
		if (solution != null)
			return solution.toString();
		else
			return "NULL";
	}

	/**
	 * Store the result of the algorithm. The solution can be any primitive type
	 * (e.g. int, double, etc.), a string, or null.
	 * 
	 */
	void setSolution(Object solution) {
		// check to see if solution is a primitive type, a String, or null
		if (solution != null && !(solution instanceof String)
				&& !(solution instanceof Integer)
				&& !(solution instanceof Double)
				&& !(solution instanceof Float) && !(solution instanceof Short)
				&& !(solution instanceof Long)
				&& !(solution instanceof Character)
				&& !(solution instanceof Byte)
				&& !(solution instanceof Boolean)) {
			// An invalid type fails the node in error and leaves the stored solution unchanged.
			printMessage("ERROR: Solution must be an instance of a primitive type (int, double, etc.), a String or null");
			failNode(true);
		}

		// check to see if solution is already set
		else if (hasSolution()) {
			printMessage("ERROR: Solution already set. Each node can only have one solution!");
			failNode(true);
			return;
		} else {
			this.solution = solution;
			if (solution != null) {
				// The GUI gets the string form; null is shown as "NULL", matching getSolution().
				network.netGUI.nodeSolution(this, solution.toString());
				printMessage("Solution returned: " + solution.toString());
			} else {
				network.netGUI.nodeSolution(this, "NULL");
				printMessage("No solution returned.");
			}
		}
	}

	// tells us if the node has returned solution
	boolean hasSolution() {
		// A stored null counts as no solution, so after setSolution(null) this stays false and
		// another call is accepted.
		return (solution != null);
	}

	/**
	 * Whether this node is the root node; only possible in the ROOT, TREE
	 * and BFS network modes.
	 * 
	 */
	boolean isRoot() {

		// Any mode other than ROOT, TREE or BFS reports no root, even if the network has one.
		if (network.getMode() != Network.MODE_TREE
				&& network.getMode() != Network.MODE_ROOT
				&& network.getMode() != Network.MODE_BFS)
			return false;
		else {
			return (network.getRoot() == this);
		}
	}

	//Returns the current network mode
	int networkMode() {
		return network.getMode();
	}

	// build tree properties
	Node TreeParent = null;

	// tree properties are only available in the TREE and BFS network modes
	String getParent() throws SimulatorException {
		if (network.getMode() != Network.MODE_TREE
				&& network.getMode() != Network.MODE_BFS)
			throw new SimulatorException(
					"getParent() can only be called when the network is in TREE or BFS mode.");

		// A node without a tree parent, such as the root, yields null.
		if (TreeParent != null)
			return TreeParent.getID();
		else
			return null;
	}

	HashSet<Node> TreeChildren = null;

	int numChildren() throws SimulatorException {
		if (network.getMode() != Network.MODE_TREE
				&& network.getMode() != Network.MODE_BFS)
			throw new SimulatorException(
					"numChildren() can only be called when the network is in TREE or BFS mode.");

		// TreeChildren starts out null, so this and getChildren() require the tree children to
		// have been assigned first.
		return TreeChildren.size();
	}

	Vector<String> getChildren() throws SimulatorException {
		if (network.getMode() != Network.MODE_TREE
				&& network.getMode() != Network.MODE_BFS)
			throw new SimulatorException(
					"getChildren() can only be called when the network is in TREE or BFS mode.");

		Vector<String> children = new Vector<String>();
		for (Node n : TreeChildren) {
			children.add(n.getID());
		}
		return children;
	}

	// tells us when we are waiting for a round to start
	boolean waitingForRound = false;

	// node failure settings

	// has the node failed?
	boolean hasFailed = false;

	/*
	 * The node has failed due to an Exception, Unhandled error, or Error in the
	 * algorithm
	 */
	boolean inError = false;

	/**
	 * Checked in priority order: an error outranks a failure, which outranks waiting or running.
	 */
	String getNodeState() {
		if (inError)
			return "Error";
		else if (hasFailed)
			return "Failed";
		else if (waitingForRound)
			return "Waiting";
		else if (runNode)
			return "Running";
		else
			return "Stopped";
	}

	int stoppingFailureRate = 0;

	int cleanFailureRate = 0;

	/**
	 * Marks the node as failed after shutting it down. If errorType is set, the
	 * node is also marked as being in error. The GUI is notified of the
	 * failure.
	 * 
	 */
	void failNode(boolean errorType) {
		failNode(errorType, true);
	}

	// same as above, just has option to force the stopping of the algorithm
	void failNode(boolean errorType, boolean shutdown) {
		// With shutdown false only the flags and the GUI change; the thread keeps running.
		if (shutdown)
			shutdown();
		hasFailed = true;
		if (errorType)
			inError = true;
		// GUI calls are made under the network lock, as printMessage() does, so output from
		// concurrent nodes is serialized.
		network.lock();
		network.netGUI.nodeFail(this);
		network.unlock();
	}

	Object GUINode = null;

	// Create a node
	Node(String id, Network network) {
		//Trivial Node Constructor
		this.id = id;
		queue = new MessageQueue(this);
		incidentEdges = new Vector<Edge>();
		this.network = network;
		algorithm = null;
	}

	Node(String id, Network network, int stoppingRate, int cleanRate) {
		//Constructor that allows for node-dependent failure rates
		this.stoppingFailureRate = stoppingRate;
		this.cleanFailureRate = cleanRate;
		this.id = id;
		queue = new MessageQueue(this);
		incidentEdges = new Vector<Edge>();
		this.network = network;
		algorithm = null;
	}

	public String getID() {
		return id;
	}

	Vector<Edge> getIncidentEdges() {
		return incidentEdges;
	}

	void addEdge(Edge edge) {
		// check if that edge already exists
		for (int i = 0; i < incidentEdges.size(); i++) {
			Edge existing = incidentEdges.elementAt(i);
			// Duplicates are judged by Edge.equals(); an equal edge is reported and not added a
			// second time.
			if (existing.equals(edge)) {
				printMessage("Warning::Duplicate Edge");
				return;
			}
		}
		incidentEdges.addElement(edge);
	}

	/**
	 * Stops the node's execution. Receipt of this message will force receive()
	 * to throw an exception so we can stop the thread. This method doesn't
	 * return until the node is done running.
	 */
	void shutdown() {
		// Type 0 is what receive() treats as the exit signal; only the type is checked there.
		Message stopMessage = new Message("0", "0", 0, " ");
		// Cleared before the message is queued, so waitForNextRound() stops polling even if the
		// node never calls receive() again.
		runNode = false;
		queue.receiveMessage(stopMessage);

		// The interrupt wakes a node sleeping in waitForNextRound() or run(); join() then blocks
		// until run() has returned.
		interrupt();
		try {
			join();
		} catch (InterruptedException e) {
			// do nothing
		}
	}

	/**
	 * Returns the first incident edge ending at that ID, or null if there is none.
	 */
	Edge getEdge(String neighbourId) {
		for (int i = 0; i < incidentEdges.size(); i++) {
			Edge edge = incidentEdges.elementAt(i);
			if (edge.endsAt(neighbourId)) {
				return edge;
			}
		}
		return null;
	}

	/**
	 * Print a message to standard output. Useful for debugging. Messages sent
	 * here are only displayed to standard output. Use showMessage() to display
	 * to the GUI.
	 */
	void printMessage(String text) {
		printMessage(text, null);
	}

	void printMessage(String text, Exception e) {
		// The lock keeps a line and its stack trace together when several node threads print at
		// once.
		network.lock();
		System.out.println("   [" + id + "] " + text);
		if (e != null) {
			e.printStackTrace();
		}
		network.unlock();
	}

	/**
	 * Display a message in the graphical user interface
	 */
	void showMessage(String text, int location) {
		if (network != null && network.netGUI != null) {
			// LOCATION_ABOVE maps to GUI slot 0 (top) and LOCATION_BELOW to slot 1 (bottom); any other
			// value, including the 0 passed by showMessage(text), shows nothing.
			if (location == Algorithm.LOCATION_ABOVE) {
				// put at top
				network.lock();
				network.netGUI.nodeMessage(this, text, 0);
				network.unlock();
			} else if (location == Algorithm.LOCATION_BELOW) {
				// put at bottom;
				network.lock();
				network.netGUI.nodeMessage(this, text, 1);
				network.unlock();
			}
		}
	}

	void showMessage(String text) {
		showMessage(text, 0);
	}

	/**
	 * This executes the mighty algorithm
	 */
	@Override
	public void run() {
		// wait for network to finalize loading
		while (network.isLoading()) {
			try {
				// Polls every 100 ms; the algorithm must not start until the network has finished
				// loading.
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		// execute algorithm
		if (algorithm != null) {
			printMessage("Node " + id + " started.");
			try {
				Object sol = algorithm.run();
				// Whatever the algorithm returns, including null, passes through the type and
				// single-solution checks.
				setSolution(sol);
			} catch (Exception ex) {
				printMessage("ERROR: " + ex.toString(), ex);
				failNode(true);
			}
		}
		// disable node on GUI
		if (!hasFailed) {
			// A failed node was already reported through nodeFail(), so it is not also switched
			// off.
			network.netGUI.nodeOff(this);
			printMessage("Node " + id + " stopped.");
		}
	}

	public void setAlgorithm(Algorithm newAlgorithm) {
		// The algorithm is bound to this node before it becomes the one run() executes.
		newAlgorithm.setNode(this);
		algorithm = newAlgorithm;
	}

	@Override
	public void start() {
		// runNode is set before the thread starts, since waitForNextRound() returns false whenever
		// it is false.
		runNode = true;
		super.start();
	}

	/**
	 * Waits until the beginning of the next round. Returns false if the node
	 * is stopped or interrupted while waiting.
	 * 
	 */
	boolean waitForNextRound() {
		int i;

		// The count read here is the baseline; the loop below exits only once the count has moved
		// past it and the network reports the round open.
		i = network.getRoundCount();
		waitingForRound = true;

		printMessageVerbose("Waiting for next round.");

		// wait until next round
		while (i == network.getRoundCount() || !network.isRoundOpen()) {
			// stop node if asked to
			if (!runNode) {
				waitingForRound = false;
				return false;
			}

			// sleep for a few milliseconds to reduce the load
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				waitingForRound = false;
				return false;
			}
		}

		waitingForRound = false;
		printMessageVerbose("Done waiting.");

		// Returns runNode rather than true, so a stop requested while the round was opening still
		// yields false.
		return runNode;
	}

	/**
	 * Broadcast message: sends same message to all neighbouring nodes.
	 */
	void broadcast(int type, String data) {
		for (int i = 0; i < incidentEdges.size(); i++) {
			Edge edge = incidentEdges.elementAt(i);
			send(edge.getOpposite(this).id, type, data);
		}
	}

	/**
	 * Sends a message to a neighbouring node.
	 * 
	 */
	void send(String destination, int type, String data) {
		Message message = new Message(destination, id, type, data);
		network.sendMessage(message);
	}

	/**
	 * send message: send a message that was previously constructed
	 * 
	 */
	void send(Message message) {
		// A multi-destination message is split into one single-destination message per entry, each
		// sent and printed through this method.
		if (message.singleDestination()) {
			network.sendMessage(message);

			printMessage(message.source() + " --> " + message.destination()
					+ ": <" + message.data() + ">");
		} else {
			// send a separate message to each destination in the list
			Vector<String> destinations = message.toList();
			for (int i = 0; i < destinations.size(); i++) {
				send(new Message(destinations.elementAt(i), message
						.source(), message.data()));
			}
		}
	}

	// same as broadcast()
	void sent(int type, String data) {
		for (int i = 0; i < incidentEdges.size(); i++) {
			Edge edge = incidentEdges.elementAt(i);
			send(edge.getOpposite(this).id, type, data);
		}
	}

	/**
	 * Waits for a message and returns it.
	 * 
	 */
	Message receive(boolean blocking) throws SimulatorException {
		// A type-0 message throws before the failure check below, so a failed node is still
		// stopped by it.
		Message received = queue.waitForMessage(blocking, network.roundTime);
		// a message of type 0 is the exit message sent by shutdown()
		if (received != null && received.type == 0) {
			// Clearing runNode here makes any later waitForNextRound() return false at once.
			runNode = false;
			throw new SimulatorException("Exit Message: Node " + getID()
					+ " stopped before receive() could complete.");
		}
		// no messages after failures
		if (hasFailed)
			return null;
		else
			return received;
	}

	/**
	 * Blocking receive
	 */
	Message receive() throws SimulatorException {
		Message received = queue.waitForMessage(true, network.roundTime);
		// a message of type 0 is the exit message sent by shutdown()
		if (received != null && received.type == 0) {
			runNode = false;
			throw new SimulatorException("Exit Message: Node " + getID()
					+ " stopped before receive() could complete.");
		}
		// no messages after failures
		if (hasFailed)
			return null;
		else
			return received;
	}

	Vector<Node> neighbours() {
		Vector<Edge> edges = getIncidentEdges();
		Vector<Node> neighbours = new Vector<Node>();
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = edges.elementAt(i);
			Node neighbour = edge.getOpposite(this);
			neighbours.addElement(neighbour);
		}
		return neighbours;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof Node))
			return false;
		Node other = (Node) obj;
		// Two nodes are equal when their IDs match, whatever else differs.
		return other.getID().equals(getID());
	}
}
