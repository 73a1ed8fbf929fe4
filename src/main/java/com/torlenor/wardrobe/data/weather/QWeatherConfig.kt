package com.torlenor.wardrobe.data.weather

data class QWeatherConfig(
    val host: String,
    val projectId: String,
    val keyId: String,
    val privateKey: String,
) {
    /**
     * All four values must be non-blank before any request is sent; whitespace-only values count
     * as missing.
     */
    val isConfigured: Boolean
        get() = host.isNotBlank() &&
            projectId.isNotBlank() &&
            keyId.isNotBlank() &&
            privateKey.isNotBlank()

    val sdkHost: String
        get() = host.trim()
            .removePrefix("https://")
            .removePrefix("http://")
            .trimEnd('/')

    // Turns escaped "\n" sequences in the configured key into real line breaks.
    val sdkPrivateKey: String
        get() = privateKey.replace("\\n", "\n")
}
