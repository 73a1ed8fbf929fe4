/*
 * Gson adapter for TextAlign. Both writing and reading depend on the enum's declaration order.
 */
package com.torlenor.wardrobe.data.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.torlenor.wardrobe.utils.TextAlign

/**
 * 文字对齐序列化适配器
 * 将 TextAlign 以整数（0 左, 1 中, 2 右）读写，也接受枚举名称字符串；无法识别时为居中
 */
class TextAlignJsonAdapter : TypeAdapter<TextAlign>() {

    override fun write(out: JsonWriter, value: TextAlign?) {
        // Writes the ordinal, so reordering TextAlign changes what stored values mean.
        if (value == null) out.nullValue() else out.value(value.ordinal)
    }

    override fun read(`in`: JsonReader): TextAlign {
        return when (`in`.peek()) {
            JsonToken.NUMBER -> TextAlign.values().getOrNull(`in`.nextInt())
            JsonToken.STRING -> `in`.nextString().let { value ->
                value.toIntOrNull()?.let { TextAlign.values().getOrNull(it) }
                    ?: TextAlign.values().firstOrNull { it.name.equals(value.trim(), ignoreCase = true) }
            }
            else -> {
                // Consumes the unexpected value so the reader moves on to the next token.
                `in`.skipValue()
                null
            }
        } ?: TextAlign.CENTER
    }
}
