/*
 * Accepts the privacy dialog and seeds a separate wardrobe with two categories, two priced shirts
 * and one boot. It then navigates straight to the statistics result screen with a CATEGORY filter
 * on the shirts category. It checks that the result list holds exactly the two shirt IDs and that
 * the empty-state layout is hidden.
 */
package com.torlenor.wardrobe.ui.statistics

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A category bucket of the statistics opens the result screen, which lists just that bucket's items. */
@RunWith(RobolectricTestRunner::class)
class StatisticsResultFragmentTest {

    /**
     * Checks with no pause between steps, idling before the first check.
     */
    private fun settleUntil(condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(stepMs = 0, idleFirst = true, condition = condition)

    @Test
    fun categoryBucketListsItsItems() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val db = WardrobeDatabase.getInstance(activity)
        // Returns the wardrobe ID, the shirts category ID and the two shirt IDs from the blocking
        // insert.
        val (w, tops, ids) = runBlocking {
            val w = db.wardrobeDao().insert(WardrobeModel(idx = 9).apply { name = "Stats" })
            val tops = db.classDao().insert(ClassModel(idx = 1).apply { name = "Shirts"; wardrobeID = w })
            val shoes = db.classDao().insert(ClassModel(idx = 2).apply { name = "Shoes"; wardrobeID = w })
            // Float prices give names such as Shirt 100.0 and Shirt 50.0.
            val ids = listOf(100f, 50f).map { p -> db.itemDao().insert(ItemModel(classID = tops, price = p).apply { name = "Shirt $p"; wardrobeID = w }) }
            // The boot sits in the other category and must not appear in the result.
            db.itemDao().insert(ItemModel(classID = shoes, price = 80f).apply { name = "Boot"; wardrobeID = w })
            Triple(w, tops, ids)
        }
        activity.findNavController(R.id.nav_host_fragment_activity_main).navigate(R.id.navigation_statistics_result,
            bundleOf("statisticsType" to "CATEGORY", "filterId" to tops, "filterName" to "Shirts", "wardrobeId" to w))

        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
        // Looked up on each call; it yields null until the result fragment is the primary
        // navigation fragment and has a view.
        val screen = { (host.childFragmentManager.primaryNavigationFragment as? StatisticsResultFragment)?.view }
        assertTrue(settleUntil { (screen()?.findViewById<RecyclerView>(R.id.rv_items)?.adapter?.itemCount ?: 0) > 0 })
        val adapter = screen()!!.findViewById<RecyclerView>(R.id.rv_items).adapter!!
        // Compares as sets, so row order does not matter, using getItemId against the inserted
        // item IDs.
        assertEquals(ids.toSet(), (0 until adapter.itemCount).map { adapter.getItemId(it) }.toSet())
        assertEquals(View.GONE, screen()!!.findViewById<View>(R.id.layout_empty).visibility)
        resetDatabaseSingleton()
    }
}
