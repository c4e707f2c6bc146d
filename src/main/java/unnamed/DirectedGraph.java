package unnamed;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Edges point from a node to the nodes it depends on; sort puts each node after everything it
 * points to.
 */
public final class DirectedGraph<T> {

    public final Pools.Pool<ArrayList<T>> listPool = new Pools.SimplePool<>(10);

    public final SimpleArrayMap<T, ArrayList<T>> adjacencyMap;

    public final ArrayList<T> sortedResult;

    public final HashSet<T> visited;

    public DirectedGraph() {
        adjacencyMap = new SimpleArrayMap<>();
        sortedResult = new ArrayList<>();
        visited = new HashSet<>();
    }

    public void addEdge(final T node, final T edge) {
        // Both ends must already be registered with addNode, so an edge never names an unknown
        // node.
        if (!adjacencyMap.containsKey(node) || !adjacencyMap.containsKey(edge)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before being added as an edge");
        }
        ArrayList<T> edges = adjacencyMap.get(node);
        // Nodes without outgoing edges map to null, so the list is created on the first edge.
        if (edges == null) {
            edges = newList();
            adjacencyMap.put(node, edges);
        }
        // Duplicates are not checked, so adding the same edge twice stores it twice.
        edges.add(edge);
    }

    public void addNode(final T node) {
        if (!adjacencyMap.containsKey(node)) {
            adjacencyMap.put(node, null);
        }
    }

    public void clear() {
        final int count = adjacencyMap.size();
        for (int index = 0; index < count; index++) {
            final ArrayList<T> list = adjacencyMap.valueAt(index);
            if (list != null) {
                recycleList(list);
            }
        }
        // Lists go back to the pool before the map is cleared; sortedResult is left as it was.
        adjacencyMap.clear();
    }

    public boolean containsNode(final T node) {
        return adjacencyMap.containsKey(node);
    }

    /**
     * Performs a depth-first search of the graph with the given {@code node}
     *
     * @param node The root element to perform a depth-first search
     * @param list The list that receives the visited nodes in post-order
     * @param set  The set of nodes on the current search path
     */
    public final void depthFirstVisit(final T node, final ArrayList<T> list, final HashSet<T> set) {
        // A node already in the output is skipped, so a shared dependency appears only once.
        if (list.contains(node)) {
            return;
        }

        // The set holds the nodes on the current path, so reaching one of them again means a
        // cycle.
        if (set.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        set.add(node);

        final ArrayList<T> edges = adjacencyMap.get(node);
        if (edges != null) {
            final int size = edges.size();
            for (int index = 0; index < size; index++) {
                depthFirstVisit(edges.get(index), list, set);
            }
        }

        // Removed after its edges so another branch can reach this node again without a false
        // cycle report.
        set.remove(node);

        list.add(node);
    }

    public final ArrayList<T> newList() {
        ArrayList<T> returnList = listPool.acquire();
        return returnList == null ? new ArrayList<>() : returnList;
    }

    /**
     * Returns the stored list itself, or null for a node with no edges.
     */
    public List getEdges(T node) {
        return adjacencyMap.get(node);
    }

    /**
     * Returns null, not an empty list, when no node points to this one.
     */
    public List<T> getPredecessors(final T node) {
        List<T> predecessors = null;

        final int count = adjacencyMap.size();
        for (int i = 0; i < count; i++) {
            final List<T> edges = adjacencyMap.valueAt(i);
            if (edges != null && edges.contains(node)) {
                if (predecessors == null) {
                    predecessors = new ArrayList<>();
                }

                predecessors.add(adjacencyMap.keyAt(i));
            }
        }
        return predecessors;
    }

    /**
     * Topologically sorts this graph. Uses depth-first topological ordering
     *
     * @return The sorted list of elements
     */
    public ArrayList<T> sort() {
        // The same list is reused, so a list from an earlier call is overwritten. With edges a->b
        // and b->c the result is c, b, a.
        sortedResult.clear();
        visited.clear();

        final int count = adjacencyMap.size();
        for (int index = 0; index < count; index++) {
            depthFirstVisit(adjacencyMap.keyAt(index), sortedResult, visited);
        }

        return sortedResult;
    }

    /**
     * Tests whether or not the given {@code node} is a dependency of another node on the graph.
     *
     * @param node The node which will be tested.
     * @return returns if a dependency in the graph
     */
    public boolean isDependency(final T node) {
        final int count = adjacencyMap.size();
        for (int index = 0; index < count; index++) {
            final ArrayList<T> edges = adjacencyMap.valueAt(index);
            if (edges != null && edges.contains(node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cleared before pooling so newList never hands out stale entries.
     */
    public final void recycleList(final ArrayList<T> list) {
        list.clear();
        listPool.release(list);
    }
}
