package com.torlenor.wardrobe.data.model

/**
 * Brand entry; systemKey comes from SystemNamedModel, pinyin and idx default to null and zero.
 */
data class ItemBrandModel(
    var pinyin: String? = null,
    var idx: Long = 0,
    override var systemKey: String? = null,
) : WardrobeBaseModel(), SystemNamedModel
