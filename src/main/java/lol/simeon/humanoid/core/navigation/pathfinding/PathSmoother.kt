package lol.simeon.humanoid.core.navigation.pathfinding

class PathSmoother {
    fun smooth(path: TraversalPath): TraversalPath {
        // With two or fewer nodes there is no interior node to drop.
        if (path.nodes.size <= 2) {
            return path
        }

        val smoothed = mutableListOf<TraversalNode>()
        smoothed += path.nodes.first()
        var heading: Pair<Int, Int>? = null

        for (index in 1 until path.nodes.lastIndex) {
            val prev = smoothed.last()
            val node = path.nodes[index]
            val next = path.nodes[index + 1]

            // Nodes entered by, or leading into, a step up or drop are always kept.
            if (node.action != TraversalAction.WALK || next.action != TraversalAction.WALK) {
                smoothed += node
                heading = null
                continue
            }

            val incoming = (node.x - prev.x) to (node.z - prev.z)
            val outgoing = (next.x - node.x) to (next.z - node.z)
            if (heading == null) {
                heading = incoming
            }
            // A run's heading is its first step from the last kept node; a node is kept only where
            // the next step turns off it. Kept (0,0), node (1,0), next (2,0) gives (1,0) both ways,
            // so the node is dropped.
            if (heading != outgoing) {
                smoothed += node
                heading = outgoing
            }
        }

        smoothed += path.nodes.last()
        return TraversalPath(smoothed)
    }
}
