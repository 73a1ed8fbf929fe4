package com.torlenor.wardrobe.data.model

/**
 * 带 systemKey 的显示接口
 */
interface SystemKeyedDisplay {
    /**
     * This is read-only and is implemented by the immutable statistics classes.
     */
    val systemKey: String?
}
