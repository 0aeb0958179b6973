/*
 * Implements the display contract with no window, for headless runs. Most callbacks do nothing,
 * the run button is a plain JButton that is never shown, and getRunClicked always reports false.
 * sendMessage counts messages and characters of data. The thread methods let a caller block in
 * threadwait until every threadopen has been matched by a threadclose.
 */
import java.util.Vector;

import javax.swing.JButton;

class NoGUI implements GUIFace
{
	private boolean duck = false;
	private boolean enabled = false;
	
	NoGUI(boolean enabled, boolean easter){
		this.duck = easter;
		this.enabled = enabled;
	}
	
	int messages=0;
	int bytes=0;
	
	JButton runbutton = new JButton();
	
	public JButton getRunbutton() {
		return runbutton;
	}

	public void setRunClicked(boolean runclicked) {
	}

	public boolean getRunClicked() {
		return false;
	}
	
	public int getMessages(){
		return messages;
	}

	public int getBytes(){
		return bytes;
	}

	public void setLayoutMode(int layoutmode) {
	}

	public void setStatus(String stat) {
	}

	public void startingSim() {
	}

	public void sendMessage(Edge e, String data, Node to, Node from) {
		messages++;
		// Bytes are counted as characters of the data string, so "hello" adds 5. Null data throws
		// NullPointerException.
		bytes = bytes + data.length();
	}

	public void startRound(int round, Vector<Edge> edges) {
	}

	public void resetLayout(boolean move) {
	}

	public void edgeOn(Edge e) {		
	}

	public void edgeOff(Edge e) {
	}

	public void nodeOff(Node n) {
	}

	public void nodeFail(Node n) {
	}

	public void setRoot(Node n) {
	}

	public void addNode(Node n) {
	}

	public void addEdge(Edge e) {
	}

	public void setAlgoName(String name) {
	}


	public void nodeSolution(Node n, String messg) {
	}
	
	public void nodeMessage(Node n, String messg, int child) {
	}

	public void setDebugOff() {		
	}

	public void setRoundTime(int roundTime) {
	}

	public void setDebugText(boolean debugmenu) {
	}

	public void unlock() {
	}

	public void lock() {
	}

	public void setEdgeLabel(Edge e, Object value) {
	}
	
	private int openthreads=0;
	
	/**
	 * notifyAll wakes a thread blocked in threadwait so it can check the count again, instead of
	 * waiting out its 100 ms.
	 */
	public synchronized void threadopen(){
		openthreads++;
		this.notifyAll();
	}
	public synchronized void threadclose(){
		openthreads--;
		this.notifyAll();
	}
	public synchronized void threadwait(){
		// The timed wait re-checks the count at least every 100 ms, even when no notification
		// arrives.
		while(openthreads>0){
			try{
				this.wait(100);
			}catch(Exception e){}
		}
		// Setting the count to zero after the loop also clears a count that extra threadclose
		// calls pushed below zero, so the next threadopen starts from zero.
		openthreads=0;
	}
}
