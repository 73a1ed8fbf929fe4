/*
 * Walks two size-detail flows from app launch, tapping views by their text as a user would.
 * openManagement builds a fresh activity, accepts the privacy dialog, opens the profile tab and
 * taps the management entry; each test must call it first. tap and seen search every window,
 * dialogs included, and scroll lists until the text appears. Results are read back with raw SQL
 * through query and with navigation destination IDs. The database is closed after each test.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Size-detail configuration from the app's start: profile tab → Size detail management, by the taps a user makes. */
@RunWith(RobolectricTestRunner::class)
class SizeDetailConfigTest {

    /**
     * Assigned only in openManagement; the app and nav getters throw if they are read before it
     * runs.
     */
    private lateinit var activity: MainActivity
    private val app get() = activity.application as WardrobeApplication
    private val nav get() = activity.findNavController(R.id.nav_host_fragment_activity_main)

    /**
     * Waits up to 20 s by default, checking every 100 ms and idling before the first check.
     */
    private fun settleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(timeoutMs, 100, idleFirst = true, condition = condition)

    /**
     * Returns a view and its descendants, but only shown ones: a hidden view drops its whole
     * subtree.
     */
    private fun views(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Gathers the views of every window root, reversing the order the window manager lists them,
     * so findText's first match comes from the roots at the end of that list.
     */
    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .reversed().flatMap { views(it) }

    /**
     * Matches the full text exactly and returns the first hit, or null.
     */
    private fun findText(text: String) = windowViews().filterIsInstance<TextView>().firstOrNull { it.text?.toString() == text }

    /** Whether a view shows [text], scrolling the screen's lists down until it is in sight. */
    private fun seen(text: String) = settleUntil {
        // On each failed check, scrolls every listed RecyclerView 300 px down and returns false so
        // settleUntil tries again; the result is false if the text never shows before the timeout.
        findText(text) != null || run { windowViews().filterIsInstance<RecyclerView>().forEach { it.scrollBy(0, 300) }; false }
    }

    private fun tap(text: String) {
        // On failure the message also lists the texts on screen, as reported by texts().
        assertTrue("no view shows \"$text\": ${texts()}", seen(text))
        var v: View = findText(text)!!
        // The matched TextView is often not clickable itself, so the click goes to its nearest
        // clickable ancestor.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        // The condition is never true, so this only lets the UI run for about a second.
        settleUntil(1_000) { false }
    }

    /**
     * Binds args by position and returns column 0 of each row as a string; the cursor is closed by
     * use even when reading fails.
     */
    private fun query(sql: String, vararg args: Any): List<String> =
        app.database.openHelper.readableDatabase.query(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    private fun dialog(): AlertDialog {
        // Only a showing AppCompat AlertDialog satisfies the wait.
        assertTrue(settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun confirmName(name: String) {
        val dialog = dialog()
        // Types into the first EditText in the dialog, then confirms with the positive button.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil(2_000) { false }
    }

    private fun openManagement() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_profile })
        tap(activity.getString(R.string.account_size_detail_management))
        assertEquals(R.id.navigation_size_detail_management, nav.currentDestination?.id)
    }

    /**
     * Lists each custom definition as name, colon and enabled flag, for example Wrist width:1
     * while it is enabled.
     */
    private fun customDefinitions() = query("SELECT customName || ':' || enabled FROM SizeDetailDefinition WHERE source = 'custom'")

    @After
    fun tearDown() = closeAppDatabase()

    @Test
    fun customDefinitionIsAddedAndDisabled() {
        openManagement()
        tap(activity.getString(R.string.review_size_definitions))
        assertEquals(R.id.navigation_size_detail_definition_management, nav.currentDestination?.id)
        // The built-in definitions are listed; a blank name is refused with the prompt.
        assertTrue(settleUntil { findText(activity.getString(R.string.size_detail_clothing_length)) != null })
        tap(activity.getString(R.string.review_add))
        // A name of only spaces is refused: the prompt toast shows and no custom row is written.
        confirmName("  ")
        assertEquals(activity.getString(R.string.item_flow_enter_size_name), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), customDefinitions())

        tap(activity.getString(R.string.review_add))
        confirmName("Wrist width")
        assertTrue(settleUntil { customDefinitions() == listOf("Wrist width:1") })
        tap("Wrist width")
        // Picks item 1 in the row's option dialog; the next check expects the enabled flag to drop
        // to 0.
        dialog().listView.performItemClick(null, 1, 1L)
        assertTrue(settleUntil { customDefinitions() == listOf("Wrist width:0") })
        assertTrue(seen(activity.getString(R.string.review_custom_item_disabled)))
    }

    @Test
    fun categoryKeysAreSavedAndSubcategoryInheritsThem() {
        openManagement()
        val wardrobeId = app.preferenceManager.getLong("current_wardrobe_id", 1L)
        // The tops category is found by its system key in the current wardrobe, and its first
        // subcategory by idx, then ID.
        val topsId = query("SELECT ID FROM DB_Class WHERE wardrobeID = ? AND systemKey = 'builtin_category_tops'", wardrobeId).first()
        val tshirtId = query("SELECT ID FROM DB_SubClass WHERE classID = ? ORDER BY idx, ID", topsId).first()
        // Each result is the inherit flag followed by the key list, such as 0 followed by keys
        // including collar_height; keys("0") reads the row with subClassId 0, which the test
        // treats as the category's own.
        fun keys(sub: String) = query("SELECT inheritParent || sizeDetailKeys FROM SizeDetailCategoryConfig WHERE classId = ? AND subClassId = ?", topsId, sub)

        // The category's own keys: a key picked in the picker is added and saved.
        tap("Tops")
        tap(activity.getString(R.string.review_size_parent_default_recommendations))
        tap(activity.getString(R.string.review_add_size))
        assertEquals(R.id.navigation_size_detail_config_picker, nav.currentDestination?.id)
        // Typing into the picker's first EditText narrows the list so the collar height entry can
        // be found and tapped.
        windowViews().filterIsInstance<EditText>().first().setText("Collar")
        tap(activity.getString(R.string.size_detail_collar_height))
        assertEquals(R.id.navigation_size_detail_config_edit, nav.currentDestination?.id)
        assertTrue(settleUntil { keys("0").singleOrNull()?.contains("collar_height") == true })

        // The first subcategory follows its parent and shows the new key read-only; switching
        // inheritance off keeps the parent's keys as its own list.
        nav.navigateUp()
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_size_detail_category_config })
        // Clicks adapter position 1 of the first list, the row the comment above calls the first
        // subcategory.
        val rows = windowViews().filterIsInstance<RecyclerView>().first()
        assertTrue(settleUntil { rows.findViewHolderForAdapterPosition(1) != null })
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(settleUntil { findText(activity.getString(R.string.review_inherited_size_items)) != null })
        assertTrue(seen(activity.getString(R.string.size_detail_collar_height)))
        // seen scrolled the lists down, so they go back to the top where the inherit option is.
        windowViews().filterIsInstance<RecyclerView>().forEach { it.scrollToPosition(0) }
        tap(activity.getString(R.string.review_size_inherit_parent))
        // A leading 0 shows that inheritance is now off for the subcategory row.
        assertTrue(settleUntil { keys(tshirtId).singleOrNull()?.startsWith("0") == true })
        // Drops the flag character from both rows, so this compares only the key lists: the
        // subcategory keeps exactly the parent's keys.
        assertEquals(keys("0").single().substring(1), keys(tshirtId).single().substring(1))
    }
}
