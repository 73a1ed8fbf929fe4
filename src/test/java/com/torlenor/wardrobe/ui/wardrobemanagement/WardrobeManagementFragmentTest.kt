/*
 * Drives the wardrobe management screen through Robolectric end to end and checks results in the
 * app's database. openManagement starts MainActivity, accepts the privacy dialog, waits for app
 * initialisation, switches to the profile tab and scrolls its list until the management entry can
 * be tapped. The two tests then act only through the UI: the add button, name dialogs filled by
 * answer, edit mode, the delete icon and popup windows reached by tapInWindows. They read the
 * outcome through the DAOs of app.database with runBlocking. Every wait is a settleUntil call
 * inside assertTrue, so a condition that never holds fails the test.
 */
package com.torlenor.wardrobe.ui.wardrobemanagement

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.tapText
import com.torlenor.wardrobe.ui.member.MemberActivity
import com.torlenor.wardrobe.views
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Profile tab → Wardrobe management: create and rename a wardrobe; a third one is past the free quota; delete one, moving its items. */
@RunWith(RobolectricTestRunner::class)
class WardrobeManagementFragmentTest {

    /**
     * Calls the shared closeAppDatabase helper after each test, whether it passed or failed.
     */
    @After
    fun tearDown() = closeAppDatabase()

    /** Types [name] into the open name dialog and confirms it. */
    private fun answer(name: String) {
        // The cast fails if the latest dialog is not an AlertDialog, so answer must be called
        // right after the action that opens the name dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // single() throws unless the dialog holds exactly one EditText, so the name cannot land in
        // the wrong field.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(name)
        // Clicking the positive button runs the dialog's own confirm listener, just as a user's
        // tap would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Topmost window first: a popup sheet or dialog above the screen. */
    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .reversed().flatMap { views(it) }.filter { it.isShown }

    /**
     * windowViews lists the topmost window's views first, so the first match comes from a popup or
     * sheet above the screen rather than from the same label behind it.
     */
    private fun tapInWindows(text: String) {
        // The text doubles as the assertion message, so a failure names the label that never
        // appeared.
        assertTrue(text, settleUntil { windowViews().any { it is TextView && it.text.toString() == text } })
        // The views are looked up again after settling, because the ones seen while waiting may
        // since have been replaced.
        var v: View = windowViews().first { it is TextView && it.text.toString() == text }
        // Labels inside rows are often not clickable themselves, so the loop climbs to the nearest
        // clickable ancestor. If none is clickable, it stops at the root view and clicks that.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
    }

    /** App started, consent given, Profile → Wardrobe management opened. */
    private fun openManagement(): MainActivity {
        // setup() takes the activity through create, start and resume, so its views and first
        // dialog exist.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The privacy consent dialog appears first and must be accepted before the rest of the app
        // can be used.
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        // The profile tab is selected only after appInitializer reports that it has finished.
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        // Setting selectedItemId goes through the bottom navigation's own selection handling, just
        // as a tap would.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        assertTrue(settleUntil { views(root).any { it.isShown && it.id == R.id.rv_profile } })
        val profile = views(root).first { it.isShown && it.id == R.id.rv_profile } as RecyclerView
        val title = activity.getString(R.string.account_wardrobe_management)
        // RecyclerView only lays out rows near the visible area. The loop therefore scrolls one
        // position at a time and idles the main looper so new rows bind, and it stops as soon as
        // the entry's title is shown.
        for (p in 0 until profile.adapter!!.itemCount) {
            if (views(root).any { it.isShown && it is TextView && it.text.toString() == title }) break
            profile.scrollToPosition(p); shadowOf(Looper.getMainLooper()).idle()
        }
        tapText(root, title)
        // The caller gets the activity only once the wardrobe management list is on screen.
        assertTrue(settleUntil { views(root).any { it.isShown && it.id == R.id.rv_wardrobe_management } })
        return activity
    }

    @Test
    fun createsAndRenamesAWardrobeAndOpensTheMemberPagePastTheQuota() {
        val activity = openManagement()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        // The lambda reads all wardrobe names again on each call, so settleUntil conditions see
        // writes made since the last check.
        val wardrobes = { runBlocking { app.database.wardrobeDao().getAll().map { it.name } } }
        // Assertions are relative to this count. For example, with before = 1 the list must reach
        // 2 rows after one add.
        val before = wardrobes().size
        // firstOrNull with a nullable cast lets the condition be false while the list is missing,
        // instead of throwing.
        val list = { views(root).firstOrNull { it.isShown && it.id == R.id.rv_wardrobe_management } as RecyclerView? }
        assertTrue(settleUntil { list()?.adapter?.itemCount == before })

        views(root).first { it.isShown && it.id == R.id.fab_add_wardrobe }.performClick()
        answer("Travel")
        // Both the stored wardrobe and the adapter's row count must reflect the new one before the
        // test moves on.
        assertTrue(settleUntil { "Travel" in wardrobes() && list()?.adapter?.itemCount == before + 1 })

        // In edit mode, tapping a wardrobe's name opens the same name dialog, this time to rename
        // it.
        tapText(root, activity.getString(R.string.remaining_edit))
        tapText(root, "Travel")
        answer("Trips")
        // The old name must be gone, so the dialog renamed the existing row instead of adding a
        // new one.
        assertTrue(settleUntil { "Trips" in wardrobes() && "Travel" !in wardrobes() })

        // By this point two wardrobes have been added in this test; the test expects this third
        // add to be refused.
        views(root).first { it.isShown && it.id == R.id.fab_add_wardrobe }.performClick()
        answer("Third")
        val started = shadowOf(activity)
        // peekNextStartedActivity waits without consuming the intent; nextStartedActivity on the
        // next line then takes it.
        assertTrue(settleUntil { started.peekNextStartedActivity() != null })
        assertEquals(MemberActivity::class.java.name, started.nextStartedActivity.component?.className)
        // The refused add must not leave a stored row behind.
        assertTrue("Third" !in wardrobes())
    }

    @Test
    fun deletingAWardrobeMovesItsItemsToTheChosenWardrobe() {
        val activity = openManagement()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        // dao is captured once and reused for every later lookup and the final deletion check.
        val dao = app.database.wardrobeDao()
        views(root).first { it.isShown && it.id == R.id.fab_add_wardrobe }.performClick()
        answer("Travel")
        assertTrue(settleUntil { runBlocking { dao.getAll() }.any { it.name == "Travel" } })
        // single() also fails if two wardrobes named Travel exist.
        val travel = runBlocking { dao.getAll() }.single { it.name == "Travel" }.ID
        // The first wardrobe that is not Travel is the expected move target. It must be the one
        // shown under builtin_wardrobe_default, which the picker selects below.
        val main = runBlocking { dao.getAll() }.first { it.ID != travel }.ID
        // The items are inserted straight into Travel through the item DAO; their returned IDs are
        // kept so their wardrobe can be read again at the end.
        val items = runBlocking { listOf("Scarf", "Boots").map { n -> app.database.itemDao().insert(ItemModel().apply { name = n; wardrobeID = travel }) } }

        // Edit mode is what shows the delete icon on each row.
        tapText(root, activity.getString(R.string.remaining_edit))
        // Only rows currently attached as children are scanned, and the row holding a TextView
        // reading Travel is returned, or null while it is absent.
        val row = { (views(root).first { it.isShown && it.id == R.id.rv_wardrobe_management } as RecyclerView).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> views(r).any { it is TextView && it.text.toString() == "Travel" } } } }
        // The delete icon may appear after the row, so the wait checks that the icon itself is
        // shown.
        assertTrue(settleUntil { row()?.let { r -> views(r).any { it.id == R.id.iv_delete && it.isShown } } == true })
        views(row()!!).first { it.id == R.id.iv_delete }.performClick()
        // The move option appears in a separate window that is searched through all window roots,
        // not through the activity's decor view.
        tapInWindows(activity.getString(R.string.review_move_to_other_wardrobe))
        // The target picker's own list, once loaded (the screen behind lists the same name).
        assertTrue(settleUntil { ShadowDialog.getLatestDialog() !is AlertDialog && views(ShadowDialog.getLatestDialog().window!!.decorView)
            .any { it.isShown && it is TextView && it.text.toString() == activity.getString(R.string.builtin_wardrobe_default) } })
        // The tap is scoped to the picker dialog's window, so the same name on the screen behind
        // is not hit.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(R.string.builtin_wardrobe_default))
        // Choosing a target opens a confirming AlertDialog, whose positive button performs the
        // delete.
        assertTrue(settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The message collects the toast count, the latest toast and the texts in all windows, to
        // explain a timeout. Success means getById returns null for the deleted wardrobe.
        assertTrue(org.robolectric.shadows.ShadowToast.shownToastCount().toString() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + windowViews().filterIsInstance<TextView>().map { it.text }, settleUntil { runBlocking { dao.getById(travel) } == null })
        val moved = runBlocking { items.map { app.database.itemDao().getById(it)?.wardrobeID } }
        // Both items must now belong to the chosen wardrobe, for example listOf(1, 1) when main is
        // 1.
        assertEquals(listOf(main, main), moved)
    }
}
