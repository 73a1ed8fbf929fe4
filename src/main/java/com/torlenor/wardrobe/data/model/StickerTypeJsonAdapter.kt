/*
 * Reads and writes StickerType with Gson as an integer code: write emits value, or a JSON null for
 * a null object. Read accepts a number, a numeric string or an enum name, and maps a JSON null or
 * an unmatched name to IMAGE.
 */
package com.torlenor.wardrobe.data.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * 贴纸类型序列化适配器
 * 将 StickerType 以整数形式读写
 */
class StickerTypeJsonAdapter : TypeAdapter<StickerType>() {
    
    override fun write(out: JsonWriter, value: StickerType?) {
        if (value == null) {
            out.nullValue()
        } else {
            // 写入 value 整数值
            out.value(value.value)
        }
    }
    
    override fun read(`in`: JsonReader): StickerType? {
        val token = `in`.peek()
        return when (token) {
            JsonToken.NUMBER -> {
                val value = `in`.nextInt()
                StickerType.fromValue(value)
            }
            JsonToken.STRING -> {
                // 兼容字符串格式（数字字符串或枚举名称）
                val stringValue = `in`.nextString()
                // A numeric string such as "2" goes through fromValue like a number. Other text is
                // upper-cased and matched against enum names, so "image" resolves to IMAGE.
                stringValue.toIntOrNull()?.let { intValue ->
                    StickerType.fromValue(intValue)
                } ?: try {
                    StickerType.valueOf(stringValue.uppercase())
                } catch (e: Throwable) {
                    StickerType.IMAGE
                }
            }
            // A JSON null is consumed and read as IMAGE, so this case never yields null.
            JsonToken.NULL -> {
                `in`.nextNull()
                StickerType.IMAGE
            }
            else -> {
                // 跳过未知类型
                `in`.skipValue()
                // Arrays, objects and booleans are skipped whole, so the reader moves on to the
                // next value.
                StickerType.IMAGE
            }
        }
    }
}
