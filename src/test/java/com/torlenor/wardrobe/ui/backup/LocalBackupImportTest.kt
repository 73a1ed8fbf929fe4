/*
 * Answers the membership status request with a member reply, sets a user ID and access token in
 * preferences, and opens LocalBackupActivity. Tapping import starts a pick request. The test
 * answers it with a content URI for which no display name is available. The screen must then offer
 * a restore that uses the generic imported-backup name in place of a file name.
 */
package com.torlenor.wardrobe.ui.backup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.texts
import com.torlenor.wardrobe.startApiServer
import com.torlenor.wardrobe.stopApiServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/** Local backup import by a member: a picked file whose provider gives no display name is offered for restore. */
@RunWith(RobolectricTestRunner::class)
class LocalBackupImportTest {
    companion object {
        private lateinit var server: MockWebServer

        @JvmStatic @BeforeClass
        fun startServer() {
            // Only the membership path is answered, with is_vip true; every other path gets a 404.
            server = startApiServer { request ->
                if (request.path == "/api/membership/status") MockResponse().setBody("""{"is_vip":true}""") else MockResponse().setResponseCode(404)
            }
        }

        @JvmStatic @AfterClass
        fun stopServer() = server.stopApiServer()
    }

    @After
    fun tearDown() = closeAppDatabase()

    @Test
    fun aFileWithoutADisplayNameIsOfferedForRestore() {
        // Only the user ID and access token are set as the session, before the activity is
        // created.
        PreferenceManager(RuntimeEnvironment.getApplication()).apply { userId = "u1"; accessToken = "t1" }
        val activity = Robolectric.buildActivity(LocalBackupActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.card_import_local_backup).performClick()
        var request: ShadowActivity.IntentForResult? = null
        // The first recorded request is taken without checking its action, so the import's picker
        // must be the first activity started for a result.
        assertTrue(settleUntil { request = request ?: shadowOf(activity).nextStartedActivityForResult; request != null })
        shadowOf(activity).receiveResult(request!!.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.example.files/document/7")))
        // The expected prompt is the restore message with the generic imported-backup name
        // formatted into it.
        val restore = activity.getString(R.string.account_confirm_local_file_restore, activity.getString(R.string.account_imported_backup))
        assertTrue(texts().toString(), settleUntil { restore in texts() })
    }
}
