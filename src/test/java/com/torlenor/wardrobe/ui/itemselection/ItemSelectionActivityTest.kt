/*
 * Opens ItemSelectionActivity directly with a one-item limit, against the test application's
 * database. Two items are seeded: one in a child location of Closet and one with no location. A
 * filter result for Closet posted as the filter dialog would post it must still keep the
 * child-location item. Tapping that item and confirming must return it as the activity's result.
 */
package com.torlenor.wardrobe.ui.itemselection

import android.app.Activity
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.ui.itemoverview.dialogs.ItemFilterDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The picker as its callers open it: a location filter covers sub-locations; the tapped item comes back. */
@RunWith(RobolectricTestRunner::class)
class ItemSelectionActivityTest {

    @Test
    fun locationFilterNarrowsAndConfirmReturnsTheSelectedItem() {
        // The activity is built without MainActivity, so initialization is awaited on the
        // application itself.
        val app = RuntimeEnvironment.getApplication() as WardrobeApplication
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        val w = app.preferenceManager.getLong("current_wardrobe_id", 1L)
        val db = app.database
        val (closet, shirt, coat) = runBlocking {
            val closet = db.itemLocationDao().insert(ItemLocationModel().apply { name = "Closet"; wardrobeID = w })
            val drawer = db.itemLocationDao().insert(ItemLocationModel(parentID = closet).apply { name = "Drawer"; wardrobeID = w })
            // Returns Closet's id followed by two item ids: Shirt in Drawer, a child of Closet,
            // and Coat with location 0.
            listOf(closet) + listOf(drawer, 0L).map { l -> db.itemDao().insert(ItemModel(location = l).apply { name = "I$l"; wardrobeID = w }) }
        }
        val activity = Robolectric.buildActivity(ItemSelectionActivity::class.java,
            ItemSelectionActivity.createIntent(app, maxSelection = 1)).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_items)
        // Compares only the two seeded ids, so any other items in the list do not matter.
        fun shown() = (grid.adapter as ItemSelectionAdapter).currentList.map { it.id }.filter { it == shirt || it == coat }.toSet()
        assertTrue(settleUntil { shown() == setOf(shirt, coat) })

        activity.supportFragmentManager.setFragmentResult(ItemFilterDialog.PICKER_RESULT_KEY,
            bundleOf(ItemFilterDialog.RESULT_CRITERIA to FilterCriteria(selectedLocationIds = setOf(closet))))
        assertTrue(settleUntil { shown() == setOf(shirt) })

        val pos = (grid.adapter as ItemSelectionAdapter).currentList.indexOfFirst { it.id == shirt }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        // Explicit measure and layout make the grid create view holders, which
        // `findViewHolderForAdapterPosition` needs.
        grid.layout(0, 0, 1080, 4000)
        grid.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        // Confirm only becomes enabled once an item is selected.
        assertTrue(settleUntil { activity.findViewById<View>(R.id.btn_confirm).isEnabled })
        activity.findViewById<View>(R.id.btn_confirm).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val selected = shadowOf(activity).resultIntent
            .getParcelableArrayListExtra<ItemModel>(ItemSelectionActivity.EXTRA_SELECTED_ITEMS)!!.map { it.id }
        assertEquals(listOf(shirt), selected)
        db.close()
        resetDatabaseSingleton()
    }
}
