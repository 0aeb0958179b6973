/*
 * Opens a config file from a disk path, falling back to a classpath resource, and turns it into a
 * list of non-empty ConfigFileLine objects. Each line object reads from one shared tokenizer in
 * turn until end of file. Any error prints a message and ends the JVM with status 1, so readFile
 * returns only after a complete read. The lines vector is not cleared, so a second call appends to
 * the first result.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Vector;

class ConfigFileReader {
	String filePath;
	Vector<ConfigFileLine> lines;

	public ConfigFileReader(String path){
		filePath = path;
		lines = new Vector<ConfigFileLine>();
	}

	public String getConfigFilePath(){
		File file = new File(filePath);
		return file.getAbsolutePath();
	}

	public Vector<ConfigFileLine> readFile(){
		try{
			File file = new File(filePath);
			InputStream stream;
		    if (!file.exists()) {
		    	//file does not exist in specified path in drive. Try to open from classpath instead.
		    	 stream = this.getClass().getResourceAsStream(filePath);
		         // A missing classpath resource gives a null stream, and this is turned into the
		         // error path below.
		         if (stream == null) 
		            throw new SimulatorException("Input file does not exist");         
		      } 
		    else{
		    	//file exists in drive
		    	stream = new FileInputStream(file);
		    	
		    }
		    
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StreamTokenizer tokenizer = new StreamTokenizer(reader);
			// With end of line made significant, each ConfigFileLine stops at its own line. The
			// '#' character drops the rest of a line, so a comment-only line yields no tokens.
			tokenizer.eolIsSignificant (true);
			tokenizer.commentChar('#');
			// Blank and comment-only lines come back with valid false and are skipped. The loop
			// tests ttype left by the last readLine to stop after end of file.
			do {
				ConfigFileLine line = new ConfigFileLine (this);
				line.readLine (tokenizer);
				if (line.error != null){
					throw ( new SimulatorException(line.error));
				}
				else if ( line.valid )
					lines.addElement(line);
			} while (tokenizer.ttype != StreamTokenizer.TT_EOF) ;
			reader.close();
		} catch (Exception e) {
			System.out.println ("Error reading file:");
			System.out.println (e.getLocalizedMessage());
			System.exit(1);
		}

		return lines;
	}
}
