/*
 * Converts MarkImgPosition to and from JSON for Gson, writing its integer value and reading
 * numbers, left/right words or numeric strings, with RIGHT as the fallback for anything else.
 */
package com.torlenor.wardrobe.data.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * [MarkImgPosition] 的 Gson 类型适配器。
 * 写入为整数；读取兼容：
 * - 整数 0/1
 * - 字符串 "right"/"left" 或 "0"/"1"
 */
class MarkImgPositionJsonAdapter : TypeAdapter<MarkImgPosition>() {
    override fun write(out: JsonWriter, value: MarkImgPosition?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.value)
        }
    }

    override fun read(`in`: JsonReader): MarkImgPosition {
        return when (`in`.peek()) {
            // Unknown numbers such as 5 also yield RIGHT, since fromValue defaults to it.
            JsonToken.NUMBER -> MarkImgPosition.fromValue(`in`.nextInt())
            JsonToken.STRING -> {
                val raw = `in`.nextString()
                // Case is ignored, so "LEFT" maps to LEFT, while a string like "1" falls through
                // to integer parsing.
                when (raw.lowercase()) {
                    "left" -> MarkImgPosition.LEFT
                    "right" -> MarkImgPosition.RIGHT
                    else -> {
                        // 兼容字符串形式的整数值
                        raw.toIntOrNull()?.let { MarkImgPosition.fromValue(it) }
                            ?: MarkImgPosition.RIGHT
                    }
                }
            }
            JsonToken.NULL -> {
                `in`.nextNull()
                MarkImgPosition.RIGHT
            }
            else -> {
                // Skipping consumes a whole object or array, so the reader stays aligned for the
                // next field.
                `in`.skipValue()
                MarkImgPosition.RIGHT
            }
        }
    }
}
