/*
 * Starts MainActivity, accepts the consent dialog, switches to the profile tab, and checks that
 * its entries are listed. It then taps the first entry and expects navigation to the statistics
 * overview. The database singleton is closed and reset at the end.
 */
package com.torlenor.wardrobe.ui.profile

import android.os.Looper
import android.view.View
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** From the app's start: accept consent, open the profile tab, then its statistics card. */
@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {

    /**
     * Every wait here gets a 20-second default timeout and 100 as its second argument, with
     * `idleFirst = true`.
     */
    private fun settleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(timeoutMs, 100, idleFirst = true, condition = condition)

    @Test
    fun profileTabListsItsEntriesAndOpensStatistics() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        // Idles the main looper so the dialog's dismissal runs before the tab switch.
        shadowOf(Looper.getMainLooper()).idle()

        // Setting the selected item has the same effect as tapping the profile tab.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        val root = activity.window.decorView
        val expected = listOf("Outfit statistics", "Items", "Total value", "Member", "Not a member")
        // All five labels must be shown at once, including the "Not a member" state for a
        // logged-out user.
        assertTrue(settleUntil { texts(root).containsAll(expected) })

        val list = activity.findViewById<RecyclerView>(R.id.rv_profile)
        // Position 0 is the entry expected to lead to statistics.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        // The wait's result is ignored; the assertion on the next line checks the destination.
        settleUntil { nav.currentDestination?.id == R.id.navigation_statistics_overview }
        assertEquals(R.id.navigation_statistics_overview, nav.currentDestination?.id)
        WardrobeDatabase.getInstance(activity).close()
        // Resetting after closing makes the next access open a new database.
        resetDatabaseSingleton()
    }
}
