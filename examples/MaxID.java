import java.util.Vector;

/**
 * Each node sends the largest ID it has seen to all its neighbours for five rounds, then
 * returns that ID.
 */
public class MaxID extends Algorithm
{
	public Object run()
	{
		String max = getID();
		Vector<String> neighbours = neighbours();
		try {
			for (int round = 0; round < 5; round++) {
				if (!waitForNextRound())
					return null;
				send(makeMessage(neighbours, max));
				Message m;
				while ((m = receive()) != null) {
					if (larger(m.data(), max))
						max = m.data();
				}
			}
		} catch (SimulatorException e) {
			printMessage("ERROR: " + e);
		}
		return max;
	}
}
