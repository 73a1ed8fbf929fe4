/*
 * Runs one long journey from MainActivity: accept the privacy dialog, wait for first-run
 * initialisation, and scroll the profile list to the data backup entry. It then follows the
 * recorded intents into BackupCenterActivity and LocalBackupActivity, building each by hand from
 * its intent, since Robolectric only records started activities. The export's create-document
 * request is answered with a file under the app's files directory. The test waits for the success
 * text in any window and checks that the file is a zip with entries. Finally it adds an item
 * through the item container destination with a generated image and waits for that item in the
 * item table.
 */
package com.torlenor.wardrobe.ui.backup

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.tapText
import com.torlenor.wardrobe.views
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipFile

/** Profile → Data backup → Local backup: the export is written to the chosen file, and an item added after it is saved. */
@RunWith(RobolectricTestRunner::class)
class LocalBackupActivityTest {

    /**
     * Reads text from every window root, not only the activity's, so text in dialogs and other
     * windows is found too; only views currently shown count.
     */
    private fun windowTexts(): List<String> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .flatMap { views(it) }.filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }

    @Test
    fun anItemIsSavedAfterALocalBackup() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The privacy dialog appears after setup, so it is polled for before its accept button is
        // clicked.
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })

        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        assertTrue(settleUntil { views(root).any { it.isShown && it.id == R.id.rv_profile } })
        val profile = views(root).first { it.isShown && it.id == R.id.rv_profile } as RecyclerView
        val title = activity.getString(R.string.account_data_backup)
        // RecyclerView lays out only the rows near the viewport. The loop therefore scrolls one
        // position at a time and stops once the backup title is shown.
        for (p in 0 until profile.adapter!!.itemCount) {
            if (views(root).any { it.isShown && it is TextView && it.text.toString() == title }) break
            profile.scrollToPosition(p); shadowOf(Looper.getMainLooper()).idle()
        }
        tapText(root, title)
        // The tap only records the intent in the shadow; the next activity is built from that
        // intent so it gets the same extras.
        val centreIntent = shadowOf(activity).nextStartedActivity
        assertEquals(BackupCenterActivity::class.java.name, centreIntent.component?.className)
        val centre = Robolectric.buildActivity(BackupCenterActivity::class.java, centreIntent).setup().get()
        centre.findViewById<View>(R.id.card_local_backup).performClick()
        val localIntent = shadowOf(centre).nextStartedActivity
        assertEquals(LocalBackupActivity::class.java.name, localIntent.component?.className)
        val local = Robolectric.buildActivity(LocalBackupActivity::class.java, localIntent).setup().get()

        local.findViewById<View>(R.id.card_export_cross_platform_backup).performClick()
        // The activities started before it are recorded in the same list.
        fun saveRequest() = generateSequence { shadowOf(local).nextStartedActivityForResult }.firstOrNull { it.intent.action == Intent.ACTION_CREATE_DOCUMENT }
        var request: ShadowActivity.IntentForResult? = null
        // request keeps its first match, so once it is found later polls no longer call
        // saveRequest.
        assertTrue(settleUntil { request = request ?: saveRequest(); request != null })
        val target = File(local.filesDir, "picked/backup.zip").apply { parentFile!!.mkdirs() }
        // The result comes back as if the document picker had returned this file, and the export
        // then writes to it.
        shadowOf(local).receiveResult(request!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        val success = local.getString(R.string.account_operation_success)
        assertTrue(windowTexts().toString(), settleUntil { success in windowTexts() })
        // ZipFile.size counts entries, so the written export must hold at least one.
        assertTrue(ZipFile(target).use { it.size() } > 0)
        local.finish(); centre.finish()

        // Back on the app: a new item is added from the wardrobe tab and saved.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_wardrobe
        // Waiting for the default "Tops" text shows the wardrobe tab has loaded its classes.
        assertTrue(settleUntil { views(root).any { it is TextView && it.isShown && it.text.toString() == "Tops" } })
        val db = app.database
        // The new item goes under the first class of the first wardrobe row the DAO returns.
        val classId = runBlocking { db.classDao().getByWardrobeID(db.wardrobeDao().getAll().first().ID) }.first().ID
        // Writes a 40 by 60 red PNG to the cache, so the item form gets a real file for both the
        // original and the processed image path.
        val image = File(activity.cacheDir, "shirt.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        activity.findNavController(R.id.nav_host_fragment_activity_main).navigate(R.id.action_wardrobe_to_item_container,
            bundleOf("isAddNew" to true, "isMulti" to false, "classID" to classId, "subClassID" to 0L,
                "originalImagePaths" to image.path, "processedImagePaths" to image.path))
        // Looks the card list up afresh on each call, since it exists only after navigation and
        // its view may be replaced.
        val cards = { views(root).firstOrNull { it.id == R.id.rv_detail_cards } as RecyclerView? }
        assertTrue(settleUntil { (cards()?.adapter?.itemCount ?: 0) > 1 })
        // Each poll scrolls the cards 200 px further until a text field is shown.
        assertTrue(settleUntil { cards()!!.scrollBy(0, 200); views(root).any { it is EditText && it.isShown } })
        (views(root).first { it is EditText && it.isShown } as EditText).apply { requestFocus(); setText("After backup") }
        views(root).first { it is TextView && it.isShown && it.text.toString() == activity.getString(R.string.ui_save) }.performClick()
        assertTrue(settleUntil { runBlocking { db.itemDao().getAll() }.any { it.name == "After backup" } })
    }

    @After
    fun tearDown() = closeAppDatabase()
}
