/*
 * Reads a row's rating and returns 0 unless the column holds a non-null integer, which RatingUtils
 * normalizes.
 */
@file:JvmName("IOSDataMigratorKt")

package com.torlenor.wardrobe.data.backup

import android.database.Cursor
import com.torlenor.wardrobe.utils.RatingUtils

fun Cursor.strictIOSRating(): Int {
    val index = getColumnIndex("rating")
    if (index < 0 || isNull(index) || getType(index) != Cursor.FIELD_TYPE_INTEGER) return 0
    return RatingUtils.normalize(getLong(index))
}
