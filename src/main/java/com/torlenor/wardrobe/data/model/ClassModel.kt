package com.torlenor.wardrobe.data.model

/**
 * Holds only an index and optional systemKey; both default to zero and null.
 */
data class ClassModel(
    var idx: Long = 0,
    override var systemKey: String? = null
) : WardrobeBaseModel(), SystemNamedModel
