package U;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * Modifier.
 */
public interface i_2 {

    /**
     * Modifier.Node: a node of the modifier tree with its children, attached to an owner and a
     * layout node that gives its place in the window.
     */
    abstract class c_2 implements t0.DelegatableNode {
        private final List<c_2> children = new ArrayList<>();
        private t0.Owner owner;
        private t0.LayoutNode layoutNode;

        /** DelegatableNode.node: this node. */
        @Override
        public final c_2 i0() {
            return this;
        }

        /** isAttached. */
        public final boolean D1() {
            return owner != null;
        }

        /** onReset. */
        public void H1() {
        }

        public final void attach(t0.Owner owner, t0.LayoutNode layoutNode) {
            this.owner = owner;
            this.layoutNode = layoutNode;
        }

        public final void addChild(c_2 child) {
            children.add(child);
        }

        public final List<c_2> getChildren() {
            return children;
        }

        public final t0.Owner getOwner() {
            return owner;
        }

        public final t0.LayoutNode getLayoutNode() {
            return layoutNode;
        }
    }
}
