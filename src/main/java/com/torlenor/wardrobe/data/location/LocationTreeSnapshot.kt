/*
 * Checks a flat list of location nodes for one wardrobe and indexes them for tree queries, where a
 * parentID of 0 marks a root. The constructor sorts the input and drops nodes with a bad
 * identifier, a foreign wardrobe or a repeated id, recording an issue for each. It then indexes
 * the kept nodes by id and by parent, checks parent links and sibling names, and finally detects
 * cycles. The query methods only read the resulting read-only maps, and each walk uses a visited
 * set so cyclic data cannot loop forever.
 */
package com.torlenor.wardrobe.data.location

/** A deterministic, cycle-safe view over the structural integrity of one wardrobe's hierarchy. */
class LocationTreeSnapshot<T : LocationTreeNode>(
    locations: List<T>,
    val wardrobeID: Long,
) {
    val locations: List<T>
    private val locationByID: Map<Long, T>
    /**
     * Key 0 holds the roots, and a self-parented node is listed among its own children.
     */
    private val childrenByParentID: Map<Long, List<T>>
    /**
     * Issues follow check order: per-node rejections and empty names, then parent and sibling
     * problems, then cycles.
     */
    val issues: List<LocationTreeIssue>

    val isValid: Boolean
        get() = issues.isEmpty()

    init {
        val resolvedIssues = mutableListOf<LocationTreeIssue>()
        val acceptedLocations = mutableListOf<T>()
        val locationsByID = linkedMapOf<Long, T>()
        // Sorting decides which copy wins a tie: for two nodes with id 5 and idx 0 and 1, the idx
        // 0 node is kept and the other is reported as DUPLICATE_IDENTIFIER.
        val ordered = locations.sortedWith(
            compareBy<T> { it.idx }
                .thenBy { it.id }
                .thenBy { it.name.orEmpty() },
        )
        // The else-if chain gives each rejected node exactly one issue and drops it. An empty name
        // is reported but the node is still kept.
        ordered.forEach { location ->
            if (location.id <= 0L) {
                resolvedIssues.add(LocationTreeIssue(LocationTreeIssueType.INVALID_IDENTIFIER, location.id))
            } else if (location.wardrobeID != wardrobeID) {
                resolvedIssues.add(
                    LocationTreeIssue(
                        LocationTreeIssueType.WARDROBE_MISMATCH,
                        location.id,
                        location.wardrobeID,
                    ),
                )
            } else if (locationsByID.containsKey(location.id)) {
                resolvedIssues.add(
                    LocationTreeIssue(
                        LocationTreeIssueType.DUPLICATE_IDENTIFIER,
                        location.id,
                        location.id,
                    ),
                )
            } else {
                if (normalize(location.name).isEmpty()) {
                    resolvedIssues.add(LocationTreeIssue(LocationTreeIssueType.EMPTY_NAME, location.id))
                }
                locationsByID[location.id] = location
                acceptedLocations.add(location)
            }
        }

        val childrenByParentID = linkedMapOf<Long, MutableList<T>>()
        val firstSiblingNameID = linkedMapOf<Pair<Long, String>, Long>()
        // Nodes with a SELF_PARENT or MISSING_PARENT issue are still filed under their parentID,
        // so childrenOf can return them.
        acceptedLocations.forEach { location ->
            when {
                location.parentID == location.id ->
                    resolvedIssues.add(
                        LocationTreeIssue(
                            LocationTreeIssueType.SELF_PARENT,
                            location.id,
                            location.parentID,
                        ),
                    )
                location.parentID != 0L && !locationsByID.containsKey(location.parentID) ->
                    resolvedIssues.add(
                        LocationTreeIssue(
                            LocationTreeIssueType.MISSING_PARENT,
                            location.id,
                            location.parentID,
                        ),
                    )
            }
            childrenByParentID.getOrPut(location.parentID) { mutableListOf() }.add(location)
            // Names are compared after normalizing, so "Shelf" and " shelf " under parent 3
            // collide. The later one in sorted order is reported with the first one's id, and
            // empty names collide with each other too.
            val nameKey = location.parentID to normalize(location.name)
            val firstID = firstSiblingNameID[nameKey]
            if (firstID == null) {
                firstSiblingNameID[nameKey] = location.id
            } else {
                resolvedIssues.add(
                    LocationTreeIssue(
                        LocationTreeIssueType.DUPLICATE_SIBLING_NAME,
                        location.id,
                        firstID,
                    ),
                )
            }
        }

        this.locations = acceptedLocations.toList()
        this.locationByID = locationsByID.toMap()
        this.childrenByParentID = childrenByParentID.mapValues { it.value.toList() }
        // This must run after locations and locationByID are assigned, because the cycle walk
        // reads both.
        appendCycleIssues(resolvedIssues)
        issues = resolvedIssues.toList()
    }

    fun locationWithID(locationID: Long): T? = locationByID[locationID]

    fun childrenOf(parentID: Long): List<T> = childrenByParentID[parentID].orEmpty()

    /** Root-to-node path. It is empty when the node is missing, cyclic, or detached from root. */
    fun pathTo(locationID: Long): List<T> {
        // Nodes are collected from the node up to the root, so the chain 3→2→1 becomes [3,2,1] and
        // is returned as [1,2,3]. A missing parent ends the loop with an empty result.
        val reversed = mutableListOf<T>()
        val visitedIDs = linkedSetOf<Long>()
        var current = locationWithID(locationID)

        while (current != null) {
            if (!visitedIDs.add(current.id)) return emptyList()
            reversed.add(current)
            if (current.parentID == 0L) {
                return reversed.asReversed()
            }
            current = locationWithID(current.parentID)
        }

        return emptyList()
    }

    /**
     * Returns null rather than an empty string when no root path exists.
     */
    fun displayPath(locationID: Long, separator: String = "/"): String? =
        pathTo(locationID).takeIf { it.isNotEmpty() }?.joinToString(separator) { it.name.orEmpty() }

    /**
     * Calls pathTo for every node, so the cost grows with node count times depth.
     */
    fun reachableLocationIDs(): Set<Long> = locations.asSequence()
        .filter { pathTo(it.id).isNotEmpty() }
        .map { it.id }
        .toSet()

    /**
     * Depth-first pre-order search with an explicit stack. Children are pushed in reverse so they
     * pop in stored order: root 1 with children [2,3], where 2 has child 4, yields 1,2,4,3. The
     * visited set stops self-parent loops and cycles.
     */
    fun descendantLocationIDs(locationID: Long, includeSelf: Boolean): List<Long> {
        if (!locationByID.containsKey(locationID)) return emptyList()
        val results = mutableListOf<Long>()
        val pending = ArrayDeque<Long>()
        pending.addLast(locationID)
        val visited = linkedSetOf<Long>()

        while (pending.isNotEmpty()) {
            val current = pending.removeLast()
            if (!visited.add(current)) continue
            if (includeSelf || current != locationID) results.add(current)
            childrenOf(current).asReversed().forEach { pending.addLast(it.id) }
        }

        return results
    }

    /**
     * An id of 0 or less can never match, because such nodes are rejected at construction.
     */
    fun isDescendant(locationID: Long, ancestorLocationID: Long): Boolean =
        locationID > 0L &&
            ancestorLocationID > 0L &&
            locationID != ancestorLocationID &&
            descendantLocationIDs(ancestorLocationID, includeSelf = false).contains(locationID)

    /**
     * New roots are always allowed. A non-root target must exist, and a location
     * can't be moved under itself or any of its descendants.
     */
    fun canMove(locationID: Long, parentID: Long): Boolean {
        if (!locationByID.containsKey(locationID)) return false
        if (parentID == 0L) return true
        // The descendant check searches the moved node's subtree for the target parent.
        return locationByID.containsKey(parentID) &&
            locationID != parentID &&
            !isDescendant(parentID, locationID)
    }

    fun locationsMatching(query: String): List<T> {
        val normalizedQuery = normalize(query)
        if (normalizedQuery.isEmpty()) return emptyList()
        // The query is matched against the whole display path, so "closet" matches every node
        // under a location named Closet. Nodes without a root path never match.
        return locations.filter { location ->
            normalize(displayPath(location.id).orEmpty()).contains(normalizedQuery)
        }
    }

    /**
     * Parent links are followed from every kept node, recording each id's position on the walk.
     * For the links 1→2, 2→3 and 3→1, starting at 1 revisits 1 at position 0, which gives the
     * cycle [1,2,3] and an issue (1, 2). Starting at 2 yields the same sorted key "1,2,3", so that
     * cycle is reported once. A self-parented node 5 gives the cycle [5] and the issue (5, 5).
     */
    private fun appendCycleIssues(mutableIssues: MutableList<LocationTreeIssue>) {
        val reportedCycleKeys = linkedSetOf<String>()
        locations.forEach { start ->
            val path = mutableListOf<Long>()
            val positionByID = linkedMapOf<Long, Int>()
            var current: T? = start

            while (current != null && current.parentID != 0L) {
                val currentID = current.id
                val cycleStart = positionByID[currentID]
                if (cycleStart != null) {
                    val cycle = path.subList(cycleStart, path.size)
                    if (reportedCycleKeys.add(cycle.sorted().joinToString(","))) {
                        mutableIssues.add(
                            LocationTreeIssue(
                                LocationTreeIssueType.CYCLE,
                                currentID,
                                cycle.getOrElse(1) { currentID },
                            ),
                        )
                    }
                    break
                }
                positionByID[currentID] = path.size
                path.add(currentID)
                current = locationWithID(current.parentID)
            }
        }
    }

    /**
     * Null is treated as an empty name.
     */
    private fun normalize(value: String?): String = value.orEmpty().trim().lowercase()
}
