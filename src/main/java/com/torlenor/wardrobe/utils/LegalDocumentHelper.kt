/*
 * Builds the review agreement sentence with two tappable phrases that open the membership notice
 * and the privacy policy. bindAgreementText formats the full string from resources, locates each
 * phrase inside it, and attaches a ClickableSpan that calls the matching open function. The
 * membership link goes through openWebPage, and the privacy link goes through
 * PrivacyConsentManager.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.extensions.openWebPage

object LegalDocumentHelper {

    fun openMembershipNotice(context: Context) {
        context.openWebPage(LegalDocumentLinks.MEMBERSHIP_SERVICE_URL)
    }

    fun openPrivacyPolicy(context: Context) {
        PrivacyConsentManager.openPrivacyPolicy(context)
    }

    fun bindAgreementText(textView: TextView) {
        val membershipText = textView.context.getString(R.string.review_agreement_membership_notice)
        val privacyText = textView.context.getString(R.string.review_agreement_privacy_policy)
        val fullText = textView.context.getString(
            R.string.review_agreement_full,
            membershipText,
            privacyText
        )
        // Read once at bind time, so after a theme or accent change the text must be bound again
        // to recolor the links.
        val linkColor = ColorManager.getAccentTextColor(textView.context)
        val spannable = SpannableString(fullText)
        // indexOf finds only the first occurrence. If a translation alters a phrase so it is
        // absent from the formatted text, the result is -1 and that phrase stays plain.
        val membershipStart = fullText.indexOf(membershipText)
        val privacyStart = fullText.indexOf(privacyText)

        if (membershipStart >= 0) {
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openMembershipNotice(widget.context)
                    }

                    // Uses the accent color and drops the default underline that ClickableSpan
                    // draws.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = linkColor
                        ds.isUnderlineText = false
                    }
                },
                membershipStart,
                membershipStart + membershipText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (privacyStart >= 0) {
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openPrivacyPolicy(widget.context)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = linkColor
                        ds.isUnderlineText = false
                    }
                },
                privacyStart,
                privacyStart + privacyText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        textView.text = spannable
        // A transparent highlight stops a colored block from appearing behind a link while it is
        // pressed.
        textView.highlightColor = Color.TRANSPARENT
        // Without LinkMovementMethod, taps never reach the ClickableSpan onClick handlers.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
