/*
 * Holds the legal document addresses used by the agreement links.
 */
package com.torlenor.wardrobe.utils

object LegalDocumentLinks {
    const val MEMBERSHIP_SERVICE_URL = "https://legal-docs.example/membership-service"
    private const val CHINA_PRIVACY_POLICY_URL = "https://legal-docs.example/privacy"
    private const val GOOGLE_PLAY_PRIVACY_POLICY_URL = "https://privacy.legal-docs.example"

    /**
     * A getter resolved on each read, and it currently always returns the China privacy constant.
     */
    val PRIVACY_POLICY_URL: String
        get() = CHINA_PRIVACY_POLICY_URL
}
