package com.torlenor.wardrobe.data.model

import java.io.Serializable

/**
 * Key/value setting row; every field is mutable and nullable except the numeric IDs.
 */
data class AppSettingsModel(
    var ID: Long = 0,
    var key: String? = null,
    var value: String? = null,
    var type: String? = null,
    var wardrobeID: Long = 0
):Serializable
