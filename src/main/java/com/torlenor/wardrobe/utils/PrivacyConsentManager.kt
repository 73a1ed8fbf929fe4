/*
 * Gates actions on privacy-policy consent: ensurePrivacyConsent checks the stored answer through
 * hasAccepted and, when consent is missing, shows a long toast and opens the policy page, then
 * returns false so the caller can stop.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.widget.Toast
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.extensions.openWebPage

object PrivacyConsentManager {

    fun hasAccepted(context: Context): Boolean {
        // Consent is read from the private preferences file named here, so a different name would
        // look in a different store.
        val prefs = context.getSharedPreferences("wardrobe_prefs", Context.MODE_PRIVATE)
        return PreferenceManager.hasAcceptedCurrentPrivacyPolicy(prefs)
    }

    fun openPrivacyPolicy(context: Context) {
        context.openWebPage(LegalDocumentLinks.PRIVACY_POLICY_URL)
    }

    fun ensurePrivacyConsent(context: Context): Boolean {
        if (hasAccepted(context)) {
            return true
        }

        Toast.makeText(
            context,
            context.getString(R.string.privacy_consent_required),
            Toast.LENGTH_LONG
        ).show()
        openPrivacyPolicy(context)
        return false
    }
}
