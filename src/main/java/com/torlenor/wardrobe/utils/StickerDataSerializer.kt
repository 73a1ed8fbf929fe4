/*
 * Converts sticker lists and canvas background settings between model objects and JSON text, and
 * accepts many alternative field names, enum spellings and value types on input. Serialization is
 * a direct Gson call that returns a fixed fallback string on error. Sticker input first goes
 * through a tolerant tree walk (deserializeStickersCompat, then parseStickerItem, then the
 * resolve* helpers), and Gson's reflective mapping is tried only when that walk is skipped or
 * yields no sticker. Background input is parsed both ways: Gson's result is kept, and fields it
 * left at their defaults are filled from the tree-walk result. Each resolve* helper scans its
 * listed keys in order, so alias order sets priority.
 */
package com.torlenor.wardrobe.utils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.torlenor.wardrobe.data.model.BackgroundInfo
import com.torlenor.wardrobe.data.model.BackgroundType
import com.torlenor.wardrobe.data.model.MarkImgPosition
import com.torlenor.wardrobe.data.model.SimpleBgInfo
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerTextModel
import com.torlenor.wardrobe.data.model.StickerType

/**
 * 贴纸数据序列化工具
 * 负责将贴纸和背景数据序列化为JSON字符串，并从JSON字符串反序列化
 *
 * 兼容 iOS 不同字段命名和枚举格式，尽可能完整恢复拼图信息
 */
object StickerDataSerializer {

    private const val TAG = "StickerDataSerializer"
    /**
     * One Gson instance with default settings is shared by every toJson and fromJson call in this
     * object, so JSON field names follow the model property names.
     */
    private val gson = Gson()

    /**
     * 序列化贴纸列表为JSON字符串
     */
    fun serializeStickers(stickers: List<StickerItemModel>): String {
        return try {
            // An empty list returns the literal "[]" without calling Gson, and that is exactly the
            // string deserializeStickers short-circuits on, so an empty list round-trips to an
            // empty list.
            if (stickers.isEmpty()) {
                "[]"
            } else {
                gson.toJson(stickers)
            }
        } catch (e: Exception) {
            // Failures are logged and replaced with "[]", so callers always get a JSON array
            // string and never an exception.
            Logger.e(TAG, "Failed to serialize stickers", e)
            "[]"
        }
    }

    /**
     * 序列化背景信息为JSON字符串
     */
    fun serializeBackground(backgroundInfo: BackgroundInfo): String {
        return try {
            gson.toJson(backgroundInfo)
        } catch (e: Exception) {
            // The fallback is a fixed literal object and is not produced from any BackgroundInfo
            // instance.
            Logger.e(TAG, "Failed to serialize background", e)
            "{\"backgroundColor\":\"#FFFFFF\",\"backgroundType\":\"SOLID\"}"
        }
    }

    /**
     * 序列化简单背景信息为JSON字符串
     */
    fun serializeSimpleBg(simpleBgInfo: SimpleBgInfo): String {
        return try {
            gson.toJson(simpleBgInfo)
        } catch (e: Exception) {
            // The fallback is a fixed literal object with only a colour field.
            Logger.e(TAG, "Failed to serialize simple background", e)
            "{\"bgColor\":\"#FFFFFF\"}"
        }
    }

    /**
     * 从JSON字符串反序列化贴纸列表，兼容iOS数据
     */
    fun deserializeStickers(json: String?): List<StickerItemModel> {
        // Null, blank and the exact text "[]" return an empty list without any parsing; "[ ]" with
        // a space is not matched here and goes through the full path.
        if (json.isNullOrBlank() || json == "[]") {
            return emptyList()
        }

        // This pre-parse only decides which route to take, and catching Throwable turns malformed
        // text into null instead of an exception.
        val jsonElement = try {
            JsonParser.parseString(json)
        } catch (e: Throwable) {
            null
        }

        // The compatibility walk runs first when the input is a bare array or a wrapper object
        // that holds one. Its alias-aware mapping therefore wins over Gson's property-name mapping
        // whenever it produces at least one sticker.
        var parsed = if (jsonElement?.isJsonArray == true) {
            deserializeStickersCompat(json)
        } else if (jsonElement?.isJsonObject == true && extractStickerArray(jsonElement.asJsonObject) != null) {
            deserializeStickersCompat(json)
        } else {
            null
        }
        // An empty compat result, for example when every item fails parseStickerItem's type
        // checks, falls through to the Gson attempt rather than returning.
        if (!parsed.isNullOrEmpty()) {
            return parsed
        }

        try {
            // Gson maps only keys that match StickerItemModel's property names, so this pass
            // ignores every alias the compat walk understands.
            val typeToken = object : TypeToken<List<StickerItemModel>>() {}.type
            val stickers: List<StickerItemModel>? = gson.fromJson(json, typeToken)
            if (!stickers.isNullOrEmpty()) {
                // Gson's output gets the same width and height ratio rule as
                // resolvePositiveFiniteFloat: any ratio that is zero, negative, NaN or infinite
                // becomes null.
                stickers.forEach { sticker -> sanitizeStickerSizeRatios(sticker) }
                return stickers
            }
        } catch (e: Exception) {
            // The whole input JSON goes into the log message, so large sticker payloads produce
            // large log lines.
            Logger.e(TAG, "Failed to deserialize stickers: $json", e)
        }

        // Parsed is null only when the pre-parse failed or found neither an array nor a wrapper,
        // so the compat walk runs once more here. For such input it returns an empty list, logging
        // first if the text is malformed. After this line parsed is non-null.
        if (parsed == null) {
            parsed = deserializeStickersCompat(json)
        }
        if (parsed.isNotEmpty()) {
            Logger.w(TAG, "Parsed stickers via iOS compatibility mode, count=${parsed.size}")
        } else {
            Logger.w(TAG, "Sticker data empty after compatibility parsing")
        }
        return parsed
    }

    /**
     * 从JSON字符串反序列化背景信息，兼容iOS数据
     */
    fun deserializeBackground(json: String?): BackgroundInfo {
        if (json.isNullOrBlank()) {
            return BackgroundInfo()
        }

        val parsed = try {
            gson.fromJson(json, BackgroundInfo::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to deserialize background: $json", e)
            null
        }

        // The compat parse runs even when Gson succeeded, so alias keys such as bgColor can still
        // fill fields that Gson left untouched.
        val compat = parseBackgroundCompat(json)

        // Gson's object wins if it exists, the compat object is used next, and a fresh
        // BackgroundInfo() is the last resort. A null is never returned.
        when {
            parsed != null -> {
                if (compat != null) {
                    // The merge only overwrites fields of parsed that still hold default-looking
                    // values; see mergeBackgroundIfNeeded for the rule per field.
                    mergeBackgroundIfNeeded(parsed, compat)
                }
                return parsed
            }
            compat != null -> {
                Logger.w(TAG, "Parsed background via iOS compatibility mode: $compat")
                return compat
            }
            else -> return BackgroundInfo()
        }
    }

    /**
     * 获取数据统计信息
     */
    fun getDataStats(stickersJson: String?, backgroundJson: String?): DataStats {
        // The count comes from a full deserializeStickers call, so items the compat walk rejects
        // are not counted, and any exception counts as 0.
        val stickerCount = try {
            if (stickersJson.isNullOrBlank()) 0
            else deserializeStickers(stickersJson).size
        } catch (e: Exception) {
            0
        }

        // Sizes are String.length values, which count UTF-16 characters and not encoded bytes.
        val stickersDataSize = stickersJson?.length ?: 0
        val backgroundDataSize = backgroundJson?.length ?: 0

        return DataStats(
            stickerCount = stickerCount,
            stickersDataSize = stickersDataSize,
            backgroundDataSize = backgroundDataSize,
            totalDataSize = stickersDataSize + backgroundDataSize
        )
    }

    /**
     * 验证JSON数据完整性
     */
    fun validateJson(json: String?): Boolean {
        return try {
            // Null or blank input counts as valid. Otherwise any JSON value type (object, array,
            // primitive) passes, as long as Gson can read it into Any.
            if (json.isNullOrBlank()) true else { gson.fromJson(json, Any::class.java); true }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Shared entry for the tolerant path: it finds the sticker array and converts each object
     * entry with parseStickerItem.
     */
    private fun deserializeStickersCompat(json: String): List<StickerItemModel> {
        return try {
            val element = JsonParser.parseString(json)
            val array = when {
                element.isJsonArray -> element.asJsonArray
                // A wrapper object with no recognised array key returns an empty list through the
                // elvis return below.
                element.isJsonObject -> extractStickerArray(element.asJsonObject)
                else -> null
            } ?: return emptyList()

            // Non-object entries and entries that parseStickerItem rejects are silently dropped,
            // so the result can be shorter than the JSON array.
            array.mapNotNull { item ->
                if (item.isJsonObject) {
                    parseStickerItem(item.asJsonObject)
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to compat deserialize stickers: $json", e)
            emptyList()
        }
    }

    private fun extractStickerArray(obj: JsonObject): JsonArray? {
        return when {
            // The keys are checked in the order stickers, items, data, list. A key that is present
            // but not an array is skipped, and the next one is tried.
            obj.has("stickers") && obj.get("stickers").isJsonArray -> obj.getAsJsonArray("stickers")
            obj.has("items") && obj.get("items").isJsonArray -> obj.getAsJsonArray("items")
            obj.has("data") && obj.get("data").isJsonArray -> obj.getAsJsonArray("data")
            obj.has("list") && obj.get("list").isJsonArray -> obj.getAsJsonArray("list")
            else -> null
        }
    }

    /**
     * Builds one sticker from a JSON object by filling fields only when an alias resolves, then
     * fixes up the type and rejects items that lack the data their type needs. Returning null
     * drops the item.
     */
    private fun parseStickerItem(obj: JsonObject): StickerItemModel? {
        // Each field keeps StickerItemModel's default when none of its aliases resolves.
        val sticker = StickerItemModel()

        resolveStickerType(obj)?.let { sticker.type = it }

        // Unlike resolveStickerType's inference list, this list also accepts "id". An object
        // carrying only "id" gets an itemID but is not inferred to be ITEM from it.
        resolveLong(obj, "itemID", "itemId", "item_id", "item", "id")?.let {
            sticker.itemID = it
        }

        // resolveString stops at the first primitive value even if it is blank, so
        // {"imgName":"","image":"a.png"} leaves imgName at its default because "image" is never
        // consulted.
        resolveString(
            obj,
            "imgName",
            "img_name",
            "imageName",
            "image",
            "image_path",
            "imgPath",
            "img",
            "imageUrl",
            "imageURL"
        )?.takeIf { it.isNotBlank() }?.let { sticker.imgName = it }

        val centerObj = resolveObject(obj, "center", "centerPoint", "center_point", "position")
        // A flat key beats the nested object: {"centerX":5,"center":{"x":10,"y":20}} gives centerX
        // 5 and centerY 20.
        val centerX = resolveFloat(obj, "centerX", "center_x") ?: centerObj?.let { resolveFloat(it, "x", "X") }
        val centerY = resolveFloat(obj, "centerY", "center_y") ?: centerObj?.let { resolveFloat(it, "y", "Y") }
        centerX?.let { sticker.centerX = it }
        centerY?.let { sticker.centerY = it }

        resolveRadian(obj)?.let { sticker.radian = it }

        // A scale of zero or less is ignored, so the model's default scale stays in place.
        resolveFloat(obj, "pinchScale", "pinch_scale", "scale", "zoom", "scaleFactor", "scale_factor")
            ?.takeIf { it > 0f }
            ?.let { sticker.pinchScale = it }

        resolvePositiveFiniteFloat(obj, "widthRatio", "width_ratio")?.let { sticker.widthRatio = it }
        resolvePositiveFiniteFloat(obj, "heightRatio", "height_ratio")?.let { sticker.heightRatio = it }

        resolveDirection(obj)?.let { sticker.direction = it }
        // A negative geometry version is ignored and the default is kept.
        resolveInt(obj, "geometryVersion", "geometry_version")
            ?.takeIf { it >= 0 }
            ?.let { sticker.geometryVersion = it }

        // Text info can come from the sticker object itself, so a top-level "text", "content" or
        // "value" string turns an IMAGE sticker into TEXT.
        resolveTextInfo(obj)?.let {
            sticker.textInfo = it
            if (sticker.type == StickerType.IMAGE) {
                sticker.type = StickerType.TEXT
            }
        }

        // An ITEM with no positive id is demoted to IMAGE, and it then survives only if it has a
        // non-blank imgName.
        if (sticker.type == StickerType.ITEM && sticker.itemID <= 0) {
            sticker.type = StickerType.IMAGE
        }

        // Each type has one required field: TEXT needs text info, IMAGE needs a non-blank imgName,
        // and MARK needs a positive itemID. A sticker that lacks it is dropped.
        if (sticker.type == StickerType.TEXT && sticker.textInfo == null) {
            return null
        }
        if (sticker.type == StickerType.IMAGE && sticker.imgName.isNullOrBlank()) {
            return null
        }
        if (sticker.type == StickerType.MARK && sticker.itemID <= 0) {
            return null
        }

        return sticker
    }

    /**
     * Replaces non-finite or non-positive ratios with null, so Gson-parsed stickers end up with
     * ratios as strict as the compat path's.
     */
    private fun sanitizeStickerSizeRatios(sticker: StickerItemModel) {
        sticker.widthRatio = sticker.widthRatio
            ?.takeIf { it.isFinite() && it > 0f }
        sticker.heightRatio = sticker.heightRatio
            ?.takeIf { it.isFinite() && it > 0f }
    }

    private fun resolveStickerType(obj: JsonObject): StickerType? {
        // resolveElement returns the first key that is present, even when its value is JSON null
        // or cannot be parsed. So {"type":{},"kind":"text"} never looks at "kind" and falls to
        // inference.
        val rawType = resolveElement(obj, "type", "typeValue", "stickerType", "kind", "category")
        val type = rawType?.let { parseStickerType(it) }
        if (type != null) {
            return type
        }
        // Inference order: text info means TEXT, and a positive item id means ITEM. Otherwise null
        // is returned and the model's default type stays.
        if (resolveTextInfo(obj) != null) {
            return StickerType.TEXT
        }
        val itemId = resolveLong(obj, "itemID", "itemId", "item_id", "item")
        if (itemId != null && itemId > 0) {
            return StickerType.ITEM
        }
        return null
    }

    private fun parseStickerType(element: JsonElement): StickerType? {
        // Objects, arrays and JSON null have no type here.
        val primitive = element.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
        return when {
            primitive.isNumber -> StickerType.fromValue(primitive.asInt)
            primitive.isString -> {
                val str = primitive.asString.trim()
                // Names are trimmed and compared without case. A numeric string such as "2" is
                // passed to StickerType.fromValue in the same way as the number 2.
                when (str.lowercase()) {
                    "text", "label" -> StickerType.TEXT
                    "wardrobe_item", "item", "item_sticker" -> StickerType.ITEM
                    "picture", "image", "photo" -> StickerType.IMAGE
                    "marker", "tag", "mark" -> StickerType.MARK
                    else -> str.toIntOrNull()?.let { StickerType.fromValue(it) }
                }
            }
            else -> null
        }
    }

    private fun resolveRadian(obj: JsonObject): Float? {
        // Explicit radian keys take precedence over every degree key.
        resolveFloat(obj, "radian", "rotationRadian", "rotation_radian")?.let { return it }
        // Degree values are converted: 90 becomes about 1.5708 and 180 about 3.1416.
        val degrees = resolveFloat(obj, "rotation", "angle", "rotationDegree", "rotation_degree")
        return degrees?.let { value ->
            val radians = Math.toRadians(value.toDouble())
            radians.toFloat()
        }
    }

    private fun resolveDirection(obj: JsonObject): MarkImgPosition? {
        val rawDirection = resolveElement(obj, "direction", "markDirection", "mark_direction") ?: return null
        val primitive = rawDirection.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
        return when {
            primitive == null -> null
            primitive.isNumber -> MarkImgPosition.fromValue(primitive.asInt)
            primitive.isString -> {
                // Unlike parseStickerType, this string is not trimmed, so " left" misses the name
                // match and then fails toIntOrNull, giving null.
                val str = primitive.asString.lowercase()
                when (str) {
                    "left" -> MarkImgPosition.LEFT
                    "right" -> MarkImgPosition.RIGHT
                    else -> primitive.asString.toIntOrNull()?.let { MarkImgPosition.fromValue(it) }
                }
            }
            else -> null
        }
    }

    private fun resolveTextInfo(obj: JsonObject): StickerTextModel? {
        // Text fields are read from a nested textInfo or text_info object when one exists,
        // otherwise from the sticker object itself.
        val textObj = resolveObject(obj, "textInfo", "text_info") ?: obj
        // resolveString also stringifies numbers and booleans, so {"text":42} gives the text "42".
        // Blank text means no text info.
        val text = resolveString(textObj, "text", "content", "value") ?: return null
        if (text.isBlank()) {
            return null
        }

        // Each text property is looked up in the nested object first and then in the outer sticker
        // object. When there is no nested object both lookups read the same object.
        val colorHex = resolveString(textObj, "colorHex", "color_hex", "color", "textColor")
            ?: resolveString(obj, "colorHex", "color_hex", "color", "textColor")

        // A missing or unparseable colour falls back to "#333333".
        val normalizedColor = normalizeColor(colorHex) ?: "#333333"
        val showBg = resolveBoolean(textObj, "showBackground", "show_background", "hasBackground", "showBg")
            ?: resolveBoolean(obj, "showBackground", "show_background", "hasBackground", "showBg")
            ?: false

        val textAlignRaw = resolveElement(textObj, "textAlign", "text_align", "alignment")
            ?: resolveElement(obj, "textAlign", "text_align", "alignment")

        val textAlign = textAlignRaw?.let { parseTextAlign(it) } ?: TextAlign.CENTER

        return StickerTextModel(
            text = text,
            colorHex = normalizedColor,
            showBackground = showBg,
            textAlign = textAlign
        )
    }

    /**
     * Anything unrecognised, including non-primitive values, maps to CENTER.
     */
    private fun parseTextAlign(element: JsonElement): TextAlign {
        val primitive = element.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return TextAlign.CENTER
        return when {
            // Only 0 and 2 are special among numbers; 1 and every other number give CENTER.
            primitive.isNumber -> when (primitive.asInt) {
                0 -> TextAlign.LEFT
                2 -> TextAlign.RIGHT
                else -> TextAlign.CENTER
            }
            primitive.isString -> when (primitive.asString.lowercase()) {
                "left", "start" -> TextAlign.LEFT
                "right", "end" -> TextAlign.RIGHT
                else -> TextAlign.CENTER
            }
            else -> TextAlign.CENTER
        }
    }

    private fun parseBackgroundCompat(json: String): BackgroundInfo? {
        return try {
            val element = JsonParser.parseString(json)
            when {
                element.isJsonObject -> buildBackgroundFromObject(element.asJsonObject)
                // A bare JSON primitive is treated as a colour: the string "fff" gives a solid
                // background "#FFFFFFFF". A value normalizeColor rejects makes the whole result
                // null.
                element.isJsonPrimitive -> {
                    val normalizedColor = normalizeColor(element.asString) ?: return null
                    BackgroundInfo.createSolidColor(normalizedColor)
                }
                else -> null
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to compat deserialize background: $json", e)
            null
        }
    }

    /**
     * Reads every background field from its aliases onto a fresh BackgroundInfo. Later steps can
     * override earlier ones, so the order of steps matters.
     */
    private fun buildBackgroundFromObject(obj: JsonObject): BackgroundInfo {
        val info = BackgroundInfo()

        normalizeColor(resolveString(obj, "backgroundColor", "bgColor", "color", "hex", "bg_color"))
            ?.let { info.backgroundColor = it }

        val namedRatio = resolveString(obj, "ratioName", "ratio_name")
        // ratioName is always assigned, even to null, which replaces whatever the fresh object
        // held.
        info.ratioName = namedRatio
        resolveFloat(obj, "canvasRatio", "ratio", "canvas_ratio")?.let { info.canvasRatio = it }
        // A ratio name that PinCanvasOptions knows overrides an explicit canvasRatio, and
        // contentRatio overrides both.
        PinCanvasOptions.ratioForName(namedRatio)
            ?.takeIf { it > 0f }
            ?.let { info.canvasRatio = it }
        // contentRatio is stored inverted: 0.75 gives a canvasRatio of 1/0.75, about 1.333. Zero
        // or negative values are skipped to avoid dividing by them.
        resolveFloat(obj, "contentRatio")
            ?.takeIf { it > 0f }
            ?.let { info.canvasRatio = 1f / it }

        resolveInt(obj, "canvasWidth", "width", "canvas_width")?.let { info.canvasWidth = it }
        resolveInt(obj, "canvasHeight", "height", "canvas_height")?.let { info.canvasHeight = it }

        resolveBackgroundType(resolveElement(obj, "backgroundType", "type", "bgType", "mode"))?.let {
            info.backgroundType = it
        }

        normalizeColor(resolveString(obj, "gradientStartColor", "gradientStart", "startColor", "start_color"))
            ?.let { info.gradientStartColor = it }
        normalizeColor(resolveString(obj, "gradientEndColor", "gradientEnd", "endColor", "end_color"))
            ?.let { info.gradientEndColor = it }
        // The generic "direction" key is an alias here, so on a background object it sets
        // gradientDirection.
        resolveInt(obj, "gradientDirection", "gradient_direction", "direction")?.let { info.gradientDirection = it }

        val templateName = resolveString(obj, "bgImgName", "bg_img_name")
            ?.takeIf { it.isNotBlank() }
        info.bgImgName = templateName

        // An explicit image path wins. Otherwise the template name doubles as the image path.
        val bgImage = resolveString(
            obj,
            "backgroundImagePath",
            "imagePath",
            "bgImage",
            "image",
            "image_path"
        )?.takeIf { it.isNotBlank() } ?: templateName

        bgImage?.let {
            info.backgroundImagePath = it
            // Having an image switches only SOLID_COLOR to IMAGE, so an explicit GRADIENT type is
            // kept even when an image is present.
            if (info.backgroundType == BackgroundType.SOLID_COLOR) {
                info.backgroundType = BackgroundType.IMAGE
            }
            // Template images set scale mode 1 only when the mode is still 0. An explicit
            // scale-mode key read afterwards overrides this.
            if (templateName != null && info.imageScaleMode == 0) {
                info.imageScaleMode = 1
            }
        }

        resolveInt(obj, "imageScaleMode", "scaleMode", "image_scale_mode")?.let { info.imageScaleMode = it }

        return info
    }

    /**
     * Maps a number, a known name or a numeric string to a background type; null, non-primitive or
     * unknown input gives null.
     */
    private fun resolveBackgroundType(element: JsonElement?): BackgroundType? {
        val primitive = element?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
        return when {
            primitive.isNumber -> BackgroundType.fromValue(primitive.asInt)
            primitive.isString -> when (primitive.asString.lowercase()) {
                "solid", "solid_color", "color" -> BackgroundType.SOLID_COLOR
                "gradient" -> BackgroundType.GRADIENT
                "image", "picture", "photo" -> BackgroundType.IMAGE
                else -> primitive.asString.toIntOrNull()?.let { BackgroundType.fromValue(it) }
            }
            else -> null
        }
    }

    /**
     * A field of target is replaced only when it still equals the default and source holds a
     * non-default value, so values Gson did read always survive.
     */
    private fun mergeBackgroundIfNeeded(target: BackgroundInfo, source: BackgroundInfo) {
        // The defaults come from a fresh BackgroundInfo(). For canvasRatio, 1f is compared
        // directly.
        val defaults = BackgroundInfo()

        if (target.backgroundColor == defaults.backgroundColor && source.backgroundColor != defaults.backgroundColor) {
            target.backgroundColor = source.backgroundColor
        }
        if (target.backgroundType == BackgroundType.SOLID_COLOR && source.backgroundType != BackgroundType.SOLID_COLOR) {
            target.backgroundType = source.backgroundType
        }
        if (target.gradientStartColor.isNullOrBlank() && !source.gradientStartColor.isNullOrBlank()) {
            target.gradientStartColor = source.gradientStartColor
        }
        if (target.gradientEndColor.isNullOrBlank() && !source.gradientEndColor.isNullOrBlank()) {
            target.gradientEndColor = source.gradientEndColor
        }
        if (target.backgroundImagePath.isNullOrBlank() && !source.backgroundImagePath.isNullOrBlank()) {
            target.backgroundImagePath = source.backgroundImagePath
        }
        if (target.ratioName.isNullOrBlank() && !source.ratioName.isNullOrBlank()) {
            target.ratioName = source.ratioName
        }
        if (target.bgImgName.isNullOrBlank() && !source.bgImgName.isNullOrBlank()) {
            target.bgImgName = source.bgImgName
        }
        if (target.imageScaleMode == 0 && source.imageScaleMode != 0) {
            target.imageScaleMode = source.imageScaleMode
        }
        if (target.canvasWidth == 0 && source.canvasWidth != 0) {
            target.canvasWidth = source.canvasWidth
        }
        if (target.canvasHeight == 0 && source.canvasHeight != 0) {
            target.canvasHeight = source.canvasHeight
        }
        if (target.canvasRatio == 1f && source.canvasRatio != 1f) {
            target.canvasRatio = source.canvasRatio
        }
    }

    /**
     * Scans keys in order and returns the first primitive value as text; numbers and booleans are
     * stringified. Objects, arrays and nulls are skipped, and the next key is tried.
     */
    private fun resolveString(obj: JsonObject, vararg keys: String): String? {
        for (key in keys) {
            if (obj.has(key) && obj.get(key).isJsonPrimitive) {
                val primitive = obj.getAsJsonPrimitive(key)
                val value = when {
                    primitive?.isString == true -> primitive.asString
                    primitive?.isNumber == true -> primitive.asNumber.toString()
                    primitive?.isBoolean == true -> primitive.asBoolean.toString()
                    else -> null
                }
                if (value != null) {
                    return value
                }
            }
        }
        return null
    }

    /**
     * Numbers are converted with toLong. A string that does not parse moves on to the next key:
     * {"itemID":"abc","id":7} gives 7.
     */
    private fun resolveLong(obj: JsonObject, vararg keys: String): Long? {
        for (key in keys) {
            if (obj.has(key) && obj.get(key).isJsonPrimitive) {
                val primitive = obj.getAsJsonPrimitive(key)
                when {
                    primitive?.isNumber == true -> return primitive.asNumber.toLong()
                    primitive?.isString == true -> primitive.asString.toLongOrNull()?.let { return it }
                }
            }
        }
        return null
    }

    /**
     * Same scan as resolveLong. A string like "12.5" fails toIntOrNull, so the next key is tried.
     */
    private fun resolveInt(obj: JsonObject, vararg keys: String): Int? {
        for (key in keys) {
            if (obj.has(key) && obj.get(key).isJsonPrimitive) {
                val primitive = obj.getAsJsonPrimitive(key)
                when {
                    primitive?.isNumber == true -> return primitive.asNumber.toInt()
                    primitive?.isString == true -> primitive.asString.toIntOrNull()?.let { return it }
                }
            }
        }
        return null
    }

    private fun resolveFloat(obj: JsonObject, vararg keys: String): Float? {
        for (key in keys) {
            if (obj.has(key) && obj.get(key).isJsonPrimitive) {
                val primitive = obj.getAsJsonPrimitive(key)
                when {
                    // Numbers convert directly. Strings use toFloatOrNull, and a failed parse
                    // continues with the next key.
                    primitive?.isNumber == true -> return primitive.asNumber.toFloat()
                    primitive?.isString == true -> primitive.asString.toFloatOrNull()?.let { return it }
                }
            }
        }
        return null
    }

    private fun resolvePositiveFiniteFloat(obj: JsonObject, vararg keys: String): Float? {
        val value = resolveFloat(obj, *keys) ?: return null
        // Drops zero, negatives, NaN and infinities, so a bad ratio leaves the model's value
        // unchanged.
        return value.takeIf { it.isFinite() && it > 0f }
    }

    /**
     * Booleans pass through, and a non-zero number means true. A string stops the scan: only
     * "true", "1" and "yes" (trimmed, any case) give true, while any other string such as "no" or
     * "abc" gives false, not null.
     */
    private fun resolveBoolean(obj: JsonObject, vararg keys: String): Boolean? {
        for (key in keys) {
            if (obj.has(key) && obj.get(key).isJsonPrimitive) {
                val primitive = obj.getAsJsonPrimitive(key)
                when {
                    primitive?.isBoolean == true -> return primitive.asBoolean
                    primitive?.isNumber == true -> return primitive.asInt != 0
                    primitive?.isString == true -> {
                        val value = primitive.asString.trim().lowercase()
                        return value == "true" || value == "1" || value == "yes"
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns the first key that is present, even when its value is JSON null or of the wrong
     * kind, so later aliases are not reached.
     */
    private fun resolveElement(obj: JsonObject, vararg keys: String): JsonElement? {
        for (key in keys) {
            if (obj.has(key)) {
                obj.get(key)?.let { return it }
            }
        }
        return null
    }

    /**
     * Only object values match; a key holding another kind is skipped.
     */
    private fun resolveObject(obj: JsonObject, vararg keys: String): JsonObject? {
        for (key in keys) {
            if (obj.has(key) && obj.get(key).isJsonObject) {
                obj.getAsJsonObject(key)?.let { return it }
            }
        }
        return null
    }

    /**
     * Brings colour text to uppercase eight-digit "#" form: "fff" gives "#FFFFFFFF", "0x12ab34"
     * gives "#FF12AB34", and "#abc" gives "#FFAABBCC".
     */
    private fun normalizeColor(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        var value = raw.trim()

        if (value.equals("transparent", ignoreCase = true)) {
            return "#00000000"
        }

        // The "0x" or "0X" prefix becomes "#". "0x" on its own leaves "#", which the length check
        // then rejects.
        if (value.startsWith("0x", ignoreCase = true)) {
            value = "#" + value.substring(2)
        }

        // Text without "#" must consist only of hex digits, so a name like "red" returns null.
        if (!value.startsWith("#")) {
            val hexRegex = value.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }
            if (hexRegex) {
                value = "#$value"
            } else {
                return null
            }
        }

        // Three-digit forms double each digit and six-digit forms get "FF" prepended; both end up
        // nine characters long. Eight-digit forms pass unchanged, and any other length is
        // rejected.
        value = when (value.length) {
            4 -> {
                val r = value[1]; val g = value[2]; val b = value[3]
                "#FF${r}${r}${g}${g}${b}${b}"
            }
            7 -> "#FF" + value.substring(1)
            9 -> value
            else -> return null
        }

        return value.uppercase()
    }

    /**
     * 数据统计信息
     */
    data class DataStats(
        val stickerCount: Int = 0,
        val stickersDataSize: Int = 0,
        val backgroundDataSize: Int = 0,
        val totalDataSize: Int = 0
    )
}
