/*
 * Collects the tokens of one config line from a StreamTokenizer shared across lines. readLine
 * reads up to the end of the line or file and sets valid only when at least one token was found.
 * If an exception occurs, its message is left in error for the reader to act on.
 */
import java.io.StreamTokenizer;
import java.util.Vector;

class ConfigFileLine 
{
	int lineNo;
	boolean valid;
	String error;
	Vector<String> tokens = new Vector<String>();
	ConfigFileReader reader;

	public ConfigFileLine (ConfigFileReader configReader)
	{
		super();
		error = null;
		valid = false;
		reader = configReader;
	}

	public boolean readLine (StreamTokenizer tokenizer)
	{
		String token;

		try {
			// The line number is taken before any tokens are read, so it is the number of the line
			// whose tokens follow.
			lineNo = tokenizer.lineno();
			while (true){
				tokenizer.nextToken();
				if(tokenizer.ttype == StreamTokenizer.TT_EOF ||
						tokenizer.ttype == StreamTokenizer.TT_EOL)
					break;
				else if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
					token = tokenizer.sval;
					tokens.addElement(token);
				}
				else if (tokenizer.ttype == StreamTokenizer.TT_NUMBER){
					// Numbers are truncated to int, so 2.7 is stored as "2". Quoted strings and
					// single characters are neither words nor numbers and are dropped.
					token = Integer.toString((int) tokenizer.nval);
					tokens.addElement(token);
				}
			}
			if (tokens.size() == 0)
				return false;
			valid = true;
			return true;
		} catch (Exception e) {
			error = e.getLocalizedMessage();
			return false;
		}
	}
}
