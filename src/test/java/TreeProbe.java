import java.util.Collections;
import java.util.Vector;

/**
 * Test algorithm for tree and BFS mode: the root greets each child in the first round, and each
 * node returns its place in the tree and what it heard.
 */
public class TreeProbe extends Algorithm
{
	public Object run()
	{
		try {
			Vector<String> children = getChildren();
			Collections.sort(children);
			String heard = "";
			if (waitForNextRound()) {
				if (isRoot())
					for (String child : children)
						send(makeMessage(child, "hello"));
				Message message = receive();
				if (message != null)
					heard = " heard " + message.data() + " from " + message.source();
			}
			return "parent=" + getParent() + " children=" + children + " count=" + numChildren()
					+ " root=" + isRoot() + heard;
		} catch (SimulatorException e) {
			throw new RuntimeException(e);
		}
	}
}
