/*
 * Finds a route across the MapManager tile map with an A*-style search and returns it as a Vector
 * of GridNodes from start to goal. findPath keeps candidate nodes in a SortedQueue keyed by
 * totalCost and records each cell's state in a packed byte array, two bits per cell: one for
 * queued and one for expanded. Neighbours come from the eight surrounding cells, leaving out
 * blocked cells and diagonals whose two side cells are not both free. Each step costs 14 straight
 * or 20 diagonal, and the estimate to the goal is Manhattan distance times 10. If the iteration
 * budget runs out, the path to the best node still queued is returned instead.
 */
package unnamed;

import java.util.Vector;

/**
 * 寻路类
 *
 */
public final class Pathfinder {
	/**
	 * Cell i uses byte i/4 with these masks at slot i%4; cell 6 sits in byte 1, bit 16 meaning
	 * queued and bit 32 (maskSecond) meaning expanded.
	 */
	private final short[] maskFirst = new short[] { 1, 4, 16, 64 };
	private final short[] maskSecond = new short[] { 2, 8, 32, 128 };
	private static Pathfinder instance = null;



	private Pathfinder() {
	}



	public static Pathfinder getInstance() {
		if (instance == null)
			instance = new Pathfinder();
		return instance;
	}



	/**
	 * Builds the path from the start node to the given end node by following
	 * the parent links
	 */
	private static Vector buildPath(GridNode endNode) {
		Vector vector = new Vector();
		vector.addElement(endNode);
		// Each earlier node is inserted at the front, so the result runs from the start node to
		// endNode.
		while (endNode.parent != null) {
			endNode = endNode.parent;
			vector.insertElementAt(endNode, 0);
		}
		return vector;
	}



	public final Vector findPath(GridNode startNode, GridNode endNode,
			int timeAllocated) {
		if (MapManager.getInstance().tileMap == null) {
			return null;
		}
		int mapCols = MapManager.getInstance().tileMap.getColumnCount();
		int mapRows = MapManager.getInstance().tileMap.getRowCount();
		Vector vector;
		SortedQueue open = new SortedQueue();
		// Four cells per byte, plus one byte for any remainder; a 10 by 10 map needs 26 bytes.
		byte[] bytes = new byte[(((mapCols * mapRows) / 4) + 1)];
		int tick = 0;
		startNode.cost = 0;
		startNode.heuristic = heuristic(startNode, endNode);
		startNode.totalCost = startNode.cost + startNode.heuristic;
		startNode.parent = null;
		open.insertSorted(startNode);
		markVisited(bytes, mapCols, startNode.column, startNode.row, true);

		while (open.size() > 0) {
			tick++;
			// Once the budget is spent, the path to the most promising queued node is returned, so
			// the caller can get a partial route instead of null.
			if (tick > timeAllocated) {
				return buildPath(open.pop());
			}
			GridNode currentNode = open.pop();
			// The goal is matched by coordinates because neighbours are new GridNode objects,
			// never endNode itself.
			if ((currentNode.column == endNode.column)
					&& (currentNode.row == endNode.row)) {
				return buildPath(currentNode);
			}
			markVisited(bytes, mapCols, currentNode.column, currentNode.row,
					false);
			vector = neighbors(currentNode);
			for (int i = 0; i < vector.size(); i++) {
				GridNode neighborNode = (GridNode) vector.elementAt(i);

				int neighborIndex = (neighborNode.column + (neighborNode.row * mapCols));
				byte pos;
				// A cell that is already queued or expanded is skipped, so the cost it got on
				// first discovery is never lowered later.
				if ((((int) (pos = bytes[(neighborIndex / 4)]))
						& maskSecond[(neighborIndex % 4)]) != 0)
					continue;
				else if ((pos & maskFirst[(neighborIndex % 4)]) != 0)
					continue;
				int cost = currentNode.cost
						+ calculateMoveCost(currentNode, neighborNode);
				neighborNode.cost = cost;
				neighborNode.heuristic = heuristic(neighborNode, endNode);
				neighborNode.totalCost = neighborNode.cost
						+ neighborNode.heuristic;
				neighborNode.parent = currentNode;
				open.insertSorted(neighborNode);
				// Marked as queued at once so that another neighbour list cannot queue the same
				// cell a second time.
				markVisited(bytes, mapCols, neighborNode.column,
						neighborNode.row, true);
			}
		}
		// The queue ran empty without reaching the goal.
		return null;
	}



	private void markVisited(byte[] visitedMap, int mapCols, int x, int y,
			boolean toOpen) {
		int visualIndex = (x + (y * mapCols));
		if (toOpen)
			visitedMap[(visualIndex / 4)] |= maskFirst[(visualIndex % 4)];
		else
			visitedMap[(visualIndex / 4)] |= maskSecond[(visualIndex % 4)];
	}



	// true: the cell cannot be entered
	private static boolean isBlocked(int col, int row) {
		return MapManager.getInstance().isBlocked(col, row);
	}



	private static int heuristic(GridNode startNode, GridNode endNode) {
		// Manhattan distance scaled by 10; from (2,3) to (5,7) this is (3+4)*10 = 70.
		return (Math.abs(startNode.column - endNode.column) + Math
				.abs(startNode.row - endNode.row)) * 10;
	}



	private static int calculateMoveCost(GridNode currentNode,
			GridNode neighborNode) {
		// Neighbours differ by at most one in each axis, so only the two step costs below can come
		// out.
		int horizontal = Math.abs(currentNode.column - neighborNode.column);
		int vertical = Math.abs(currentNode.row - neighborNode.row);

		// A diagonal step costs 20, a straight step costs 14
		if (horizontal == 1 && vertical == 1)
			return (vertical + horizontal) * 10;
		else
			return (vertical + horizontal) * 14;
	}



	public final Vector neighbors(GridNode node) {
		// Every neighbour is a new GridNode with no cost or parent yet; findPath fills those in.
		Vector vector = new Vector();

		addNeighbor(vector, node, -1, -1);
		addNeighbor(vector, node, -1, 0);
		addNeighbor(vector, node, -1, 1);
		addNeighbor(vector, node, 0, -1);
		addNeighbor(vector, node, 0, 1);
		addNeighbor(vector, node, 1, -1);
		addNeighbor(vector, node, 1, 0);
		addNeighbor(vector, node, 1, 1);
		return vector;
	}



	/**
	 * Possible nighbour, checks for nodes near corners
	 */
	private void addNeighbor(Vector vector, GridNode node, int dx, int dy) {
		int newColumn = node.column + dx;
		int newRow = node.row + dy;
		if (isBlocked(newColumn, newRow))
			return;
		// Each diagonal key names the direction, and isBlockedDiagonal tests the two cells beside
		// both this node and the diagonal target.
		if (dx == -1 && dy == -1) // Is it walkable from diagonal corner?
		{
			if (isBlockedDiagonal(1, newColumn, newRow))
				return;
		} else if (dx == -1 && dy == 1) // Is it walkable from diagonal corner?
		{
			if (isBlockedDiagonal(4, newColumn, newRow))
				return;
		} else if (dx == 1 && dy == -1) // Is it walkable from diagonal corner?
		{
			if (isBlockedDiagonal(6, newColumn, newRow))
				return;
		} else if (dx == 1 && dy == 1) // Is it walkable from diagonal corner?
		{
			if (isBlockedDiagonal(8, newColumn, newRow))
				return;
		}
		vector.addElement(new GridNode(newColumn, newRow));
	}



	/**
	 * Handles situations when diagonal cannot be neighbouring
	 */
	private boolean isBlockedDiagonal(int key, int newColumn, int newRow) {
		int other1Column = 0;
		int other1Row = 0;
		int other2Column = 0;
		int other2Row = 0;


		// For key 1, from (5,5) the target is (4,4) and the cells tested are (4,5) and (5,4), both
		// adjacent to the start; the other keys mirror this.
		switch (key) {

		case 1: {
			other1Column = newColumn;
			other1Row = newRow + 1;
			other2Column = newColumn + 1;
			other2Row = newRow;
			break;
		}


		case 4: {
			other1Column = newColumn;
			other1Row = newRow - 1;
			other2Column = newColumn + 1;
			other2Row = newRow;
			break;
		}

		case 6: {
			other1Column = newColumn;
			other1Row = newRow + 1;
			other2Column = newColumn - 1;
			other2Row = newRow;
			break;
		}

		case 8: {
			other1Column = newColumn;
			other1Row = newRow - 1;
			other2Column = newColumn - 1;
			other2Row = newRow;
			break;
		}
		default:
			break;
		}

		// The diagonal is only open when both nearby cells are free
		if (!isBlocked(other1Column, other1Row)
				&& !isBlocked(other2Column, other2Row))
			return false;

		return true;
	}
}
