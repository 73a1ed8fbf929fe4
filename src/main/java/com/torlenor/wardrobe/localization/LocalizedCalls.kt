package com.torlenor.wardrobe.localization

import android.content.Context

import androidx.annotation.StringRes
import com.torlenor.wardrobe.data.model.BaseModel

import java.util.Locale

// The code calls these helpers both as Context extensions and with the context as first argument.
// They live in their own file: next to the extensions their JVM signatures would clash.

fun localizedSystemName(context: Context, model: BaseModel): String = context.localizedSystemName(model)

fun localizedSystemName(context: Context, systemKey: String?, fallback: String): String =
    context.localizedSystemName(systemKey, fallback)

fun currentAppLocale(context: Context): Locale = context.currentAppLocale()

/**
 * The spread passes args as separate format arguments rather than as a single array argument.
 */
fun localizedString(context: Context, @StringRes resourceId: Int, vararg args: Any): String =
    context.localizedString(resourceId, *args)

fun systemKeyAfterNameEdit(context: Context, model: BaseModel, newName: String?): String? =
    context.systemKeyAfterNameEdit(model, newName)

/**
 * The default excludeId of -1L is forwarded as is, just like an explicit value.
 */
fun hasLocalizedNameConflict(context: Context, models: Iterable<BaseModel>, candidateName: String?, excludeId: Long = -1L): Boolean =
    context.hasLocalizedNameConflict(models, candidateName, excludeId)
