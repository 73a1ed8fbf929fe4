/*
 * Decides which key list a subclass stores; both functions return the same result.
 */
package com.torlenor.wardrobe.data.repository

/**
 * 尺码详情类目配置的持久化规则。
 *
 * 子类沿用父类且配置与父类相同时，持久化为空列表，不保存父类配置的快照。
 */
object SizeDetailCategoryConfigPersistence {

    fun preservedKeysForSubClass(
        inheritParent: Boolean,
        keys: List<String>,
        parentKeys: List<String>
    ): List<String> {
        return keysToPersistForSubClass(
            inheritParent = inheritParent,
            keys = keys,
            parentKeys = parentKeys
        )
    }

    fun keysToPersistForSubClass(
        inheritParent: Boolean,
        keys: List<String>,
        parentKeys: List<String>
    ): List<String> {
        // List equality depends on order: inheriting with keys [a, b] against parent [b, a] still
        // stores [a, b].
        if (inheritParent && keys == parentKeys) {
            return emptyList()
        }
        return keys
    }
}
