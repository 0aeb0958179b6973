/*
 * Carries a source ID, text data, and either one destination ID (type SINGLE) or a destination
 * list (type MULTIPLE). The destination field that is not used stays null. MessageQueue stores
 * copies made with the copy constructor, so each queue entry is its own object while still sharing
 * strings and the list.
 */
import java.util.Vector;

class Message
{
	String toId, fromId;
	int type;
	private String data;
	private Vector<String> toList;
	/**
	 * These are instance constants, not static ones, so they are reached through a message.
	 * singleDestination compares type against SINGLE (100).
	 */
	public final int SINGLE = 100;
	public final int MULTIPLE = 200;

	/**
	 * The caller's type is stored as given, so singleDestination is true only if it equals 100.
	 */
	Message( String to, String from, int msgType, String text )
	{
		super();
		toId = to;
		fromId = from;
		type = msgType;
		data = text;
		toList = null;
	}

	Message( String to, String from, String text )
	{
		super();
		toId = to;
		fromId = from;
		data = text;
		toList = null;
		type = SINGLE;
	}
	
	/**
	 * destination() returns null for these messages, and callers must read toList() instead.
	 */
	Message(Vector<String> toid, String from, String text ){
		super();
		toList = toid;
		toId = null;
		fromId = from;
		data = text;
		type = MULTIPLE;
	}

	/**
	 * Used by MessageQueue so each queue holds its own Message object. The ID and data strings and
	 * the destination list are shared.
	 */
	Message(  Message other )
	{
		super();
		toId = other.toId;
		fromId = other.fromId;
		type = other.type;
		data = other.data;
		toList = other.toList;
	}

	public String source()
	{
		return( fromId );
	}

	public String data()
	{
		return( data );
	}

	public String destination(){
		return toId;
	}
	
	public Vector<String> toList(){
		return toList;
	}
	
	public boolean singleDestination(){
		if(type == SINGLE)
			return true;
		else
			return false;
	}

	/**
	 * For multi-destination messages, "To" prints null and the list itself is not shown.
	 */
	public String toString()
	{
		String str;

		str = "----------Begin Message----------\n";
		str += "To: " + toId + "\n";
		str += "From: " + fromId + "\n";
		str += "Type: " + type + "\n";
		str += "Data: " + data;
		str += "\n---------End Message------------\n";

		return str;
	}
}
