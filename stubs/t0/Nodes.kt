/* Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use. */
package t0

import I.Node

/** ComposeUiNode: its constructor and the setters of a layout node, as the composer applies them. */
interface g_2 {
    open class a_2 {
        /** Constructor. */
        fun a(): Function0<Node> = { Node(Node.COLUMN) }

        /** SetCompositeKeyHash. */
        fun b(): Function2<Node, Int, Unit> = { _, _ -> }

        /** SetMeasurePolicy. */
        fun c(): Function2<Node, r0.E_2, Unit> = { node, policy -> node.policy = policy }

        /** SetModifier. */
        fun d(): Function2<Node, U.i_2, Unit> = { node, modifier -> node.modifier = modifier }

        /** SetResolvedCompositionLocals. */
        fun e(): Function2<Node, Any?, Unit> = { _, _ -> }
    }

    companion object l : a_2()
}
