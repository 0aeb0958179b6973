/**
 * Test algorithm: returns at once what the algorithm API answers for this node.
 */
public class Probe extends Algorithm
{
	public Object run()
	{
		printMessage("probing " + getID());
		showMessage("above");
		showMessage("below", LOCATION_BELOW);
		String error;
		try {
			// Called only to fail: the trimmed exception message becomes err, and err stays none
			// if the call returns.
			stringToInteger("x");
			error = "none";
		} catch (SimulatorException e) {
			error = e.getMessage().trim();
		}
		try {
			// One line that SimulatorTest compares whole; int reads 42 after the round trip of 41,
			// and rnd is true when both draws stay below their bounds.
			return "nb=" + neighbours() + " n=" + numNeighbours() + " mode=" + networkMode()
					+ " cmp=" + compare("9", "10") + "," + compare("b", "a") + "," + compare("07", "7")
					+ " eq=" + equal("07", "7") + " lg=" + larger("10", "9") + "," + larger("a", "b")
					+ " int=" + (stringToInteger(integerToString(41)) + 1)
					+ " rnd=" + (randomInt(3) < 3 && randomDouble(1.0) < 1.0) + " err=" + error;
		} catch (SimulatorException e) {
			return e.getMessage();
		}
	}
}
