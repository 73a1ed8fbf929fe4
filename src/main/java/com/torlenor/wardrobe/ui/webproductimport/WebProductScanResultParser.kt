/*
 * Turns raw scan text into a WebProductScanResult, or null when the text is blank, not JSON, lacks
 * an https page URL or has no user agent. The text may be a JSON object or a JSON string that
 * holds one. The helpers try several key names in order. Candidates may be plain strings or
 * objects. They are trimmed, deduplicated and kept only if they are https.
 */
package com.torlenor.wardrobe.ui.webproductimport

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object WebProductScanResultParser {
    fun parse(rawResult: String?): WebProductScanResult? {
        val root = parseRoot(rawResult) ?: return null
        val pageUrl = root.stringValue("pageUrl", "url")?.trim().orEmpty()
        val userAgent = root.stringValue("userAgent", "ua")?.trim().orEmpty()
        if (WebProductUrlPolicy.parseHttps(pageUrl) == null || userAgent.isEmpty()) {
            return null
        }

        // A missing or non-array candidate field still gives a result, with an empty candidate
        // list rather than null.
        val values = root.arrayValue("urls", "imageUrls", "candidates", "images")
            ?: return WebProductScanResult(pageUrl, userAgent, emptyList())
        val seen = LinkedHashSet<String>()
        val candidates = mutableListOf<WebProductImageCandidate>()
        for (value in values) {
            val url = value.candidateUrl()?.trim().orEmpty()
            // Deduplication compares the trimmed text exactly, so URLs that differ only in case
            // are both kept.
            if (url.isEmpty() || !seen.add(url) || WebProductUrlPolicy.parseHttps(url) == null) continue
            candidates += WebProductImageCandidate(url)
            // Stop collecting once 100 candidates have been gathered
            if (candidates.size == 100) break
        }
        return WebProductScanResult(pageUrl, userAgent, candidates)
    }

    private fun parseRoot(rawResult: String?): JsonObject? {
        // Blank input and the literal text null return null before any parsing happens.
        val outer = rawResult?.trim()?.takeUnless { it.isEmpty() || it == "null" } ?: return null
        return runCatching {
            val outerElement = JsonParser.parseString(outer)
            // A JSON string is parsed a second time, so a quoted object such as
            // "{\"pageUrl\":...}" unwraps to the object inside. Any parse error or non-object
            // result becomes null through runCatching.
            val inner = if (outerElement.isJsonPrimitive && outerElement.asJsonPrimitive.isString) {
                JsonParser.parseString(outerElement.asString)
            } else {
                outerElement
            }
            inner.takeIf { it.isJsonObject }?.asJsonObject
        }.getOrNull()
    }

    /**
     * Returns the first name whose value is a JSON string. A number, null or object under that
     * name is skipped and the next name is tried.
     */
    private fun JsonObject.stringValue(vararg names: String): String? =
        names.firstNotNullOfOrNull { name ->
            val value = get(name)
            if (value != null && value.isJsonPrimitive && value.asJsonPrimitive.isString) {
                value.asString
            } else {
                null
            }
        }

    private fun JsonObject.arrayValue(vararg names: String): JsonArray? =
        names.firstNotNullOfOrNull { name ->
            get(name)?.takeIf { it.isJsonArray }?.asJsonArray
        }

    /**
     * A string is the URL itself, and an object gives its url or src field. Anything else is null
     * and later skipped as empty.
     */
    private fun JsonElement.candidateUrl(): String? = when {
        isJsonPrimitive && asJsonPrimitive.isString -> asString
        isJsonObject -> asJsonObject.stringValue("url", "src")
        else -> null
    }
}
