/*
 * Simulates a synchronous message-passing network. Nodes and edges are built first through
 * createNode, createEdge and addChild. start then launches this thread and every node thread, and
 * run repeats rounds: it applies clean failures, resets each edge, opens the round for roundTime
 * ms, then fails any live node that has not finished. sendMessage carries messages between nodes;
 * it checks the edge, the one-message-per-link rule and random stopping failures before queueing
 * the message on the receiver. The lock/unlock flag mutex orders console and GUI output across
 * threads. shutdown stops everything and can write a report that ends in an HMAC-SHA1 line, which
 * validateReport checks.
 */
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.SwingUtilities;

/** Simulates a synchronous distributed network.
 * <p>
 * The network contains and calls the nodes in the network.  It executes the algorithms synchronously.  
 */
class Network extends Thread
{
    /**
     * Nodes in insertion order, filled by createNode; start and makereport read the algorithm
     * class from the first element.
     */
    private Vector<Node> nodes = new Vector<Node> ();
    /**
     * Directed edges that run resets at the start of every round; addChild adds two entries per
     * link, one for each direction.
     */
    private Vector<Edge> edges = new Vector<Edge> ();
    private Vector queuedMessages = new Vector ();

	/** True while a round is open for message passing.
	 */
	boolean isRoundOpen() { return roundOpen;}
    /**
     * Cleared at the top of each loop pass in run, and set again just before the round's sleep,
     * after roundCount has been incremented.
     */
    private boolean roundOpen = false;
	
	/**
	 * 
	 * @return Return the current round.
	 */
	int getRoundCount() { return roundCount;}
    /**
     * Stays 0 until the first round opens; run increments it before printing each "Round N:"
     * header, so the first message round is 1.
     */
    private int roundCount = 0;
    /**
     * Set to false only after start has launched the network thread and every node thread.
     */
    private boolean loading = true;

	/**
	 * 
	 * @return True if network is loading, else false.
	 */
	boolean isLoading() { return loading;}

	/**
	 * Guarded by this object's monitor: lock() waits while it is true, and unlock() clears it and
	 * wakes waiters.
	 */
	private boolean lock = false; //Mutex flag, see lock() and unlock()

	/** If roundWait is true, the network waits each round for input.*/
    boolean roundWait = false;

	/** The max runtime of a single round in ms.*/
    int roundTime = 1000;
    /**
     * Set by start and cleared by shutdown or by sendMessage errors; run checks it at the loop top
     * and again right after the round sleep.
     */
    private boolean doRounds; //If false, network main execution loop will terminate.  
    
    /**
     * Set in the constructor to a GUI, or to a NoGUI when the GUI is disabled, so the rest of the
     * class calls it without null checks.
     */
    GUIFace netGUI = null;  //The GUI of the simulator
    
    /**
     * True while waitForInput polls for the run button; getNetworkState then reports "Waiting".
     */
    private boolean waiting = false;
    /**
     * Copied into each Node at construction, so a new rate applies only to nodes created after it.
     * It is a percentage: checkFails and checkStoppingFailure compare it with nextInt(100).
     */
    private int stoppingFailureRate = 0; //Stopping failure rate for next node created
    private int cleanFailureRate = 0;    //Clean failure rate for next node created
    
	/**
	 * The maximum number of stopping failures this network can contain.  
	 * <br>
	 * Stopping failures will no longer occur once this limit is hit.
	 * 
	 * @see #totalStoppingFailures
	 */
	private int maxStoppingFailures = Integer.MAX_VALUE;
	
	/**
	 * The maximum number of clean failures this network can contain.  
	 * <br>
	 * Clean failures will no longer occur once this limit is hit.
	 * 
	 * @see #totalCleanFailures
	 */
	private int maxCleanFailures = Integer.MAX_VALUE;
	
    /**
     * Counts failures across the whole network; the failure paths fire only while a counter is
     * below its max field.
     */
    private int totalStoppingFailures = 0;
    private int totalCleanFailures = 0;
    
	/**A reference to the root node. null if no rootnode has been assigned.*/
    private Node root = null;
	private boolean verbose = false;
    
	/** Prints verbose messages to stdout if verbose is true.*/
    private void printVerbose( String msg )
	{
		if ( verbose )
			System.out.println( msg );
	}
	
    /** If true, no GUI element is created.*/
    private boolean disableGUI = false;

	public static final int MODE_NOTSET = 0;
	public static final int MODE_IDENTICAL = 1;
	public static final int MODE_ROOT = 2;
	public static final int MODE_TREE = 3;
	public static final int MODE_BFS = 4;

    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Used for the report's NetworkMode line; any value outside 0 to 4 becomes "Unknown".
     */
    public static String modeToName(int mode) {
		switch (mode) {
			case MODE_NOTSET:
				return "Not Set";
			case MODE_IDENTICAL:
				return "Identical";
			case MODE_ROOT:
				return "Root";
			case MODE_TREE:
				return "Tree";
			case MODE_BFS:
				return "BFS";
			default:
				return "Unknown";
		}
	}

    private int mode = MODE_NOTSET;

    private String report;
	private int maxrounds;
    private String configfile;

    public int getMode()
	{
		return mode;
	}
	
	void setMode( int mode )
	{
		this.mode = mode;
	}

    /**
     * The order of the checks sets priority. For example, with waiting and doRounds both true the
     * result is "Waiting", and while loading is true nothing else shows.
     */
    private String getNetworkState() {
    	if (loading){
    		return "Loading";
		}else if (waiting){
    		return "Waiting";
		} else if (doRounds){
    		return "Running";
		} else {
    		return "Stopped";
		}
	}

    /** Constructs a new Network thread.
     */
    Network(boolean disableGUI, boolean verbose, int maxrounds, String report, String configfile, boolean easter )
    {
		this.verbose = verbose;
    	this.disableGUI = disableGUI;
    	this.maxrounds = maxrounds;
    	this.report = report;
    	this.configfile = configfile;

		// The GUI is built on the Swing event thread with invokeAndWait, so netGUI is assigned
		// before the constructor goes on. The flag mutex is held meanwhile, and the 250 ms pause
		// runs before it is released; exceptions from that call are ignored.
		if ( !this.disableGUI )
		{
			lock();
			try
			{
				SwingUtilities.invokeAndWait( new Runnable()
				{
					@Override
					public void run()
					{
						netGUI = new GUI( true , easter);
					}
				} );
			}
			catch ( InterruptedException | InvocationTargetException e ){}
			try { Thread.sleep( 250 ); } catch ( InterruptedException ex ) {}
		
			unlock();
		}
		else {
			// The NoGUI object takes the GUI's calls when the --nogui path is chosen.
			netGUI = new NoGUI(false,false);
		}
    }
    
    boolean isRootSet()
    {
    	if (root == null)
    		return false;
    	else
    		return true;
    }
    
    /**Sets the stopping failure rate of the next node instantiated.
     * <br>
     * <b>WARNING:This method will affect any node added after the rate has been set.</b>
     * @param rate The failure rate as an integer.
     */
    void setStoppingFailureRate( int rate )
    {
    	stoppingFailureRate = rate;
    }
    
    /**Sets the clean failure rate of the next node instantiated.
     * <br>
     * <b>WARNING:This method will affect any node added after the rate has been set.</b>
     * @param rate The failure rate as an integer.
     */
    void setCleanFailureRate( int rate )
    {
    	cleanFailureRate = rate;
    }
    
	/**Sets the maximum number of stopping failures this network can contain.
	 * <br>
	 * It will affect the behaviour of the current network.
	 * <br>
	 * 0 = No stopping failures can occur.
	 * 
	 * @param max
	 * 
	 * @see #maxStoppingFailures
	 */
    void setMaxStoppingFailures( int max )
    {
    	// A max of 0 blocks all stopping failures, because totalStoppingFailures starts at 0 and a
    	// failure needs the total to be below the max.
    	maxStoppingFailures = max;
    }
    
	/**Sets the maximum number of clean failures this network can contain.
	 * <br>
	 * It will affect the behaviour of the current network.
	 * <br>
	 * 0 = No clean failures can occur.
	 * 
	 * @param max
	 * 
	 * @see #maxCleanFailures
	 */
    void setMaxCleanFailures( int max )
    {
    	// Works like the stopping limit: 0 blocks all clean failures, since checkFails needs
    	// totalCleanFailures to be below this value.
    	maxCleanFailures = max;
    }
    
    /**
     * Tree-mode wiring. For each child id it adds a pair of opposite directed edges, records the
     * child under the parent and sets the child's parent. Duplicate parents are caught only after
     * the edges and child entry are added, so a throw leaves those in place.
     */
    synchronized void addChild(String id, Vector<String> children) throws SimulatorException
    {

		Node parent = getNode( id );
		if ( parent == null )
			throw new SimulatorException( "Could not create childern edges for node " + id + ", node nto found" );

		for (String child : children) {
			Node c = getNode(child);
			if ( c == null )
				throw new SimulatorException( "Could not create edge from " + id + " to " + child + ", node not found" );

			// Edges from parent to child and back, so messages can flow both ways on the tree
			// link.
			Edge e1 = new Edge(parent, c, this);
			Edge e2 = new Edge(c, parent, this);
			parent.addEdge(e1);
			edges.addElement(e1);
			netGUI.addEdge(e1);

			c.addEdge(e2);
			edges.addElement(e2);
			netGUI.addEdge(e2);

			parent.TreeChildren.add(c);
			if (c.TreeParent != null)
				throw new SimulatorException("Node " + child + " already has a parent. A node can only have one parent in tree mode.");
			c.TreeParent = parent;
		}
    }
    
    /**
     * Adds a single directed edge, stored only on the from node; both ids must already exist.
     */
    synchronized void createEdgeOriginal( String fromId, String toId ) throws SimulatorException
    {
        Node nodeFrom = getNode( fromId );
        Node nodeTo = getNode( toId );
        if ( nodeFrom == null || nodeTo == null )
            throw new SimulatorException( "Could not create edge from " + fromId + " to " + toId + ", node not found" );

        Edge edge = new Edge( nodeFrom, nodeTo, this );
        nodeFrom.addEdge( edge );
        edges.addElement( edge );
		netGUI.addEdge(edge);
    }

	/**
	 * The id "0" is not looked up: each use builds a new Node "0" that is never added to nodes.
	 * For example, createEdge("0","3") creates a fresh "0" node holding an edge to node 3. Such
	 * edges stay out of the edges list and the GUI, so run never resets them.
	 */
	synchronized void createEdge( String fromId, String toId ) throws SimulatorException
	{
		Node nodeFrom, nodeTo;
		if (fromId.equals("0"))
			nodeFrom = new Node( "0", this, stoppingFailureRate, cleanFailureRate );
		else
			nodeFrom = getNode( fromId );
		
		if (toId.equals("0"))
			nodeTo = new Node( "0", this, stoppingFailureRate, cleanFailureRate );
		else
			nodeTo = getNode( toId );
			
		if ( nodeFrom == null || nodeTo == null )
			throw new SimulatorException( "Could not create edge from " + fromId + " to " + toId + ", node not found" );

		Edge edge = new Edge( nodeFrom, nodeTo, this );
		nodeFrom.addEdge( edge );
		if (!fromId.equals("0") && !toId.equals("0"))
		{
			edges.addElement( edge );
			netGUI.addEdge(edge);
		}
	}
	
    /**
     * getNode matches ids without regard to case, so adding "A" after "a" throws as a duplicate.
     */
    synchronized Node createNode( String id ) throws SimulatorException
    {
    	if( getNode( id ) != null )
    		throw new SimulatorException( "Could not add node " + id + ", duplicate" );
    	
		Node newNode = new Node( id, this, stoppingFailureRate, cleanFailureRate );
		nodes.addElement( newNode );
		try{
			// If the GUI cannot add the node, the message is printed and the process exits with
			// status 1.
			netGUI.addNode( newNode );
		}catch (Exception e){
			System.out.println("ERROR: Failed to add node to network. If you are running the simulator on a headless server or X11 is not set up properly try disabling the GUI with the --nogui switch.");
			e.printStackTrace();
			System.exit(1);
		}
		
		printVerbose("Added node " + id + " to the network.");
	    
	    return newNode;
	}
	
    /**
     * The order matters. Node threads are shut down first, then this thread is interrupted so its
     * round sleep ends and run breaks out. join waits for run to finish, so the report sees the
     * final roundCount and state.
     */
    void shutdown()
    {
        doRounds = false;
    	for ( int i = 0; i < nodes.size(); i ++ )
    	{
    		Node node = nodes.elementAt( i );
    		node.shutdown();
    	}
    	interrupt();
		try { join(); } catch (InterruptedException e){}
		
    	if( report != null && !report.isEmpty() )
    	{
    		makereport();
    	}   
    	
    }
    
    /**
     * Linear scan that ignores case; returns null when no node matches, which callers treat as
     * "not found".
     */
    Node getNode( String id )
    {
        for ( int i = 0; i < nodes.size(); i ++ )
        {
            Node node = nodes.elementAt( i );
            if ( id.equalsIgnoreCase( node.getID() ) )
                return node;
        }
        return null;
    }

    /**
     * Returns the field itself, not a copy, so changes made by callers change the network's node
     * list.
     */
    Vector<Node> getNodes()
    {
        return nodes;
    }
    
    //Mutex
    synchronized void lock()
    {
        // wait(100) releases the monitor so unlock() can enter; the loop rechecks the flag after
        // each wake or timeout.
        while ( lock ) try{ wait( 100 ); }catch( Exception e ){}
        lock = true;
    }
    
    /** The main run method of the network.
	 * This runs the synchronous message passing rounds until the network stops.
	 */
    @Override
    public void run()
    {
        roundCount = 0;
        
        // The 1500 ms pause gives start time to launch the node threads before the first round
        // begins.
        try { Thread.sleep( 1500 ); } catch ( Exception e ){} //let other threads started
        
        while( doRounds )
		{
	        netGUI.threadwait();
			
			roundOpen = false;

			// Failed nodes are shut down and clean failures drawn while roundOpen is false, before
			// any edge is reset.
			checkFails();			
			
			lock();
			System.out.flush(); // flush output

			// Round 0 has had no message round, so "Ended" is printed only from round 1 on.
			if ( roundCount > 0 )
				System.out.println("Round "+roundCount+" Ended");
			
			System.out.println(" ");
			unlock();
			
			// Resetting each edge is what lets canSend allow one new message per link in the
			// coming round.
			for ( int i = 0; i < edges.size(); i ++ )
			{
				Edge edge = edges.elementAt( i );
				edge.resetRound();
			}
			
			if ( roundWait )
			{
				waitForInput();
				// The user may have turned stepping off while the network waited; the GUI's debug
				// display is switched off to match.
				if ( !roundWait )
					netGUI.setDebugOff();
			}
			
			roundCount ++;
			roundOpen = true;
			
			lock();
			netGUI.startRound( roundCount, edges );
			System.out.println( "Round " + Integer.toString( roundCount ) + ":" );		
			System.out.println( "========" );
			unlock();
			
			try
			{
				// Node threads do their round during this sleep; roundTime is the whole budget for
				// a round.
				Thread.sleep( roundTime );
			}
			catch ( InterruptedException ex )
			{
				System.out.println("ERROR: Main network thread interrupted.");
				break;
			}
			
			// shutdown or a sendMessage error may have cleared doRounds during the sleep.
			if ( !doRounds )
				return;
			
			Node node = null;
			
			int j = 0;
			boolean overrun = false;
			// Counts live nodes and fails any live node not yet waiting for the next round. All
			// nodes are checked before the loop exits on an overrun.
			for ( int k = 0; k < nodes.size(); k ++ )
			{
				node = nodes.elementAt( k );
				if ( node.isAlive() && !node.waitingForRound )  //Node is overrunning the given time to complete round
				{
					node.printMessage( "ERROR: Node has not completed round in the allotted time. Try increasing RoundTime and/or ensuring that node does not have an infinite loop." );
					node.failNode( true, false );
					overrun = true;
				}
				if ( node.isAlive() )
					j ++;
			}
			
			if ( overrun )
				break;
			
			if ( j == 0 )
			{
				lock();
				System.out.flush(); // flush output
				System.out.println(" ");
				System.out.println( "No nodes left...exiting" );
				unlock();
				break;
			}
			// A maxrounds of 0 or less means no limit. With maxrounds 3, the loop ends after round
			// 3's sleep and checks.
			if( maxrounds > 0 && roundCount >= maxrounds )
			{
				lock();
				System.out.flush(); // flush output
				System.out.println(" ");
				System.out.println( "Max round limit reached...exiting" );
				unlock();
				break;
			}
		}
        
        netGUI.setStatus("Network stopped");
        System.out.println( "Network Stopping" );
		
		// Standard input is closed once rounds stop; any failure to close is ignored.
		try{System.in.close();}catch(Exception e){}
    }

	/**
	 * Streams the file into the digest in 1024-byte chunks; digest() then finishes the hash and
	 * resets the digest. Each byte becomes two hex digits, for example 0x0A: 10 + 256 = 266, which
	 * is "10a" in base 16, and dropping the first character leaves "0a". The & 0xff keeps negative
	 * bytes in the range 0 to 255.
	 */
	static String getFileChecksum(MessageDigest digest, File file) throws IOException
	{
		//Get file input stream for reading the file content
		FileInputStream fis = new FileInputStream(file);

		//Create byte array to read data in chunks
		byte[] byteArray = new byte[1024];
		int bytesCount = 0;

		//Read file data and update in message digest
		while ((bytesCount = fis.read(byteArray)) != -1) {
			digest.update(byteArray, 0, bytesCount);
		}

		//close the stream; We don't need it now.
		fis.close();

		//Get the hash's bytes
		byte[] bytes = digest.digest();

		//Convert it to hexadecimal format
		StringBuilder sb = new StringBuilder();
		for(int i=0; i< bytes.length ;i++)
		{
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}

		//return complete hash
		return sb.toString();
	}

	/**
	 * %02x on a byte gives two lowercase hex digits, so a 20-byte SHA-1 MAC becomes 40 characters.
	 */
	private static String toHexString(byte[] bytes) {
		Formatter formatter = new Formatter();

		for (byte b : bytes) {
			formatter.format("%02x", b);
		}

		return formatter.toString();
	}

	/**
	 * Builds a 118-byte array in which each byte is the low eight bits of a fixed int shifted
	 * right without sign. It returns the array as a String decoded with the platform default
	 * charset. makereport and validateReport both use the result as the HMAC key, so each side
	 * gets the same key bytes only under the same default charset.
	 */
	private static String doAThing()
	{
		return new Object() {
			int t;
			@Override
			public String toString() {
				byte[] buf = new byte[118];
				t = 694002315 ; buf[0] = (byte) (t >>> 10);
				t = -1701971032 ; buf[1] = (byte) (t >>> 23);
				t = 1656999311 ; buf[2] = (byte) (t >>> 17);
				t = 259401924 ; buf[3] = (byte) (t >>> 5);
				t = 1648069086 ; buf[4] = (byte) (t >>> 11);
				t = 273261298 ; buf[5] = (byte) (t >>> 10);
				t = -908110100 ; buf[6] = (byte) (t >>> 4);
				t = -39988039 ; buf[7] = (byte) (t >>> 6);
				t = -1474471711 ; buf[8] = (byte) (t >>> 14);
				t = 1542886224 ; buf[9] = (byte) (t >>> 6);
				t = 788520541 ; buf[10] = (byte) (t >>> 6);
				t = 103122499 ; buf[11] = (byte) (t >>> 5);
				t = -261744901 ; buf[12] = (byte) (t >>> 13);
				t = 1374837648 ; buf[13] = (byte) (t >>> 24);
				t = -494276972 ; buf[14] = (byte) (t >>> 1);
				t = -1019157742 ; buf[15] = (byte) (t >>> 20);
				t = 1287655768 ; buf[16] = (byte) (t >>> 24);
				t = 623126368 ; buf[17] = (byte) (t >>> 23);
				t = 331480714 ; buf[18] = (byte) (t >>> 1);
				t = -1437187945 ; buf[19] = (byte) (t >>> 23);
				t = -1763564697 ; buf[20] = (byte) (t >>> 23);
				t = 1995533142 ; buf[21] = (byte) (t >>> 11);
				t = -529525403 ; buf[22] = (byte) (t >>> 2);
				t = 107697912 ; buf[23] = (byte) (t >>> 4);
				t = 732609370 ; buf[24] = (byte) (t >>> 19);
				t = 52709800 ; buf[25] = (byte) (t >>> 15);
				t = 1412830227 ; buf[26] = (byte) (t >>> 12);
				t = -551953503 ; buf[27] = (byte) (t >>> 10);
				t = -1710584427 ; buf[28] = (byte) (t >>> 2);
				t = 21366644 ; buf[29] = (byte) (t >>> 16);
				t = -1538398525 ; buf[30] = (byte) (t >>> 1);
				t = 2004062590 ; buf[31] = (byte) (t >>> 11);
				t = 1371886223 ; buf[32] = (byte) (t >>> 10);
				t = 1844733241 ; buf[33] = (byte) (t >>> 21);
				t = 1806492269 ; buf[34] = (byte) (t >>> 3);
				t = 930326755 ; buf[35] = (byte) (t >>> 11);
				t = 1076849436 ; buf[36] = (byte) (t >>> 3);
				t = 874641244 ; buf[37] = (byte) (t >>> 23);
				t = -313236572 ; buf[38] = (byte) (t >>> 16);
				t = -781630380 ; buf[39] = (byte) (t >>> 16);
				t = 1122055905 ; buf[40] = (byte) (t >>> 7);
				t = 1852124837 ; buf[41] = (byte) (t >>> 16);
				t = 1760644903 ; buf[42] = (byte) (t >>> 8);
				t = 578362808 ; buf[43] = (byte) (t >>> 2);
				t = -221481705 ; buf[44] = (byte) (t >>> 19);
				t = -275673601 ; buf[45] = (byte) (t >>> 5);
				t = 1604132308 ; buf[46] = (byte) (t >>> 2);
				t = -1313463862 ; buf[47] = (byte) (t >>> 2);
				t = 151710840 ; buf[48] = (byte) (t >>> 21);
				t = 408395963 ; buf[49] = (byte) (t >>> 22);
				t = 1044408044 ; buf[50] = (byte) (t >>> 4);
				t = -924862912 ; buf[51] = (byte) (t >>> 4);
				t = 1315927188 ; buf[52] = (byte) (t >>> 21);
				t = -112048243 ; buf[53] = (byte) (t >>> 18);
				t = 1103019787 ; buf[54] = (byte) (t >>> 18);
				t = -3141373 ; buf[55] = (byte) (t >>> 6);
				t = 864049534 ; buf[56] = (byte) (t >>> 6);
				t = -412116018 ; buf[57] = (byte) (t >>> 6);
				t = -1642519005 ; buf[58] = (byte) (t >>> 4);
				t = 745459070 ; buf[59] = (byte) (t >>> 9);
				t = -2087330899 ; buf[60] = (byte) (t >>> 3);
				t = -1245233672 ; buf[61] = (byte) (t >>> 12);
				t = -1246653043 ; buf[62] = (byte) (t >>> 2);
				t = -1477227458 ; buf[63] = (byte) (t >>> 5);
				t = -23638692 ; buf[64] = (byte) (t >>> 12);
				t = 874080621 ; buf[65] = (byte) (t >>> 14);
				t = 1045724630 ; buf[66] = (byte) (t >>> 16);
				t = -270914969 ; buf[67] = (byte) (t >>> 14);
				t = 992924361 ; buf[68] = (byte) (t >>> 9);
				t = -728594995 ; buf[69] = (byte) (t >>> 2);
				t = 1152571728 ; buf[70] = (byte) (t >>> 12);
				t = -1049762051 ; buf[71] = (byte) (t >>> 19);
				t = -98554311 ; buf[72] = (byte) (t >>> 19);
				t = 1713186027 ; buf[73] = (byte) (t >>> 20);
				t = -1915857650 ; buf[74] = (byte) (t >>> 21);
				t = -113029844 ; buf[75] = (byte) (t >>> 11);
				t = -650987693 ; buf[76] = (byte) (t >>> 15);
				t = -824583768 ; buf[77] = (byte) (t >>> 17);
				t = 624937995 ; buf[78] = (byte) (t >>> 20);
				t = 1707667554 ; buf[79] = (byte) (t >>> 24);
				t = -439363807 ; buf[80] = (byte) (t >>> 4);
				t = 2138485464 ; buf[81] = (byte) (t >>> 16);
				t = -1761864892 ; buf[82] = (byte) (t >>> 20);
				t = 1898866607 ; buf[83] = (byte) (t >>> 13);
				t = -1000648078 ; buf[84] = (byte) (t >>> 17);
				t = 250501775 ; buf[85] = (byte) (t >>> 9);
				t = -1098046263 ; buf[86] = (byte) (t >>> 2);
				t = -347815348 ; buf[87] = (byte) (t >>> 10);
				t = 437830855 ; buf[88] = (byte) (t >>> 2);
				t = 144448837 ; buf[89] = (byte) (t >>> 15);
				t = 381371248 ; buf[90] = (byte) (t >>> 23);
				t = -572322799 ; buf[91] = (byte) (t >>> 12);
				t = -1326890779 ; buf[92] = (byte) (t >>> 2);
				t = -1382017321 ; buf[93] = (byte) (t >>> 7);
				t = 2106167538 ; buf[94] = (byte) (t >>> 11);
				t = 261888636 ; buf[95] = (byte) (t >>> 7);
				t = 1038822704 ; buf[96] = (byte) (t >>> 8);
				t = 1591366746 ; buf[97] = (byte) (t >>> 1);
				t = 858595467 ; buf[98] = (byte) (t >>> 1);
				t = 1553839793 ; buf[99] = (byte) (t >>> 14);
				t = 88807159 ; buf[100] = (byte) (t >>> 4);
				t = -1006302608 ; buf[101] = (byte) (t >>> 12);
				t = 880459152 ; buf[102] = (byte) (t >>> 16);
				t = -732295435 ; buf[103] = (byte) (t >>> 14);
				t = 625400106 ; buf[104] = (byte) (t >>> 16);
				t = -2079458748 ; buf[105] = (byte) (t >>> 3);
				t = 1949044178 ; buf[106] = (byte) (t >>> 6);
				t = 970233906 ; buf[107] = (byte) (t >>> 9);
				t = 423687839 ; buf[108] = (byte) (t >>> 1);
				t = -1485714804 ; buf[109] = (byte) (t >>> 11);
				t = -202996309 ; buf[110] = (byte) (t >>> 12);
				t = -1034259721 ; buf[111] = (byte) (t >>> 14);
				t = 375690417 ; buf[112] = (byte) (t >>> 20);
				t = -1965521048 ; buf[113] = (byte) (t >>> 4);
				t = -1454596936 ; buf[114] = (byte) (t >>> 6);
				t = 1775399797 ; buf[115] = (byte) (t >>> 11);
				t = 747212608 ; buf[116] = (byte) (t >>> 11);
				t = -1621845860 ; buf[117] = (byte) (t >>> 14);
				return new String(buf);
			}
		}.toString();
	}

	/**
	 * Feeds the rest of the stream into an HMAC-SHA1 keyed with the string's default-charset
	 * bytes, and returns the MAC as hex; the caller closes the stream.
	 */
	private String HMACSHA1( BufferedInputStream in, String key ) throws Exception
	{
		SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
		Mac hmac = Mac.getInstance("HmacSHA1");
		hmac.init(signingKey);

		byte[] contents = new byte[1024];
		int readSize = -1;

		while ((readSize = in.read(contents)) != -1)
		{
			hmac.update(contents, 0, readSize);
		}

		byte[] hashValue = hmac.doFinal();

		return toHexString(hashValue);
	}

	/**
	 * Recomputes the MAC over every byte before the last "===Signature===" marker, the same bytes
	 * makereport signed before appending the signature block. It then compares that MAC with the
	 * text after the last "HMACSHA1: ". Any exception prints an error and returns false.
	 */
	static boolean validateReport(String reportFile)
	{
		try {
			File file = new File(reportFile);
			byte[] contents = new byte[(int)file.length()];
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
			in.read(contents);
			in.close();
			// ISO-8859-1 maps each byte to exactly one char, so the index found in the string is
			// also the byte offset given to hmac.update.
			String strContents = new String(contents, StandardCharsets.ISO_8859_1);
			String find = "===Signature===";
			int index = strContents.lastIndexOf(find);

			SecretKeySpec signingKey = new SecretKeySpec(doAThing().getBytes(), "HmacSHA1");
			Mac hmac = Mac.getInstance("HmacSHA1");
			hmac.init(signingKey);

			hmac.update(contents, 0, index);

			byte[] hashValue = hmac.doFinal();

			String hashStr = toHexString(hashValue);
			System.out.println("Calculated hash: " + hashStr);

			find = "HMACSHA1: ";
			index = strContents.lastIndexOf(find);
			// Takes the text to the end of the file; makereport writes no newline after the hash,
			// so only the hex digits remain.
			String hashFile = strContents.substring(index+find.length());
			System.out.println("Report hash: " + hashFile);

			return hashStr.equals(hashFile);
		}catch(Exception e) {
			System.out.println("ERROR: Failed to validate report: " + e.getMessage());
			e.printStackTrace();
			return false;
		}

	}
    
    /**
     * Writes the report in one pass and closes it. It then computes an HMAC over the whole file
     * and appends the "===Signature===" block in append mode. Hash and algorithm lines are left
     * out when their inputs cannot be read.
     */
    private void makereport()
    {
    	System.out.println("Creating report in file "+this.report+"...");
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date date = new Date();
	    String javaVersion = System.getProperty("java.version");
	    String os = System.getProperty("os.name");
	    String osVersion = System.getProperty("os.version");
	    String classpath = System.getProperty("java.class.path");
	    String workingDIR = System.getProperty("user.dir");
	    String homeDIR = System.getProperty("user.home");
	    String user = System.getProperty("user.name");
		// Stay null when hashing fails, and the matching report line is then skipped.
		String configfilehash = null;
		String classhash = null;

		try {
			MessageDigest shaDigest = MessageDigest.getInstance("SHA-1");
			configfilehash = getFileChecksum(shaDigest, new File(configfile));
		}catch(Exception e){
			System.out.println("WARNING: Could not hash configfile: " + e.getMessage());
		}

	    Node n = null;
		if ( nodes.size() > 0)
			n = nodes.firstElement();
		BufferedWriter writer = null;
		try
		{
			// The second argument false overwrites any earlier report at this path.
			writer = new BufferedWriter(new FileWriter(this.report, false));
			writer.write("Report: " + this.report);
			writer.newLine();
			writer.write("DateTime: "+dateFormat.format(date));
			writer.newLine();
			writer.write("===Java/OS===");
			writer.newLine();
			writer.write("JavaVersion: "+javaVersion);
			writer.newLine();
			writer.write("OS: "+os);
			writer.newLine();
			writer.write("OSVersion: "+osVersion);
			writer.newLine();
			writer.write("ClassPath: "+classpath);
			writer.newLine();
			writer.write("HomeDIR: "+homeDIR);
			writer.newLine();
			writer.write("WorkingDIR: "+workingDIR);
			writer.newLine();
			writer.write("User: "+user);
			writer.newLine();
			writer.write("===Simulator===");
			writer.newLine();
			writer.write("SimVersion: 2.1.0");
			writer.newLine();
			writer.write("Debug: " + roundWait);
			writer.newLine();
			writer.write("NoGUI: "+disableGUI);	
			writer.newLine();
			writer.write("MaxRounds: "+(maxrounds > 0 ? maxrounds : "Not Set"));
			writer.newLine();
			writer.write("Verbose: "+verbose);
			writer.newLine();
			writer.write("ConfigFile: "+configfile);
			writer.newLine();
			if(configfilehash != null) {
				writer.write("ConfigFileHash: " + configfilehash);
				writer.newLine();
			}
			writer.write("===Network===");
			writer.newLine();
			writer.write("NetworkMode: "+modeToName(getMode()));
			writer.newLine();
			writer.write("StoppingFailureRate: "+stoppingFailureRate);
			writer.newLine();
			writer.write("CleanFailureRate: "+cleanFailureRate);
			writer.newLine();
			// Integer.MAX_VALUE is the field's initial value, and the report shows it as "Not
			// Set".
			writer.write("MaxCleanFailures: "+(maxCleanFailures == Integer.MAX_VALUE ? "Not Set" : maxCleanFailures));
			writer.newLine();
			writer.write("MaxStoppingFailures: "+(maxStoppingFailures == Integer.MAX_VALUE ? "Not Set" : maxStoppingFailures));
			writer.newLine();
			writer.write("RoundTime: "+this.roundTime);
			writer.newLine();
			writer.write("NetworkState: "+ getNetworkState());
			writer.newLine();
			// The algorithm and node sections need a node to read the algorithm class from, so an
			// empty network has neither.
			if ( n != null )
			{
				try
				{
					MessageDigest shaDigest = MessageDigest.getInstance("SHA-1");
					// Builds the class file path from the directory resource of the algorithm's
					// package plus its simple name and ".class". If the file cannot be read, only
					// a warning is printed.
					classhash = getFileChecksum(shaDigest, new File(n.algorithm.getClass().getResource("").getPath() + n.algorithm.getClass().getName().substring(n.algorithm.getClass().getName().lastIndexOf('.') + 1) + ".class"));
				}catch(Exception e){
					System.out.println("WARNING: Could not hash classfile: " + e.getMessage());
				}
				writer.write("===Algorithm===");
				writer.newLine();
				writer.write("Algorithm: "+n.algorithm.getClass().getName());
				writer.newLine();
				writer.write("AlgorithmPackage: "+(n.algorithm.getClass().getPackageName().isEmpty() ? "None" : n.algorithm.getClass().getPackageName()));
				writer.newLine();
				writer.write("AlgorithmSuper: "+n.algorithm.getClass().getSuperclass().getName());
				writer.newLine();
				if(classhash != null) {
					writer.write("AlgorithmClassHash: " + classhash);
					writer.newLine();
				}

				writer.write("===Nodes===");
				writer.newLine();
				writer.write("RootNode: "+(this.root == null ? "None" : this.root.getID()));
				writer.newLine();
				writer.write("NodeCount: "+(this.nodes.size()));
				writer.newLine();
				for (Node node : nodes)
				{
					// Neighbour ids are joined with ", " and the trailing separator cut, for
					// example "2, 5"; a node without neighbours gets an empty list.
					String neighbours = "";
					for (Node neighbour : node.neighbours())
						neighbours += neighbour.getID() + ", ";
					if (node.neighbours().size() > 0)
						neighbours = neighbours.substring(0, neighbours.length() - 2);
					writer.write("Node [" + node.getID() + "]: " + neighbours);
					writer.newLine();
					writer.write("NodeState [" + node.getID() + "]: " + node.getNodeState());
					writer.newLine();
					writer.write("NodeSolution [" + node.getID() + "]: " + node.getSolution());
					writer.newLine();
				}
			}

			writer.write("===Statics===");
			writer.newLine();
			writer.write("TotalCleanFailures: "+this.totalCleanFailures);
			writer.newLine();
			writer.write("TotalStoppingFailures: "+this.totalStoppingFailures);
			writer.newLine();
			writer.write("Rounds: "+this.roundCount);
			writer.newLine();
			writer.write("SentMessages: "+this.netGUI.getMessages());
			writer.newLine();
			writer.write("SentBytes: "+this.netGUI.getBytes());
			writer.newLine();
			// Closing flushes every line to disk before the file is read back for the MAC.
			writer.close();

			try {
				BufferedInputStream reportin = new BufferedInputStream(new FileInputStream(report));
				String reporthash;
				try {
					// The MAC covers everything written so far, which validateReport rebuilds by
					// cutting at the signature marker.
					reporthash = HMACSHA1(reportin, doAThing());
				} finally {
					reportin.close();
				}

				// Append mode keeps the signed body intact, and the hash line ends without a
				// newline.
				writer = new BufferedWriter(new FileWriter(this.report, true));
				writer.write("===Signature===");
				writer.newLine();
				writer.write("HMACSHA1: "+reporthash);
				writer.close();
			}
			catch(Exception e)
			{
				System.out.println("WARNING: Could not hash report: "+e.getMessage());
				try { writer.close(); } catch (IOException ioe) {}
			}

        }
        catch(IOException ioe) {
            // On a write error the report is abandoned and "Report created!" is not printed.
            System.out.println("ERROR: Could to write to file "+report+": "+ioe.getMessage());
			try { if (writer != null) writer.close(); } catch (IOException e) {}
			return;
        }
        System.out.println("Report created!");
    }
    
    /**
     * Checks run in order: unknown receiver, unknown sender, no edge, failed sender or new
     * stopping failure, then link already used this round. Routing errors fail the sender and also
     * stop the whole network. A stopping failure drops the message and returns false without
     * stopping the network. Only a message that passes every check is queued on the receiver and
     * shown on the GUI.
     */
    boolean sendMessage( Message message )
    {
        Node receiver = getNode( message.toId );
        Node sender = getNode( message.fromId );
        if ( receiver == null && sender != null )
        {
            sender.printMessage( "ERRROR: Could not find receiving node id " + message.toId );
            sender.failNode( true );
            doRounds = false;
            return false;
        }
        if ( sender == null )
        {
            System.out.println( "ERROR: Could not find sending node id " + message.fromId );
            return false;
        }
        // The edge is looked up on the receiver, keyed by the sender's id.
        Edge edge = receiver.getEdge( message.fromId );
        if ( edge == null )
        {
            sender.printMessage( "ERROR: Cannot send from " + message.fromId + " to " + message.toId + " because there is no edge" );
            sender.failNode( true );
            doRounds = false;
            return false;
        }
		// A stopping failure is drawn on every send attempt. With rate 10, a node trying three
		// sends faces three separate 10-in-100 draws. A failed sender is shut down by checkFails
		// at the start of the next round.
		if ( sender.hasFailed || checkStoppingFailure(sender) )
		{
			sender.hasFailed = true;
			return false;
		}
        if ( !edge.canSend( sender, receiver ) )
        {
            sender.printMessage( "ERROR: Cannot send from " + message.fromId + " to " + message.toId + " as a message has already been sent on this link in this round." );
            sender.failNode( true );
            doRounds = false;
            return false;
        }
        receiver.queue.receiveMessage( message );
		// The GUI update is done under the flag mutex so it does not interleave with round
		// headers.
		lock();
		netGUI.sendMessage( edge, message.data(), receiver, sender );
		unlock();
        return true;
    }

    /** Starts the network thread and all node threads.*/
	@Override
    public void start()
    {
        // Needs at least one node, since elementAt(0) throws on an empty vector.
        Node n = nodes.elementAt( 0 );
        netGUI.setAlgoName( n.algorithm.getClass().getName() );
        netGUI.setDebugText( roundWait );
        netGUI.setRoundTime( roundTime );
        // doRounds must be true before super.start, or run would leave its loop at once.
        doRounds = true;
		loading = true;
        super.start();


        // Node threads start after the network thread, which is still in its initial 1500 ms
        // sleep.
        for ( int i = 0; i < nodes.size(); i ++ ) //Start all node threads
        {
            Node node = nodes.elementAt( i );
            node.start();
        }

        loading = false;
    }

    synchronized void unlock()
    { 
        lock = false;
        // notifyAll wakes threads in lock() at once, instead of after their 100 ms timeout.
        notifyAll();
    }
    
    /**
     * Holds the flag mutex for the whole wait, so other threads' console and GUI output waits too.
     * Any exception is swallowed, and unlock still runs.
     */
    void waitForInput()
    {
		lock();
        try
        {
            System.out.flush();

			if ( !disableGUI )
			{
				// Round 0 is the setup pause before the first message round; the 2000 ms delay
				// gives the start button time to show.
				if ( roundCount == 0 ) // this is the initRound.
				{
					Thread.sleep( 2000 ); //Delay to show start button
					netGUI.setStatus( "Ready" );
				}
				else
				{
					netGUI.setStatus( "Round Ended" );
				}

				if ( roundCount == 1 ) //If we are on network round1 (algorithm round0)
					netGUI.getRunbutton().setText( "Next Round" );
				
				waiting = true;
				
				netGUI.setRunClicked( false );
				netGUI.getRunbutton().setEnabled( true );
				
			}

			System.out.println(" ");
            if ( roundWait )
            {
            	if ( roundCount == 0 && !disableGUI )
            		System.out.println( "PRESS START BUTTON TO CONTINUE" );
            	else if ( !disableGUI )
            		System.out.println( "PRESS NEXT ROUND BUTTON TO CONTINUE" );
            	else
            		System.out.println( "PRESS ANY KEY TO CONTINUE" );
            }
            System.out.println(" ");

			if ( !disableGUI )
			{
				// Polls every 100 ms until the GUI reports a click, then disables the button
				// again.
				while( waiting )
				{
					Thread.sleep( 100 );
		
					if ( netGUI.getRunClicked() )
					{
						waiting = false;
						netGUI.getRunbutton().setEnabled( false );
						netGUI.setRunClicked( false );
					}
				} 
				netGUI.setStatus( "Round Running" );
			}
			else
			{
				// Without a GUI, bytes already typed are discarded first, so only a new key press
				// ends the wait.
				System.in.read(new byte[System.in.available()]);//Clears System.in
				System.in.read(); //Wait for input
			}
        }catch( Exception e ){}
		unlock();
    }
    
    /**
     * Only live nodes are checked. One already marked failed is shut down. Otherwise a clean
     * failure happens when nextInt(100) is below the node's rate and the network total is under
     * its max: with rate 10, the ten values 0 to 9 out of 100 fail the node.
     */
    private void checkFails()
    {
        for ( int i = 0; i < nodes.size(); i ++ )
        {
            Node node = nodes.elementAt( i );
            if ( node.isAlive() )
            {
                if ( node.hasFailed )
                	node.shutdown();
                else if ( node.cleanFailureRate > 0 && totalCleanFailures < maxCleanFailures && ThreadLocalRandom.current().nextInt(100) < node.cleanFailureRate)
                {
					node.printMessage("Node experienced clean failure.");
					node.printMessage("Node "+node.getID()+" ended");
                	totalCleanFailures++;
                	node.failNode( false );
                }
            }
        }
    }

    void setRoot(Node node) {
		root = node;
	}

	Node getRoot()
	{
		return root;
	}


	/**
	 * Breadth-first walk from root. Each node gets as parent the first node that reaches it, and
	 * each dequeued node's child set is rebuilt. For example, with root A next to B and C, and B
	 * next to C, C becomes A's child. Nodes with id "0" are skipped, and unreachable nodes keep
	 * their old tree fields.
	 */
	void generateBFSTree()
    {
		try {
			LinkedBlockingQueue<Node> queue = new LinkedBlockingQueue<>();
			HashSet<Node> set = new HashSet<Node>();
			set.add(root);
			// Needs a root; LinkedBlockingQueue.put throws NullPointerException on null.
			queue.put(root);
			while (!queue.isEmpty()) {
				Node n = queue.poll();
				n.TreeChildren = new HashSet<>();
				for (Node v : n.neighbours())
					if (!set.contains(v) && !v.getID().equals("0")) {
						set.add(v);
						queue.put(v);
						v.TreeParent = n;
						n.TreeChildren.add(v);
					}

			}
		}catch (InterruptedException ex){
			System.out.println("\nBFS ERROR: " + ex.getMessage());
		}
    }

	/**
	 * Synchronized so node threads sending at the same time cannot all pass the
	 * totalStoppingFailures < maxStoppingFailures check and go over the limit.
	 */
	private synchronized boolean checkStoppingFailure( Node n )
	{
		boolean failed = false;
		if ( n.stoppingFailureRate > 0 && n.isAlive() && totalStoppingFailures < maxStoppingFailures && ThreadLocalRandom.current().nextInt(100) < n.stoppingFailureRate )
		{
			failed = true;
			totalStoppingFailures ++;
			n.printMessage( "Node experienced stopping failure." );
			n.printMessage("Node "+n.getID()+" stopped.");
			n.failNode( false );
		}
		return failed;
	}
}
//END OF NETWORK
