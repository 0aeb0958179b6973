import java.awt.Component;
import java.awt.Frame;
import java.util.List;

import javax.swing.JFrame;

import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxPoint;

/**
 * Test algorithm for the window: each node returns where the window's graph holds its cell, as x,y,
 * then, after a ';' each, which way the control points of each edge out of it run, as x,y.
 */
public class Place extends Algorithm
{
	public Object run()
	{
		for (Frame frame : Frame.getFrames())
			for (Component part : ((JFrame) frame).getContentPane().getComponents())
				if (part instanceof mxGraphComponent) {
					mxGraphComponent component = (mxGraphComponent) part;
					Object cell = ((mxGraphModel) component.getGraph().getModel()).getCell(getID());
					mxGeometry place = component.getGraph().getCellGeometry(cell);
					String answer = place.getX() + "," + place.getY();
					for (Object edge : component.getGraph().getOutgoingEdges(cell)) {
						List<mxPoint> points = component.getGraph().getCellGeometry(edge).getPoints();
						if (points != null && points.size() > 1)
							answer += ";" + (points.get(points.size() - 1).getX() - points.get(0).getX()) + ","
									+ (points.get(points.size() - 1).getY() - points.get(0).getY());
					}
					return answer;
				}
		return null;
	}
}
