package braroNo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 Graph representation checking for cycles.
 The graph is composed of nodes, whose names are stored as strings in the Arraylist nodes.
 <br>
 Between each node, an oriented edge can be represented and is stored in a list of sets:
 edges[i] contains the set of edges of node i: set of index j of the destination of the edge. 
 <br>
 Each node i is associated to a mark m[i] showing its current state for the detection algorithm.
 <br>
 A graph can be built using the addNode() and addEdge() methods, and can be tested for cycles with the containsCycle() method.
 <br>
 A private method visited() determines if the graph from the current node contains cycles, and record them in the cycle variable.
 <br>
 All exceptions in the graph user must be catched in the graph class and stored in a GraphError object.

 */
public class Graph {

	/**
	 * list of nodes stored in the graph as string names.
	 */
	private List<String> nodes;
	/**
	 * list of edges in the graph: each node is associated to a set of its edges to other nodes.
	 * Each edge corresponds to an Integer containing the index of the tied node.
	 */
	private List<Set<Integer>> edges;
	/**
	 * each node is marked, in order to make cycle detection. Marks consists in using integer values as follows:
	 * 0 -> the node has not been visited yet.
	 * 1 -> the node is being visited.
	 * 2 -> the node and all its successors have been visited.
	 */
	private List<Integer> marked;
	/**
	 * set once all the nodes of the detected cycle have been recorded.
	 */
	private boolean foundCycle;
	/**
	 * List of the names of the nodes participating to a cycle.
	 * */
	private List<String> cycle;

	/**
	 * simple constructor to create a graph.
	 */
	public Graph() {
		foundCycle = false;
		cycle = null; // memorized cycle in the graph
		nodes = new ArrayList<String>(); // list of nodes in the graph
		edges = new ArrayList<Set<Integer>>(); // list of sets representing the
		// edges adjacent to each node
		// rem: both lists are updated together when adding a node
	}

	/**
	 * add a node in the graph, with a string containing its name.
	 */
	public void addNode(String s) {
		nodes.add(s); // add the node
		edges.add(new HashSet<Integer>()); // adds the corresponding list of edges
	}

	/**
	 * add an edge from node src to node dest.
	 */
	public void addEdge(String src, String dest) throws GraphError {
		try {
			// Nodes are matched by equals(); with duplicate names the first index is always used.
			int isrc = nodes.indexOf(src); // search for the origin
			if (isrc == -1)
				throw new GraphError("undeclared node: " + src);
			int idest = nodes.indexOf(dest); // search for the destination
			if (idest == -1)
				throw new GraphError("undeclared node: " + dest);
			Set<Integer> l = edges.get(isrc); // there is an edge from isrc to idest
			// Edges are kept in a set, so adding the same edge twice has no effect; an edge from a
			// node to itself is a cycle of one node.
			l.add(new Integer(idest));
		} catch (Exception e) {
			// Any failure, including the GraphError thrown just above, is rethrown as a GraphError
			// with the same message.
			throw new GraphError(e.getMessage());
		}
	}

	/**
	 * verify if this graph contains a cycle.
	 * Returns true if it is the case and records the
	 * nodes of the cycle in the cycle variable.
	 */
	public boolean containsCycle() throws GraphError {
		// Marks are reset on every call, but foundCycle and cycle are not.
		marked = new ArrayList<Integer>();
		for (int i = 0; i < nodes.size(); i++) marked.add(new Integer(0));
		// A search starts from every unvisited node so parts unreachable from node 0 are also
		// checked.
		for (int i = 0; i < nodes.size(); i++)
			if (getMark(i) == 0 && visited(i)) return true;
		return false;
	}

	/**
	 * check if the node s is contained in a cycle.
	 * Returns true if it is the case and updates the corresponding
	 * nodes in the cycle variable.
	 */
	private boolean visited(int s) throws GraphError {
		marked.set(s, new Integer(1)); // set the mark of this node to in
		Set curEdges = getEdges(s); // get a list of the edges of this node
		Iterator it = curEdges.iterator();
		int cur;
		while (it.hasNext()) {
			cur = ((Integer) it.next()).intValue();
			// Mark 1 means the node is on the current search path, so this edge closes a cycle;
			// the node it reaches becomes the first element.
			if (getMark(cur) == 1) { // node is not finished
				cycle = new ArrayList<String>();
				cycle.add(nodes.get(cur));
				return true;
			}
			if (getMark(cur) == 0 && visited(cur)) {
				if (!foundCycle) {
					// While unwinding, each node on the path is added until the closing node is
					// met again; nodes above it are not in the cycle and are skipped. A->B->C->A
					// gives [A, C, B].
					if (nodes.get(cur) == cycle.get(0)) foundCycle = true;
					else cycle.add(nodes.get(cur));
				}
				return true;
			}
		}
		// general case: node is finished
		marked.set(s, new Integer(2));
		return false;
	}

	/**
	 * Retrieve the current mark of node i
	 */
	private int getMark(int i) throws GraphError {
		try {
			return marked.get(i).intValue();
		} catch (Exception e) {
			throw new GraphError(e.getMessage());
		}
	}

	/**
	 * get the set of edges originating from node i
	 */
	private Set getEdges(int i) throws GraphError {
		try {
			return (Set) edges.get(i);
		} catch (Exception e) {
			throw new GraphError(e.getMessage());
		}
	}

	/**
	 * returns the last detected cycle in this graph containing the names of nodes in
	 * the proper order.
	 */
	public List getCycle() {
		return cycle;
	}

} // end of Graph class
