/*
 * Declares operations to add, insert at an index, detach and clear tree nodes.
 */
package unnamed;

public interface TreeNode {

    void addChild(TreeNode parent);

    void insertChild(TreeNode node, int index);

    void detach();

    void clear();
}
