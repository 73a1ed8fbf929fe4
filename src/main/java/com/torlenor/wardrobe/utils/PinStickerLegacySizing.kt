/*
 * Decides how sticker sizes in stored pin data should be read, by checking the sticker JSON array
 * and then hints in the background JSON. resolveMode first asks whether any sticker lacks a
 * positive geometry version. Only in that case does the background's platform marker, or its
 * typical keys, choose between the two modes. Every undecided or unparseable case falls back to
 * IOS_COMPAT. annotateIosBackgroundSource writes the marker that resolveBackgroundHint reads
 * first, and all JSON errors are caught with runCatching and turned into defaults.
 */
package com.torlenor.wardrobe.utils

import com.google.gson.JsonObject
import com.google.gson.JsonParser

object PinStickerLegacySizing {

    enum class Mode {
        IOS_COMPAT,
        ANDROID_CANVAS
    }

    private const val SOURCE_PLATFORM_KEY = "_sourcePlatform"
    private const val SOURCE_PLATFORM_KEY_LEGACY = "sourcePlatform"
    private const val SOURCE_PLATFORM_IOS = "ios"

    /**
     * Example: stickers [{"geometryVersion":2}] are not legacy, so the result is IOS_COMPAT
     * whatever the background. Stickers [{}] with background {"canvasWidth":1080} go through the
     * hint and give ANDROID_CANVAS.
     */
    fun resolveMode(stickersJson: String?, backgroundJson: String?): Mode {
        if (!hasLegacyStickerPayload(stickersJson)) {
            return Mode.IOS_COMPAT
        }
        return when (resolveBackgroundHint(backgroundJson)) {
            BackgroundHint.IOS -> Mode.IOS_COMPAT
            BackgroundHint.ANDROID -> Mode.ANDROID_CANVAS
            BackgroundHint.UNKNOWN -> Mode.IOS_COMPAT
        }
    }

    /**
     * Returns the input unchanged when it is blank, unparseable, not a JSON object, or already has
     * _sourcePlatform. Otherwise it returns the object re-serialized by Gson with
     * "_sourcePlatform":"ios" added, so a later resolveBackgroundHint sees IOS.
     */
    fun annotateIosBackgroundSource(backgroundJson: String?): String? {
        if (backgroundJson.isNullOrBlank()) return backgroundJson
        return runCatching {
            val root = JsonParser.parseString(backgroundJson)
            if (!root.isJsonObject) return@runCatching backgroundJson
            val jsonObject = root.asJsonObject
            if (jsonObject.has(SOURCE_PLATFORM_KEY)) {
                backgroundJson
            } else {
                jsonObject.addProperty(SOURCE_PLATFORM_KEY, SOURCE_PLATFORM_IOS)
                jsonObject.toString()
            }
        }.getOrElse { backgroundJson }
    }

    // Legacy when the payload isn't an array, or any sticker lacks a positive geometry version.
    private fun hasLegacyStickerPayload(stickersJson: String?): Boolean {
        if (stickersJson == null) return false
        // The trim only removes outer whitespace, so "[ ]" is still parsed and reaches the any
        // check, where an empty array gives false.
        if (stickersJson.isBlank() || stickersJson.trim() == "[]") return false
        return runCatching {
            val root = JsonParser.parseString(stickersJson)
            // A root that is not an array, such as a single object, counts as legacy, and so does
            // a parse failure through getOrElse.
            if (!root.isJsonArray) return@runCatching true
            val array = root.asJsonArray
            array.any { element ->
                if (!element.isJsonObject) return@any true
                (readGeometryVersion(element.asJsonObject) ?: 0) <= 0
            }
        }.getOrElse { true }
    }

    /**
     * The camelCase key wins when both spellings are present. Booleans, JSON null, objects and
     * strings that are not plain integers (such as "3.0") give null, which the caller treats as
     * version 0.
     */
    private fun readGeometryVersion(obj: JsonObject): Int? {
        val element = when {
            obj.has("geometryVersion") -> obj.get("geometryVersion")
            obj.has("geometry_version") -> obj.get("geometry_version")
            else -> null
        } ?: return null
        if (!element.isJsonPrimitive) return null
        val primitive = element.asJsonPrimitive
        return when {
            primitive.isNumber -> primitive.asInt
            primitive.isString -> primitive.asString.toIntOrNull()
            else -> null
        }
    }

    private fun resolveBackgroundHint(backgroundJson: String?): BackgroundHint {
        if (backgroundJson.isNullOrBlank()) return BackgroundHint.UNKNOWN
        return runCatching {
            val root = JsonParser.parseString(backgroundJson)
            if (!root.isJsonObject) return@runCatching BackgroundHint.UNKNOWN
            val obj = root.asJsonObject
            // The marker is checked before any key set, and iOS keys before Android keys. An
            // object holding both ratioName and canvasWidth is therefore IOS.
            val sourcePlatform = readString(obj, SOURCE_PLATFORM_KEY, SOURCE_PLATFORM_KEY_LEGACY)
            when {
                sourcePlatform.equals(SOURCE_PLATFORM_IOS, ignoreCase = true) -> BackgroundHint.IOS
                hasAny(obj, "ratioName", "ratio_name", "bgImgName") -> BackgroundHint.IOS
                hasAny(
                    obj,
                    "canvasRatio",
                    "canvasWidth",
                    "canvasHeight",
                    "canvas_ratio",
                    "canvas_width",
                    "canvas_height",
                    "backgroundColor",
                    "backgroundType",
                    "backgroundImagePath",
                    "imageScaleMode",
                    "gradientStartColor",
                    "gradientEndColor",
                    "createTime",
                    "updateTime",
                    "version",
                    "extra"
                ) -> BackgroundHint.ANDROID
                else -> BackgroundHint.UNKNOWN
            }
        }.getOrElse { BackgroundHint.UNKNOWN }
    }

    private fun hasAny(obj: JsonObject, vararg keys: String): Boolean {
        return keys.any { obj.has(it) }
    }

    // Stops at the first primitive value found, even when it isn't a string.
    private fun readString(obj: JsonObject, vararg keys: String): String? {
        keys.forEach { key ->
            val element = obj.get(key)
            if (element != null && element.isJsonPrimitive) {
                val primitive = element.asJsonPrimitive
                // Example: {"_sourcePlatform":1,"sourcePlatform":"ios"} returns null, because the
                // legacy key is never consulted.
                return if (primitive.isString) primitive.asString else null
            }
        }
        return null
    }

    private enum class BackgroundHint {
        IOS,
        ANDROID,
        UNKNOWN
    }
}
