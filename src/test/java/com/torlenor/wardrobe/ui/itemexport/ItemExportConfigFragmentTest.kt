/*
 * Opens the export screen inside MainActivity as a logged-out user and taps Export. The intent
 * that the tap starts is captured and used to build MemberActivity, which is then expected to show
 * its "Not a member" text. The database singleton is closed after the test.
 */
package com.torlenor.wardrobe.ui.itemexport

import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.shown
import com.torlenor.wardrobe.ui.member.MemberActivity
import com.torlenor.wardrobe.views
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The export screen as MainActivity hosts it: a logged-out user tapping Export is sent to MemberActivity. */
@RunWith(RobolectricTestRunner::class)
class ItemExportConfigFragmentTest {

    /**
     * Every wait in this class passes `stepMs = 0` and `idleFirst = true` to the shared settle
     * helper.
     */
    private fun settleUntil(condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(stepMs = 0, idleFirst = true, condition = condition)

    @Test
    fun exportByANonMemberOpensTheMemberScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        // The Tops text is used as a sign that the wardrobe tab has loaded before navigating away
        // from it.
        settleUntil { shown(activity.window.decorView, "Tops") != null }
        // Navigates straight to the export destination rather than tapping through the UI.
        Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main).navigate(R.id.navigation_item_export)
        val root = activity.window.decorView
        // The wardrobe-setting label is used to confirm that the export screen is showing.
        assertTrue(settleUntil { shown(root, activity.getString(R.string.ui_export_wardrobe_setting)) != null })

        shown(root, activity.getString(R.string.ui_export))!!.performClick()
        var started: android.content.Intent? = null
        // The intent is stored inside the condition, because `nextStartedActivity` removes it from
        // the queue and a second call would not return it.
        assertTrue(settleUntil { started = shadowOf(activity).nextStartedActivity; started != null })
        assertEquals(MemberActivity::class.java.name, started!!.component?.className)

        // The captured intent is passed to the built MemberActivity, so it starts exactly as the
        // export tap asked.
        val member = Robolectric.buildActivity(MemberActivity::class.java, started).setup().get()
        assertTrue(settleUntil { views(member.window.decorView).any { it.isShown && it is TextView && "Not a member" in it.text } })
    }

    @After
    fun tearDown() = closeAppDatabase()
}
