/*
 * Opens MainActivity, accepts the privacy dialog, and waits for initialisation and the home
 * screen's left button. It then inserts a brand and three priced items with remarks directly
 * through the DAOs. Through the UI it opens the item overview, enters selection mode and selects
 * Shirt and Tee by their positions in the overview view model's list. In batch edit it sets the
 * brand, clears the remark and confirms the save. The database must then show both items with the
 * brand and an empty remark, with price and names untouched. Coat, which was not selected, must
 * keep its brand and remark, and the app must be back on the overview.
 */
package com.torlenor.wardrobe.ui.batchedit

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewViewModel
import com.torlenor.wardrobe.confirm
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.shown
import com.torlenor.wardrobe.tap
import com.torlenor.wardrobe.texts
import com.torlenor.wardrobe.views
import com.torlenor.wardrobe.windowViews
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** From the item overview's selection: batch edit sets a brand on the two selected items and clears their remark. */
@RunWith(RobolectricTestRunner::class)
class BatchItemEditFragmentTest {

    @After
    fun closeDatabase() = closeAppDatabase()

    @Test
    fun setsABrandOnTheSelectedItemsAndClearsTheirRemark() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        assertTrue(settleUntil { app.appInitializer.isInitCompleted && views(root).any { it.isShown && it.id == R.id.btn_left } })
        // 1 is the fallback when no current wardrobe ID is stored.
        val w = app.preferenceManager.getLong("current_wardrobe_id", 1L)
        val dao = app.database.itemDao()
        // The value insert returns is kept as the brand ID the edited items must end up with.
        val brand = runBlocking { app.database.itemBrandDao().insert(ItemBrandModel().apply { name = "Acme"; wardrobeID = w }) }
        // All three share class and a price of 30; only Shirt and Tee get selected, and Coat must
        // stay as inserted.
        val (shirt, tee, coat) = runBlocking {
            val tops = app.database.classDao().getByWardrobeID(w).first().ID
            listOf("Shirt" to "soft", "Tee" to "thin", "Coat" to "warm").map { (n, r) ->
                dao.insert(ItemModel().apply { name = n; remark = r; price = 30f; wardrobeID = w; classID = tops })
            }
        }

        shown(R.id.btn_left).performClick()
        val grid = { views(root).firstOrNull { it.isShown && it.id == R.id.rv_items } as RecyclerView? }
        // Waits until the grid lists exactly the three inserted items.
        assertTrue(settleUntil { grid()?.adapter?.itemCount == 3 })
        shown(R.id.btn_right_1).performClick()
        assertTrue(settleUntil { windowViews().any { it.id == R.id.button_select_items } })
        windowViews().first { it.id == R.id.button_select_items }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The overview is the nav host's primary fragment; its view model's current items give the
        // order whose indexes are used as grid positions below.
        val overview = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .let { (it as NavHostFragment).childFragmentManager.primaryNavigationFragment!! }
        val listed = ViewModelProvider(overview)[ItemOverviewViewModel::class.java].getCurrentItems()
        listOf(shirt, tee).forEach { id ->
            val position = listed.indexOfFirst { it.ID == id }
            // Rows off screen have no view holder, so the grid scrolls to the position and polls
            // until one is bound.
            grid()!!.scrollToPosition(position)
            assertTrue(settleUntil { grid()!!.findViewHolderForAdapterPosition(position) != null })
            grid()!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        shown(R.id.btn_batch_edit_items).performClick()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_batch_item_edit })

        // Field titles come from each field's string resource, so the taps follow the active
        // language.
        tap(activity.getString(BatchEditFieldId.BRAND.titleRes))
        tap("Acme")
        val remarkTitle = activity.getString(BatchEditFieldId.REMARK.titleRes)
        assertTrue(settleUntil { windowViews().any { it.id == R.id.tv_title && (it as TextView).text.toString() == remarkTitle } })
        // The title's parent is its row, so the more button clicked belongs to the remark row and
        // no other.
        val remarkRow = windowViews().first { it.id == R.id.tv_title && (it as TextView).text.toString() == remarkTitle }.parent as View
        remarkRow.findViewById<View>(R.id.btn_more).performClick()
        tap(activity.getString(R.string.item_flow_clear_value))
        shown(R.id.btn_save).performClick()
        confirm()

        val item = { id: Long -> runBlocking { dao.getById(id)!! } }
        // Polls until both brands are saved and navigation has returned to the item overview.
        assertTrue(settleUntil { item(shirt).brand == brand && item(tee).brand == brand && nav.currentDestination?.id == R.id.navigation_item_overview })
        // The remark may come back as null or empty; the price must still be 30.
        listOf(shirt, tee).forEach { assertTrue(item(it).remark.isNullOrEmpty()); assertEquals(30f, item(it).price) }
        assertEquals(listOf("Shirt", "Tee"), listOf(item(shirt).name, item(tee).name))
        // Coat keeps the brand value it was inserted with, 0 as asserted, and its remark "warm".
        assertEquals(0L, item(coat).brand)
        assertEquals("warm", item(coat).remark)
    }
}
