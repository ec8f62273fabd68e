/*
 * Node holding a Rap and an optional parent link. A node built with a null parent is a root, and
 * top() follows parent links recursively to return that root.
 */
package psdi.plusa.orapiranha;

public class VITreeNode extends RapLogic {

    //
    // Variables
    //

    private VITreeNode    iParent;

    public VITreeNode(Rap rap, VITreeNode parent) {
        super(rap);
        iParent = parent;
    }

    public boolean hasParent() {
        return iParent != null;
    }

    public VITreeNode parent() {
        return iParent;
    }

    public VITreeNode top() {
        if (!hasParent()) {
            return this;
        } else {
            return parent().top();
        }
    }
}
