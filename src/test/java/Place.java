import java.awt.Component;
import java.awt.Frame;

import javax.swing.JFrame;

import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.swing.mxGraphComponent;

/**
 * Test algorithm for the window: each node returns where the window's graph holds its cell, as x,y.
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
					return place.getX() + "," + place.getY();
				}
		return null;
	}
}
