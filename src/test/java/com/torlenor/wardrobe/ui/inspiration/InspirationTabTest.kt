/*
 * Drives the inspiration tab through Robolectric the way a user would. Each test builds
 * MainActivity, accepts the privacy dialog, waits for app initialisation, seeds rows through the
 * DAOs and then switches the bottom navigation to the tab. Interaction goes through a small
 * toolkit: it walks every shown view of every window, finds a view by its exact text, climbs to a
 * clickable ancestor, and polls with settleUntil until the expected screen or state appears.
 * Results are checked with raw SQL against the app database's open helper, and the database is
 * closed after every test.
 */
package com.torlenor.wardrobe.ui.inspiration

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.texts
import com.torlenor.wardrobe.ui.common.widgets.RemarkCardView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The inspiration tab, shown by its setting, from the app's start by the taps a user makes. */
@RunWith(RobolectricTestRunner::class)
class InspirationTabTest {

    /**
     * Shared by every helper and test; `activity` is only assigned inside openTab, so anything
     * that reads it must run after openTab.
     */
    private val app = RuntimeEnvironment.getApplication() as WardrobeApplication
    private lateinit var activity: MainActivity
    /**
     * Read again on every access, so it follows the preference if the app changes it; it falls
     * back to 1 when the key is unset.
     */
    private val wardrobeId get() = app.preferenceManager.getLong("current_wardrobe_id", 1L)

    /**
     * Every wait in this class polls every 100 ms and idles first; callers pass a condition that
     * never holds, as in `{ false }`, to get a plain pause of the full timeout.
     */
    private fun settleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(timeoutMs, 100, idleFirst = true, condition = condition)

    /**
     * Depth-first with the parent before its children; a view that is not shown drops out together
     * with its whole subtree, so hidden screens never match.
     */
    private fun views(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Reversing the root list puts later roots first, so text in a dialog or sheet is found ahead
     * of the same text on the screen beneath it.
     */
    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .reversed().flatMap { views(it) }

    /**
     * The text must match exactly; "Trips" does not match "Trips (1)".
     */
    private fun findText(text: String) = windowViews().filterIsInstance<TextView>().firstOrNull { it.text?.toString() == text }

    /**
     * Labels are often not clickable themselves, so the walk climbs to the nearest clickable
     * ancestor, or stops at the top of the tree if there is none.
     */
    private fun click(v: View) {
        var c = v
        while (!c.isClickable && c.parent is View) c = c.parent as View
        c.performClick()
        // The condition never holds, so this waits out the full second for the click's navigation
        // or dialog to settle.
        settleUntil(1_000) { false }
    }

    private fun tap(text: String) {
        // Fails with the list of visible texts, so a missing label shows what was on screen
        // instead.
        assertTrue("no view shows \"$text\": ${texts()}", settleUntil { findText(text) != null })
        click(findText(text)!!)
    }

    private fun viewWithId(id: Int): View {
        assertTrue(settleUntil { windowViews().any { it.id == id } })
        return windowViews().first { it.id == id }
    }

    /**
     * Returns the first column of each row. A null column becomes "", so entries are never
     * actually null. The cursor is closed by `use` once the sequence ends at the last row.
     */
    private fun query(sql: String, vararg args: Any): List<String?> =
        app.database.openHelper.readableDatabase.query(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) ?: "" else null }.toList()
        }

    /** Consent accepted, then [before] runs on the initialised app, then the inspiration tab opens. */
    private fun openTab(before: () -> Unit = {}) {
        // Set before the activity is built, so the activity starts with the tab enabled.
        app.preferenceManager.showInspirationTab = true
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The consent dialog must be accepted before initialisation can be awaited.
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        // `before` runs only after initialisation, so its inserts go into the prepared database,
        // and before the tab opens, so the tab's first load already sees them.
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        before()
        // Selecting the item drives navigation just as a tap on the bottom bar would; the wait
        // then confirms the destination was reached.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_inspiration
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_inspiration })
    }

    /** A name dialog (add or rename) confirmed with [name]. */
    private fun answerNameDialog(name: String) {
        // Takes the most recent dialog and its first EditText, which assumes the name dialog has
        // exactly one text field.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A fixed pause lets the write reach the database, so callers can read it straight after.
        settleUntil(2_000) { false }
    }

    /**
     * Closes the database after each test so the next test's activity opens it again.
     */
    @After
    fun tearDown() = closeAppDatabase()

    /**
     * Only rows the sections RecyclerView has laid out are searched, so this returns null until
     * the list binds the "Moodboard" row; callers wrap it in settleUntil.
     */
    private fun moodboardSection() = activity.findViewById<RecyclerView>(R.id.rv_inspiration_sections).let { sections -> (0 until sections.childCount).map { sections.getChildAt(it) } }
        .firstOrNull { row -> views(row).any { it is TextView && it.text.toString() == "Moodboard" } }

    /** A photo picked through a "Moodboard" collection's add tile opens the container; returns that collection's ID. */
    private fun pickAPhotoIntoTheMoodboard(): Long {
        // Filled inside openTab's callback, which runs synchronously before openTab returns.
        var moodboard = 0L
        openTab { moodboard = runBlocking { app.database.inspirationCollectionDao().insert(InspirationCollectionModel(name = "Moodboard", wardrobeID = wardrobeId)) } }
        assertTrue("sections: ${texts()}", settleUntil { moodboardSection() != null })
        // In a collection with no images, child 0 of its inner list is the add tile.
        click(views(moodboardSection()!!).first { it.id == R.id.rv_inspirations }.let { (it as RecyclerView).getChildAt(0) })
        tap(activity.getString(R.string.remaining_import_multiple_from_photos))

        // A real 8×8 PNG in the cache directory, so the picked URI points at a decodable image.
        val picked = File(app.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The intent the app launched for the photo picker is answered with RESULT_OK and the
        // file's URI, standing in for the system picker.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertTrue(settleUntil { activity.findNavController(R.id.nav_host_fragment_activity_main).currentDestination?.id == R.id.navigation_inspiration_container })
        return moodboard
    }

    @Test
    fun imageAddedThroughTheContainerIsSavedIntoItsCollectionAndListedUnderIt() {
        val moodboard = pickAPhotoIntoTheMoodboard()
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)

        // Saving must write a row into the picked collection with a non-blank image name, return
        // to the tab, and show the count "(1)" in that collection's header.
        tap(activity.getString(R.string.remaining_save))
        assertTrue(settleUntil { query("SELECT imgName FROM DB_Inspiration WHERE collectionID = ?", moodboard).singleOrNull()?.isNotBlank() == true })
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_inspiration })
        assertTrue("listed under its collection: ${texts()}", settleUntil { moodboardSection()?.let { row -> views(row).any { it is TextView && it.text.toString() == "(1)" } } == true })
    }

    @Test
    fun aSecondTapOnSaveBeforeTheFirstEndsSavesTheImageOnce() {
        val moodboard = pickAPhotoIntoTheMoodboard()
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)

        val save = activity.getString(R.string.remaining_save)
        assertTrue(settleUntil { findText(save) != null })
        var button: View = findText(save)!!
        while (!button.isClickable && button.parent is View) button = button.parent as View
        // Both clicks run without the looper turning in between, so the second arrives while the
        // first save is still pending.
        button.performClick()
        button.performClick()
        assertTrue(settleUntil { query("SELECT ID FROM DB_Inspiration WHERE collectionID = ?", moodboard).isNotEmpty() })
        // After the first row appears, this two-second pause gives a possible second insert time
        // to land before the count is checked.
        settleUntil(2_000) { false }
        assertEquals(1, query("SELECT ID FROM DB_Inspiration WHERE collectionID = ?", moodboard).size)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_inspiration })
    }

    @Test
    fun collectionIsAddedAndRenamedAndAnEmptyNameIsRefused() {
        openTab()
        // The toolbar button opens collection management; the floating add button then offers an
        // "add one" entry that leads to the name dialog.
        click(viewWithId(R.id.btn_right_1))
        click(viewWithId(R.id.fab_add_collection))
        tap(activity.getString(R.string.core_remaining_add_one))
        answerNameDialog("Trips")
        fun names() = query("SELECT name FROM DB_InspirationCollection WHERE wardrobeID = ?", wardrobeId)
        assertTrue(settleUntil { "Trips" in names() })

        // Tapping a collection's name opens the rename dialog with the same single text field.
        tap("Trips")
        answerNameDialog("Journeys")
        assertTrue(settleUntil { "Journeys" in names() && "Trips" !in names() })

        // The row count before the blank rename, so the check below proves that no row was added
        // or removed.
        val count = names().size
        tap("Journeys")
        // A name of spaces only must be refused: the count stays the same and "Journeys" keeps its
        // name. answerNameDialog's pause is what lets these checks run without polling.
        answerNameDialog("  ")
        assertEquals(count, names().size)
        assertTrue("Journeys" in names())
    }

    @Test
    fun remarkAndLinkedItemAreKeptAfterSaving() {
        var inspiration = 0L
        var scarf = 0L
        openTab {
            runBlocking {
                val c = app.database.inspirationCollectionDao().insert(InspirationCollectionModel(name = "Winter", wardrobeID = wardrobeId))
                // Only a database row; no image file named look.png is written, so the detail page
                // must open without one.
                inspiration = app.database.inspirationDao().insert(InspirationModel(imgName = "look.png", collectionID = c).apply { wardrobeID = wardrobeId })
                scarf = app.database.itemDao().insert(ItemModel().apply { name = "Scarf"; wardrobeID = wardrobeId })
            }
        }
        // Same lookup as moodboardSection, but for the "Winter" row.
        fun section() = activity.findViewById<RecyclerView>(R.id.rv_inspiration_sections).let { sections -> (0 until sections.childCount).map { sections.getChildAt(it) } }
            .firstOrNull { row -> views(row).any { it is TextView && it.text.toString() == "Winter" } }
        assertTrue("sections: ${texts()}", settleUntil { section() != null })
        click(views(section()!!).first { it.id == R.id.rv_inspirations }.let { (it as RecyclerView).getChildAt(0) })
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_inspiration_detail })

        val remark = viewWithId(R.id.remark_card) as RemarkCardView
        views(remark).filterIsInstance<EditText>().first().setText("Pair it with the red scarf")
        val related = viewWithId(R.id.rv_related_items) as RecyclerView
        assertTrue(settleUntil { related.childCount > 0 })
        // The first child of the related-items list opens the item picker, whose result is
        // delivered by hand below.
        click(related.getChildAt(0))
        val request = shadowOf(activity).nextStartedActivityForResult
        val item = runBlocking { app.database.itemDao().getById(scarf) }!!
        // The picker's answer is a parcelable list under "selected_items" holding the scarf as
        // read back from the database.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("selected_items", arrayListOf(item)))
        settleUntil(2_000) { false }
        // Leaving the detail page is what triggers the save; nothing else here writes the remark.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_inspiration })
        // The save on leaving runs in the background; its row is read once it is written.
        settleUntil { query("SELECT remark FROM DB_Inspiration WHERE ID = ?", inspiration).single() == "Pair it with the red scarf" }

        assertEquals("Pair it with the red scarf", query("SELECT remark FROM DB_Inspiration WHERE ID = ?", inspiration).single())
        // relatedItemIDs is stored as text; the check only asks that the scarf's ID appears
        // somewhere in it.
        assertTrue(query("SELECT relatedItemIDs FROM DB_Inspiration WHERE ID = ?", inspiration).single()!!.contains(scarf.toString()))
    }

    @Test
    fun movingInTheOverviewPutsTheInspirationInTheOtherCollection() {
        var moved = 0L
        var autumn = 0L
        openTab {
            runBlocking {
                // The idx values order Summer before Autumn; the inspiration starts in Summer.
                val summer = app.database.inspirationCollectionDao().insert(InspirationCollectionModel(name = "Summer", wardrobeID = wardrobeId, idx = 0))
                autumn = app.database.inspirationCollectionDao().insert(InspirationCollectionModel(name = "Autumn", wardrobeID = wardrobeId, idx = 1))
                moved = app.database.inspirationDao().insert(InspirationModel(imgName = "beach.png", collectionID = summer).apply { wardrobeID = wardrobeId })
            }
        }
        fun section() = activity.findViewById<RecyclerView>(R.id.rv_inspiration_sections).let { sections -> (0 until sections.childCount).map { sections.getChildAt(it) } }
            .firstOrNull { row -> views(row).any { it is TextView && it.text.toString() == "Summer" } }
        assertTrue("sections: ${texts()}", settleUntil { section() != null })
        // Tapping a section's header, not an image, opens that collection's overview.
        click(views(section()!!).first { it.id == R.id.layout_header })
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_inspiration_overview })

        val grid = viewWithId(R.id.rv_inspirations) as RecyclerView
        assertTrue(settleUntil { grid.adapter?.itemCount == 1 })
        // From the toolbar: selection mode, select all, then move; each click pauses for a second,
        // so each screen is ready for the next.
        click(viewWithId(R.id.btn_right_1))
        click(viewWithId(R.id.button_select_items))
        click(viewWithId(R.id.btn_select_all))
        click(viewWithId(R.id.btn_move))
        // The move target list is a ListView in a dialog window; it is found across all windows.
        assertTrue("move: ${texts()}", settleUntil { windowViews().any { it is ListView } })
        val list = windowViews().filterIsInstance<ListView>().first()
        // The target is picked by the adapter item's toString, so the list must render collection
        // names that way.
        val target = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == "Autumn" }
        // performItemClick needs a row view, so one is made from the adapter for that position.
        list.performItemClick(list.adapter.getView(target, null, list), target, target.toLong())
        // query returns strings, so the stored collection ID is compared with autumn's ID as text.
        assertTrue(settleUntil { query("SELECT collectionID FROM DB_Inspiration WHERE ID = ?", moved).single() == autumn.toString() })
    }
}
