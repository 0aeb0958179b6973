import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * TATools is a collection of tools that may be used to analyze the output of a
 * simulation.
 * 
 */
public class TATools {
	
	/**
	 * Every command path ends in System.exit() with one of the codes listed below, so no code
	 * after a command runs.
	 */
	public static void main(String[] args) {
		
		/* Command line tool to enable TAs to verify output.
		 * Commands (case insensitive):
		 * 
		 * Validate <report> - checks the report signature
		 * SHA1 <file> - prints the SHA-1 hash of a file
		 * PrintSolutions <report> - prints the NodeSolution lines
		 * PrintSolutionsAndStates <report> - prints the NodeState lines, then the NodeSolution lines
		 * CheckConfigFile <report> <config file> - compares the config file hash with the reported one
		 * CheckClassFile <report> <class file> - compares the class file hash with the reported one
		 * 
		 * Exit codes: 0 ok, 1 bad usage, 2 not valid, 3 internal error, 4 invalid report
		 */
		
		
		
		if (args.length <= 0) {
			System.out.println("ERROR: No command given.");
			System.exit(1);
		}
		
		
		else if (args[0].equalsIgnoreCase("validate")) {
			//check for number of arguments
			if (args.length <= 1) {
				System.out.println("ERROR: Validate command must "
						+ "be followed by a report file name.");
				System.exit(1);
			}
			else {
				String report = args[1];
				// Exit 0 for a valid signature, 2 otherwise; the check itself is done by
				// Network.validateReport().
				if (Network.validateReport(report)) {
					System.out.println("Report signature is valid.");
					System.exit(0);
				}
				else {
					System.out.println("Report signature is NOT valid!");
					System.exit(2);
				}
			}
		}
		
		
		else if (args[0].equalsIgnoreCase("sha1")) {
			
			//check for number of arguments
			if (args.length <= 1) {
				System.out.println("ERROR: SHA1 command must "
						+ "be followed by a file name.");
				System.exit(1);
			}
			else {
				//getting the SHA1 hash code
				MessageDigest shaDigest = null;
				
				//Trying to get instance of MessageDigest
				try {
					// SHA-1 is required on every Java platform, so the exit with 3 below is not
					// expected to be reached.
					shaDigest = MessageDigest.getInstance("SHA-1");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					//number 3 is for internal error
					System.exit(3);
				}
				
				String sha1hash = null;
				try {
					sha1hash = Network.getFileChecksum(shaDigest, new File(args[1]));
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(3);
				}
				// Prints the hash exactly as getFileChecksum() returns it.
				System.out.println(sha1hash);
				System.exit(0);		
				
				
				
			}
			
			
		}
		
		//if print solution
		else if (args[0].equalsIgnoreCase("printsolutions")){
			
			//check for number of arguments
			if (args.length <= 1) {
				System.out.println("ERROR: PrintSolutions command must "
						+ "be followed by a report file name.");
				System.exit(1);
			}
			else {
			
		        try {
		        	String line;
		            BufferedReader br = new BufferedReader(new FileReader(args[1]));
		        	while ((line = br.readLine()) != null) {
		        		// Matching is by case-sensitive prefix; matching lines are printed
		        		// unchanged and in file order.
		        		if (line.startsWith("NodeSolution")) {
		    				System.out.println(line);
		    			}
		            }
		        	br.close();
		        	System.exit(0);
		        }
		        catch (Exception e) {
		        	e.printStackTrace();
		            System.exit(3);
				}
			
			}
			
			
		}
		
		
	else if (args[0].equalsIgnoreCase("printsolutionsandstates")){
			
			//check for number of arguments
			if (args.length <= 1) {
				System.out.println("ERROR: PrintSolutionsAndStates "
						+ "command must be followed by a report file name.");
				System.exit(1);
			}
			else {
			
		        try {
		        	
		        	//find and print the final states of all nodes
		        	String line;
		            BufferedReader br = new BufferedReader(new FileReader(args[1]));
		        	while ((line = br.readLine()) != null) {
		        		if (line.startsWith("NodeState")) {
		    				System.out.println(line);
		    			}
		            }
		        	br.close();
		        	
		        	// The report is read a second time so all NodeState lines print before all
		        	// NodeSolution lines, whatever their order in the file.
		        	line = null;
		        	
		        	//find and print solutions as well
		            br = new BufferedReader(new FileReader(args[1]));
		        	while ((line = br.readLine()) != null) {
		        		if (line.startsWith("NodeSolution")) {
		    				System.out.println(line);
		    			}
		            }
		        	br.close();
		        	System.exit(0);
		        }
		        catch (Exception e) {
		        	e.printStackTrace();
		            System.exit(3);
				}
			
			}	
		}
	
	
	/*To check the config file from the report
	Similar to the sha one */
	
	
	else if (args[0].equalsIgnoreCase("checkconfigfile")){
		//check for number of arguments
		if (args.length <= 2) {
			// Both a report and a file name are required, so at least three arguments.
			System.out.println("ERROR: CheckConfigFile command "
					+ "must be followed by a report file name "
					+ "and config file name.");
			System.exit(1);
		}
		else {
		
			//first, we need to get the hash code of the config file
			MessageDigest shaDigest = null;
			
			//try to get an instance of the MessageDigest
			try {
				shaDigest = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				
				//number 3 is for internal error	
				System.exit(3);
			}
			
			String sha1hash = null;
			
			//try to get the Hash code
			try {
				// args[2] is the file to hash; args[1] is the report it is checked against.
				sha1hash = Network.getFileChecksum(shaDigest, new File(args[2]));

			} catch (IOException e) {
				e.printStackTrace();
				System.exit(3);
			}
							
						
			//runtime proper
		    try {
		    	
		    	String line = null;
		        BufferedReader br = new BufferedReader(new FileReader(args[1]));
		        
		        //find the line where's there is the hash code
		    	while ((line = br.readLine()) != null) {
		    		// The first line with this prefix is used; any later ones are ignored.
		    		if (line.startsWith("ConfigFileHash:")) {
		    			break;
		    		}
		        }
		    	
		    	//if a hash code line isn't found
		    	if (line == null){
			        // Reaching here means the whole report was read without finding the prefix.
			        System.out.println("ERROR: Report file missing " + "ConfigFileHash line.");
			        
			        //exit invalid report
			        System.exit(4);
		    	}
		    	
		    	//take out "ConfigFileHash: " and get the hash code value
		    	else {
			    	// 16 is the length of "ConfigFileHash: " including the space, so
			    	// "ConfigFileHash: 3f2a" yields "3f2a"; a line of exactly "ConfigFileHash:"
			    	// throws here and exits with 3.
			    	String reportedHash = line.substring(16);
			    	
			    	System.out.println("Calculated config file hash: " + sha1hash);
			    	System.out.println("Reported config file hash: " + reportedHash);
			    	
			    	
			    	// The match is exact and case-sensitive, so the report must hold the hash in
			    	// the same form getFileChecksum() produces, with no trailing text.
			    	if (sha1hash.equals(reportedHash)){
			    		System.out.println("Reported config file hash is valid.");
			        	System.exit(0);
	
			    	}
			    	else {
			    		System.out.println("Reported config file hash is NOT valid.");
			        	System.exit(2);

			    	}	    		
		    		
		    	}
		    	
		    	br.close();
		    	
		    }
		    //catch any uncaught exception(s)
		    catch (Exception e) {
		        e.printStackTrace();
		        System.exit(3);
			}
		
		}	
				
	}
	
	
	
	
	else if (args[0].equalsIgnoreCase("checkclassfile")){
		//check for number of arguments
		if (args.length <= 2) {
			System.out.println("ERROR: CheckClassFile command "
					+ "must be followed by a report file name "
					+ "and class file name.");
			System.exit(1);
		}
		else {
		
			//first, we need to get the hash code of the class file
			MessageDigest shaDigest = null;
			
			//try to get an instance of the MessageDigest
			try {
				shaDigest = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				
				//number 3 is for internal error	
				System.exit(3);
			}
			
			String sha1hash = null;
			
			//try to get the Hash code
			try {
				// args[2] is the class file to hash; args[1] is the report it is checked against.
				sha1hash = Network.getFileChecksum(shaDigest, new File(args[2]));

			} catch (IOException e) {
				e.printStackTrace();
				System.exit(3);
			}
							
						
			//runtime proper
		    try {
		    	
		    	String line = null;
		        BufferedReader br = new BufferedReader(new FileReader(args[1]));
		        
		        //find the line where's there is the hash code
		    	while ((line = br.readLine()) != null) {
		    		if (line.startsWith("AlgorithmClassHash:")) {
		    			break;
		    		}
		        }
		    	
		    	//if a hash code line isn't found
		    	if (line == null){
			        // Reaching here means the whole report was read without finding the prefix.
			        System.out.println("ERROR: Report file missing " + "AlgorithmClassHash line.");
			        
			        //exit invalid report
			        System.exit(4);
		    	}
		    	
		    	//take out "AlgorithmClassHash: " and get the hash code value
		    	else {
			    	// 20 is the length of "AlgorithmClassHash: " including the space, so
			    	// "AlgorithmClassHash: 3f2a" yields "3f2a"; a line of exactly
			    	// "AlgorithmClassHash:" throws here and exits with 3.
			    	String reportedHash = line.substring(20);
			    	
			    	System.out.println("Calculated class file hash: " + sha1hash);
			    	System.out.println("Reported class file hash: " + reportedHash);
			    	
			    	
			    	// The match is exact and case-sensitive, so the report must hold the hash in
			    	// the same form getFileChecksum() produces, with no trailing text.
			    	if (sha1hash.equals(reportedHash)){
			    		System.out.println("Reported class file hash is valid.");
			        	System.exit(0);
	
			    	}
			    	else {
			    		System.out.println("Reported class file hash is NOT valid.");
			        	System.exit(2);

			    	}	    		
		    		
		    	}
		    	
		    	br.close();
		    	
		    }
		    //catch any uncaught exception(s)
		    catch (Exception e) {
		        e.printStackTrace();
		        System.exit(3);
			}
		
		}	
				
	}	
	
	
	
		
		else {
			// An unrecognised first argument counts as bad usage, exit 1.
			System.out.println("ERROR: Unknown command.");
			System.exit(1);
		}
	}

}
