/**
 * Test algorithm: in the first round node 1 breaks the rule that the system property "break"
 * names, and with "solution" every node returns a solution of a type that is not allowed.
 */
public class Breaker extends Algorithm
{
	public Object run()
	{
		String rule = System.getProperty("break");
		if (!waitForNextRound())
			return null;
		if (rule.equals("solution"))
			return new Object();
		if (!getID().equals("1"))
			return "kept";
		if (rule.equals("twice")) {
			send(makeMessage("2", "first"));
			send(makeMessage("2", "second"));
		} else if (rule.equals("stranger")) {
			send(makeMessage("3", "hello"));
		} else if (rule.equals("overrun")) {
			long end = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < end) {
			}
		} else if (rule.equals("tree")) {
			try {
				getParent();
			} catch (SimulatorException e) {
				throw new RuntimeException(e);
			}
		}
		return "broke";
	}
}
