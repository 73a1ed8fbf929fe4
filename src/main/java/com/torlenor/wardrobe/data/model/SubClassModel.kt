package com.torlenor.wardrobe.data.model

/**
 * idx has no default, so every construction must supply it.
 */
data class SubClassModel(
    var classID: Long = 0,
    var idx: Long,
    override var systemKey: String? = null  // 系统键
) : WardrobeBaseModel(), SystemNamedModel
