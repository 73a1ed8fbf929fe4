/*
 * Drives the app from launch under Robolectric. The test accepts the privacy dialog, waits for
 * initialization and seeds two trashed items, one of them with an image file on disk. It then
 * opens the recycle bin from the profile tab, restores one item through select mode and deletes
 * the other. It checks the database rows, the bin's adapter and the image file. Every wait goes
 * through settleUntil, and the test closes the database and resets its singleton at the end so a
 * later test opens a fresh one.
 */
package com.torlenor.wardrobe.ui.recyclebin

import android.app.AlertDialog as PlatformAlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.tapText
import com.torlenor.wardrobe.ui.recyclebin.adapter.RecycleBinAdapter
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.views
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** From the profile tab: a trashed item is restored, another is deleted for good with its image. */
@RunWith(RobolectricTestRunner::class)
class RecycleBinFragmentTest {

    /**
     * Confirms the latest dialog whether it is an AppCompat or a platform AlertDialog; any other
     * dialog type is left untouched because the when has no else branch.
     */
    private fun confirm() {
        val dialog = ShadowDialog.getLatestDialog()
        when (dialog) {
            is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is PlatformAlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    @Test
    fun restoresOneTrashedItemAndDeletesAnotherWithItsImage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The privacy dialog shows on first launch and is accepted by its button before anything
        // else on screen is touched.
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        // Rows are inserted only after the app reports its initialization complete; the wardrobe
        // ID read next falls back to 1 when none is stored.
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        val wardrobe = app.preferenceManager.getLong("current_wardrobe_id", 1L)
        // Only the file's existence matters later, so its contents are a few placeholder bytes.
        val image = File(ImagePathManager.getOriginalImagesDirectory(activity), "old_coat.jpg").apply { writeText("jpeg") }
        val dao = app.database.itemDao()
        // map keeps insertion order, so kept is the Scarf (no image) and gone is the Old coat that
        // owns old_coat.jpg; both are moved to the trash right after insertion.
        val (kept, gone) = runBlocking {
            listOf("Scarf" to null, "Old coat" to "old_coat.jpg").map { (n, img) ->
                dao.insert(ItemModel().apply { name = n; wardrobeID = wardrobe; imgName = img })
            }.onEach { dao.moveToTrash(it, System.currentTimeMillis()) }
        }

        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        // A lambda, so each call looks up the RecyclerView shown at that moment rather than
        // holding on to one instance.
        val list = { views(root).first { it.isShown && it.id == R.id.rv_profile } as RecyclerView }
        assertTrue(settleUntil { views(root).any { it.isShown && it.id == R.id.rv_profile } })
        // Scrolls the profile list to its last row so the recycle bin entry is bound and tapText
        // can find it by its text.
        list().scrollToPosition(list().adapter!!.itemCount - 1)
        tapText(root, activity.getString(R.string.account_recycle_bin))
        val bin = { views(root).firstOrNull { it.isShown && it.id == R.id.rv_items } as RecyclerView? }
        // Waits for both the adapter count and two laid-out children, so view holders exist before
        // select clicks one.
        assertTrue(settleUntil { bin()?.adapter?.itemCount == 2 && bin()!!.childCount == 2 })

        // Enters select mode, finds the item's adapter position by ID, waits for its view holder,
        // clicks it and then idles the main looper so the selection applies before the next
        // action.
        fun select(id: Long) {
            tapText(root, activity.getString(R.string.ui_select))
            val position = (bin()!!.adapter as RecycleBinAdapter).currentList.indexOfFirst { it.ID == id }
            settleUntil { bin()!!.findViewHolderForAdapterPosition(position) != null }
            bin()!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        select(kept)
        views(root).first { it.isShown && it.id == R.id.ll_restore }.performClick()
        confirm()
        // A restore has to clear the trash flag in the database and also shrink the bin to one
        // row.
        assertTrue(settleUntil { runBlocking { dao.getById(kept)?.trash == false } && bin()?.adapter?.itemCount == 1 })

        select(gone)
        views(root).first { it.isShown && it.id == R.id.ll_delete }.performClick()
        confirm()
        // A permanent delete has to remove both the row and its image file; the asserts below
        // repeat the checks once the wait is over.
        assertTrue(settleUntil { runBlocking { dao.getById(gone) } == null && !image.exists() })
        assertNull(runBlocking { dao.getById(gone) })
        assertFalse(image.exists())
        // The restored item must still be out of the trash after the other item's deletion.
        assertEquals(false, runBlocking { dao.getById(kept)!!.trash })
        app.database.close()
        resetDatabaseSingleton()
    }
}
