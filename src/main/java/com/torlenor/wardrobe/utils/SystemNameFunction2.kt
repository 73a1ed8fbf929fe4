/*
 * Wraps a Context as a (BaseModel) -> String function that returns the model's localized system
 * name, visible only inside this file.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.data.model.BaseModel
import com.torlenor.wardrobe.localization.localizedSystemName

private class SystemNameFunction2(private val context: Context) : (BaseModel) -> String {
    override fun invoke(value: BaseModel): String = context.localizedSystemName(value)
}
