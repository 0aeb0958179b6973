/**
 * SimulatorException is generic exception class.  It can be used to describe
 * a wide range of errors that may occur.
 * 
 */
public class SimulatorException extends Exception {

	/**
	 * With no message given, getMessage() returns null.
	 */
	public SimulatorException() {
		// do nothing
	}

	public SimulatorException(String message) {
		super(message);
	}
	
}
