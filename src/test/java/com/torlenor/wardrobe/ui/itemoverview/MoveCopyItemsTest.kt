/*
 * Starts MainActivity, adds a second wardrobe and three items in Tops, then works through the item
 * overview's selection mode. `select` opens the menu, enters selection mode, and taps items by
 * their position in the view model's current list. Shirt and Tee are moved to Bottoms, leaving
 * Coat in Tops; then Coat is copied, which puts a row named Coat in the second wardrobe and keeps
 * the original in place. Results are read back from the database, not from the screen.
 */
package com.torlenor.wardrobe.ui.itemoverview

import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.localization.localizedSystemName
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

/** The item overview's selection: two items moved to another category, one copied to another wardrobe. */
@RunWith(RobolectricTestRunner::class)
class MoveCopyItemsTest {

    /**
     * Runs after each test so the next test does not reuse the app's open database.
     */
    @After
    fun closeDatabase() = closeAppDatabase()

    @Test
    fun movesTwoItemsToAnotherCategoryAndCopiesOneToAnotherWardrobe() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        // The left button being shown means the wardrobe tab is ready to open the overview.
        assertTrue(settleUntil { app.appInitializer.isInitCompleted && views(root).any { it.isShown && it.id == R.id.btn_left } })
        val w = app.preferenceManager.getLong("current_wardrobe_id", 1L)
        val dao = app.database.itemDao()
        // The second wardrobe is the copy target; its name is what the copy dialog lists.
        val other = runBlocking { app.database.wardrobeDao().insert(WardrobeModel().apply { name = "Summer house"; idx = 9 }) }
        val classes = runBlocking { app.database.classDao().getByWardrobeID(w) }
        val tops = classes.first { localizedSystemName(activity, it) == "Tops" }.ID
        // The whole model is kept, because the test needs both its id and its localized name.
        val bottoms = classes.first { localizedSystemName(activity, it) == "Bottoms" }
        val (shirt, tee, coat) = runBlocking {
            listOf("Shirt", "Tee", "Coat").map { n -> dao.insert(ItemModel().apply { name = n; wardrobeID = w; classID = tops }) }
        }

        shown(R.id.btn_left).performClick()
        val grid = { views(root).firstOrNull { it.isShown && it.id == R.id.rv_items } as RecyclerView? }
        // Resolves the fragment currently shown in the nav host, so its own view model scope, not
        // the activity's, supplies the item list.
        val overview = { activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .let { (it as NavHostFragment).childFragmentManager.primaryNavigationFragment!! } }
        fun select(vararg ids: Long) {
            // The overview lists all items, so it holds 3 both before and after the move.
            assertTrue(settleUntil { grid()?.adapter?.itemCount == 3 })
            shown(R.id.btn_right_1).performClick()
            // The select-items entry opens in a separate window, so it is found through
            // `windowViews`.
            assertTrue(settleUntil { windowViews().any { it.id == R.id.button_select_items } })
            windowViews().first { it.id == R.id.button_select_items }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Adapter positions are taken from the view model's list order, since the grid's order
            // is not assumed.
            val listed = ViewModelProvider(overview())[ItemOverviewViewModel::class.java].getCurrentItems()
            ids.forEach { id ->
                val position = listed.indexOfFirst { it.ID == id }
                // The list reloads after a move, so the grid is looked up again until the item's cell is laid out.
                assertTrue(settleUntil { grid()?.let { g -> g.scrollToPosition(position); g.findViewHolderForAdapterPosition(position) } != null })
                // Tapping a cell in selection mode toggles that item's selection.
                grid()!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
                // Idles the main looper so the selection state updates before the next tap.
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // Reads the item's current row; `!!` fails the test if the row is missing.
        val item = { id: Long -> runBlocking { dao.getById(id)!! } }

        select(shirt, tee)
        shown(R.id.btn_move_items).performClick()
        tap(activity.getString(R.string.menu_move_to_category))
        tap(localizedSystemName(activity, bottoms))
        confirm()
        // Both moved items must now carry Bottoms' id.
        assertTrue(settleUntil { listOf(shirt, tee).all { item(it).classID == bottoms.ID } })
        // The unselected Coat must stay in Tops.
        assertEquals(tops, item(coat).classID)

        // Selection mode is entered again from scratch for the copy.
        select(coat)
        shown(R.id.btn_copy_items).performClick()
        tap("Summer house")
        confirm()
        // A raw query on the item table lists the names in the second wardrobe, because the test
        // needs rows that belong to a wardrobe other than the current one.
        val copies = { runBlocking { app.database.query("SELECT name FROM DB_Item WHERE wardrobeID = ?", arrayOf(other)).use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) } } } }
        assertTrue(settleUntil { copies() == listOf("Coat") })
        // The original Coat keeps its wardrobe, so the copy left it in place instead of moving it.
        assertEquals(w, item(coat).wardrobeID)
    }
}
