/*
 * Screens links for the web product import: parseHttps accepts only https URLs of at most 4096
 * characters that carry no user info. extractHttpsUrls runs each regex match through parseHttps,
 * and falls back to one bare host token. refererFor derives a Referer value by comparing the page
 * and target origins.
 */
package com.torlenor.wardrobe.ui.webproductimport

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal object WebProductUrlPolicy {
    /**
     * Stops a match at whitespace, brackets, quotes and full-width CJK punctuation, so a link
     * embedded in mixed text ends cleanly.
     */
    private val HTTPS_URL_PATTERN = Regex(
        pattern = """https://[^\s\[\]()<>{}\"'\\,;!【】「」『』（）《》〈〉“”‘’［］｛｝，；！：？、。]+""",
        option = RegexOption.IGNORE_CASE
    )
    private val TRAILING_PUNCTUATION = charArrayOf(
        '.', ',', '!', '?', ';', '。', '，', '！', '？', '；', '、'
    )

    fun parseHttps(url: String): HttpUrl? {
        if (url.length > 4096) return null
        return url.toHttpUrlOrNull()?.takeIf {
            it.isHttps && it.encodedUsername.isEmpty() && it.encodedPassword.isEmpty()
        }
    }

    fun extractHttpsUrls(text: String): List<String> {
        val normalized = text.trim()
        if (normalized.isEmpty()) return emptyList()

        // Drops repeated links while keeping the order in which they were first seen.
        val found = LinkedHashSet<String>()
        HTTPS_URL_PATTERN.findAll(normalized).forEach { match ->
            val trimmed = match.value.trimEnd(*TRAILING_PUNCTUATION)
            if (parseHttps(trimmed) != null) found += trimmed
        }
        if (found.isNotEmpty()) return found.toList()

        // No explicit https link: accept a single bare host/path token by prefixing the scheme
        if (normalized.any { it.isWhitespace() }) return emptyList()
        if (normalized.contains("://") || normalized.contains('@')) return emptyList()
        val bareHttps = "https://$normalized"
        val parsed = parseHttps(bareHttps) ?: return emptyList()
        return if (parsed.host.contains('.')) listOf(bareHttps) else emptyList()
    }

    fun refererFor(pageUrl: HttpUrl, targetUrl: HttpUrl): String =
        if (sameOrigin(pageUrl, targetUrl)) {
            pageUrl.newBuilder().fragment(null).build().toString()
        } else {
            origin(pageUrl)
        }

    fun sameOrigin(first: HttpUrl, second: HttpUrl): Boolean =
        first.scheme == second.scheme &&
            first.host.equals(second.host, ignoreCase = true) &&
            first.port == second.port

    fun origin(url: HttpUrl): String =
        HttpUrl.Builder()
            .scheme(url.scheme)
            .host(url.host)
            .port(url.port)
            .build()
            .toString()
}
