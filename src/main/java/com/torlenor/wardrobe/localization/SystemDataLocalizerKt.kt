/*
 * Context extensions that forward to SystemDataLocalizer.resolve, using the receiver as the
 * context.
 */
package com.torlenor.wardrobe.localization

import android.content.Context
import com.torlenor.wardrobe.data.model.BaseModel

fun Context.localizedSystemName(model: BaseModel): String {
    return SystemDataLocalizer.resolve(this, model)
}

fun Context.localizedSystemName(systemKey: String?, fallback: String): String {
    return SystemDataLocalizer.resolve(this, systemKey, fallback)
}
