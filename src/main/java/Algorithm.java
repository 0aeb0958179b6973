/*
 * Gives each simulated node's algorithm a base class that forwards messaging, output and topology
 * queries to the Node bound through setNode. The node is null until setNode runs, so setNode must
 * come before any other call. Subclasses supply run. The ID helpers compare IDs numerically when
 * both parse as integers and as strings otherwise. The remaining helpers wrap ThreadLocalRandom
 * and integer conversion.
 */
import java.util.Vector;
import java.util.concurrent.ThreadLocalRandom;

public abstract class Algorithm
{
	/**
	 * Starts null, and every forwarding method dereferences it, so calls made before setNode throw
	 * NullPointerException.
	 */
	private Node node=null;
	public static final int LOCATION_ABOVE = 1;
	public static final int LOCATION_BELOW = 2;

	final void setNode(Node newNode)
	{ node = newNode; }

	public final boolean waitForNextRound()
	{ return node.waitForNextRound();}

	public final void send(Message message)
	{ node.send( message ); }

	public final Message receive( ) throws SimulatorException
	{ return node.receive(); }

	public final void printMessage(String message)
	{ 
		// A failed node prints nothing. Otherwise the text is both printed and shown at the
		// default location above the node.
		if(node.hasFailed){
			return;
		}
		node.printMessage(message);
		node.showMessage(message);
	}
	
	public final void showMessage(String message)
	{
		showMessage(message, LOCATION_ABOVE);
	}
	
	public final void showMessage(String message, int location)
	{
		if(node.hasFailed){
			return;
		}
		node.showMessage(message, location);
	}
	
	public final String getID()
	{ return node.getID(); }

	public final boolean isRoot()throws SimulatorException
	{ 
		// Root information is only defined in ROOT, TREE and BFS modes, and any other mode throws
		// SimulatorException.
		if(node.networkMode() == Network.MODE_ROOT ||
		   node.networkMode() == Network.MODE_TREE ||
		   node.networkMode() == Network.MODE_BFS)
			return node.isRoot(); 
		else
			throw (
				new SimulatorException(
					"Calling isRoot is only allowed if network mode is ROOT, TREE or BFS."
				)
			);
	}

	public final int numNeighbours()
	{
		int  num=0;
		Vector<Edge> edges = node.getIncidentEdges();		
		for( Edge e : edges){
			// Edges touching the node with ID "0" are not counted, so this can be smaller than
			// neighbours().size(), which lists every incident edge.
			if(!e.end1.getID().equals("0") && !e.end2.getID().equals("0"))
				num++;
		}
		return num;
	}

	public final Vector<String> neighbours()
	{ 
		Vector<Edge> edges = node.getIncidentEdges();
		Vector<String> ids = new Vector<String>();
		for (int i = 0; i < edges.size(); i++) {
			Edge e = edges.elementAt(i);
			ids.addElement(e.getOpposite(node).getID());
		}
		return ids; 
	}

	public final int compare(String id1, String id2)
	{
		int numid1, numid2;
		
		// When both IDs parse, "9" against "10" gives -1, whereas string order would put "9" after
		// "10". If either parse fails, the raw String.compareTo result is returned, which can be
		// any negative or positive value rather than just -1 or 1.
		try {
			numid1 = Integer.parseInt(id1);
			numid2 = Integer.parseInt(id2);
			if (numid1 == numid2)
				return 0;
			else if (numid1 <= numid2)
				return -1;
			else
				return 1;
		} catch (NumberFormatException e) {} 

		return id1.compareTo(id2);
	}
	public final boolean equal(String id1, String id2)
	{
		// The comparison is exact and string-based, so "07" and "7" are not equal here, even
		// though compare returns 0 for them.
		if (id1.compareTo(id2) == 0)
			return true;
		return false;
	}
	public final boolean larger(String id1, String id2)
	{
		int numid1, numid2;
		// The same numeric-then-string rule as compare applies, and only a strictly greater value
		// gives true.
		try {
			numid1 = Integer.parseInt(id1);
			numid2 = Integer.parseInt(id2);
			if (numid1 <= numid2)
				return false;
			else
				return true;
		} catch (NumberFormatException e) {} 
		if (id1.compareTo(id2) > 0)
			return true;
		else
			return false;
	}

	abstract public Object run();

	public final int numChildren() throws SimulatorException
	{ return node.numChildren(); }

	public final Vector<String> getChildren() throws SimulatorException
	{ return node.getChildren(); }

	public final String getParent() throws SimulatorException
	{ return node.getParent(); }

	public final int networkMode()
	{ return node.networkMode(); }

	public final Message makeMessage(String destination, String data)
	{
		return new Message(destination, node.getID(), data );
	}
	
	public final Message makeMessage(Vector<String> destination, String data)
	{
		return new Message(destination, node.getID(), data );
	}
	/**
	 * Returns a value from 0 to max-1, and a max of zero or less makes nextInt throw
	 * IllegalArgumentException.
	 */
	public final int randomInt(int max)
	{ return ThreadLocalRandom.current().nextInt(max); }

	/**
	 * Returns a value in [0, max), and max must be positive.
	 */
	public final double randomDouble(double max)
	{ return ThreadLocalRandom.current().nextDouble(max); }

	public final String integerToString(int number)
	{ return number + ""; }

	public final int stringToInteger(String s)throws SimulatorException
	{
		try {
			return  Integer.parseInt( s );
		} catch( NumberFormatException e){
			throw (
				new SimulatorException(
					"Error converting string \"" + s + "\" to integer\n" 
				)
			);
		}
	}
}
