/*
 * Walks a doubly linked run of nodes from current to end inclusive, stepping along prev or next
 * according to direction. Because it is also a NodeListBase, unlink can be told when a node is
 * removed mid-walk. unlink shifts current and end so that the removed node is not returned.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator extends NodeListBase implements Iterator {
    /** 0 walks along {@code prev}, anything else along {@code next}. */
    public final int direction;
    /**
     * The node the next call returns; null means iteration has ended.
     */
    public Node current;
    public Node end;

    public NodeIterator(Node modifierNode, Node modifierNode2, int i) {
        super();
        this.direction = i;
        this.end = modifierNode2;
        this.current = modifierNode;
    }

    public final Node nextAfter(Node modifierNode) {
        switch (this.direction) {
            case 0:
                return modifierNode.prev;
            default:
                return modifierNode.next;
        }
    }

    @Override
    public final void unlink(Node modifierNode) {
        Node end = this.end;
        // Removing the only remaining node, which is both current and end, ends iteration.
        if (end == modifierNode && modifierNode == this.current) {
            this.current = null;
            this.end = null;
            end = null;
        }
        if (end == modifierNode) {
            // A removed end moves one step back toward the start. For direction 0, walking C to B
            // to A with end A, removing A makes B the new end.
            switch (this.direction) {
                case 0:
                    end = end.next;
                    break;
                default:
                    end = end.prev;
                    break;
            }
            this.end = end;
        }
        Node node = this.current;
        if (node == modifierNode) {
            // A removed current advances past itself, or stops if it was the end.
            this.current = (node == end || end == null) ? null : nextAfter(node);
        }
    }

    @Override
    public final boolean hasNext() {
        return this.current != null;
    }

    @Override
    public final Object next() {
        Node modifierNode = this.current;
        Node modifierNode2 = this.end;
        // Returns current and stops once end itself has been returned.
        this.current = (modifierNode == modifierNode2 || modifierNode2 == null) ? null : nextAfter(modifierNode);
        return modifierNode;
    }
}
