/*
 * A JGraphX layout that can first shift all vertices so the drawing is centred in a frame of the
 * given size. It then groups edges by their unordered pair of end cells and gives each group of
 * two or more edges control points that fan them out side by side. A group on a single vertex gets
 * single points that step to the right of it. Parallel groups are collected before the model
 * update begins, and all moves and routes are made inside one beginUpdate/endUpdate pair.
 */
import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.model.mxCellPath;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxICell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A layout that positions the network in the frame and spreads parallel edges.
 */
class NetworkLayout extends mxGraphLayout
{
	/**
	 * The gap between neighbouring parallel edges, and also the step between loop points.
	 */
	private int spacing;
	private double  frameheight;
	private double framewidth;
	/**
	 * When false, vertices keep their positions and only edges are routed.
	 */
	private boolean move = true;	

	/**
	 * Constructs the network layout.
	 */
	NetworkLayout(mxGraph graph, int spacing, double framewidth, double frameheight, boolean move)
	{
		super(graph);
		this.spacing = spacing;
		this.frameheight = frameheight;				
		this.framewidth = framewidth;	
		this.move = move;
	}
		
	public void execute(Object parent)
	{
		Map<String, List<Object>> lookup = findParallels(parent);
		graph.getModel().beginUpdate();
		try
		{
			//Move cells into the frame
			if(move){
				Object[] vertices = graph.getChildVertices(parent);
				// x and y start at MAX_VALUE, so the first vertex sets the top-left corner. Width
				// and height start at zero and only grow.
				Rectangle2D.Double bound = new Rectangle2D.Double(Double.MAX_VALUE,Double.MAX_VALUE,0.0,0.0);
				//Get top-left
				for (int i = 0; i < vertices.length; i++) {
					mxRectangle rect = graph.getCellBounds(vertices[i], false, true);
					if(rect.getX()<bound.getX()){
						bound.x=rect.getX();
					}
					if(rect.getY()<bound.getY()){
						bound.y=rect.getY();
					}
				}
				//Calculate height and width
				for (int i = 0; i < vertices.length; i++) {
					mxRectangle rect = graph.getCellBounds(vertices[i], false, true);
					// The second pass runs once the top-left is known, so that width and height
					// measure to the farthest right and bottom edges from that corner.
					if(rect.getY()+rect.getHeight() > bound.getHeight()+bound.getY()){
						bound.height=rect.getY()+rect.getHeight()-bound.getY();
					}
					if(rect.getX()+rect.getWidth() > bound.getWidth()+bound.getX()){
						bound.width=rect.getX()+rect.getWidth()-bound.getX();
					}			
				}
				//Set point to move to
				if(bound.getHeight()>frameheight)
					bound.y=bound.y * -1;
				else
					bound.y=((frameheight-bound.getHeight())/2)-bound.y;
				// The horizontal case tests against the frame width minus 37.5 and centres 100 to
				// the left. With a width of 800, a drawing width of 300 and a left edge of 40, the
				// shift is 250-100-40 = 110.
				if(bound.getWidth()>framewidth-37.5)
					bound.x=bound.x * -1;
				else
					bound.x=((framewidth-bound.getWidth())/2)-100-bound.x;
				// At this point bound.x and bound.y hold shift amounts rather than coordinates.
				graph.moveCells(vertices, bound.x, bound.y);
			}
			//Routing cells
			Iterator<List<Object>> it = lookup.values().iterator();
			while (it.hasNext())
			{
				List<Object> parallels = it.next();

				// A lone edge between two cells keeps its existing routing.
				if (parallels.size() > 1)
				{
					layout(parallels);
				}
			}
		}
		finally
		{
			// The update is closed in finally, so the model is not left mid-update if a move or
			// route throws.
			graph.getModel().endUpdate();
		}
	}

	/**
	 * Finds all parallel edges.
	 */
	private Map<String, List<Object>> findParallels(Object parent)
	{
		Map<String, List<Object>> lookup = new Hashtable<String, List<Object>>();
		mxIGraphModel model = graph.getModel();
		int childCount = model.getChildCount(parent);

		for (int i = 0; i < childCount; i++)
		{
			Object child = model.getChildAt(parent, i);

			if (!isEdgeIgnored(child))
			{
				// Edges whose two ends are not both cells get a null key and are left out of every
				// group.
				String id = getEdgeId(child);

				if (id != null)
				{
					if (!lookup.containsKey(id))
					{
						lookup.put(id, new ArrayList<Object>());
					}

					lookup.get(id).add(child);
				}
			}
		}

		return lookup;
	}

	/**
	 * Returns the edge ID for the parallel edges, built from the visible
	 * terminals (cells) of the edge.
	 */
	private String getEdgeId(Object edge)
	{
		mxGraphView view = graph.getView();
		mxCellState state = view.getState(edge);
		Object src = (state != null) ? state.getVisibleTerminal(true)
				: view.getVisibleTerminal(edge, true);
		Object trg = (state != null) ? state.getVisibleTerminal(false)
				: view.getVisibleTerminal(edge, false);

		if (src instanceof mxICell && trg instanceof mxICell)
		{
			String srcId = mxCellPath.create((mxICell) src);
			String trgId = mxCellPath.create((mxICell) trg);

			// Same ID for both directions
			return (srcId.compareTo(trgId) > 0) ? trgId + "-" + srcId : srcId
					+ "-" + trgId;
		}

		return null;
	}

	/**
	 * Layouts the given parallel edges.
	 */
	private void layout(List<Object> parallels)
	{
		Object edge = parallels.get(0);
		mxIGraphModel model = graph.getModel();
		mxGeometry src = model.getGeometry(model.getTerminal(edge, true));
		mxGeometry trg = model.getGeometry(model.getTerminal(edge, false));

		// Both ends having the same geometry marks a self-loop. Its points start one spacing right
		// of the vertex at mid-height, and each later edge moves one spacing further right.
		if (src == trg)
		{
			double x0 = src.getX() + src.getWidth() + this.spacing;
			double y0 = src.getY() + src.getHeight() / 2;

			for (int i = 0; i < parallels.size(); i++)
			{					
				route(parallels.get(i), x0, y0);	
				x0 += this.spacing;
			}
		}
		else if (src != null && trg != null)
		{
			//Calculate Variables
			double[] p1 = findPoint(src, trg, 2.5, spacing, parallels.size());
			double[] p2 = findPoint(src, trg, 1.666666666666666, spacing, parallels.size());
			for(int i=0; i<parallels.size(); i++){
				// Points run from the source to the target, so an edge the other way takes them reversed
				if(model.getTerminal(parallels.get(i), true) != model.getTerminal(edge, true))
					setEdgePoints(parallels.get(i),Arrays.asList(new mxPoint(p2[0], p2[1]),new mxPoint(p1[0], p1[1])));
				else
					setEdgePoints(parallels.get(i),Arrays.asList(new mxPoint(p1[0], p1[1]),new mxPoint(p2[0], p2[1])));
				// Each step moves both points by (-nx, +ny), one spacing across the line. The
				// first point starts half the group's width on the other side, so the fan is
				// centred on the straight line.
				p1[0]=p1[0]-p1[2];
				p1[1]=p1[1]+p1[3];
				p2[0]=p2[0]-p2[2];
				p2[1]=p2[1]+p2[3];
			}
		}
	}
	/**
	 * (nx, -ny) is a vector of length spacing, perpendicular to the line between centres. Take
	 * centres (0,0) and (100,0) with spacing 10 and three edges. Then len is 100 and the 40% point
	 * is (40,0). nx is 0 and ny is 10, so the start is y = 0-10*(3-1)/2 = -10. The three edges
	 * pass at y = -10, 0 and 10.
	 */
	private double[] findPoint(mxGeometry src, mxGeometry trg, double factor, int spacing, int parsize){
		double scx = src.getX() + src.getWidth() / 2;
		double scy = src.getY() + src.getHeight() / 2;
		double tcx = trg.getX() + trg.getWidth() / 2;
		double tcy = trg.getY() + trg.getHeight() / 2;
		double dx = tcx - scx;
		double dy = tcy - scy;
		double len = Math.sqrt(dx * dx + dy * dy);
		double x0 = scx + dx/factor;
		double y0 = scy + dy/factor;
		double nx = dy * spacing / len;
		double ny = dx * spacing / len;
		x0=x0+nx*(parsize-1)/2;
		y0=y0-ny*(parsize-1)/2;
		double[] out = {x0, y0, nx, ny};
		return out;
	}

	/**
	 * Routes the edge through the given point.
	 */
	protected void route(Object edge, mxPoint point)
	{
		if (graph.isCellMovable(edge))
		{
			setEdgePoints(edge, Arrays.asList(point));
		}
	}

	/**
	 * Routes the edge through the given coordinate.
	 */
	private void route(Object edge, double x, double y)
	{
		// Only movable edges get the point, and others keep their current route.
		if (graph.isCellMovable(edge))
		{
			setEdgePoints(edge, Arrays.asList(new mxPoint(x, y)));
		}
	}
}
