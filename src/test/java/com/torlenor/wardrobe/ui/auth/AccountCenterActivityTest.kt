/*
 * Starts a stubbed API server once for the whole class, saves a logged-in session in preferences,
 * and opens AccountCenterActivity. The screen must show the email from the users/me reply and a
 * count of the two listed devices. Signing out goes through the confirmation dialog. The test then
 * expects the activity to finish, the session to be gone and the result intent to carry the
 * logged-out flag. The database singleton is closed and reset in finally, so a failed assertion
 * still leaves it fresh for later tests.
 */
package com.torlenor.wardrobe.ui.auth

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.startApiServer
import com.torlenor.wardrobe.stopApiServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Account centre: shows the server's email and device count; signing out clears the session and tells the caller. */
@RunWith(RobolectricTestRunner::class)
class AccountCenterActivityTest {
    /**
     * Collects the text of every TextView under a view, depth first, without checking visibility;
     * other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        // The app builds its API client when it starts, so the server is set before that.
        private lateinit var server: MockWebServer

        @JvmStatic @BeforeClass
        fun startServer() {
            // Only these two paths are answered; every other request gets a 404.
            server = startApiServer { request ->
                when (request.path) {
                    "/api/users/me" -> MockResponse().setBody("""{"id":7,"email":"me@example.com"}""")
                    "/api/users/devices" -> MockResponse().setBody("""[{"id":1,"device_name":"A"},{"id":2,"device_name":"B"}]""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }

        @JvmStatic @AfterClass
        fun stopServer() = server.stopApiServer()
    }

    @Test
    fun showsAccountAndSignOutClearsTheSession() {
        val prefs = PreferenceManager(RuntimeEnvironment.getApplication())
        prefs.saveLoginInfo("7", "me", "token", "refresh", 3600L, 86400L)
        try {
            val activity = Robolectric.buildActivity(AccountCenterActivity::class.java).setup().get()
            // The device reply lists two entries, so the count reads "2 devices". Email and count
            // come from separate requests, so the check polls until both are on screen.
            assertTrue(settleUntil { texts(activity.window.decorView).containsAll(listOf("me@example.com", "2 devices")) })

            activity.findViewById<View>(R.id.btn_logout).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Finishing is polled rather than checked at once, so sign-out may complete after the
            // click returns.
            assertTrue(settleUntil { activity.isFinishing })
            assertFalse(prefs.isLoggedIn)
            assertTrue(shadowOf(activity).resultIntent.getBooleanExtra(AccountCenterActivity.EXTRA_ACCOUNT_LOGGED_OUT, false))
        } finally {
            WardrobeDatabase.getInstance(RuntimeEnvironment.getApplication()).close()
            resetDatabaseSingleton()
        }
    }
}
