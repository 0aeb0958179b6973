/**
 * Links two nodes and allows one send in each direction per round. canSend claims the flag for the
 * node1 to node2 direction only while the network's round is open, and resetRound frees both
 * directions again. Edges compare equal when their endpoints are the same objects in either order.
 */
class Edge
{
	Node end1, end2;
	Network network;
	/**
	 * direction1 covers sends from end1 to end2, and direction2 covers the reverse. true means the
	 * direction is still free this round.
	 */
	boolean direction1, direction2;
	Object GUIEdge = null;

	public Edge(Node node1, Node node2, Network net)
	{
		super();
		end1 = node1;
		end2 = node2;
		network = net;
		direction2 = true;
		direction1 = true;
		resetRound();
	}

	/**
	 * The check and the flag change happen under one lock, so two threads cannot both claim the
	 * same direction. Node pairs that are not this edge's ends get false.
	 */
	public synchronized boolean canSend(Node node1, Node node2)
	{
		if (node1 == end1 && node2 == end2){
			if (network.isRoundOpen()  && direction1) {
				direction1 = false;
				return true;
			} else
				return false;
		} else if (node1 == end2 && node2 == end1){
			if (network.isRoundOpen()  && direction2){
				direction2 = false;
				return true;
			} else
				return false;
		} else
			return false;
	}

	public boolean endsAt(String id)
	{
		// IDs are matched ignoring case, unlike the case-sensitive ID helpers in Algorithm.
		return (id.equalsIgnoreCase(end1.getID()) || id.equalsIgnoreCase(end2.getID())); 
	}
	
	public boolean equals (Edge other)
	{
		if (other.end1 == end1 && other.end2 == end2)
			return true;
		if (other.end1 == end2 && other.end2 == end1)
			return true;
		return false;
	}
	
	public Node getOpposite(Node node)
	{
		// Any node other than end1 gets end1 back, including a node that is not an endpoint at
		// all.
		if (end1 == node)
			return end2;
		return end1;
	}

	public void resetRound()
	{
		direction2 = true;
		direction1 = true;
	}
}
