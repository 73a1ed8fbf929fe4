/*
 * Launches the main activity, accepts the privacy dialog and opens the profile tab. It scrolls the
 * profile list until the bottom navigation entry is visible and opens it. It then turns off the
 * switch on the calendar row and checks both the bottom bar's menu item and the stored preference.
 * Finally it closes the database and resets its singleton.
 */
package com.torlenor.wardrobe.ui.settings

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.ui.common.widgets.SettingsItemView
import com.torlenor.wardrobe.views
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Profile tab → Bottom navigation: switching the calendar tab off takes it out of the bottom bar. */
@RunWith(RobolectricTestRunner::class)
class BottomNavigationSettingsFragmentTest {

    @Test
    fun turningTheCalendarTabOffRemovesItFromTheBottomBar() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val root = activity.window.decorView
        val bar = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        // Precondition: the calendar tab starts visible, so the later assertFalse shows a change
        // made by the switch.
        assertTrue(bar.menu.findItem(R.id.navigation_calendar).isVisible)

        bar.selectedItemId = R.id.navigation_profile
        assertTrue(settleUntil { views(root).any { it.isShown && it.id == R.id.rv_profile } })
        val title = activity.getString(R.string.account_bottom_navigation)
        val list = views(root).first { it.isShown && it.id == R.id.rv_profile } as RecyclerView
        val shown = { views(root).any { it.isShown && it is TextView && it.text.toString() == title } }
        // Scrolls one position at a time and idles the looper after each step, stopping as soon as
        // the entry's title is on screen.
        for (p in 0 until list.adapter!!.itemCount) { if (shown()) break; list.scrollToPosition(p); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(settleUntil(condition = shown))
        var row: View = views(root).first { it.isShown && it is TextView && it.text.toString() == title }
        // Climbs from the TextView to its first clickable ancestor; if none is clickable, the loop
        // stops at the root view.
        while (!row.isClickable && row.parent is View) row = row.parent as View
        row.performClick()

        val calendar = activity.getString(R.string.title_calendar)
        // Matches the settings row by a non-switch TextView reading the calendar title;
        // SwitchCompat is excluded because a switch is itself a TextView.
        val item = { views(root).filterIsInstance<SettingsItemView>().firstOrNull { r -> r.isShown && views(r).any { it is TextView && it !is SwitchCompat && it.text.toString() == calendar } } }
        assertTrue(settleUntil { item() != null })
        // single() fails the test unless the row holds exactly one switch.
        views(item()!!).filterIsInstance<SwitchCompat>().single().performClick()
        // Runs the work the click posted before the menu and preference are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(bar.menu.findItem(R.id.navigation_calendar).isVisible)
        assertFalse((activity.application as WardrobeApplication).preferenceManager.showCalendarTab)
        (activity.application as WardrobeApplication).database.close()
        resetDatabaseSingleton()
    }
}
