package com.torlenor.wardrobe.ui.wardrobemanagement

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.ui.member.MemberActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Profile tab → Wardrobe management: create and rename a wardrobe; a third one is past the free quota. */
@RunWith(RobolectricTestRunner::class)
class WardrobeManagementFragmentTest {

    private fun settleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        return condition()
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun tapText(root: View, text: String) {
        assertTrue(text, settleUntil { views(root).any { it.isShown && it is TextView && it.text.toString() == text } })
        var v: View = views(root).first { it.isShown && it is TextView && it.text.toString() == text }
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
    }

    /** Types [name] into the open name dialog and confirms it. */
    private fun answer(name: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun createsAndRenamesAWardrobeAndOpensTheMemberPagePastTheQuota() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        val wardrobes = { runBlocking { app.database.wardrobeDao().getAll().map { it.name } } }
        val before = wardrobes().size

        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        assertTrue(settleUntil { views(root).any { it.isShown && it.id == R.id.rv_profile } })
        val profile = views(root).first { it.isShown && it.id == R.id.rv_profile } as RecyclerView
        val title = activity.getString(R.string.account_wardrobe_management)
        for (p in 0 until profile.adapter!!.itemCount) {
            if (views(root).any { it.isShown && it is TextView && it.text.toString() == title }) break
            profile.scrollToPosition(p); shadowOf(Looper.getMainLooper()).idle()
        }
        tapText(root, title)
        val list = { views(root).firstOrNull { it.isShown && it.id == R.id.rv_wardrobe_management } as RecyclerView? }
        assertTrue(settleUntil { list()?.adapter?.itemCount == before })

        views(root).first { it.isShown && it.id == R.id.fab_add_wardrobe }.performClick()
        answer("Travel")
        assertTrue(settleUntil { "Travel" in wardrobes() && list()?.adapter?.itemCount == before + 1 })

        tapText(root, activity.getString(R.string.remaining_edit))
        tapText(root, "Travel")
        answer("Trips")
        assertTrue(settleUntil { "Trips" in wardrobes() && "Travel" !in wardrobes() })

        views(root).first { it.isShown && it.id == R.id.fab_add_wardrobe }.performClick()
        answer("Third")
        val started = shadowOf(activity)
        assertTrue(settleUntil { started.peekNextStartedActivity() != null })
        assertEquals(MemberActivity::class.java.name, started.nextStartedActivity.component?.className)
        assertTrue("Third" !in wardrobes())
        app.database.close()
        resetDatabaseSingleton()
    }
}
