/*
 * Mutable record for one grid cell: column and row, three cost values and a parent link that
 * starts null.
 */
package unnamed;

public final class GridNode {
    public int cost;
    public int heuristic;
    public int totalCost;
    public GridNode parent;
    public int column;
    public int row;

    public GridNode(int column, int row) {
        this.column = column;
        this.row = row;
        this.parent = null;
    }
}
