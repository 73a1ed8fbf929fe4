package com.torlenor.wardrobe.data.backup.crossplatform

import com.google.gson.JsonElement
import com.torlenor.wardrobe.utils.RatingUtils

/**
 * Accepts only plain integer literals; "4.0", "1e2", strings and null all give 0.
 */
fun strictCrossPlatformRating(element: JsonElement?): Int {
    val primitive = element?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
        ?: return 0
    if (!primitive.isNumber) return 0
    val rawValue = primitive.toString()
    if (!rawValue.matches(Regex("-?(0|[1-9]\\d*)"))) return 0
    // Integers too large for Int also give 0 before normalizing.
    return RatingUtils.normalize(rawValue.toIntOrNull() ?: 0)
}
