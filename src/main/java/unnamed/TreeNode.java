package unnamed;

/**
 * A* search node: a grid cell (row, col), the path cost from the start, the estimated cost to the
 * goal, their sum (score) and a parent link; fields start at zero and null.
 */
final class TreeNode {
    int row;
    int col;
    int cost;
    int estimate;
    int score;
    TreeNode parent;

    TreeNode() {
    }
}
