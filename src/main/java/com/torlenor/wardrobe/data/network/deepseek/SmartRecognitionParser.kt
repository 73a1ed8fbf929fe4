/*
 * Turns a model reply into a SmartRecognitionResult by cutting the JSON object out of the raw
 * text, parsing it with Gson, locating the object that carries the clothing fields, and reading
 * each field as an object with value, sourceText and confidence. parse drives the flow:
 * extractJsonObject, then unwrapBusinessObject, then the field readers, which all build on the
 * nullable helpers at the bottom. Missing, blank or placeholder values become null fields or empty
 * lists instead of errors. The class keeps no state between calls.
 */
package com.torlenor.wardrobe.data.network.deepseek

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torlenor.wardrobe.data.network.model.RecognizedField
import com.torlenor.wardrobe.data.network.model.SmartRecognitionResult
import com.torlenor.wardrobe.data.network.model.TemperatureRange
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SmartRecognitionParser @Inject constructor() {
    fun parse(raw: String): SmartRecognitionResult {
        val json = extractJsonObject(raw)
        // Text that is not valid JSON makes Gson throw its own syntax exception here, which is not
        // wrapped in SmartRecognitionParseException.
        val root = JsonParser.parseString(json)
        // This is null only when the parsed top level is not an object, for example a bare array
        // or string, or chat content that is not an object.
        val data = unwrapBusinessObject(root)
            ?: throw SmartRecognitionParseException("识别失败，请重试")
        return SmartRecognitionResult(
            name = data.fieldString("name"),
            category = data.fieldString("category"),
            brand = data.fieldString("brand"),
            price = data.fieldDouble("price"),
            season = data.fieldString("season"),
            suitableTemperature = data.fieldTemperature("suitableTemperature"),
            location = data.fieldString("location"),
            sizes = data.fieldStringArray("sizes"),
            colors = data.fieldStringArray("colors"),
            tags = data.fieldStringArray("tags"),
            material = data.fieldString("material"),
            quantity = data.fieldInt("quantity"),
            purchaseDate = data.fieldString("purchaseDate")
        )
    }

    /**
     * Checks envelopes in a fixed order and returns the first match, so "data" wins over "result"
     * even if it is empty.
     */
    private fun unwrapBusinessObject(root: JsonElement): JsonObject? {
        val objectRoot = root.asJsonObjectOrNull() ?: return null
        objectRoot.getAsJsonObjectOrNull("data")?.let { return it }
        objectRoot.getAsJsonObjectOrNull("result")?.let { return it }
        // An echoed schema is accepted only if at least one field carries a real value, so an
        // unfilled template falls through to the next check.
        objectRoot.getAsJsonObjectOrNull("outputSchema")
            ?.takeIf { it.hasBusinessField() }
            ?.let { return it }
        // Chat-completion envelope: the business JSON sits in the first choice's message content.
        objectRoot.getAsJsonArrayOrNull("choices")
            ?.firstOrNull()
            ?.asJsonObjectOrNull()
            ?.getAsJsonObjectOrNull("message")
            ?.stringValue("content")
            ?.takeIf { it.isNotBlank() }
            ?.let { content ->
                val parsedContent = JsonParser.parseString(extractJsonObject(content))
                // Recurses so content that is itself wrapped in "data" or "result" is unwrapped
                // the same way.
                return unwrapBusinessObject(parsedContent)
            }
        // With no known envelope, the root itself is read as the business object, and absent
        // fields simply come out null.
        return objectRoot
    }

    private fun JsonObject.hasBusinessField(): Boolean =
        listOf(
            "name",
            "category",
            "brand",
            "price",
            "season",
            "suitableTemperature",
            "location",
            "sizes",
            "colors",
            "tags",
            "material",
            "quantity",
            "purchaseDate"
        ).any { name ->
            val value = get(name) ?: return@any false
            value.hasExtractedValue()
        }

    /**
     * Mirrors the field readers: {"value":"string"} is false, {"value":{"min":5}} is true, and an
     * array is true if any element qualifies.
     */
    private fun JsonElement.hasExtractedValue(): Boolean {
        if (isJsonArray) {
            return asJsonArray.any { it.hasExtractedValue() }
        }
        val objectValue = asJsonObjectOrNull()
            ?: return asCleanStringOrNull() != null
        val value = objectValue["value"] ?: return false
        return when {
            value.isNumberPrimitive() -> true
            value.isJsonObject -> value.asJsonObject.entrySet().any { (_, item) ->
                item.asCleanStringOrNull() != null || item.isNumberPrimitive()
            }
            else -> value.asCleanStringOrNull() != null
        }
    }

    private fun JsonElement.isNumberPrimitive(): Boolean =
        isJsonPrimitive && asJsonPrimitive.isNumber

    /**
     * Keeps the span from the first '{' to the last '}', so "Sure:\n{...}\nDone" yields "{...}".
     * Text without braces is returned trimmed as it is.
     */
    private fun extractJsonObject(content: String): String {
        val text = content.trim().removeCodeFence()
        val start = text.indexOf('{')
        val end = text.lastIndexOf('}')
        return if (start >= 0 && end >= start) text.substring(start, end + 1) else text
    }

    /**
     * Drops the opening fence line, including a tag such as json, and everything after the last
     * fence. A single-line fenced reply has no newline, so substringAfter keeps the whole string.
     */
    private fun String.removeCodeFence(): String {
        if (!startsWith("```")) return this
        val withoutStart = substringAfter('\n')
        return withoutStart.substringBeforeLast("```").trim()
    }

    private fun JsonObject.fieldString(name: String): RecognizedField<String>? {
        val fieldObject = getAsJsonObjectOrNull(name) ?: return null
        // A missing "value" passes null, which asCleanStringOrNull accepts. An object or array
        // value becomes its JSON text.
        val value = fieldObject["value"].asCleanStringOrNull() ?: return null
        return RecognizedField(
            value = value,
            sourceText = fieldObject.stringValue("sourceText"),
            confidence = fieldObject.floatValue("confidence")
        )
    }

    private fun JsonObject.fieldDouble(name: String): RecognizedField<Double>? {
        val fieldObject = getAsJsonObjectOrNull(name) ?: return null
        val value = fieldObject["value"]?.asDoubleOrNull() ?: return null
        return RecognizedField(value, fieldObject.stringValue("sourceText"), fieldObject.floatValue("confidence"))
    }

    private fun JsonObject.fieldInt(name: String): RecognizedField<Int>? {
        val fieldObject = getAsJsonObjectOrNull(name) ?: return null
        // Truncates toward zero, so 2.9 becomes 2. A numeric string such as "3" is also accepted.
        val value = fieldObject["value"]?.asDoubleOrNull()?.toInt() ?: return null
        return RecognizedField(value, fieldObject.stringValue("sourceText"), fieldObject.floatValue("confidence"))
    }

    private fun JsonObject.fieldTemperature(name: String): RecognizedField<TemperatureRange>? {
        val fieldObject = getAsJsonObjectOrNull(name) ?: return null
        val value = fieldObject.getAsJsonObjectOrNull("value") ?: return null
        // Both bounds must parse, for example {"min":"10","max":20.5} gives 10 and 20. Either one
        // missing drops the whole field.
        val min = value["min"]?.asDoubleOrNull()?.toInt() ?: return null
        val max = value["max"]?.asDoubleOrNull()?.toInt() ?: return null
        return RecognizedField(
            value = TemperatureRange(min, max),
            sourceText = fieldObject.stringValue("sourceText"),
            confidence = fieldObject.floatValue("confidence")
        )
    }

    /**
     * A missing or non-array field gives an empty list, and elements without a usable value are
     * skipped rather than failing the list.
     */
    private fun JsonObject.fieldStringArray(name: String): List<RecognizedField<String>> {
        val array = getAsJsonArrayOrNull(name) ?: return emptyList()
        return array.mapNotNull { element ->
            val item = element.asJsonObjectOrNull() ?: return@mapNotNull null
            val value = item["value"].asCleanStringOrNull() ?: return@mapNotNull null
            RecognizedField(value, item.stringValue("sourceText"), item.floatValue("confidence"))
        }
    }

    private fun JsonObject.getAsJsonObjectOrNull(name: String): JsonObject? =
        get(name)?.asJsonObjectOrNull()

    private fun JsonObject.getAsJsonArrayOrNull(name: String): JsonArray? =
        get(name)?.takeIf { it.isJsonArray }?.asJsonArray

    private fun JsonElement.asJsonObjectOrNull(): JsonObject? =
        if (isJsonObject) asJsonObject else null

    /**
     * A missing or placeholder sourceText becomes an empty string.
     */
    private fun JsonObject.stringValue(name: String): String =
        get(name).asCleanStringOrNull().orEmpty()

    /**
     * A missing or non-numeric confidence becomes 0.
     */
    private fun JsonObject.floatValue(name: String): Float =
        get(name)?.asDoubleOrNull()?.toFloat() ?: 0f

    private fun JsonElement?.asCleanStringOrNull(): String? {
        if (this == null || isJsonNull) return null
        // Schema type placeholders echoed back as values count as missing.
        return (if (isJsonPrimitive) asString else toString())
            .trim()
            .takeUnless { text ->
                text.isBlank() ||
                    text in setOf("string", "number", "yyyy-MM-dd", "yyyy-MM-dd|string")
            }
    }

    private fun JsonElement.asDoubleOrNull(): Double? =
        try {
            when {
                isJsonPrimitive && asJsonPrimitive.isNumber -> asDouble
                // A numeric string is trimmed and parsed, so " 12.5 " gives 12.5, while "abc" or a
                // boolean gives null.
                isJsonPrimitive -> asString.trim().toDoubleOrNull()
                else -> null
            }
        } catch (e: Exception) {
            // Any exception from Gson's accessors is turned into a missing value.
            null
        }
}
