package unnamed;

/**
 * Node with two corner points, a depth and a parent link; fields start at zero and null.
 */
final class TreeNode {
    int x1;
    int y1;
    int x2;
    int y2;
    int depth;
    TreeNode parent;

    TreeNode() {
    }
}
