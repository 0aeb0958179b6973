import java.util.Vector;

/**
 * Test algorithm: for three rounds each node sends the largest ID it has seen to its real
 * neighbours, then returns that ID.
 */
public class Flood extends Algorithm
{
	public Object run()
	{
		String max = getID();
		Vector<String> targets = new Vector<String>();
		for (String id : neighbours())
			if (!id.equals("0"))
				targets.add(id);
		try {
			for (int round = 0; round < 3 && waitForNextRound(); round++) {
				send(makeMessage(targets, max));
				Message message;
				while ((message = receive()) != null)
					if (larger(message.data(), max))
						max = message.data();
			}
		} catch (SimulatorException e) {
			// stopped by the simulator while receiving
		}
		return max;
	}
}
