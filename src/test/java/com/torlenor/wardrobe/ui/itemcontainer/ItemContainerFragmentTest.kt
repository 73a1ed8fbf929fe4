/*
 * Drives MainActivity under Robolectric through adding a new item from the wardrobe tab.
 * openNewItem accepts the privacy dialog, waits for the "Tops" category, copies a test PNG into
 * the cache directory and navigates to the item container with add-new arguments, returning once
 * the detail cards are listed. Tests then fill in the name and press Save through typeNameAndSave,
 * and check the stored item and its image file in the database and on disk. The cutout test first
 * feeds crop and cutout results back through Robolectric's shadow activity results. The recreate
 * test reuses the shared controller field. Each test ends by closing the database and calling
 * resetDatabaseSingleton.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.ui.wardrobe.CutoutEditorActivity
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.TempFileManager
import com.torlenor.wardrobe.views
import com.torlenor.wardrobe.windowViews
import com.yalantis.ucrop.UCrop
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Add item as the wardrobe tab opens it: a cutout image, a name typed on the detail page, Save stores the item and its image; editing the new item's image. */
@RunWith(RobolectricTestRunner::class)
class ItemContainerFragmentTest {

    /**
     * Passes stepMs = 0 and idleFirst = true to the shared helper for every wait in this class.
     * Callers wrap the returned Boolean in assertTrue, so a condition that never holds fails the
     * test.
     */
    private fun settleUntil(condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(stepMs = 0, idleFirst = true, condition = condition)

    /**
     * Set by openNewItem on each call. The recreate test rebuilds the activity through it and
     * reads the new instance with controller.get().
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * The privacy dialog has to be accepted before the wardrobe tab shows "Tops", and the class
     * lookup only runs after that wait. The first wardrobe's first class becomes classID, and
     * subClassID is 0. The same cached path is passed as both the original and the processed
     * image.
     */
    private fun openNewItem(image: File): Pair<MainActivity, WardrobeDatabase> {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val root = activity.window.decorView
        assertTrue(settleUntil { views(root).any { it is TextView && it.isShown && it.text.toString() == "Tops" } })
        val db = WardrobeDatabase.getInstance(activity)
        // Both first() calls throw NoSuchElementException when there is no wardrobe or the
        // wardrobe has no class.
        val classId = runBlocking { db.classDao().getByWardrobeID(db.wardrobeDao().getAll().first().ID) }.first().ID
        val cached = File(activity.cacheDir, image.name).also { image.copyTo(it, overwrite = true) }
        activity.findNavController(R.id.nav_host_fragment_activity_main).navigate(R.id.action_wardrobe_to_item_container,
            bundleOf("isAddNew" to true, "isMulti" to false, "classID" to classId, "subClassID" to 0L,
                "originalImagePaths" to cached.path, "processedImagePaths" to cached.path))
        // Elvis binds tighter than the comparison, so a missing list or adapter counts as 0. The
        // wait ends only once the adapter lists at least two cards.
        assertTrue(settleUntil { (views(root).firstOrNull { it.id == R.id.rv_detail_cards } as? RecyclerView)?.adapter?.itemCount ?: 0 > 1 })
        return activity to db
    }

    /**
     * Writes a 40×60 PNG filled with one color at quality 100, so later checks can tell images
     * apart by a single pixel. In the cutout test the source is RED, the crop GREEN and the cutout
     * BLUE.
     */
    private fun png(dir: File, name: String, color: Int): File = File(dir, name).also { file ->
        file.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Scrolls the cards 200 px per attempt until an EditText is shown, then fills the first one it
     * finds. Save is found by its localized string. No IME action is sent, so Save is the only
     * thing that can commit the typed text.
     */
    private fun typeNameAndSave(activity: MainActivity, name: String) {
        val root = activity.window.decorView
        val cards = views(root).first { it.id == R.id.rv_detail_cards } as RecyclerView
        assertTrue(settleUntil { cards.scrollBy(0, 200); views(root).any { it is EditText && it.isShown } })
        val field = views(root).first { it is EditText && it.isShown } as EditText
        field.requestFocus()
        field.setText(name)
        views(root).first { it is TextView && it.isShown && it.text.toString() == activity.getString(R.string.ui_save) }.performClick()
    }

    /** The typed name is saved by Save alone, without the keyboard's Done. */
    @Test
    fun addItemSavesNameCategoryAndImage() {
        val (activity, db) = openNewItem(png(RuntimeEnvironment.getApplication().filesDir, "cutout.png", Color.RED))
        typeNameAndSave(activity, "Linen shirt")

        // The save completes asynchronously, so the item table is polled until the row appears
        // before single() reads it.
        assertTrue(settleUntil { runBlocking { db.itemDao().getAll() }.any { it.name == "Linen shirt" } })
        val item = runBlocking { db.itemDao().getAll() }.single { it.name == "Linen shirt" }
        // Both IDs must be positive, which shows the stored item got a category and a wardrobe
        // from the navigation arguments.
        assertTrue(item.classID > 0L && item.wardrobeID > 0L)
        // File.length() returns 0 for a file that does not exist, so this check fails both when
        // the image is missing and when it is empty.
        assertTrue(File(ImagePathManager.getOriginalImagesDirectory(activity), item.imgName!!).length() > 0)
        // Close the database first, then reset the singleton.
        db.close()
        resetDatabaseSingleton()
    }

    /** The image of a new item opens the edit popup; after a crop, the manual cutout starts from the cropped image, its result replaces the draft's image, and the saved item keeps it. */
    @Test
    fun manualCutoutResultReplacesTheNewItemsImage() {
        // The picked image is RED, so neither the crop nor the cutout can be mistaken for it.
        val picked = png(RuntimeEnvironment.getApplication().filesDir, "photo.png", Color.RED)
        val (activity, db) = openNewItem(picked)
        val root = activity.window.decorView
        // Each call taps the shown main image to open the edit popup again, waits until the view
        // with the given id is shown in the latest dialog, and clicks it.
        fun popupAction(id: Int) {
            views(root).first { it.id == R.id.iv_main_image && it.isShown }.performClick()
            assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(id)?.isShown == true })
            ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        }
        // A crop first: the cutout starts from the cropped image.
        popupAction(R.id.ll_crop_rotate)
        // The crop request carries UCrop's output URI. The test itself writes a GREEN PNG at that
        // path, then delivers RESULT_OK with an empty Intent, so the crop result exists only as
        // that file.
        val crop = shadowOf(activity).nextStartedActivityForResult.intent
        val output = File(crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!.path!!)
        val cropped = png(output.parentFile!!, output.name, Color.GREEN)
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent())
        // Waits until the popup is closed and the loading overlay is hidden before opening the
        // popup again.
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing != true && views(root).none { it.id == R.id.loading_container && it.isShown } })
        popupAction(R.id.ll_manual_cutout)
        // The cutout request must target CutoutEditorActivity and must ask it to save its result
        // to temp.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CutoutEditorActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra(CutoutEditorActivity.EXTRA_SAVE_RESULT_TO_TEMP, false))
        // The editor's input must match the GREEN crop byte for byte, not the RED pick.
        val source = File(Uri.parse(started.getStringExtra(CutoutEditorActivity.EXTRA_IMAGE_URI)).path!!)
        assertTrue(source.readBytes().contentEquals(cropped.readBytes()))

        // copy(..., true) produces a mutable bitmap, which eraseColor needs. The BLUE result goes
        // to a temp file, and its path is returned as EXTRA_RESULT_PATH.
        val cutout = BitmapFactory.decodeFile(source.path).copy(Bitmap.Config.ARGB_8888, true).apply { eraseColor(Color.BLUE) }
        val result = TempFileManager.createTempImageFile(activity, cutout, "processed")!!
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra(CutoutEditorActivity.EXTRA_RESULT_PATH, result))
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing != true && views(root).none { it.id == R.id.loading_container && it.isShown } })
        typeNameAndSave(activity, "Cut out")

        // If the wait fails, the message lists the stored names and the latest toast text.
        assertTrue(runBlocking { db.itemDao().getAll() }.map { it.name }.toString() + ShadowToast.getTextOfLatestToast(),
            settleUntil { runBlocking { db.itemDao().getAll() }.any { it.name == "Cut out" } })
        // single() also checks that the flow stored exactly one item. A BLUE pixel at (0, 0) shows
        // that the cutout, not the pick or the crop, was saved.
        val saved = File(ImagePathManager.getOriginalImagesDirectory(activity), runBlocking { db.itemDao().getAll() }.single().imgName!!)
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(saved.path).getPixel(0, 0))
        db.close()
        resetDatabaseSingleton()
    }

    /** The image edit popup, open when the activity is recreated (as a rotation does), closes: its actions are gone, so a tap there would do nothing. */
    @Test
    fun imageEditPopupClosesWhenTheActivityIsRecreated() {
        val (activity, db) = openNewItem(png(RuntimeEnvironment.getApplication().filesDir, "photo.png", Color.RED))
        // Tapping the main image opens the edit popup. The crop action then has to appear among
        // windowViews() before the activity is recreated.
        views(activity.window.decorView).first { it.id == R.id.iv_main_image && it.isShown }.performClick()
        assertTrue(settleUntil { windowViews().any { it.id == R.id.ll_crop_rotate } })
        // Afterwards the page is looked up on the new activity from controller.get(), because the
        // old instance is destroyed.
        controller.recreate()
        assertTrue(settleUntil { views(controller.get().window.decorView).any { it.id == R.id.rv_detail_cards && it.isShown } })
        // The condition is never true, so the helper runs to its 1_000 limit before the check
        // below.
        com.torlenor.wardrobe.settleUntil(1_000) { false }
        assertTrue(windowViews().none { it.id == R.id.ll_crop_rotate })
        db.close()
        resetDatabaseSingleton()
    }
}
