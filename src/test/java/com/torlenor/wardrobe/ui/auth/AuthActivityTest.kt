/*
 * Prefills a saved email in preferences, opens AuthActivity and checks the order of its submit
 * checks. With no password, the password field shows an error. Once a password is typed, the
 * missing agreement raises a toast instead. The activity staying open shows the submit went no
 * further.
 */
package com.torlenor.wardrobe.ui.auth

import android.os.Looper
import com.google.android.material.textfield.TextInputLayout
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login screen: saved email prefilled; a missing password or agreement stops the submit before sign-in. */
@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    @Test
    fun submitChecksPasswordThenAgreement() {
        PreferenceManager(RuntimeEnvironment.getApplication()).authEmail = "me@example.com"
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        // Runs queued main-looper work so that any posted prefill has happened before the email
        // field is read.
        shadowOf(Looper.getMainLooper()).idle()
        val email = activity.findViewById<android.widget.EditText>(R.id.et_email)
        assertEquals("me@example.com", email.text.toString())

        activity.findViewById<android.view.View>(R.id.btn_submit).performClick()
        assertEquals(activity.getString(R.string.ui_enter_password),
            activity.findViewById<TextInputLayout>(R.id.til_password).error?.toString())

        activity.findViewById<android.widget.EditText>(R.id.et_password).setText("secret")
        activity.findViewById<android.view.View>(R.id.btn_submit).performClick()
        // The toast may be posted, so the looper is idled before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.ui_agreement_required), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @After
    fun tearDown() = closeAppDatabase()
}
