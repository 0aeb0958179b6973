/*
 * Turns command-line options and a line-based configuration file into a running network
 * simulation. main parses the options into fields and calls start. start calls loadSimulatorFile,
 * which builds a Network, sends each file line to a handler chosen by its first token, and only
 * after the whole file is read turns the queued ID pairs in Edges or the lists in children into
 * real links. The handlers share several pieces of state: Edges, children, usedIDs, configMode
 * (which keeps hand-written AddNode/AddEdge lines and each generated shape from being mixed) and
 * shuffleRand (which the Rand* generators use to order IDs). Once loading succeeds, every node
 * gets its own instance of the loaded algorithm class, the network is started, and main waits for
 * it to stop before shutting it down.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Loads a configuration file and sets up the actual simulation
 *
 */
public class Simulator {

    /* Actual network that the simulation is running on */
    private Network network;
    
    /*
     * Pairs of node IDs for edges to create once all nodes have been added
     */
    private Vector<String> Edges = new Vector<>();
    /**
     * Used in tree mode only. Maps each AddNode ID to the child IDs listed after it. The lists are
     * kept until every node exists and are then handed to network.addChild in one pass after the
     * file has been read.
     */
    private Hashtable<String, Vector<String>> children = new Hashtable<>();
    
    /**
     * Holds the IDs accepted by AddNode, so that a second AddNode with the same ID is refused.
     * Nodes made by the automatic generators are never recorded here.
     */
    private HashSet<String> usedIDs = new HashSet<>();
    
    /**
     * Set by the first LoadAlgorithm line, before its arguments are checked. A second
     * LoadAlgorithm is an error, and loading fails after the file is read if this is still false.
     */
    private boolean algorithmSet = false;
    /**
     * Set by the first RoundTime line, so a second RoundTime is reported as an error.
     */
    private boolean roundTimeSet = false;
    /**
     * Set by --debug or -d. When it is true, the new Network gets roundWait set before any file
     * line is handled.
     */
    private boolean debugSet = false;
    /**
     * Set by --verbose or -v. It gates printVerbose and printVerboseln and is also passed to the
     * Network constructor.
     */
    private boolean verbose = false;
    /**
     * Set by --nogui or -n and passed to the Network constructor.
     */
    private boolean disableGUI = false;
    /**
     * Value given after --maxrounds or -m. It stays -1 when that option is absent and is passed to
     * the Network constructor unchanged.
     */
    private int maxrounds = -1;
    /**
     * File name given after --report or -r. It stays null when that option is absent and is passed
     * to the Network constructor.
     */
    private String report = null;
    /**
     * Set by main when an option matches the letter test there, then passed to the Network
     * constructor.
     */
    private boolean easter = false;
    
    /**
     * Class accepted by LoadAlgorithm. loadSimulatorFile creates one instance of it per node
     * through its declared no-argument constructor.
     */
    private Class<?> algoClass = null;
    
    /*
     * Used to shuffle node IDs for the random configurations, seeded with SetOrdSeed
     */
    private Random shuffleRand = new Random();
    
    /**
     * Printed in the banner that start shows before loading the file.
     */
    public final static String VERSION = "2.1.0";
       
    /**
     * Prints message to stdout if --verbose option was given
     * 
     * @param msg Message to print
     */
    private void printVerbose(String msg)
    {
    	// Uses print rather than println, so a later printVerboseln can finish the same line, as
    	// rootNode does with "Attempting to make node ... root...." followed by "Done.".
    	if (verbose)
    		System.out.print(msg);
    }
    
    /**
     * Prints message to stdout followed by newline if --verbose option was given
     * 
     * @param msg Message to print
     */
    private void printVerboseln(String msg)
    {
    	if (verbose)
    		System.out.println(msg);
    }
    
  //Which automatic configuration is being used.
    private int configMode = CONFIG_MODE_NOT_SET;
    
    /**
     * Values of configMode. NOT_SET lets the first topology line claim the mode. ADDNODE is shared
     * by AddNode and AddEdge. Each generated shape has its own value, so once one is chosen only
     * that same keyword may appear again.
     */
    private static final int CONFIG_MODE_NOT_SET = -1;
    private static final int CONFIG_MODE_ADDNODE = 0;
    private static final int CONFIG_MODE_RANDRING = 1;
    private static final int CONFIG_MODE_ORDRING = 2;
    private static final int CONFIG_MODE_RANDLINE =3;
    private static final int CONFIG_MODE_ORDLINE=4;
    private static final int CONFIG_MODE_RANDTREE=5;
    private static final int CONFIG_MODE_ORDTREE=6;
    private static final int CONFIG_MODE_RANDSTAR=7;
    private static final int CONFIG_MODE_ORDSTAR=8;
    private static final int CONFIG_MODE_RANDMESH=9;
    private static final int CONFIG_MODE_ORDMESH=10;
    private static final int CONFIG_MODE_RANDCOMPLETE=11;
    private static final int CONFIG_MODE_ORDCOMPLETE=12;
    
    /**
     * Adds an edge between two nodes <b>by ID</b>. The nodes must already exist in the
     * network. If either one doesn't exist, an error is encountered.
     * 
     * @param configLine The configuration file line that contains this instruction.
     */
    private boolean addEdge(ConfigFileLine configLine)
    {
        // Expects exactly "AddEdge a b", where token 0 is the keyword itself.
        if (configLine.tokens.size() != 3)
        {
            configFileError("Invalid number of arguments for AddEdge", configLine);
            return false;
        }

        String NodeName1 = configLine.tokens.elementAt(1);
        String NodeName2 = configLine.tokens.elementAt(2);
        
        try
        {
            // Creates the link right away instead of queuing it in Edges, so it depends on nodes
            // created by earlier lines.
            network.createEdge(NodeName1, NodeName2);
        }
        catch(SimulatorException e)
        {
            // configFileError ends the process, so reaching the return below means the edge was
            // created.
            configFileError(e.getLocalizedMessage(), configLine);
        }
        
        return true;
    }

    /**
     * Adds a node to the network. <b>AddNode can only be run once the network
     * mode has been set.</b>
     * 
     * @param configLine
     * @return true on success, false on non-fatal failure
     */
    private boolean addNode(ConfigFileLine configLine)
    {
    	// Mode has to come before AddNode because the branch taken below, neighbours versus tree
    	// children, depends on it.
    	if (network.getMode() == Network.MODE_NOTSET)
    	{
    		configFileError("The network mode must be set (using Mode: <mode>) before adding nodes.", configLine);
    		return false;
    	}
    	if (configLine.tokens.size() < 2)
    	{
            configFileError("Invalid number of arguments for AddNode", configLine);
            return false;
    	}
    	
    	String id = configLine.tokens.elementAt(1);
    	
    	// ID "0" is refused because the line and mesh generators use it as the far end of the
    	// border links they queue.
    	if (id.equals("0"))
    	{
    		configFileError("Can not add a node with the ID 0. This ID is reserved for special edges.", configLine);
    		return false;
    	}
    	if (usedIDs.contains(id))
    	{
    		configFileError("Node " + id + " has already been added.", configLine);
    		return false;
    	}
    	
    	// In identical, root and BFS modes the tokens after the ID are neighbours. Each one
    	// becomes an (id, neighbour) pair in Edges, and these pairs are created only after the
    	// whole file is read, so a neighbour may be added by a later line. For example, "AddNode 4
    	// 2 7" appends 4, 2, 4, 7.
    	if (network.getMode() == Network.MODE_IDENTICAL || network.getMode() == Network.MODE_ROOT || network.getMode() == Network.MODE_BFS)
    	{
	    	try
	        {  
	            network.createNode(id);
	            
	            for (int i = 2; i < configLine.tokens.size(); i++)
	            {
	            	// A token equal to the node's own ID ends loading. Pairs already appended for
	            	// earlier tokens on this line stay in Edges.
	            	if (configLine.tokens.elementAt(i).equals(id))
	            	{
	            		configFileError("Node can not have a link to it's self!", configLine);
		        		return false;
	            	}
	            	Edges.addElement(id);
	            	Edges.addElement(configLine.tokens.elementAt(i));
	            }
	        }
	        catch(SimulatorException e)
	        {
	            configFileError(e.getLocalizedMessage(), configLine);
	            return false;
	        }
    	}
    	else if (network.getMode() == Network.MODE_TREE)
    	{
    		if (configLine.tokens.size() < 2)
    		{
                configFileError("At least one parameter must be given to AddNode (the id of the node to add).", configLine);
                return false;
    		}
    		
    		try
        	{
        		// Tree mode reads the tokens after the ID as children, not neighbours. The node's
        		// TreeChildren set starts empty, and the child list is stored in children so that
        		// network.addChild can run once every node exists.
        		Node node = network.createNode(id);
        		node.TreeChildren = new HashSet<>();
        		Vector<String> childList = new Vector<>();
        		
        		for (int i = 2; i < configLine.tokens.size(); i++)
        		{
        			if (configLine.tokens.elementAt(i).equals(id))
        			{
        				configFileError("Node can not have a it's self as a child!", configLine);
        				return false;
        			}
        			String child = configLine.tokens.elementAt(i);
        			childList.add(child);
        		}
        		
        		children.put(id, childList);
        	}
        	catch (SimulatorException e)
        	{
        		configFileError(e.getLocalizedMessage(), configLine);
        		return false;
        	}
    	}
    	else
    	{
    		// Reached only for a mode value that none of the branches above handles.
    		configFileError("Network mode must be set before adding nodes.", configLine);
    		return false;
    	}
    	
    	// The ID is recorded only after the node was created and its list checked.
    	usedIDs.add(id);

    	
        return true;
    }
    
    /**
     * Prints the file path and line number when a line is given, or only the message when
     * configLine is null (for example, when the file had no lines and a check after the loop
     * fails). Every call ends the process with status -1, so control never returns to the caller.
     */
    private void configFileError(String message, ConfigFileLine configLine)
    {
    	if (configLine != null)
    	{
    	    System.out.println("Config File Error: " + configLine.reader.getConfigFilePath());
    	    System.out.println("Line " + configLine.lineNo + ": " + message);
    	}
    	else
    		System.out.println("Config File Error: " + message);
        System.exit(-1);
    }
    
    /**
     * Loads the class extending Algorithm to be run on this configuration
     * 
     * @param configLine
     * @return true on success, false on failure
     */
    private boolean loadAlgorithm(ConfigFileLine configLine)
    {
    	// The flag is set before the argument count is checked, so even a malformed first
    	// LoadAlgorithm counts as the one allowed call.
    	if (algorithmSet)
    	{
    		configFileError("Algorithm already loaded. Can only call LoadAlgorithm once.", configLine);
    		return false;
    	}

    	algorithmSet = true;

    	if (configLine.tokens.size() != 2)
    	{
    		configFileError("Invalid number of arguments for LoadAlgorithm", configLine);
    		return false;
    	}

    	String className = configLine.tokens.elementAt(1);
    	Class<?> loadedClass = null;

    	try
    	{
    		// Class.forName needs the binary class name, so an algorithm inside a package must be
    		// given with its package prefix.
    		loadedClass = Class.forName(className);
    		// Only the direct superclass is tested: its full name is compared with "Algorithm",
    		// ignoring case. A class that extends a subclass of Algorithm is therefore refused.
    		if (!loadedClass.getSuperclass().getName().equalsIgnoreCase("Algorithm"))
    		{
    			configFileError("Invalid algorithm class, it must extend Algorithm", configLine);
    			return false;
    		}
    		algoClass = loadedClass;
    	}
    	catch (Exception ex) {
    		configFileError("Could not load class " + className + ", " + ex.toString(), configLine);
    		ex.printStackTrace();
    		return false;
    	}

    	printVerboseln("Loaded algorithm " + className + " successfully.");

    	return true;
    }

    /**
    * Reads the configuration file and sets up the simulation.
    */
    private void loadSimulatorFile(String path)
    {
        // The Network is created before any line is read because handlers such as Mode, RootNode,
        // RoundTime and the failure settings write into it directly.
        ConfigFileReader reader = new ConfigFileReader(path);
        ConfigFileLine configLine = null;
        network = new Network(disableGUI, verbose, maxrounds, report, path, easter);

        // The --debug flag is applied here, before the file is read, so it holds for the whole
        // run.
        if (debugSet)
        	network.roundWait = true;

        printVerboseln("Reading configuration file " + path + "...");
        Vector<ConfigFileLine> lines = reader.readFile();

        for (int i=0; i<lines.size(); i++)
        {
            configLine = lines.elementAt(i);
            // Token 0 is the keyword and is matched ignoring case. Topology keywords first claim
            // or check configMode and then call their handler; a handler returning false leaves
            // the loop.
            String keyword = configLine.tokens.elementAt(0);
            if (keyword.equalsIgnoreCase("AddNode"))
            {
            	// AddNode and AddEdge share CONFIG_MODE_ADDNODE, so they can be mixed freely. Any
            	// generated shape appearing before or after them is an error.
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_ADDNODE)
            		configMode = CONFIG_MODE_ADDNODE;
            	else
            	{
            		configFileError("AddNode can not be used with an automatic configuration mode.", configLine);
            	}
            	
                if (!addNode(configLine))
                    break;
            }
            else if (keyword.equalsIgnoreCase("GUILayout"))
            {
                if (!addLayout(configLine))
                    break;
            }
            else if (keyword.equalsIgnoreCase("SetOrdSeed"))
            {
            	// SetOrdSeed affects only shuffles made after it. It must come before a Rand* line
            	// for that layout to repeat from run to run.
            	if (!setOrdSeed(configLine))
            		break;
            }
            else if (keyword.equalsIgnoreCase("RandRing"))
            {
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_RANDRING)
            		configMode = CONFIG_MODE_RANDRING;
            	else
            	{
            		configFileError("RandRing can not be used with other configuration modes.", configLine);
            	}
                
                if (!randRing(configLine))
            		break;
            }
            else if (keyword.equalsIgnoreCase("RandLine"))
            {
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_RANDLINE)
            		configMode = CONFIG_MODE_RANDLINE;
            	else
            	{
            		configFileError("RandLine can not be used with other configuration modes.", configLine);
            	}
            	
            	if (!randLine(configLine))
            		break;            	
            }
            else if (keyword.equalsIgnoreCase("OrdLine"))
            {
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_ORDLINE)
            		configMode = CONFIG_MODE_ORDLINE;
            	else
            	{
            		configFileError("OrdLine can not be used with other configuration modes.", configLine);
            	}
            	
            	if (!ordLine(configLine))
            		break; 
            }
            else if (keyword.equalsIgnoreCase("OrdRing"))
            {
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_ORDRING)
            		configMode = CONFIG_MODE_ORDRING;
            	else
            	{
            		configFileError("OrdRing can not be used with other configuration modes.", configLine);
            	}
            	
            	if (!ordRing(configLine))
            		break;
            }
            else if (keyword.equalsIgnoreCase("RandComplete"))
            {
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_RANDCOMPLETE)
            		configMode = CONFIG_MODE_RANDCOMPLETE;
            	else
            	{
            		configFileError("RandComplete can not be used with other configuration modes.", configLine);
            	}
            	
            	if (!randComplete(configLine))
            		break;
            }
            else if (keyword.equalsIgnoreCase("OrdComplete"))
            {
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_ORDCOMPLETE)
            		configMode = CONFIG_MODE_ORDCOMPLETE;
            	else
            	{
            		configFileError("OrdComplete can not be used with other configuration modes.", configLine);
            	}
            	
            	if (!ordComplete(configLine))
            		break;
            }
            
            
            else if (keyword.equalsIgnoreCase("OrdStar"))
            {
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_ORDSTAR)
            		configMode = CONFIG_MODE_ORDSTAR;
            	else
            	{
            		configFileError("OrdStar can not be used with other configuration modes.", configLine);
            	}
            	
            	if (!ordStar(configLine))
            		break;
            }
            else if (keyword.equalsIgnoreCase("RandStar"))
            {
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_RANDSTAR)
            		configMode = CONFIG_MODE_RANDSTAR;
            	else
            	{
            		configFileError("RandStar can not be used with other configuration modes.", configLine);
            	}
            	
            	if (!randStar(configLine))
            		break;
            }            
            else if (keyword.equalsIgnoreCase("RandMesh"))
            {
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_RANDMESH)
            		configMode = CONFIG_MODE_RANDMESH;
            	else
            	{
            		configFileError("RandMesh can not be used with other configuration modes.", configLine);
            	}
            	
            	if (!randMesh(configLine))
            		break;
            }
            else if (keyword.equalsIgnoreCase("OrdMesh"))
            {
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_ORDMESH)
            		configMode = CONFIG_MODE_ORDMESH;
            	else
            	{
            		configFileError("OrdMesh can not be used with other configuration modes.", configLine);
            	}
            	
            	if (!ordMesh(configLine))
            		break;
            }
            else if (keyword.equalsIgnoreCase("StoppingFailureRate"))
            {
            	// Failure rates accept integers from 0 to 100 inclusive. For example, 100 is
            	// accepted, while 101, -1 and non-numeric text are rejected.
            	if (configLine.tokens.size() != 2)
            	{
            		configFileError("Invalid number of arguments for StoppingFailureRate", configLine);
            		break;
            	}
            	
            	int rate;
            	try
            	{
            		rate = Integer.parseInt(configLine.tokens.elementAt(1));
            	}
            	catch(Exception e)
            	{
            		configFileError("Invalid value for StoppingFailureRate.", configLine);
            		break;
            	}
            	
            	if (rate < 0 || rate > 100)
            	{
            		configFileError("Invalid value for StoppingFailureRate.", configLine);
            		break;
            	}
            	
            	network.setStoppingFailureRate(rate);
            }
            else if (keyword.equalsIgnoreCase("CleanFailureRate"))
            {
            	if (configLine.tokens.size() != 2)
            	{
            		configFileError("Invalid number of arguments for CleanFailureRate", configLine);
            		break;
            	}
            	
            	int rate;
            	try
            	{
            		rate = Integer.parseInt(configLine.tokens.elementAt(1));
            	}
            	catch(Exception e)
            	{
            		configFileError("Invalid value for CleanFailureRate.", configLine);
            		break;
            	}
            	
            	if (rate < 0 || rate > 100)
            	{
            		configFileError("Invalid value for CleanFailureRate.", configLine);
            		break;
            	}
            	
            	network.setCleanFailureRate(rate);
            }
            else if (keyword.equalsIgnoreCase("MaxCleanFailures"))
            {
            	// Maximum counts only need to be zero or more; there is no upper limit.
            	if (configLine.tokens.size() != 2)
            	{
            		configFileError("Invalid number of arguments for MaxCleanFailures", configLine);
            		break;
            	}
            	
            	int rate;
            	try
            	{
            		rate = Integer.parseInt(configLine.tokens.elementAt(1));
            	}
            	catch(Exception e)
            	{
            		configFileError("Invalid value for MaxCleanFailures.", configLine);
            		break;
            	}
            	
            	if (rate < 0)
            	{
            		configFileError("Invalid value for MaxCleanFailures.", configLine);
            		break;
            	}
            	
            	network.setMaxCleanFailures(rate);
            }
            else if (keyword.equalsIgnoreCase("MaxStoppingFailures"))
            {
            	if (configLine.tokens.size() != 2)
            	{
            		configFileError("Invalid number of arguments for MaxStoppingFailures", configLine);
            		break;
            	}
            	
            	int rate;
            	try
            	{
            		rate = Integer.parseInt(configLine.tokens.elementAt(1));
            	}
            	catch(Exception e)
            	{
            		configFileError("Invalid value for MaxStoppingFailures.", configLine);
            		break;
            	}
            	
            	if (rate < 0)
            	{
            		configFileError("Invalid value for MaxStoppingFailures.", configLine);
            		break;
            	}
            	
            	network.setMaxStoppingFailures(rate);
            }
            else if (keyword.equalsIgnoreCase("Mode"))
            {
            	if (configLine.tokens.size() != 2)
            	{
            		configFileError("Invalid number of arguments for Mode", configLine);
            		break;
            	}
            	
            	// Mode can be set only once. AddNode and RootNode check it, so Mode must come
            	// before them, while the generators refuse only tree mode and can appear before
            	// Mode.
            	if (network.getMode() != Network.MODE_NOTSET)
            	{
            		configFileError("Network mode has already been set.", configLine);
            		break;
            	}
            	
            	String mode = configLine.tokens.elementAt(1);
            	// "identical", "ident" and "default" are accepted as the same mode.
            	if (mode.equalsIgnoreCase("identical") || mode.equalsIgnoreCase("ident") || mode.equalsIgnoreCase("default"))
            	{
            		// Only reached if a root is already set. RootNode itself refuses to run while
            		// the mode is still not set.
            		if (network.getRoot() != null)
            			configFileError("Identical mode is not compatible with a root node (can not use RootNode with Mode: Identical).", configLine);
            		
            		network.setMode(Network.MODE_IDENTICAL);
            	}
            	else if (mode.equalsIgnoreCase("root"))
            	{
            		network.setMode(Network.MODE_ROOT);
            	}
            	else if (mode.equalsIgnoreCase("tree"))
            	{
            		network.setMode(Network.MODE_TREE);
            	}
            	else if (mode.equalsIgnoreCase("bfs"))
            	{
            		network.setMode(Network.MODE_BFS);
            	}
            	else
            	{
            		configFileError("Only valid modes are TREE, ROOT, BFS or IDENTICAL.", configLine);
            		break;
            	}
            }
            else if (keyword.equalsIgnoreCase("AddEdge"))
            {
            	// AddEdge shares the manual mode with AddNode and cannot be combined with a
            	// generated shape.
            	if (configMode == CONFIG_MODE_NOT_SET || configMode == CONFIG_MODE_ADDNODE)
                    configMode = CONFIG_MODE_ADDNODE;
            	else
            	{
            		configFileError("AddEdge can not be used with an automatic configuration mode.", configLine);
            	}
                
                if (!addEdge(configLine))
                    break;
            }
            else if (keyword.equalsIgnoreCase("LoadAlgorithm"))
            {
                if (!loadAlgorithm(configLine))
                    break;
            }
            else if (keyword.equalsIgnoreCase("RootNode"))
            {
            	if (!rootNode(configLine))
            		break;
            }
            else if (keyword.equalsIgnoreCase("RoundTime"))
            {
            	if (!roundTime(configLine))
            		break;
            }
            else
            {
                // Any keyword not handled above ends loading with an error.
                configFileError("Unexpected token " + keyword + " found.", configLine);
                break;
            }
        }
        
        //Add the edges or tree children now that all nodes have been added
        try {
        	// Queued entries are read two at a time: entry 2j is one end and entry 2j+1 the other,
        	// so every writer must append whole pairs. For example, the entries 1, 2, 2, 1 create
        	// the links (1, 2) and then (2, 1).
        	if (network.getMode() == Network.MODE_ROOT || network.getMode() == Network.MODE_IDENTICAL || network.getMode() == Network.MODE_BFS)
        	{
        		for (int j = 0; j < Edges.size()/2; j++)
        			network.createEdge(Edges.elementAt(2*j), Edges.elementAt(2*j+1));
        	}
        	else if (network.getMode() == Network.MODE_TREE)
        	{    	
	    		// Children are attached only now, once every AddNode line has created its node.
	    		// Hashtable key order is unspecified, so parents are handled in no fixed order.
	    		for (String id : children.keySet())
	    		{
			    	network.addChild(id, children.get(id));
	    		}
        	}
        	else
        		configFileError("No network mode set or invalid mode.", configLine);
        } catch (SimulatorException e)
        {
        	// Errors raised while linking are reported against the last line read, not the line
        	// that queued the pair.
        	configFileError(e.getLocalizedMessage(), configLine);
        }
    
        
        // Root and BFS modes require a RootNode line. Tree mode only prints a warning and carries
        // on.
        if (network.getMode() == Network.MODE_ROOT && !network.isRootSet())
                configFileError("Network mode is root but no root node is set with RootNode.", configLine);
        else if (network.getMode() == Network.MODE_BFS && !network.isRootSet())
                configFileError("Network mode is BFS but no root node is set with RootNode.", configLine);
        else if (network.getMode() == Network.MODE_TREE && !network.isRootSet())
        	System.out.println("WARNING: Network mode is set to tree but no root node was set. This is allowed but may not be what you want.");
        
        // The BFS tree is generated only after the edges above have been created.
        if (network.getMode() == Network.MODE_BFS)
        {
            printVerbose("Attempting to create tree in network using BFS...");
            network.generateBFSTree();
            printVerboseln("Done.");
        }

        // This check and the next use the last line read as context. With an empty file,
        // configLine is null and only the message is printed.
        if (network.getNodes().size() <= 0)
                configFileError("No nodes added to the network. At least one node" +
                    " needs to be added (with AddNode for example).", configLine);
        if (!algorithmSet)
                configFileError("No algorithm was set with LoadAlgorithm. An " + 
                   "algorithm must be set.", configLine);
        
        // Each node gets a separate instance, so any state an algorithm object holds is never
        // shared between nodes.
        try {
	        Vector<Node> nodes = network.getNodes();
	        for (int i = 0; i < nodes.size(); i++)
	        {
	        	// A missing or failing no-argument constructor ends up in the catch below, which
	        	// reports the class name.
	        	Algorithm algorithm = (Algorithm) algoClass.getDeclaredConstructor().newInstance();
	        	Node node = nodes.elementAt(i);
	        	node.setAlgorithm(algorithm);
	        }
        }
        catch (Exception e){
        	e.printStackTrace();
            configFileError("Could not load class " + algoClass.getName() + ", " + e.toString(), configLine);
        }

        printVerboseln("\nFinished reading configuration file.\n*********************\n");
    }

    /**
     * entrance point for the simulator
     * 
     * @param args command options followed by the configuration file
     */
    public static void main(String[] args)
    {
        // Only the major version number is used. For example, "1.8.0_202" gives 1 and prints the
        // warning, while "17.0.2" gives 17. A failure to parse the version is silently ignored.
        try
        {
            //Print a warning if running on a Java version older than 10
            String javaVersion = System.getProperty("java.version");
            String[] javaVersionElements = javaVersion.split("\\.");
            int major = Integer.parseInt(javaVersionElements[0]);
            if (major < 10)
            {
                System.out.println("WARNING: This version  of the simulator" +
                " is for Java 10 and higher (you are using " + javaVersion + 
                "). You may get unpredictable results on older Java versions.");
            }
        }
        catch(java.lang.Exception e)
        {
        }
        
        Simulator simulator = new Simulator();
        
        String configfile = null;
        
        // Running with no arguments prints an error and returns before anything is loaded.
        if (args.length == 0)
        {
        	System.out.println("ERROR: Need to provide name of network configuration file as last argument!");
        	return;
        }
        
        // The last argument is always taken as the configuration file, whatever it looks like.
        // Every argument before it must be a known option.
        for (int i = 0; i < args.length; i++)
        {
        	if (i == args.length - 1)
        		configfile = args[i];
        	else if (args[i].equalsIgnoreCase("--nogui") || args[i].equalsIgnoreCase("-n"))
        	{
        		simulator.disableGUI = true;
        	}
        	else if (args[i].equalsIgnoreCase("--verbose") || args[i].equalsIgnoreCase("-v"))
        		simulator.verbose = true;
        	else if (args[i].equalsIgnoreCase("--debug") || args[i].equalsIgnoreCase("-d"))
        		simulator.debugSet = true;
        	else if (args[i].equalsIgnoreCase("--maxrounds") || args[i].equalsIgnoreCase("-m"))
        	{
        		// The count must lie before the final argument. With {"-m", "50", "net.cfg"}, i+1
        		// = 1 is below 2 and the count is read; with {"-m", "net.cfg"}, 1 >= 1 fails, so
        		// the file name is never parsed as a count.
        		if (i+1 >= args.length - 1)
        		{
        			System.out.println("ERROR: --maxrounds or -m must be followed by an integer!");
        			return;
        		}
        		
        		int rounds;
        		
        		try
        		{
        			rounds = Integer.parseInt(args[i+1]);
        		}
        		catch(Exception e)
        		{
        			System.out.println("ERROR: --maxrounds or -m must be followed by an integer!");
        			return;
        		}
        		
        		simulator.maxrounds = rounds;
        		// Skips the count that was just read, so it is not treated as an option.
        		i++;
        	}
        	else if (args[i].equalsIgnoreCase("--report") || args[i].equalsIgnoreCase("-r"))
        	{
        		// The file name must also lie before the final argument and must not start with
        		// '-', so a following option cannot be taken as the report name.
        		if (i+1 >= args.length - 1 || args[i+1].charAt(0) == '-')
        		{
        			System.out.println("ERROR: --report or -r must be followed by the report filename to create!");
        			return;
        		}
        		
        		simulator.report = args[++i];
        	}
        	else if (args[i].startsWith("--") && args[i].charAt(2) == 'L' && args[i].charAt(3) == 'u' && args[i].charAt(4) == 'n' && args[i].charAt(5) == 'a')
        	{
        		// Any option whose characters after "--" start with the four letters tested above
        		// sets this flag, whatever follows them.
        		simulator.easter = true;
        	}
        	else
        	{
        		System.out.println("ERROR: Command option " + args[i] + " is unknown. If this is the configuration file, it needs to be provided as the LAST argument!");
        		return;
        	}
        }
        
        // Loads the file and starts the network. A configuration error ends the process inside
        // this call.
        simulator.start(configfile);
        
        // Polls once a second until the network is no longer alive, then shuts it down. An
        // interrupted sleep is ignored and the loop simply checks again.
        while(simulator.network.isAlive())
        {
        	try
        	{
        		Thread.sleep(1000);
        	}
        	catch(Exception e)
        	{
        	}
        }
        
        simulator.stop();
    }
    
    /**
     * Sets the seed of the random generator used to shuffle node IDs in the
     * random configurations.
     * 
     * @param configLine
     * @return true on success, false on non-fatal failure
     */
    private boolean setOrdSeed(ConfigFileLine configLine)
    {
    	long seed;
    	try
    	{
    		// A missing token (elementAt throws) and non-numeric text both land in the catch below
    		// and give the same message.
    		seed = Long.parseLong(configLine.tokens.elementAt(1));
    	}
    	catch(Exception e)
    	{
    		configFileError("Seed must be a number.", configLine);
    		return false;
    	}
    	
    	// Reseeding restarts the generator's sequence, so the same seed followed by the same Rand*
    	// lines gives the same ID order on every run.
    	shuffleRand.setSeed(seed);
    	return true;
    }
    
    /**
     * Sets the root node of the network.<br/>
     * <i>RootNode can not be run if network mode is IDENTICAL or not set.</i>
     * @param configLine 
     * @return true on success, false on non-fatal failure
     */
    private boolean rootNode(ConfigFileLine configLine)
    {
    	// Only one root is allowed for each configuration.
    	if (network.getRoot() != null)
    	{
    		configFileError("Root node was already set, can only have one root.", configLine);
    		return false;
    	}
    	
    	// Mode must already be set, and it must not be identical, before RootNode appears.
    	if (network.getMode() == Network.MODE_IDENTICAL)
    	{
        	configFileError("Identical mode is not compatible with a root node (can not use RootNode with Mode: Identical).", configLine);
        	return false;
    	}
    	else if (network.getMode() == Network.MODE_NOTSET)
    	{
    		configFileError("Network mode must be set to root or tree to use RootNode.", configLine);
    		return false;
    	}
    	
    	if (configLine.tokens.size() != 2)
    	{
    		configFileError("Invalid number of arguments for BeginAlgorithm", configLine);
            return false;
    	}
    	
    	
    	String id = configLine.tokens.elementAt(1);
    	
    	printVerbose("Attempting to make node " + id + " root....");
    	
    	// The node must already exist, so RootNode has to follow the AddNode or generator line
    	// that creates it.
    	Node node = network.getNode(id);
    	if (node == null)
    	{
    		printVerboseln("");
    		configFileError("Invalid node (" + id + ") given to RootNode or node not yet added.", configLine);
    		return false;
    	}

    	// The root is recorded both in the network and in its GUI.
    	network.setRoot(node);
    	network.netGUI.setRoot(node);
    	printVerboseln("Done.");

    	return true;
    }
    
    /**
     * Sets the time to wait between simulator rounds
     * 
     * @param configLine
     * @return true on success, false on non-fatal failure
     */
    private boolean roundTime(ConfigFileLine configLine)
    {
    	// The flag is set before the value is checked, so a rejected first RoundTime still uses up
    	// the one allowed call.
    	if (roundTimeSet)
    	{
    		configFileError("RoundTime already set.", configLine);
    		return false;
    	}
    	
    	roundTimeSet = true;
    	
    	if (configLine.tokens.size() != 2)
    	{
    		configFileError("Invalid number of arguments for SetRoundTime", configLine);
            return false;
    	}
    	
    	String value = configLine.tokens.elementAt(1);
    	int time;
    	
    	try
    	{
    		time = Integer.parseInt(value);
    	}
    	catch(Exception e)
    	{
    		configFileError("Invalid time given for RoundTime.", configLine);
    		return false;
    	}
    	
    	// 300 is the smallest value accepted; for example, 299 is rejected.
    	if (time < 300)
    	{
    		configFileError("Invalid time given for RoundTime, must be over 299.", configLine);
    		return false;
    	}
    	
    	// Written straight into the network field, before the network is started.
    	network.roundTime = time;
    	
    	return true;
    }
    
    /**
     * Starts the simulator
     * 
     * @param path path of the configuration file
     */
    private void start(String path)
    {
        System.out.println(" ");
        System.out.println("**********************\n"
                        + "Initializing Simulator");
        System.out.println("Version: " + VERSION);
        System.out.println("**********************");
        System.out.println(" ");
        // The whole file is loaded, including one algorithm instance per node, before the GUI is
        // told the simulation is starting.
        loadSimulatorFile(path);
        // The GUI call is made while the network's lock is held, and the network starts only after
        // that lock is released.
        network.lock();
        network.netGUI.startingSim();
        network.unlock();
        network.start();
    }

    /**
     * Stops the simulator
     */
    private void stop()
    {
        // Shuts the network down and then drops the reference to it.
        network.shutdown();
        network = null;
    }
    
    /**
     * Queues a ring over IDs 1..size in ID order. Each link is queued once going around and once
     * coming back, so size 3 gives the pairs (1,2), (2,3), (3,1), (3,2), (2,1), (1,3).
     */
    private boolean ordRing(ConfigFileLine configLine)
    {
    	if (network.getMode() == Network.MODE_TREE)
    	{
    		configFileError("Tree mode is not compatible with OrdRing.", configLine);
    		return false;
    	}
    	
    	if (configLine.tokens.size() != 2)
      {
          configFileError("Invalid number of arguments for OrdRing", configLine);
          return false;
      }
    	
    	String sizeText = configLine.tokens.elementAt(1);
    	try
    	{
    		int size = Integer.parseInt(sizeText);
    		// A ring needs at least three nodes; a smaller size ends loading.
    		if (size < 3)
    			configFileError("Invalid size for OrdRing", configLine);
    		
    		ArrayList<Integer> nodeIDs = new ArrayList<>();
    		for (int i = 1; i <= size; i++)
    			nodeIDs.add(i);
    		     	
    		// In the forward pass, each position adds its own ID and, except for the last, the
    		// next ID. The last ID is left without a partner until the first ID is appended after
    		// the loop, which closes the ring.
    		for (int i = 0; i < size; i++)
    		{
    			network.createNode("" + nodeIDs.get(i));
    			Edges.addElement("" + nodeIDs.get(i));
    			if (i < size - 1)
    				Edges.addElement("" + nodeIDs.get(i+1));
    		}
    		
    		Edges.addElement("" + nodeIDs.get(0));
    		
    		// In the backward pass, each ID is paired with the previous one. ID 1 is left open at
    		// i = 0 and paired with the last ID appended below.
    		for (int i = size - 1; i >= 0; i--)
    		{
    			Edges.addElement("" + nodeIDs.get(i));
    			if (i != 0)
    				Edges.addElement("" +nodeIDs.get(i - 1 ));
    		}
    		
    		Edges.addElement("" + nodeIDs.get(size - 1));
    	}
    	catch(SimulatorException e)
    	{
    		configFileError(e.getLocalizedMessage(), configLine);
    	}
    	
    	return true;
    }
    
    /**
     * Queues a line over IDs 1..size, with both ends also joined to the reserved ID "0" in each
     * direction. Size 3 gives the pairs (0,1), (1,2), (2,3), (3,0), (0,3), (3,2), (2,1), (1,0),
     * which is sixteen entries.
     */
    private boolean ordLine(ConfigFileLine configLine)
    {
    	if (network.getMode() == Network.MODE_TREE)
    	{
    		configFileError("Tree mode is not compatible with OrdLine.", configLine);
    		return false;
    	}
    	
    	if (configLine.tokens.size() != 2)
        {
            configFileError("Invalid number of arguments for OrdLine", configLine);
            return false;
        }
    	
    	String sizeText = configLine.tokens.elementAt(1);
    	try
    	{
    		int size = Integer.parseInt(sizeText);
    		if (size < 2)
    			configFileError("Invalid size for OrdLine", configLine);
    		
    		ArrayList<Integer> nodeIDs = new ArrayList<>();
    		for (int i = 1; i <= size; i++)
    			nodeIDs.add(i);
    		
    		// This opening pair links the reserved end "0" to the first node.
    		Edges.addElement("0");
    		Edges.addElement("1");
    		
    		for (int i = 0; i < size; i++)
    		{
    			network.createNode("" + nodeIDs.get(i));
    			if (i < size - 1)
    			{
    				Edges.addElement("" + nodeIDs.get(i ));
        			Edges.addElement("" + nodeIDs.get(i+1));
    			}

    		}
    		
    		// After the forward pass, the last node is paired with "0", and the reverse pair
    		// follows.
    		Edges.addElement("" + nodeIDs.get(size-1));
    		Edges.addElement("0");
    		
    		
    		Edges.addElement("0");
    		Edges.addElement("" + nodeIDs.get(size - 1));
    		// The backward pass pairs each ID with the one before it and stops at i = 1. ID 1 is
    		// then paired with the final "0".
    		for (int i = size - 1; i >= 1; i--)
    		{
    			Edges.addElement("" + nodeIDs.get(i));
    			Edges.addElement("" +nodeIDs.get(i-1 ));
    		}
    		Edges.addElement("1");
    		

    		
    		Edges.addElement("0");
    	}
    	catch(SimulatorException e)
    	{
    		configFileError(e.getLocalizedMessage(), configLine);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Builds the same shape and pair sequence as ordLine, but over IDs 1..size shuffled with
     * shuffleRand, so the ends are whichever IDs land first and last.
     */
    private boolean randLine(ConfigFileLine configLine)
    {
    	if (network.getMode() == Network.MODE_TREE)
    	{
    		configFileError("Tree mode is not compatible with RandLine.", configLine);
    		return false;
    	}
    	
    	if (configLine.tokens.size() != 2)
        {
            configFileError("Invalid number of arguments for RandLine", configLine);
            return false;
        }
    	
    	String sizeText = configLine.tokens.elementAt(1);
    	try
    	{
    		int size = Integer.parseInt(sizeText);
    		if (size < 2)
    			configFileError("Invalid size for RandLine", configLine);
    		
    		ArrayList<Integer> nodeIDs = new ArrayList<>();
    		for (int i = 1; i <= size; i++)
    			nodeIDs.add(i);
    		
    		// Shuffles with shuffleRand, so a SetOrdSeed line earlier in the file fixes the order.
    		// For example, a shuffle to 3, 1, 2 makes 3 the end joined to "0" first.
    		Collections.shuffle(nodeIDs, shuffleRand);
    		
    		Edges.addElement("0");
    		Edges.addElement("" + nodeIDs.get(0));
    		
    		for (int i = 0; i < size; i++)
    		{
    			network.createNode("" + nodeIDs.get(i));
    			if (i < size - 1)
    			{
    				Edges.addElement("" + nodeIDs.get(i ));
        			Edges.addElement("" + nodeIDs.get(i+1));
    			}

    		}
    		
    		Edges.addElement("" + nodeIDs.get(size-1));
    		Edges.addElement("0");
    		
    		
    		Edges.addElement("0");
    		Edges.addElement("" + nodeIDs.get(size - 1));
    		for (int i = size - 1; i >= 1; i--)
    		{
    			Edges.addElement("" + nodeIDs.get(i));
    			Edges.addElement("" +nodeIDs.get(i-1 ));
    		}
    		// The first shuffled ID stands where ordLine uses ID 1, closing the backward pass
    		// against "0".
    		Edges.addElement("" + nodeIDs.get(0));
    		

    		
    		Edges.addElement("0");
    	}
    	catch(SimulatorException e)
    	{
    		configFileError(e.getLocalizedMessage(), configLine);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Builds the same two-pass ring as ordRing, but over shuffled IDs, so neighbouring positions
     * need not hold consecutive numbers.
     */
    private boolean randRing(ConfigFileLine configLine)
    {
    	if (network.getMode() == Network.MODE_TREE)
    	{
    		configFileError("Tree mode is not compatible with RandRing.", configLine);
    		return false;
    	}
    	
    	if (configLine.tokens.size() != 2)
        {
            configFileError("Invalid number of arguments for RandRing", configLine);
            return false;
        }
    	
    	String sizeText = configLine.tokens.elementAt(1);
    	try
    	{
    		int size = Integer.parseInt(sizeText);
    		if (size < 3)
    			configFileError("Invalid size for RandRing", configLine);
    		
    		ArrayList<Integer> nodeIDs = new ArrayList<>();
    		for (int i = 1; i <= size; i++)
    			nodeIDs.add(i);
    		
    		
    		// With a shuffle to 2, 3, 1, the ring links 2-3, 3-1 and 1-2, each queued in both
    		// directions.
    		Collections.shuffle(nodeIDs, shuffleRand);
    		
    		
    		for (int i = 0; i < size; i++)
    		{
    			network.createNode("" + nodeIDs.get(i));
    			Edges.addElement("" + nodeIDs.get(i));
    			if (i < size - 1)
    				Edges.addElement("" + nodeIDs.get(i+1));
    		}
    		
    		Edges.addElement("" +nodeIDs.get(0));
    		
    		for (int i = size - 1; i >= 0; i--)
    		{
    			Edges.addElement("" + nodeIDs.get(i));
    			if (i != 0)
    				Edges.addElement("" + nodeIDs.get(i - 1 ));
    		}
    		
    		Edges.addElement("" + nodeIDs.get(size - 1));
    	}
    	catch(SimulatorException e)
    	{
    		configFileError(e.getLocalizedMessage(), configLine);
    		return false;
    	}
    	
    	return true;
    }
    
    private boolean addLayout(ConfigFileLine configLine)
    {
    	// Expects exactly one layout name after the keyword.
    	if (configLine.tokens.size() != 2)
    	{
            configFileError("Invalid number of arguments for GUILayout", configLine);
            return false;
  	}
    	
    	if (network == null || network.netGUI == null)
    	{
    		configFileError("GUILayout should come after AddNode and other commands", configLine);
    		return false;
    	}
    	
    	String layout = configLine.tokens.elementAt(1);
    	// Layout names are matched ignoring case. "line" maps to LAYOUT_MODE_OFF, and "edge" is
    	// refused with an error.
    	if (layout.equalsIgnoreCase("organic"))
    		network.netGUI.setLayoutMode(GUIFace.LAYOUT_MODE_ORG);
    	else if (layout.equalsIgnoreCase("ring"))
    		network.netGUI.setLayoutMode(GUIFace.LAYOUT_MODE_RING);
    	else if (layout.equalsIgnoreCase("stack"))
    	{
    		network.netGUI.setLayoutMode(GUIFace.LAYOUT_MODE_STACK);
    	}
    	else if (layout.equalsIgnoreCase("edge"))
    	{
    		configFileError("GUILayout edge, not yet supported.", configLine);
    		return false;
    	}
    	else if (layout.equalsIgnoreCase("fast"))
    		network.netGUI.setLayoutMode(GUIFace.LAYOUT_MODE_FAST);
    	else if (layout.equalsIgnoreCase("partition"))
    	{
    		network.netGUI.setLayoutMode(GUIFace.LAYOUT_MODE_PART);
    	}
    	else if (layout.equalsIgnoreCase("tree"))
    	{
    		network.netGUI.setLayoutMode(GUIFace.LAYOUT_MODE_TREE);
    	}
    	else if (layout.equalsIgnoreCase("line"))
    		network.netGUI.setLayoutMode(GUIFace.LAYOUT_MODE_OFF);
    	else
    	{
    		configFileError("Invalid layout mode for GUILayout.", configLine);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Queues every ordered pair of distinct IDs, size*(size-1) pairs in all; size 3 gives 6, with
     * each link once in each direction. Since every pair is present anyway, the shuffle only
     * changes the order in which nodes are created and pairs are queued.
     */
    private boolean randComplete(ConfigFileLine configLine)
    {
    	if (network.getMode() == Network.MODE_TREE)
    	{
    		configFileError("Tree mode is not compatible with RandComplete.", configLine);
    		return false;
    	}
    	
    	if (configLine.tokens.size() != 2)
        {
            configFileError("Invalid number of arguments for RandComplete", configLine);
            return false;
        }
    	
    	String sizeText = configLine.tokens.elementAt(1);
    	try
    	{
    		int size = Integer.parseInt(sizeText);
    		if (size < 2)
    			configFileError("Invalid size for RandComplete", configLine);
    		
    		ArrayList<Integer> nodeIDs = new ArrayList<>();
    		for (int i = 1; i <= size; i++)
    			nodeIDs.add(i);
    		
    		Collections.shuffle(nodeIDs, shuffleRand);
    		
    		
    		for (int i = 0; i < size; i++)
    		{
    			network.createNode("" + nodeIDs.get(i));
    			for (int j = 0; j < size; j++)
				{
					if (i != j) {
    					Edges.addElement("" + nodeIDs.get(i));
		    			Edges.addElement("" + nodeIDs.get(j));
    				}
    			}
    		}
    	}
    	catch(SimulatorException e)
    	{
    		configFileError(e.getLocalizedMessage(), configLine);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Builds the same complete set of ordered pairs over IDs 1..size without shuffling, so nodes
     * are created and pairs queued in ascending order.
     */
    private boolean ordComplete(ConfigFileLine configLine)
    {
    	if (network.getMode() == Network.MODE_TREE)
    	{
    		configFileError("Tree mode is not compatible with OrdComplete.", configLine);
    		return false;
    	}
    	
    	if (configLine.tokens.size() != 2)
        {
            configFileError("Invalid number of arguments for OrdComplete", configLine);
            return false;
        }
    	
    	String sizeText = configLine.tokens.elementAt(1);
    	try
    	{
    		int size = Integer.parseInt(sizeText);
    		if (size < 2)
    			configFileError("Invalid size for OrdComplete", configLine);
    		
    		for (int i = 1; i <= size; i++)
    		{
    			network.createNode("" + i);
    			for (int j = 1; j <= size; j++)
				{
					if (i != j) {
    					Edges.addElement("" + i);
		    			Edges.addElement("" + j);
    				}
    			}
    		}
    	}
    	catch(SimulatorException e)
    	{
    		configFileError(e.getLocalizedMessage(), configLine);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Node 1 is the hub. Every ID from 2 to size gets one pair to the hub and one from it, so size
     * 4 queues (1,2), (2,1), (1,3), (3,1), (1,4), (4,1).
     */
    private boolean ordStar(ConfigFileLine configLine)
    {
    	if (network.getMode() == Network.MODE_TREE)
    	{
    		configFileError("Tree mode is not compatible with OrdStar.", configLine);
    		return false;
    	}
    	
    	if (configLine.tokens.size() != 2)
        {
            configFileError("Invalid number of arguments for OrdStar", configLine);
            return false;
        }
    	
    	String sizeText = configLine.tokens.elementAt(1);
    	try
    	{
    		int size = Integer.parseInt(sizeText);
    		if (size < 2)
    			configFileError("Invalid size for OrdStar", configLine);
    		
    		
    		// The hub is created before the loop because the loop starts at ID 2.
    		network.createNode("1");
    		
    		
    		for (int i = 2; i <= size; i++)
    		{
    			network.createNode("" + i);
    			
    			
    				Edges.addElement("1");
	    			Edges.addElement("" + i);
	    			

	    			Edges.addElement("" + i);
	    			Edges.addElement("1");

    		}
    	}
    	catch(SimulatorException e)
    	{
    		configFileError(e.getLocalizedMessage(), configLine);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Builds the same star as ordStar, except that the hub is whichever ID the shuffle puts first,
     * and the remaining shuffled IDs become the leaves.
     */
    private boolean randStar(ConfigFileLine configLine)
    {
    	if (network.getMode() == Network.MODE_TREE)
    	{
    		configFileError("Tree mode is not compatible with RandStar.", configLine);
    		return false;
    	}
    	
    	if (configLine.tokens.size() != 2)
        {
            configFileError("Invalid number of arguments for RandStar", configLine);
            return false;
        }
    	
    	String sizeText = configLine.tokens.elementAt(1);
    	try
    	{
    		int size = Integer.parseInt(sizeText);
    		if (size < 2)
    			configFileError("Invalid size for RandStar", configLine);
    		
    		ArrayList<Integer> nodeIDs = new ArrayList<>();
    		for (int i = 1; i <= size; i++)
    			nodeIDs.add(i);
    		
    		
    		Collections.shuffle(nodeIDs, shuffleRand);
    		
    		
    		network.createNode("" + nodeIDs.get(0));
    		
    		
    		for (int i = 1; i < size; i++)
    		{
    			network.createNode("" + nodeIDs.get(i));
    			
    			
	    		
    				Edges.addElement("" + nodeIDs.get(0));
	    			Edges.addElement("" + nodeIDs.get(i));
	    			

	    			Edges.addElement("" + nodeIDs.get(i));
	    			Edges.addElement("" + nodeIDs.get(0));

    			
    		}
    	}
    	catch(SimulatorException e)
    	{
    		configFileError(e.getLocalizedMessage(), configLine);
    		return false;
    	}
    	
    	return true;
    }

    private boolean ordMesh(ConfigFileLine configLine)
    {
    	if (network.getMode() == Network.MODE_TREE)
    	{
    		configFileError("Tree mode is not compatible with OrdMesh.", configLine);
    		return false;
    	}
    	
    	// Expects exactly a width and a height, and rejects either one if it is non-numeric or
    	// below 2.
    	if (configLine.tokens.size() != 3)
        {
            configFileError("Invalid number of arguments for OrdMesh. Both a positive width and height are required.", configLine);
            return false;
        }
    	
    	int width;
    	int height;
    	
    	try
    	{
    		width = Integer.parseInt(configLine.tokens.elementAt(1));
    		height = Integer.parseInt(configLine.tokens.elementAt(2));
    	}
    	catch(Exception e)
    	{
    		configFileError("Width and height given to OrdMesh must be positive integers greater than 1.", configLine);
            return false;
    	}
    	
    	if (width <= 1 || height <= 1)
    	{
    		configFileError("Width and height given to OrdMesh must be positive integers greater than 1.", configLine);
            return false;
    	}
    	
    	// For example, width 3 and height 2 give six nodes with IDs 1 to 6.
    	int size = width*height;
    	

    	try
    	{
    		
    		// This list is in identity order, so nodeIDs.get(index) is always index + 1. The code
    		// has the same form as randMesh, which shuffles the list.
    		ArrayList<Integer> nodeIDs = new ArrayList<>();
    		for (int i = 1; i <= size; i++)
    			nodeIDs.add(i);
    		
    		// Here i is the column and j the row. Nodes are created column by column, while index
    		// = j*width + i numbers them row by row. With width 3 and height 2, i=1, j=0 gives
    		// index 1 (ID 2): left is ID 1, right is ID 3, the row above is missing so it gets "0"
    		// pairs, and index 4 (ID 5) is below.
    		for (int i = 0; i < width; i++)
    		{
    			for (int j = 0; j < height; j++)
    			{
    				int index = j*width + i;
    				network.createNode("" + nodeIDs.get(index));
    				// Each of the four sides queues one pair to the neighbour on that side. On a
    				// border, it instead queues the two pairs (id, "0") and ("0", id). An inner
    				// link is therefore queued once by each of its two nodes.
    				if (i > 0)
    				{
    					Edges.addElement("" + nodeIDs.get(index));
    	    			Edges.addElement("" + nodeIDs.get(index - 1));
    				}
    				else
    				{
    					Edges.addElement("" + nodeIDs.get(index));
    					Edges.addElement("0");
    	    			
    	    			Edges.addElement("0");
    	    			Edges.addElement("" + nodeIDs.get(index));
    				}
    				// The right neighbour is index + 1. The last column (i = width - 1) gets "0"
    				// pairs instead.
    				if (i < width - 1)
    				{
    					Edges.addElement("" + nodeIDs.get(index));
    	    			Edges.addElement("" + nodeIDs.get(index + 1));
    				}
    				else
    				{
    					Edges.addElement("" + nodeIDs.get(index));
    					Edges.addElement("0");
    	    			
    	    			Edges.addElement("0");
    	    			Edges.addElement("" + nodeIDs.get(index));
    				}
    				
    				// The row above is index - width. Row 0 has no row above, so its nodes get "0"
    				// pairs.
    				if (j > 0)
    				{
    					Edges.addElement("" + nodeIDs.get(index));
    	    			Edges.addElement("" + nodeIDs.get(index-width));
    				}
    				else
    				{
    					Edges.addElement("" + nodeIDs.get(index));
	    				Edges.addElement("0");
	    	    			
	    	    		Edges.addElement("0");
	    	    		Edges.addElement("" + nodeIDs.get(index));
    				}
	    				
					// The row below is index + width. The last row (j = height - 1) gets "0" pairs
					// instead.
					if (j < height - 1)
					{
						Edges.addElement("" + nodeIDs.get(index));
	    				Edges.addElement("" + nodeIDs.get(index+width));
					}
		    		else
		    		{
		    			Edges.addElement("" + nodeIDs.get(index));
    	    				Edges.addElement("0");
    	    				
    	    			Edges.addElement("0");
    	    			Edges.addElement("" + nodeIDs.get(index));
		    		}
    			}
    		}

    		

    	}
    	catch(SimulatorException e)
    	{
    		configFileError(e.getLocalizedMessage(), configLine);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Same grid and pair sequence as ordMesh, with the same width and height checks. The ID at
     * each grid position comes from a shuffled list, so neighbouring cells hold unrelated numbers.
     */
    private boolean randMesh(ConfigFileLine configLine)
    {
    	if (network.getMode() == Network.MODE_TREE)
    	{
    		configFileError("Tree mode is not compatible with RandMesh.", configLine);
    		return false;
    	}
    	
    	if (configLine.tokens.size() != 3)
        {
            configFileError("Invalid number of arguments for RandMesh. Both a positive width and height are required.", configLine);
            return false;
        }
    	
    	int width;
    	int height;
    	
    	try
    	{
    		width = Integer.parseInt(configLine.tokens.elementAt(1));
    		height = Integer.parseInt(configLine.tokens.elementAt(2));
    	}
    	catch(Exception e)
    	{
    		configFileError("Width and height given to RandMesh must be positive integers greater than 1.", configLine);
            return false;
    	}
    	
    	if (width <= 1 || height <= 1)
    	{
    		configFileError("Width and height given to RandMesh must be positive integers greater than 1.", configLine);
            return false;
    	}
    	
    	int size = width*height;
    	

    	try
    	{
    		
    		ArrayList<Integer> nodeIDs = new ArrayList<>();
    		for (int i = 1; i <= size; i++)
    			nodeIDs.add(i);

    		// After the shuffle, position index holds a random ID. For example, if the list
    		// becomes 4, 1, 6, 2, 5, 3 on a 3 by 2 grid, the top-left cell is node 4 and the cell
    		// below it is node 2.
    		Collections.shuffle(nodeIDs, shuffleRand);
    		
    		for (int i = 0; i < width; i++)
    		{
    			for (int j = 0; j < height; j++)
    			{
    				// Neighbour positions are computed from index exactly as in ordMesh, and then
    				// mapped through the shuffled list to their IDs.
    				int index = j*width + i;
    				network.createNode("" + nodeIDs.get(index));
    				if (i > 0)
    				{
    					Edges.addElement("" + nodeIDs.get(index));
    	    			Edges.addElement("" + nodeIDs.get(index - 1));
    				}
    				else
    				{
    					Edges.addElement("" + nodeIDs.get(index));
    					Edges.addElement("0");
    	    			
    	    			Edges.addElement("0");
    	    			Edges.addElement("" + nodeIDs.get(index));
    				}
    				if (i < width - 1)
    				{
    					Edges.addElement("" + nodeIDs.get(index));
    	    			Edges.addElement("" + nodeIDs.get(index + 1));
    				}
    				else
    				{
    					Edges.addElement("" + nodeIDs.get(index));
    					Edges.addElement("0");
    	    			
    	    			Edges.addElement("0");
    	    			Edges.addElement("" + nodeIDs.get(index));
    				}
    				
    				if (j > 0)
    				{
    					Edges.addElement("" + nodeIDs.get(index));
    	    			Edges.addElement("" + nodeIDs.get(index-width));
    				}
    				else
    				{
    					Edges.addElement("" + nodeIDs.get(index));
	    				Edges.addElement("0");
	    	    			
	    	    		Edges.addElement("0");
	    	    		Edges.addElement("" + nodeIDs.get(index));
    				}
	    				
					if (j < height - 1)
					{
						Edges.addElement("" + nodeIDs.get(index));
	    				Edges.addElement("" + nodeIDs.get(index+width));
					}
		    		else
		    		{
		    			Edges.addElement("" + nodeIDs.get(index));
    	    				Edges.addElement("0");
    	    				
    	    			Edges.addElement("0");
    	    			Edges.addElement("" + nodeIDs.get(index));
		    		}
    			}
    		}

    	}
    	catch(SimulatorException e)
    	{
    		configFileError(e.getLocalizedMessage(), configLine);
    		return false;
    	}
    	
    	return true;
    }
}
