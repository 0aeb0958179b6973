/*
 * Acts as a first-in-first-out inbox per node. Senders call receiveMessage, which stores a copy
 * and wakes waiting threads. The owner then takes the oldest entry with getNext, or with
 * waitForMessage, which can block. Every access to the list is synchronized on the queue.
 */
import java.util.Vector;

class MessageQueue
{
	/**
	 * This value is shared by all queues. It is private and never assigned after initialisation,
	 * so the sleep below is skipped.
	 */
	private static long latency=0;
	private Vector<Message> in;
	private Node node;

	MessageQueue(Node owner)
	{
		super();
		node = owner;
		in = new Vector<Message>();
	}

	synchronized Message getNext()
	{
		Message next;

		if( in.size() == 0 )
			return( null );
		next = in.elementAt(0);
		in.removeElementAt(0);
		return( next );
	}

	synchronized void receiveMessage( Message message )
	{
		Message copy = new Message( message );
		in.addElement( copy );
		notifyAll();
	}

	public String toString()
	{
		String str;

		str = "\n------------Begin Message Queue (" +
			  node.getID() + ")---------\n";
		for( int i = 0; i < in.size(); i++ ){
			str += in.elementAt(i).toString();
		}
		str += "\n------------End Message Queue (" +
			  node.getID() + ")-----------\n";
			  
		return str;
	}

	synchronized Message waitForMessage( boolean block, int timeout ) 
	{
		boolean waiting = true;
		try {
			// The timeout is split into 100 ms waits numbering timeout/200, with at least one, so
			// the longest wait is about half the timeout. For example, 1000 gives 5 waits of up to
			// 500 ms in total. wait releases the queue's lock, so receiveMessage can add a message
			// and notify meanwhile.
			int i = timeout / 200;
			if (i <= 0) i = 1;

				
			if (latency > 0)
			{
				try{
					Thread.sleep(latency);
				}catch (Exception e){}
			}
			
			while (waiting)
			if( in.size() == 0 ){
				if( block ){
						this.wait(100);
						i--;
						if (i <= 0) //Break wait with timeout.
							waiting = false;
				} else
					return( null );
			}else{
				waiting = false;
			}
		}catch( InterruptedException e){
		}

		// After a timeout or interrupt the queue can still be empty, and then getNext returns
		// null.
		return getNext();
	}

}
