/*
 * Walks the body data screen the way a user would: profile tab, then the Body data entry, checking
 * each step against the database through raw SQL. A typed Height value must be saved under its
 * system key. A blank name adds no field, and a new name is added last. In edit mode a rename to
 * an existing name is refused, a new name is kept, and delete removes the field. The common sizes
 * tab must have its own four default fields. The private helpers search every window's shown
 * views, so dialogs and toasts of the app are reached the same way as the activity.
 */
package com.torlenor.wardrobe.ui.bodydata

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

/** Body data from the app's start: profile tab → Body data, by the taps a user makes. */
@RunWith(RobolectricTestRunner::class)
class BodyDataFragmentTest {

    private lateinit var activity: MainActivity
    /**
     * Reads through activity, so it may be used only after the test has assigned activity.
     */
    private val app get() = activity.application as WardrobeApplication

    /**
     * Wraps the shared helper with this class's own default timeout of 20 s and idleFirst turned
     * on.
     */
    private fun settleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(timeoutMs, 100, idleFirst = true, condition = condition)

    /**
     * Hidden views and their whole subtrees are skipped, so only what is shown on screen is
     * returned.
     */
    private fun views(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Roots are walked in reverse of the global list, so views of windows added later, such as
     * dialogs, come first and findText prefers them.
     */
    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .reversed().flatMap { views(it) }

    private fun findText(text: String) = windowViews().filterIsInstance<TextView>().firstOrNull { it.text?.toString() == text }

    /**
     * A TextView is often not clickable itself, so the climb stops at the nearest clickable
     * ancestor, or at the topmost view if none is.
     */
    private fun tap(text: String) {
        assertTrue("no view shows \"$text\": ${texts()}", settleUntil { findText(text) != null })
        var v: View = findText(text)!!
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        // The condition is never true, so this settles for a full second to let the tap's effects
        // finish.
        settleUntil(1_000) { false }
    }

    /**
     * Runs raw SQL on the app's database and returns the first column of each row as a string,
     * null where the column is SQL NULL.
     */
    private fun query(sql: String, vararg args: Any): List<String?> =
        app.database.openHelper.readableDatabase.query(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) listOf(c.getString(0)) else null }.flatten().toList()
        }

    /** The row of the body-data list that shows [name]. */
    private fun row(name: String): View? {
        val list = activity.findViewById<RecyclerView>(R.id.rv_body_data)
        // Only rows attached to the list are searched, so a field scrolled out of view gives null.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_field_name).text.toString() == name }
    }

    /** The FAB's add dialog, or the rename dialog, confirmed with [name]. */
    private fun confirmName(name: String) {
        assertTrue(settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first EditText in the dialog is taken as the name field; the text is set as given,
        // including whitespace.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil(2_000) { false }
    }

    /**
     * Type 0 is the list shown on opening and type 1 the common sizes, going by the steps below;
     * rows are ordered by idx.
     */
    private fun names(type: Int) = query("SELECT name FROM DB_BodyData WHERE type = ? ORDER BY idx", type)

    @After
    fun tearDown() = closeAppDatabase()

    @Test
    fun valuesAndFieldsOfBothTypesAreKept() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_profile })
        val label = activity.getString(R.string.account_body_data)
        val profileList = activity.findViewById<RecyclerView>(R.id.rv_profile)
        // Each failed poll scrolls the profile list 200 px so the entry eventually comes into
        // view.
        assertTrue(settleUntil { findText(label) != null || run { profileList.scrollBy(0, 200); false } })
        tap(label)
        assertEquals(R.id.navigation_body_data, nav.currentDestination?.id)

        // The default body fields are seeded; a value typed into Height is saved.
        assertTrue(settleUntil { row("Height") != null })
        row("Height")!!.findViewById<EditText>(R.id.et_value).setText("172")
        // The value is read by its system key, so this check holds whatever the Height row is
        // called on screen.
        assertTrue(settleUntil { query("SELECT value FROM DB_BodyData WHERE systemKey = 'builtin_body_height'") == listOf("172") })

        // An empty name is dropped without adding a field; a real one is added after the others.
        val before = names(0).size
        activity.findViewById<View>(R.id.fab_add_body_data).performClick()
        // A name of only spaces must add no row.
        confirmName("   ")
        assertEquals(before, names(0).size)
        activity.findViewById<View>(R.id.fab_add_body_data).performClick()
        confirmName("Wrist")
        assertTrue(settleUntil { names(0).lastOrNull() == "Wrist" })

        // In edit mode the title renames the field: a name another field has is refused, then a
        // new one is kept; the delete button removes it.
        tap(activity.getString(R.string.ui_edit))
        val list = activity.findViewById<RecyclerView>(R.id.rv_body_data)
        assertTrue(settleUntil { row("Wrist") != null || run { list.scrollBy(0, 300); false } })
        row("Wrist")!!.findViewById<View>(R.id.ll_title_container).performClick()
        confirmName("Height")
        // The refused rename is reported by a toast and the field keeps its old name.
        assertEquals(activity.getString(R.string.item_flow_name_exists), ShadowToast.getTextOfLatestToast())
        assertEquals("Wrist", names(0).last())
        row("Wrist")!!.findViewById<View>(R.id.ll_title_container).performClick()
        confirmName("Wrist width")
        assertTrue(settleUntil { names(0).last() == "Wrist width" })
        assertTrue(settleUntil { row("Wrist width") != null || run { list.scrollBy(0, 300); false } })
        row("Wrist width")!!.findViewById<View>(R.id.iv_delete).performClick()
        assertTrue(settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting brings the count of type 0 back to what it was before Wrist was added.
        assertTrue(settleUntil { names(0).size == before })

        // The other type, common sizes, gets its own default fields.
        tap(activity.getString(R.string.xml_common_sizes))
        // Seeding the second type is given a longer 60 s timeout; four fields and a tops row must
        // appear.
        assertTrue(settleUntil(60_000) { names(1).size == 4 && row(activity.getString(R.string.builtin_size_tops)) != null })
    }
}
