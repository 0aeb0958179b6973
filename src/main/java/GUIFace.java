/*
 * Defines the contract between the simulator and its display. It covers layout mode constants, the
 * run button and click flag, message and byte totals, and callbacks for messages, rounds, node and
 * edge state and per-node text. The threadopen, threadclose and threadwait methods let a caller
 * track simulation threads. NoGUI implements all of it without a window.
 */
import java.util.Vector;

import javax.swing.JButton;

interface GUIFace 
{
	/**
	 * OFF is -1 and the real modes run from 0 to 6. These values are passed to setLayoutMode.
	 */
	public static final int LAYOUT_MODE_OFF = -1;
	public static final int LAYOUT_MODE_ORG = 0;
	public static final int LAYOUT_MODE_RING = 1;
	public static final int LAYOUT_MODE_TREE = 2;
	public static final int LAYOUT_MODE_STACK = 3;
	public static final int LAYOUT_MODE_EDGE = 4;
	public static final int LAYOUT_MODE_PART = 5;
	public static final int LAYOUT_MODE_FAST = 6;
	
	public void setLayoutMode(int layoutMode);

	public JButton getRunbutton();

	public void setRunClicked(boolean runClicked);
	public boolean getRunClicked();

	/**
	 * In NoGUI, these totals grow on each sendMessage call, with bytes counted as characters of
	 * the data.
	 */
	public int getMessages();
	public int getBytes();
	
	public void setStatus(String status);

	public void startingSim();

	/**
	 * The edge and its two end nodes come with the data, so an implementation can animate or count
	 * the send.
	 */
	public void sendMessage(
			Edge e, 
			String data, 
			Node to, 
			Node from
			);

	public void startRound(int round, Vector<Edge> edges);

	public void resetLayout(boolean move);
	
	public void setEdgeLabel(Edge e, Object value);

	public void edgeOn(Edge e);
	public void edgeOff(Edge e);
	public void nodeOff(Node n);
	public void nodeFail(Node n);
	public void setRoot(Node n);
	public void addNode(Node n);
	public void addEdge(Edge e);

	public void setAlgoName(String name);

	public void nodeSolution(Node n, String messg);
	public void nodeMessage(Node n, String messg, int child);
	
	public void setDebugOff();
	
	public void setRoundTime(int roundTime);

	public void setDebugText(boolean debugmenu);
	public void unlock();

	public void lock();
	/**
	 * In NoGUI these three methods keep a count of open threads, and threadwait blocks until that
	 * count reaches zero.
	 */
	public void threadopen();
	public void threadclose();
	public void threadwait();
}
