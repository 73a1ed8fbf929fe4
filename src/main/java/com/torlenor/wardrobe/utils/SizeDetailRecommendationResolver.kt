/*
 * Picks which size detail keys to recommend for a class and subclass by choosing between a parent
 * and a child config. It also decides whether a batch of items shares one class and subclass
 * scope.
 */
package com.torlenor.wardrobe.utils

object SizeDetailRecommendationResolver {
    fun resolveKeys(
        classId: Long,
        subClassId: Long,
        parentConfig: SizeDetailCategoryConfigSnapshot?,
        childConfig: SizeDetailCategoryConfigSnapshot?
    ): List<String> {
        // Any class id of zero or below yields no keys, whatever the configs hold.
        if (classId <= 0L) return emptyList()
        // A subcategory with its own configuration overrides the parent's keys.
        if (subClassId > 0L && childConfig != null && !childConfig.inheritParent) {
            // A child config with an empty key list yields an empty result, and the parent is not
            // consulted.
            return normalizedKeys(childConfig.keys)
        }
        // Otherwise the parent's keys apply, or none when the parent config is null.
        return parentConfig?.keys?.let { normalizedKeys(it) }.orEmpty()
    }

    fun resolveBatchScope(items: List<SizeDetailItemScope>): SizeDetailBatchScope {
        // An empty batch counts as Mixed, not Single.
        if (items.isEmpty()) return SizeDetailBatchScope.Mixed
        val first = items.first()
        return if (items.all { it.classId == first.classId && it.subClassId == first.subClassId }) {
            SizeDetailBatchScope.Single(first.classId, first.subClassId)
        } else {
            SizeDetailBatchScope.Mixed
        }
    }

    /**
     * Keeps the first of each duplicate in its original order, e.g. [" bust", "bust", " "] becomes
     * ["bust"].
     */
    private fun normalizedKeys(keys: List<String>): List<String> {
        return keys
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }
}
