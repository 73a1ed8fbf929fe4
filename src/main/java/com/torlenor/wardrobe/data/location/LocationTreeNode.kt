/*
 * Minimal location fields for tree checks; id simply mirrors ID.
 */
package com.torlenor.wardrobe.data.location

/**
 * 衣橱内部结构检查与转换所需的最小位置树字段。
 */
interface LocationTreeNode {
    val ID: Long
    val id: Long get() = ID
    val wardrobeID: Long
    val parentID: Long
    val name: String?
    val idx: Long
}
