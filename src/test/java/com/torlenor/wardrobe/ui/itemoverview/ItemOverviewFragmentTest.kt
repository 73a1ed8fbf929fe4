/*
 * Starts MainActivity, seeds two items in two classes, then opens the item overview twice. It
 * first opens the overview from the wardrobe tab's left button to show all items, then navigates
 * with a category id and name to show only that category. `assertListed` waits until both the
 * expected heading and the exact adapter count are on screen. The database is closed and the
 * singleton reset at the end, so later tests build a new one.
 */
package com.torlenor.wardrobe.ui.itemoverview

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.shown
import com.torlenor.wardrobe.views
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The wardrobe tab's overview button lists all items; opened with a category as the wardrobe tab passes it, only that category's. */
@RunWith(RobolectricTestRunner::class)
class ItemOverviewFragmentTest {

    private fun assertListed(root: View, count: Int, title: String) {
        // Both conditions must hold in the same poll, so an old heading with a new count, or the
        // reverse, does not pass.
        val ok = settleUntil { shown(root, title) != null && views(root).any { it.isShown && it.id == R.id.rv_items && (it as RecyclerView).adapter?.itemCount == count } }
        // On failure, the message lists every shown text, which makes it visible which heading or
        // count appeared instead.
        assertTrue(views(root).filter { it.isShown && it is TextView }.map { (it as TextView).text }.toString(), ok)
    }

    @Test
    fun wardrobeTabOpensTheOverviewOfAllItemsAndOfACategory() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val root = activity.window.decorView
        assertTrue(settleUntil { shown(root, "Tops") != null })
        val app = activity.application as WardrobeApplication
        // Takes the wardrobe id from the overview's view model, so the items land in the wardrobe
        // that the overview reads.
        val w = ViewModelProvider(activity)[ItemOverviewViewModel::class.java].getCurrentWardrobeId()
        val tops = runBlocking {
            val classes = app.database.classDao().getByWardrobeID(w)
            val tops = classes.first { localizedSystemName(activity, it) == "Tops" }.ID
            val other = classes.first { it.ID != tops }.ID
            // Shirt goes into Tops and Jeans into another class, so the all-items count is 2 and
            // the Tops count is 1, assuming the wardrobe starts with no items.
            listOf("Shirt" to tops, "Jeans" to other).forEach { (n, c) ->
                app.database.itemDao().insert(ItemModel().apply { name = n; wardrobeID = w; classID = c })
            }
            tops
        }

        // The left button on the wardrobe tab opens the overview of all items.
        views(root).first { it.isShown && it.id == R.id.btn_left }.performClick()
        assertListed(root, 2, activity.getString(R.string.review_item_overview_count, 2))

        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main)
        // Returns to the wardrobe tab before navigating again, so the second overview opens from
        // the same place the first one did.
        nav.navigateUp()
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_wardrobe })
        // The argument keys `categoryId` and `categoryName` must match what the overview
        // destination reads.
        nav.navigate(R.id.action_wardrobe_to_item_overview, bundleOf("categoryId" to tops, "categoryName" to "Tops"))
        assertListed(root, 1, activity.getString(R.string.review_category_overview_count, "Tops", 1))
        app.database.close()
        // Resetting after closing makes the next access open a new database instead of returning
        // the closed instance.
        resetDatabaseSingleton()
    }
}
