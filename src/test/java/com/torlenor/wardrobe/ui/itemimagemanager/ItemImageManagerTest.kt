/*
 * Drives a saved item's image management end to end under Robolectric with native graphics, so
 * picked PNGs really decode. manageImagesOfASavedItem must run first: it creates the activity,
 * accepts the privacy dialog, waits for app init, stores an item with a red cover, opens its
 * Manage images page and clicks the auto-cutout switch. Each test then answers the page's image
 * picker through pick and polls the database with settleUntil until the expected row state
 * appears. The database is closed after every test.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.shown
import com.torlenor.wardrobe.tap
import com.torlenor.wardrobe.utils.ImagePathManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A saved item's "Manage images": two extra images picked, one deleted, the cover replaced (real image decoding). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ItemImageManagerTest {
    /**
     * Assigned only by manageImagesOfASavedItem; app and png read it, so neither works before that
     * helper has run.
     */
    private lateinit var activity: MainActivity
    private val app get() = activity.application as WardrobeApplication

    /**
     * Writes a 40x60 PNG filled with one colour into filesDir and returns the file, so each picked
     * image is a real, decodable bitmap that differs from the others by colour.
     */
    private fun png(name: String, color: Int) = File(activity.filesDir, name).also { f ->
        f.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Answers the picker the page just opened with [files]. */
    private fun pick(vararg files: File) {
        val uris = files.map { Uri.fromFile(it) }
        // Waits until the page has started an activity for a result; settleUntil yields false on
        // timeout, which fails the test here rather than later.
        assertTrue(settleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null })
        // nextStartedActivityForResult pops one request per call and the sequence stops at the
        // first null, so last() is the newest request and the queue is left empty for the next
        // pick.
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }.last()
        // The first URI goes in both data and clipData, and the rest are appended as clip items;
        // with a.png and b.png the clip holds two items, so single-pick and multi-pick readers
        // both see the files.
        val data = Intent().setData(uris[0]).apply { clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } } }
        // Delivers RESULT_OK with those URIs to the exact request the page made.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    /** From the app's start, a saved item (a red cover) opened and its Manage images shown with automatic cutout off; its id and cover. */
    private fun manageImagesOfASavedItem(): Pair<Long, File> {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The privacy dialog appears on start and must be accepted before initialisation goes on.
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        // The database and preferences are used next, so wait until the app reports initialisation
        // complete.
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        // The cover is copied into the original-images directory, so the item's imgName points at
        // a file that exists there.
        val cover = png("cover.png", Color.RED).copyTo(File(ImagePathManager.getOriginalImagesDirectory(activity), "cover.png"))
        // The item goes into the wardrobe stored in preferences, falling back to 1; insert returns
        // the new row id.
        val id = runBlocking { app.database.itemDao().insert(ItemModel().apply { name = "Shirt"; wardrobeID = app.preferenceManager.getLong("current_wardrobe_id", 1L); imgName = cover.name }) }
        // Opens the item page directly by its itemId argument instead of tapping through the list.
        activity.findNavController(R.id.nav_host_fragment_activity_main).navigate(R.id.action_wardrobe_to_item_container, bundleOf("itemId" to id))
        tap(activity.getString(R.string.xml_manage_images))
        // One click on the switch; per this helper's contract, that leaves automatic cutout off
        // for the picks that follow.
        shown(R.id.switch_auto_cutout).performClick()
        return id to cover
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun tearDown() = closeAppDatabase()

    @Test
    fun extraImagesAreAddedAndDeletedAndTheCoverReplaced() {
        val (id, cover) = manageImagesOfASavedItem()
        // Re-reads the row on every call, so each settleUntil poll sees the latest state; the !!
        // fails if the row is missing.
        val item = { runBlocking { app.database.itemDao().getItemById(id)!! } }

        (shown(R.id.iv_add_icon).parent as View).performClick()
        pick(png("a.png", Color.GREEN), png("b.png", Color.BLUE))
        // extraImgNames is comma-separated; orEmpty and the blank filter count a null or empty
        // value as zero names, and "x.png,y.png" as two.
        assertTrue(settleUntil { item().extraImgNames.orEmpty().split(",").filter { it.isNotBlank() }.size == 2 })
        // Remember the second name; the delete below is expected to leave only that one.
        val kept = item().extraImgNames!!.split(",")[1]

        shown(R.id.iv_delete).performClick()
        // Passes only when exactly the remembered name is left and the deleted-image toast has
        // been shown.
        assertTrue(settleUntil { item().extraImgNames == kept && ShadowToast.getTextOfLatestToast() == activity.getString(R.string.item_flow_image_deleted) })

        tap(activity.getString(R.string.xml_replace_image))
        pick(png("c.png", Color.YELLOW))
        // A replaced cover is saved under a new file name, so the name differs from "cover.png".
        assertTrue(settleUntil { item().imgName != cover.name })
    }

    /** Back on the item page after the cover is replaced, the page shows the new cover's detected colour without reopening the item. */
    @Test
    fun itemPageShowsTheReplacedCoverAfterManageImages() {
        val (id, _) = manageImagesOfASavedItem()
        tap(activity.getString(R.string.xml_replace_image))
        pick(png("c.png", Color.YELLOW))
        // Waits until a colour has been detected for the new cover and no dialog is showing any
        // more.
        assertTrue(settleUntil { runBlocking { app.database.itemDao().getItemById(id)!! }.color != null && ShadowDialog.getLatestDialog()?.isShowing != true })
        // The item page's reloads queue up behind a busy database and then run in the order they were asked for.
        val busy = java.util.concurrent.CountDownLatch(1)
        // Four tasks that block on the latch keep the database executor busy, so the page's
        // reloads triggered by Back have to queue behind them.
        repeat(4) { app.database.queryExecutor.execute { busy.await() } }
        // The main looper is idled while the database is still blocked; finally releases the latch
        // even if the click throws, so the executor threads are never left waiting.
        try { shown(R.id.btn_back).performClick(); shadowOf(Looper.getMainLooper()).idle() } finally { busy.countDown() }
        // Once the queued reloads run, the colour dots for the new cover must be shown.
        shown(R.id.color_dots_view)
    }

    /** A picked file that cannot be decoded leaves the cover as it was and says the save failed. */
    @Test
    fun aCoverThatCannotBeDecodedKeepsTheOldCover() {
        val (id, cover) = manageImagesOfASavedItem()
        tap(activity.getString(R.string.xml_replace_image))
        // A text file with a .png name cannot be decoded as an image.
        pick(File(activity.filesDir, "broken.png").apply { writeText("not an image") })
        assertTrue(settleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.item_flow_image_save_failed) })
        // The row still names the original cover after the failure.
        assertEquals(cover.name, runBlocking { app.database.itemDao().getItemById(id)!! }.imgName)
    }
}
