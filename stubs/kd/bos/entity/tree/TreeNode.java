// Stand-in for the host platform (not the real one): a node of a tree (e.g. an org tree), known by id.
package kd.bos.entity.tree;

public class TreeNode {
    private final String id;

    public TreeNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
