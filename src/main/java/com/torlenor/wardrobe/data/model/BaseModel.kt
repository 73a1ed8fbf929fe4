package com.torlenor.wardrobe.data.model

import com.torlenor.wardrobe.utils.TimeUtils
import java.io.Serializable

/**
 * createDate defaults to the current time in milliseconds when each instance is constructed; the
 * other fields start at zero or null.
 */
open class BaseModel(
    var ID: Long = 0,

    var userID: Long = 0,

    var createDate: Long = TimeUtils.getCurrentTimestampMillis(),

    var name: String ?= null,

    var count: Int = 0
): Serializable
