/*
 * Draws a simulated network of Node and Edge objects in a Swing window backed by a JGraphX graph,
 * and counts the messages sent and their characters. When built with enabled false, no window or
 * graph exists and every drawing method returns without effect, while sendMessage still updates
 * the counters. addNode must run for both ends before addEdge, since the edge is inserted between
 * their GUINode cells, and setRoot must run before startingSim in tree mode, since the tree layout
 * starts from the cell it stores. addNode, addEdge, setRoot and the relayout in startRound change
 * the model at once on the caller's thread; startingSim runs its layouts on the Swing thread and
 * waits; the other updates queue a Runnable on the Swing event thread. Each model or label change
 * is wrapped in lock and unlock, and each queued Runnable in threadopen and threadclose, so
 * threadwait can block while one is running.
 */
import com.mxgraph.layout.mxCircleLayout;
import com.mxgraph.layout.mxCompactTreeLayout;
import com.mxgraph.layout.mxFastOrganicLayout;
import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.layout.mxOrganicLayout;
import com.mxgraph.layout.mxPartitionLayout;
import com.mxgraph.layout.mxStackLayout;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxStylesheet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The run button and the runclicked flag form a handshake: a click sets the flag only while the
 * button is enabled, and callers read and clear it through getRunClicked and setRunClicked.
 */
class GUI extends JFrame implements GUIFace {

    /**
     * JGraphX model and view; null when enabled is false, so every drawing path checks enabled
     * before touching it.
     */
    private mxGraph graph;
    /**
     * Default parent cell of graph; node vertices and edges are inserted under it, while the
     * message slots go under each node's own cell.
     */
    private Object parent;
    private mxGraphComponent graphComponent;
    private JLabel roundCount;
    private JLabel messageCount;
    private JLabel byteCount;
    private JLabel status;
    private JLabel algoname;
    private JLabel debugL;
    private JLabel roundtimeL;

    /**
     * Set from the constructor's easter argument; when true, node styles use image shapes from the
     * class resources and message and solution labels show "Quack!" instead of the real text.
     */
    boolean duck = false;
    /**
     * Busy flag used by lock and unlock and guarded by this object's monitor; true while some
     * thread is editing the graph or a label.
     */
    private boolean lock = false;

    //Statistics
    int messages = 0;
    /**
     * Adds the char count of each message string, not an encoded byte size; both counters grow
     * whether the GUI is enabled or not.
     */
    int bytes = 0;

    /**
     * Fixed at construction; false means no window, widgets or graph are built.
     */
    private boolean enabled;
    /**
     * Number of queued Runnables currently between threadopen and threadclose; threadwait blocks
     * while it is above zero. Runnables still waiting in the Swing queue are not counted, since
     * threadopen runs inside them.
     */
    private int openthreads = 0;

    //Run GUI button
    JButton runbutton = null;
    /**
     * Set true by the run button listener only while the button is enabled; cleared from outside
     * through setRunClicked.
     */
    boolean runclicked = false;

    //Layout modes
    public static final int LAYOUT_MODE_OFF = -1;
    /**
     * Values are compared only in startingSim; setLayoutMode stores any int, and a value matching
     * no branch, such as 7, builds no first layout, just like OFF.
     */
    public static final int LAYOUT_MODE_ORG = 0;
    public static final int LAYOUT_MODE_RING = 1;
    public static final int LAYOUT_MODE_TREE = 2;
    public static final int LAYOUT_MODE_STACK = 3;
    public static final int LAYOUT_MODE_EDGE = 4;
    public static final int LAYOUT_MODE_PART = 5;
    public static final int LAYOUT_MODE_FAST = 6;

    /**
     * Read only when startingSim runs, so setLayoutMode must be called before it to have any
     * effect.
     */
    private int layoutmode = LAYOUT_MODE_ORG;

    @Override
    public void setLayoutMode(int layoutmode) {
        this.layoutmode = layoutmode;
    }

    @Override
    public JButton getRunbutton() {
        return runbutton;
    }

    @Override
    public void setRunClicked(boolean runclicked) {
        this.runclicked = runclicked;
    }

    @Override
    public boolean getRunClicked() {
        return runclicked;
    }

    @Override
    public int getMessages() {
        return messages;
    }

    @Override
    public int getBytes() {
        return bytes;
    }

    /**
     * With enabled false only the two flags are stored and every widget field stays null.
     * Otherwise it builds a 1080 by 700 window with the graph in the centre and a 175 pixel wide
     * status panel on the right, shows it, and registers the named cell styles that the update
     * methods later apply by name.
     */
    GUI(boolean enabled, boolean easter) {

        duck = easter;
        this.enabled = enabled;

        if (enabled) {

            graph = new mxGraph();
            parent = graph.getDefaultParent();
            graphComponent = new mxGraphComponent(graph);

            setSize(1080, 700);
            setLocation(300, 200);

            // Side Panel
            JPanel p = new JPanel();
            // BoxLayout on the Y axis stacks the labels, spacers and button top to bottom in the
            // order they are added below.
            p.setLayout(new javax.swing.BoxLayout(p, javax.swing.BoxLayout.Y_AXIS));
            p.setPreferredSize(new java.awt.Dimension(175, 700));
            getContentPane().add(BorderLayout.EAST, p);

            //labels
            debugL = new JLabel("Debug: ");
            roundtimeL = new JLabel("Round Time: ");
            roundCount = new JLabel("Round: 0");
            messageCount = new JLabel("Messages: 0");
            byteCount = new JLabel("Bytes: 0");
            status = new JLabel("Status: " + "Starting up");
            algoname = new JLabel("");

            //Fonts
            Font roundfont = new Font("Courier", Font.BOLD, 15);
            Font messagefont = new Font("Courier", Font.PLAIN, 12);
            algoname.setFont(roundfont);
            debugL.setFont(messagefont);
            roundtimeL.setFont(messagefont);
            roundCount.setFont(messagefont);
            messageCount.setFont(messagefont);
            byteCount.setFont(messagefont);
            status.setFont(messagefont);

            //center align labels
            status.setAlignmentX(Component.CENTER_ALIGNMENT);
            roundtimeL.setAlignmentX(Component.CENTER_ALIGNMENT);
            debugL.setAlignmentX(Component.CENTER_ALIGNMENT);
            roundCount.setAlignmentX(Component.CENTER_ALIGNMENT);
            messageCount.setAlignmentX(Component.CENTER_ALIGNMENT);
            byteCount.setAlignmentX(Component.CENTER_ALIGNMENT);
            algoname.setAlignmentX(Component.CENTER_ALIGNMENT);

            //Buttons
            runbutton = new JButton("Start");
            // The Start button starts disabled; it is exposed through getRunbutton so other code
            // can enable it, and the listener ignores clicks until then.
            runbutton.setEnabled(false);
            runbutton.setAlignmentX(Component.CENTER_ALIGNMENT);
            JButton restartbutton = new JButton("Restart");
            restartbutton.setAlignmentX(Component.CENTER_ALIGNMENT);

            //Button listeners
            runbutton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (runbutton.isEnabled()) {
                        runclicked = true;
                    }
                }
            });

            //Add stuff to panel
            p.add(algoname);
            // Rigid areas of 10, 20 and 100 pixels separate the title, the counters, the debug
            // lines and the button.
            p.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(0, 10)));
            p.add(roundCount);
            p.add(messageCount);
            p.add(byteCount);
            p.add(status);
            p.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(0, 20)));
            p.add(debugL);
            p.add(roundtimeL);
            p.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(0, 100)));
            p.add(runbutton);

            //Add graph
            getContentPane().add(BorderLayout.CENTER, graphComponent);
            // Closing the window exits the whole JVM, which ends the simulation with it.
            setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            setVisible(true);

            //If the user clicks some part of the graph, reset the layout
            graphComponent.getGraphControl().addMouseListener(new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e) {
                    // getCellAt returns null over empty canvas, so only releases over a node, edge
                    // or label cell trigger a relayout, and they pass false for move.
                    Object cell = graphComponent.getCellAt(e.getX(), e.getY());

                    if (cell != null) {
                        resetLayout(false);
                    }
                }
            });

            //If the user resizes the window reset the layout
            addComponentListener(new ComponentListener() {

                public void componentResized(ComponentEvent e) {
                    // Resizing passes true for move, unlike a cell click; resetLayout also hands
                    // NetworkLayout the new content pane width and height.
                    resetLayout(true);
                }

                public void componentMoved(ComponentEvent e) {
                }

                public void componentHidden(ComponentEvent e) {
                }

                public void componentShown(ComponentEvent e) {
                }
            });

            //Make the graph read-only for the user
            graph.setAllowDanglingEdges(false);
            // These switches, with the two component settings after them, stop the user from
            // bending, cloning, deleting, resizing, disconnecting or splitting cells, moving
            // labels and connecting new edges.
            graph.setCellsBendable(false);
            graph.setCellsCloneable(false);
            graph.setCellsDeletable(false);
            graph.setCellsDisconnectable(false);
            graph.setCellsResizable(false);
            graph.setConnectableEdges(false);
            graph.setDropEnabled(false);
            graph.setEdgeLabelsMovable(false);
            graph.setSplitEnabled(false);
            graph.setVertexLabelsMovable(false);
            graph.setAutoSizeCells(false);
            graphComponent.setConnectable(false);
            graphComponent.setDragEnabled(false);

            // Customize graph styles
            mxStylesheet stylesheet = graph.getStylesheet();

            //If the node is running
            Hashtable<String, Object> style = new Hashtable();
            // Both branches register a style under the same name, so running, stopped and failed
            // always exist; duck mode only swaps the ellipse for an image shape loaded with
            // getResource relative to this class.
            if (!duck) {
                style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_ELLIPSE);
                style.put(mxConstants.STYLE_OPACITY, 100);
                style.put(mxConstants.STYLE_FONTCOLOR, "black");
                style.put(mxConstants.STYLE_FONTSIZE, 15);
                style.put(mxConstants.STYLE_FONTSTYLE, 1);
                style.put(mxConstants.STYLE_FOLDABLE, false);
                style.put(mxConstants.STYLE_EDITABLE, false);
                style.put(mxConstants.STYLE_AUTOSIZE, false);
                style.put(mxConstants.STYLE_FILLCOLOR, "lightgreen");
                stylesheet.putCellStyle("running", style);
            } else {
                style = new Hashtable();
                style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_IMAGE);
                style.put(mxConstants.STYLE_IMAGE, getClass().getResource("icon.png"));
                style.put(mxConstants.STYLE_OPACITY, 100);
                style.put(mxConstants.STYLE_FONTCOLOR, "black");
                style.put(mxConstants.STYLE_FONTSIZE, 15);
                style.put(mxConstants.STYLE_FONTSTYLE, 1);
                style.put(mxConstants.STYLE_FOLDABLE, false);
                style.put(mxConstants.STYLE_EDITABLE, false);
                style.put(mxConstants.STYLE_AUTOSIZE, false);
                style.put(mxConstants.STYLE_FILLCOLOR, "lightgreen");
                stylesheet.putCellStyle("running", style);
            }

            //If the node is crashed
            if (!duck) {
                style = new Hashtable();
                style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_ELLIPSE);
                style.put(mxConstants.STYLE_OPACITY, 100);
                style.put(mxConstants.STYLE_FONTCOLOR, "black");
                style.put(mxConstants.STYLE_FONTSIZE, 15);
                style.put(mxConstants.STYLE_FONTSTYLE, 1);
                style.put(mxConstants.STYLE_FOLDABLE, false);
                style.put(mxConstants.STYLE_EDITABLE, false);
                style.put(mxConstants.STYLE_AUTOSIZE, false);
                style.put(mxConstants.STYLE_FILLCOLOR, "red");
                stylesheet.putCellStyle("stopped", style);
            } else {
                style = new Hashtable();
                style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_IMAGE);
                style.put(mxConstants.STYLE_IMAGE, getClass().getResource("icon2.png"));
                style.put(mxConstants.STYLE_OPACITY, 100);
                style.put(mxConstants.STYLE_FONTCOLOR, "black");
                style.put(mxConstants.STYLE_FONTSIZE, 15);
                style.put(mxConstants.STYLE_FONTSTYLE, 1);
                style.put(mxConstants.STYLE_FOLDABLE, false);
                style.put(mxConstants.STYLE_EDITABLE, false);
                style.put(mxConstants.STYLE_AUTOSIZE, false);
                style.put(mxConstants.STYLE_FILLCOLOR, "red");
                stylesheet.putCellStyle("stopped", style);
            }

            //If the node is failed
            if (!duck) {
                style = new Hashtable();
                style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_ELLIPSE);
                style.put(mxConstants.STYLE_OPACITY, 100);
                style.put(mxConstants.STYLE_FONTCOLOR, "black");
                style.put(mxConstants.STYLE_FONTSIZE, 15);
                style.put(mxConstants.STYLE_FONTSTYLE, 1);
                style.put(mxConstants.STYLE_FOLDABLE, false);
                style.put(mxConstants.STYLE_EDITABLE, false);
                style.put(mxConstants.STYLE_AUTOSIZE, false);
                style.put(mxConstants.STYLE_FILLCOLOR, "orange");
                stylesheet.putCellStyle("failed", style);
            } else {
                style = new Hashtable();
                style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_IMAGE);
                style.put(mxConstants.STYLE_IMAGE, getClass().getResource("icon3.png"));
                style.put(mxConstants.STYLE_OPACITY, 100);
                style.put(mxConstants.STYLE_FONTCOLOR, "black");
                style.put(mxConstants.STYLE_FONTSIZE, 15);
                style.put(mxConstants.STYLE_FONTSTYLE, 1);
                style.put(mxConstants.STYLE_FOLDABLE, false);
                style.put(mxConstants.STYLE_EDITABLE, false);
                style.put(mxConstants.STYLE_AUTOSIZE, false);
                style.put(mxConstants.STYLE_FILLCOLOR, "orange");
                stylesheet.putCellStyle("failed", style);
            }

            //Root node, started
            style = new Hashtable();
            // Root styles are rectangles and ignore duck mode, so the root is drawn as a rectangle
            // in either mode; setRoot applies runningroot, and nodeOff and nodeFail pick the root
            // variants through isRoot.
            style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
            style.put(mxConstants.STYLE_OPACITY, 100);
            style.put(mxConstants.STYLE_FONTCOLOR, "black");
            style.put(mxConstants.STYLE_FONTSIZE, 15);
            style.put(mxConstants.STYLE_FONTSTYLE, 1);
            style.put(mxConstants.STYLE_FOLDABLE, false);
            style.put(mxConstants.STYLE_EDITABLE, false);
            style.put(mxConstants.STYLE_AUTOSIZE, false);
            style.put(mxConstants.STYLE_FILLCOLOR, "lightgreen");
            stylesheet.putCellStyle("runningroot", style);

            //Root node, stopped
            style = new Hashtable();
            style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
            style.put(mxConstants.STYLE_OPACITY, 100);
            style.put(mxConstants.STYLE_FONTCOLOR, "black");
            style.put(mxConstants.STYLE_FONTSIZE, 15);
            style.put(mxConstants.STYLE_FONTSTYLE, 1);
            style.put(mxConstants.STYLE_FOLDABLE, false);
            style.put(mxConstants.STYLE_EDITABLE, false);
            style.put(mxConstants.STYLE_AUTOSIZE, false);
            style.put(mxConstants.STYLE_FILLCOLOR, "red");
            stylesheet.putCellStyle("stoppedroot", style);

            //Root node, failed
            style = new Hashtable();
            style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
            style.put(mxConstants.STYLE_OPACITY, 100);
            style.put(mxConstants.STYLE_FONTCOLOR, "black");
            style.put(mxConstants.STYLE_FONTSIZE, 15);
            style.put(mxConstants.STYLE_FONTSTYLE, 1);
            style.put(mxConstants.STYLE_FOLDABLE, false);
            style.put(mxConstants.STYLE_EDITABLE, false);
            style.put(mxConstants.STYLE_AUTOSIZE, false);
            style.put(mxConstants.STYLE_FILLCOLOR, "orange");
            stylesheet.putCellStyle("failedroot", style);

            //Invisible child node, used for messages
            style = new Hashtable();
            // Opacity 0 hides the slot's shape but not its black label, so the zero-size children
            // of each node show only the text set by nodeMessage.
            style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
            style.put(mxConstants.STYLE_OPACITY, 0);
            style.put(mxConstants.STYLE_FONTCOLOR, "black");
            style.put(mxConstants.STYLE_FONTSIZE, 15);
            style.put(mxConstants.STYLE_FONTSTYLE, 1);
            style.put(mxConstants.STYLE_FOLDABLE, false);
            style.put(mxConstants.STYLE_EDITABLE, false);
            style.put(mxConstants.STYLE_MOVABLE, false);
            style.put(mxConstants.STYLE_AUTOSIZE, false);
            stylesheet.putCellStyle("child", style);

            //Yellow message for when a solution is found
            style = new Hashtable();
            // Same invisible shape as child but with gold text; addNode gives it to each node's
            // third child, which nodeSolution writes.
            style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
            style.put(mxConstants.STYLE_OPACITY, 0);
            style.put(mxConstants.STYLE_FONTCOLOR, "gold");
            style.put(mxConstants.STYLE_FONTSIZE, 15);
            style.put(mxConstants.STYLE_FONTSTYLE, 1);
            style.put(mxConstants.STYLE_FOLDABLE, false);
            style.put(mxConstants.STYLE_EDITABLE, false);
            style.put(mxConstants.STYLE_MOVABLE, false);
            style.put(mxConstants.STYLE_AUTOSIZE, false);
            stylesheet.putCellStyle("solve", style);

            //Edge for messages
            style = new Hashtable();
            // Applied by edgeOn while a message crosses the edge: a green 5 pixel line with the
            // message text as a red left-aligned label.
            style.put(mxConstants.STYLE_OPACITY, 100);
            style.put(mxConstants.STYLE_STROKEWIDTH, 5);
            style.put(mxConstants.STYLE_FONTCOLOR, "red");
            style.put(mxConstants.STYLE_FONTSIZE, 17);
            style.put(mxConstants.STYLE_FONTSTYLE, 1);
            style.put(mxConstants.STYLE_ALIGN, "left");
            style.put(mxConstants.STYLE_FOLDABLE, false);
            style.put(mxConstants.STYLE_EDITABLE, false);
            style.put(mxConstants.STYLE_STROKECOLOR, "green");
            stylesheet.putCellStyle("edgeon", style);

            //Edge for no messages
            style = new Hashtable();
            // Default state for every edge inserted by addEdge, restored by edgeOff at each round
            // start.
            style.put(mxConstants.STYLE_OPACITY, 100);
            style.put(mxConstants.STYLE_STROKEWIDTH, 5);
            style.put(mxConstants.STYLE_STROKECOLOR, "lightblue");
            style.put(mxConstants.STYLE_FOLDABLE, false);
            style.put(mxConstants.STYLE_EDITABLE, false);
            stylesheet.putCellStyle("edgeoff", style);

        }

    }

    //Update GUI status
    public synchronized void setStatus(String stat) {

        // The text is captured now, but the label changes later on the Swing thread, after any
        // updates queued earlier.
        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    lock();
                    status.setText("Status: " + stat);
                    unlock();
                    threadclose();
                }
            });

        }
    }

    /**
     * The layout is built on the calling thread and run on the Swing thread. invokeAndWait blocks
     * until both it and resetLayout(true) have finished. LAYOUT_MODE_OFF and LAYOUT_MODE_EDGE
     * build no layout, so they skip the first layout but still run resetLayout.
     */
    public void startingSim() {
        if (enabled) {
            mxGraphLayout firstlayout = null;

            // The organic bounds start at 5,5 and subtract 5 from the content pane size; a 1064 by
            // 661 pane, for example, gives a 1059 by 656 box.
            if (layoutmode == LAYOUT_MODE_ORG) {

                //Organic layout to start, complete connected graphs are impossible to lay out nicely
                mxOrganicLayout orglayout = new mxOrganicLayout(graph, new Rectangle2D.Double(5, 5, this.getContentPane().getSize().getWidth() - 5, this.getContentPane().getSize().getHeight() - 5));

                orglayout.setOptimizeEdgeLength(true);
                orglayout.setOptimizeEdgeDistance(true);
                orglayout.setOptimizeNodeDistribution(true);
                orglayout.setOptimizeEdgeCrossing(true);
                orglayout.setOptimizeBorderLine(true);
                orglayout.setFineTuning(true);
                orglayout.setTriesPerCell(45);

                orglayout.setRadiusScaleFactor(2);
                orglayout.setMaxIterations(2000);
                orglayout.setResetEdges(true);

                // The cost factors weigh edge crossings (900000) and node distribution (5000) far
                // above edge length (0.00005), so the layout trades long edges for fewer
                // crossings.
                orglayout.setEdgeLengthCostFactor(0.00005);
                orglayout.setNodeDistributionCostFactor(5000);
                orglayout.setEdgeDistanceCostFactor(1000);
                orglayout.setEdgeCrossingCostFactor(900000);
                orglayout.setBorderLineCostFactor(1.25);

                firstlayout = orglayout;
            } else if (layoutmode == LAYOUT_MODE_TREE) {
                //Start from the root node; with links drawn both ways JGraphX finds no root itself
                firstlayout = new mxCompactTreeLayout(graph) {
                    // Overrides the one-argument execute that the Runnable calls, so the layout
                    // always starts from rootcell; that field is set only by setRoot.
                    public void execute(Object parent) {
                        execute(parent, rootcell);
                    }
                };
            } else if (layoutmode == LAYOUT_MODE_RING) {
                firstlayout = new mxCircleLayout(graph);
            } else if (layoutmode == LAYOUT_MODE_PART) {
                firstlayout = new mxPartitionLayout(graph);
            } else if (layoutmode == LAYOUT_MODE_STACK) {
                firstlayout = new mxStackLayout(graph);
            } else if (layoutmode == LAYOUT_MODE_FAST) {
                firstlayout = new mxFastOrganicLayout(graph);
            }

            // Copied into a final local so the anonymous Runnable can read it.
            final mxGraphLayout layout = firstlayout;

            try {
                // invokeAndWait cannot be called from the Swing event thread, so startingSim has
                // to run on another thread; an exception from the layout arrives wrapped in
                // InvocationTargetException and is only printed.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        if (layout != null) {
                            lock();
                            graph.getModel().beginUpdate();
                            // try and finally guarantee endUpdate and unlock even if the layout
                            // throws, so the lock flag cannot stay set from here.
                            try {
                                layout.execute(graph.getDefaultParent());
                            } finally {
                                graph.getModel().endUpdate();
                                unlock();
                            }
                        }
                        // Runs for every mode, after the first layout if there was one, with move
                        // true as after a window resize.
                        resetLayout(true);
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Counting happens on the caller's thread before the queued updates run. Sending "hello" adds
     * 1 to messages and 5 to bytes, even in duck mode where the edge shows "Quack!". The label
     * Runnable reads messages and bytes when it runs, so it may show totals that already include
     * later calls.
     */
    public synchronized void sendMessage(Edge e, String data, Node to, Node from) {
        if (enabled) {
            if (!duck) {
                setEdgeLabel(e, data);
            } else {
                setEdgeLabel(e, "Quack!");
            }

            edgeOn(e);
            messages++;
            bytes += data.length();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    lock();
                    messageCount.setText("Messages: " + messages);
                    byteCount.setText("Bytes: " + bytes);
                    unlock();
                    threadclose();
                }
            });
        } else {
            messages++;
            bytes += data.length();
        }

    }

    /**
     * Queues an empty label and the edgeoff style for every edge in edges, then runs
     * resetLayout(false) directly on the caller's thread, so the relayout can finish before those
     * queued changes are applied; the round number is queued last.
     */
    public synchronized void startRound(final int round, Vector<Edge> edges) {
        if (enabled) {
            for (Edge e : edges) {
                setEdgeLabel(e, "");
                edgeOff(e);
            }

            resetLayout(false);

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    lock();
                    roundCount.setText("Round: " + round);
                    unlock();
                    threadclose();
                }
            });

        }

    }

    /**
     * Builds a fresh NetworkLayout on every call from the current content pane size and runs it in
     * one model update. It runs on whichever thread calls it: the Swing thread for clicks, resizes
     * and startingSim, and the caller's thread for startRound.
     */
    public synchronized void resetLayout(boolean move) {
        if (enabled) {
            mxGraphLayout layout = new NetworkLayout(graph, 30, this.getContentPane().getSize().getWidth(), this.getContentPane().getSize().getHeight(), move);
            lock();
            graph.getModel().beginUpdate();
            layout.execute(graph.getDefaultParent());
            graph.getModel().endUpdate();
            unlock();
        }

    }

    //Update the label of a edge
    public synchronized void setEdgeLabel(final Edge e, final Object value) {

        // The value goes straight to cellLabelChanged, which stores it as the edge cell's label;
        // e.GUIEdge must already have been set by addEdge.
        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    lock();
                    graph.getModel().beginUpdate();
                    graph.cellLabelChanged(e.GUIEdge, value, true);
                    graph.getModel().endUpdate();
                    unlock();
                    threadclose();
                }
            });

        }
    }

    //Turn edge pathway 'on'
    public synchronized void edgeOn(final Edge e) {
        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    // setCellStyle replaces the edge's whole style string with the named style, so
                    // edgeOn and edgeOff just swap it between edgeon and edgeoff.
                    Object[] cells = {e.GUIEdge};
                    lock();
                    graph.getModel().beginUpdate();
                    graph.setCellStyle("edgeon", cells);
                    graph.getModel().endUpdate();
                    unlock();
                    threadclose();
                }
            });
        }
    }

    //Turn edge pathway 'off'
    public synchronized void edgeOff(final Edge e) {

        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    Object[] cells = {e.GUIEdge};
                    lock();
                    graph.getModel().beginUpdate();
                    graph.setCellStyle("edgeoff", cells);
                    graph.getModel().endUpdate();
                    unlock();
                    threadclose();
                }
            });
        }
    }

    /**
     * Root nodes get stoppedroot and others get stopped; isRoot is checked when the Runnable runs,
     * not when nodeOff is called.
     */
    public synchronized void nodeOff(final Node n) {

        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    Object[] cells = {n.GUINode};
                    lock();
                    graph.getModel().beginUpdate();
                    if (n.isRoot()) {
                        graph.setCellStyle("stoppedroot", cells);
                    } else {
                        graph.setCellStyle("stopped", cells);
                    }

                    graph.getModel().endUpdate();
                    // refresh repaints the component so the new fill shows at once.
                    graphComponent.refresh();
                    unlock();
                    threadclose();
                }
            });
        }
    }

    /**
     * Same flow as nodeOff, using the failed and failedroot styles.
     */
    public synchronized void nodeFail(final Node n) {

        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    Object[] cells = {n.GUINode};
                    lock();
                    graph.getModel().beginUpdate();
                    if (n.isRoot()) {
                        graph.setCellStyle("failedroot", cells);
                    } else {
                        graph.setCellStyle("failed", cells);
                    }
                    graph.getModel().endUpdate();
                    graphComponent.refresh();
                    unlock();
                    threadclose();
                }
            });
        }
    }

    /**
     * Runs on the caller's thread without queueing. It records the cell for the tree layout and
     * restyles it as a rectangle; n.GUINode must already exist, so addNode for that node must come
     * first.
     */
    public synchronized void setRoot(Node n) {
        if (enabled) {
            rootcell = n.GUINode;
            Object[] cells = {n.GUINode};
            lock();
            graph.getModel().beginUpdate();
            graph.setCellStyle("runningroot", cells);
            graph.getModel().endUpdate();
            unlock();
        }
    }

    //The root node's cell, where the tree layout starts
    private Object rootcell = null;

    //For the behavior of adding a node
    private int lastnodeX = 0;
    /**
     * lastnodeY is the current row, starting at 150 and growing by 150 per row; toaddX is the step
     * along the row and flips sign at either edge, so rows alternate left to right and right to
     * left.
     */
    private int lastnodeY = 150;
    private int toaddX = 150;

    //Add a node
    public synchronized void addNode(Node n) {
        // Each call steps 150 along the row; if the new x reaches the content pane width minus 175
        // or drops below 150, it flips direction, steps back and moves down a row. With a 1000
        // pixel pane the limit is 825: x goes 150, 300, 450, 600, 750, then 900 fails, so that
        // node lands at 750 on row 300 and the next go 600 down to 150, after which the row below
        // starts at 150.
        if (enabled) {
            Object out = null;
            lastnodeX += toaddX;
            if (lastnodeX >= this.getContentPane().getSize().width - 175 || lastnodeX < 150) {
                toaddX *= -1;
                lastnodeX += toaddX;
                lastnodeY += 150;
            }

            lock();
            graph.getModel().beginUpdate();
            try {
                // The node's ID is both the cell id and its label; the 75 by 75 cell is placed at
                // absolute coordinates with the running style.
                out = graph.insertVertex(parent, n.getID(), n.getID(), lastnodeX, lastnodeY, 75, 75, "running", false);

                // Three zero-size slots sit inside the node cell at offsets relative to it: child1
                // at the top, child2 and solve both at y 50. nodeMessage and nodeSolution find
                // them by position in getChildVertices, so this insertion order defines indexes 0,
                // 1 and 2.
                graph.insertVertex(out, n.getID() + "child1", "", 7, 0, 0, 0, "child");
                graph.insertVertex(out, n.getID() + "child2", "", 7, 50, 0, 0, "child");
                graph.insertVertex(out, n.getID() + "solve", "", 7, 50, 0, 0, "solve");

            } catch (Exception ex) {
                // On failure the message is printed and the finally block still ends the update,
                // releases the lock and stores out, which stays null only if the node vertex
                // itself was not inserted.
                System.out.println(ex.getMessage());
            } finally {
                graph.getModel().endUpdate();
                unlock();
                n.GUINode = out;
            }
        }
    }

    //Add an edge
    public synchronized void addEdge(Edge e) {
        if (enabled) {
            Object out = null;
            lock();
            graph.getModel().beginUpdate();
            try {
                // The edge runs from end2 to end1 with the edgeoff style; both ends need GUINode
                // cells from addNode. The new cell is stored in e.GUIEdge, which the label and
                // style methods use later.
                out = graph.insertEdge(parent, null, "", e.end2.GUINode, e.end1.GUINode, "edgeoff");
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            } finally {
                graph.getModel().endUpdate();
                unlock();
                e.GUIEdge = out;
            }
        }
    }

    /**
     * Not synchronized, unlike most updates, but it only queues work; the lock is taken inside the
     * Runnable.
     */
    public void setAlgoName(final String name) {
        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    lock();
                    algoname.setText(name);
                    unlock();
                    threadclose();
                }
            });
        }
    }

    //Complete the node view
    public synchronized void nodeSolution(final Node n, final String messg) {
        if (enabled) {
            // Copies duck into a local at call time, so the Runnable uses the mode in effect when
            // nodeSolution was called.
            final boolean duck = this.duck;
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    threadopen();
                    // Index 2 is the third child addNode inserts, the slot with the solve style,
                    // so this text shows in gold.
                    final Object msgChild = graph.getChildVertices(n.GUINode)[2];
                    lock();
                    graph.getModel().beginUpdate();
                    if (!duck) {
                        graph.cellLabelChanged(msgChild, messg, true);
                    } else {
                        graph.cellLabelChanged(msgChild, "Quack!", true);
                    }
                    graph.getModel().endUpdate();
                    graphComponent.refresh();
                    unlock();
                    threadclose();
                }
            });
        }
    }

    //Update node view
    public synchronized void nodeMessage(final Node n, final String messg, final int child) {

        // child selects a slot by position: 0 for child1 and 1 for child2 as addNode inserts them,
        // while 2 reaches the solve slot. The lookup happens inside the Runnable, after earlier
        // queued updates.
        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    final Object msgChild = graph.getChildVertices(n.GUINode)[child];
                    lock();
                    graph.getModel().beginUpdate();
                    graph.cellLabelChanged(msgChild, messg, true);
                    graph.getModel().endUpdate();
                    graphComponent.refresh();
                    unlock();
                    threadclose();
                }
            });
        }
    }

    /**
     * Hides the Start button rather than disabling it; runclicked keeps whatever value it already
     * had.
     */
    public void setDebugOff() {

        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    lock();
                    runbutton.setVisible(false);
                    unlock();
                    threadclose();
                }
            });
        }
    }

    /**
     * The round time is shown as a bare number, so 500 gives "Round Time: 500" with no unit.
     */
    public void setRoundTime(final int roundTime) {
        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    lock();
                    roundtimeL.setText("Round Time: " + roundTime);
                    unlock();
                    threadclose();
                }
            });
        }
    }

    /**
     * Shows the boolean as text, so the label reads "Debug: true" or "Debug: false".
     */
    public void setDebugText(final boolean debug) {

        if (enabled) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    threadopen();
                    lock();
                    debugL.setText("Debug: " + debug);
                    unlock();
                    threadclose();
                }
            });
        }
    }

    /**
     * Clears the flag for any thread, not only the one that set it, and wakes the waiters in lock
     * and threadwait.
     */
    public synchronized void unlock() {
        lock = false;
        notifyAll();
    }

    /**
     * Waits in steps of wait(10) while the flag is set; wait releases this object's monitor, so
     * unlock and the other synchronized methods can still run meanwhile. Interruptions are
     * swallowed and the loop checks again. The flag is not reentrant: a thread that already holds
     * it and calls lock again waits until some other thread calls unlock.
     */
    public synchronized void lock() {
        while (lock) {
            try {
                wait(10);
            } catch (Exception e) {
            }
        }
        lock = true;
    }

    /**
     * Called at the start of each queued Runnable and paired with threadclose at its end.
     */
    public synchronized void threadopen() {
        openthreads++;
        notifyAll();
    }

    public synchronized void threadclose() {
        openthreads--;
        notifyAll();
    }

    /**
     * Polls every 100 ms until no queued Runnable is between threadopen and threadclose; a
     * Runnable still waiting in the Swing queue has not yet called threadopen, so it does not
     * delay the return. The count is then set back to zero.
     */
    public synchronized void threadwait() {
        while (openthreads > 0) {
            try {
                wait(100);
            } catch (Exception e) {
            }
        }
        openthreads = 0;
    }
}
