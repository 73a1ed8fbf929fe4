/*
 * Drives the app under Robolectric the way a user would: start, accept the privacy dialog, open
 * the profile tab, open options management, then open one category, location or colour list and
 * act on it through its buttons, rows and dialogs. Results are checked with raw SQL on the app's
 * Room database rather than only on screen. The helpers share the activity that openList creates,
 * so each test calls openList before anything that reads app or wardrobeId. The database is closed
 * after every test.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.texts
import com.torlenor.wardrobe.ui.common.dialogs.CategoryPickerDialog
import com.torlenor.wardrobe.ui.itemoverview.dialogs.ItemFilterDialog
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.ColorManagementAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter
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
import org.robolectric.shadows.ShadowToast

/** Option lists from the app's start: profile tab → options management → a list, by the taps a user makes. */
@RunWith(RobolectricTestRunner::class)
class OptionsManagementTest {

    /**
     * Assigned only in openList; app and wardrobeId read it, so touching them earlier throws an
     * uninitialized-property error.
     */
    private lateinit var activity: MainActivity
    private val app get() = activity.application as WardrobeApplication
    /**
     * Read from preferences on every access, falling back to 1 when the key is missing; every
     * query and insert below is scoped to this wardrobe.
     */
    private val wardrobeId get() = app.preferenceManager.getLong("current_wardrobe_id", 1L)

    /**
     * Polls every 100 ms after first idling the looper. Called with a condition of { false } it
     * can never succeed, so it runs out its whole timeout; the helpers use that as a pause while
     * clicks, saves and navigation finish.
     */
    private fun settleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(timeoutMs, 100, idleFirst = true, condition = condition)

    /**
     * Pre-order walk that prunes any view that is not shown, together with its whole subtree, so
     * text in hidden pages or closed dialogs is never matched.
     */
    private fun views(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Reversing the window roots puts the newest windows, such as dialogs and sheets, before the
     * activity, so a text found in a dialog wins over the same text beneath it.
     */
    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .reversed().flatMap { views(it) }

    /**
     * Exact match on the whole text, so a label that only contains the text does not count; null
     * when nothing matches.
     */
    private fun findText(text: String) = windowViews().filterIsInstance<TextView>().firstOrNull { it.text?.toString() == text }

    private fun tap(text: String) {
        // Waits up to 20 s for the text to appear; on failure the message lists every visible text
        // from the shared texts() helper.
        assertTrue("no view shows \"$text\": ${texts()}", settleUntil { findText(text) != null })
        var v: View = findText(text)!!
        // Labels are often plain TextViews inside a clickable row, so the walk climbs to the
        // nearest clickable ancestor. It stops at the top view if none is clickable.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        settleUntil(1_000) { false }
    }

    /** Taps the row of list [rv] that shows [text] (the row itself, not its title, which opens the edit menu). */
    private fun tapRow(rv: Int, text: String) {
        val list = activity.findViewById<RecyclerView>(rv)
        // Only rows that are currently laid out are children of the list, so callers scroll the
        // wanted row into view before calling this.
        assertTrue(settleUntil { (0 until list.childCount).any { i -> views(list.getChildAt(i)).any { it is TextView && it.text.toString() == text } } })
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> views(row).any { it is TextView && it.text.toString() == text } }.performClick()
        settleUntil(1_000) { false }
    }

    /**
     * Returns column 0 of every row as a string, so an ID comes back as, for example, "5"; callers
     * convert it with toLong or pass it back as an argument. The cursor is closed by use.
     */
    private fun query(sql: String, vararg args: Any): List<String> =
        app.database.openHelper.readableDatabase.query(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    /** Profile tab → options management → the list titled [list]; [before] runs once the app's data is seeded. */
    private fun openList(list: Int, before: () -> Unit = {}) {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The privacy dialog opens on first start and has to be accepted before the tabs respond.
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        // Runs what the acceptance posted before the tab switch below.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_profile })
        // The entry sits below the statistics and member cards: scroll the profile list down to it.
        val label = activity.getString(R.string.account_options_management)
        val profileList = activity.findViewById<RecyclerView>(R.id.rv_profile)
        // Each poll that misses the label scrolls the profile list 200 px and yields false, so
        // polling goes on. The loop ends once the label is laid out or 20 s pass.
        assertTrue("profile: ${texts()}", settleUntil { findText(label) != null || run { profileList.scrollBy(0, 200); false } })
        tap(label)
        // No wait is needed here because tap already paused one second after its click.
        assertEquals(R.id.navigation_options_management, nav.currentDestination?.id)
        // before runs only after first-run seeding has finished, and the list is opened
        // afterwards, so whatever before inserts is in the data the list loads.
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        before()
        tap(activity.getString(list))
    }

    /** The list's add button → "Add one" → the name dialog, confirmed with [name]. */
    private fun addOne(fab: Int, name: String) {
        // The add button opens a menu; its "Add one" entry opens an AlertDialog that holds the
        // name field.
        activity.findViewById<View>(fab).performClick()
        tap(activity.getString(R.string.core_remaining_add_one))
        assertTrue(settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Takes the first shown EditText in the dialog's window.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A two-second pause lets the insert reach the database before callers query it.
        settleUntil(2_000) { false }
    }

    /**
     * Ordered by idx, so first() and last() reflect the order the list saves.
     */
    private fun categories() = query("SELECT name FROM DB_Class WHERE wardrobeID = ? ORDER BY idx", wardrobeId)

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun tearDown() = closeAppDatabase()

    @Test
    fun categoryAndSubcategoryAreAddedReorderedAndPicked() {
        openList(R.string.leftovers_category)
        addOne(R.id.fab_add_category, "Capes")
        assertTrue(settleUntil { "Capes" in categories() })
        val before = categories().size
        // A name of spaces only must add no row. The count is taken right after addOne's
        // two-second pause.
        addOne(R.id.fab_add_category, "   ")
        assertEquals("an empty name is refused", before, categories().size)

        // Drag the new last row to the top, as the drag helper reports it.
        val rv = activity.findViewById<RecyclerView>(R.id.rv_category_management)
        // Waits until the adapter lists exactly the saved categories, so positions 0..before-1
        // match the rows.
        assertTrue(settleUntil { rv.adapter!!.itemCount == before })
        @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as BaseManagementAdapter<Any>
        // The drag helper reports a drag as a run of adjacent swaps. With before = 5, the swaps
        // are (4,3), (3,2), (2,1), (1,0), which moves the last row to the top.
        for (i in before - 1 downTo 1) adapter.onItemMove(i, i - 1)
        // Ending the drag is what saves the new order. If the adapter-position lookup returns
        // null, the first child's holder is used instead.
        adapter.onItemEndDrag(rv.findViewHolderForAdapterPosition(0) ?: rv.getChildViewHolder(rv.getChildAt(0)))
        assertTrue(settleUntil { categories().first() == "Capes" })

        // Capes now sits at position 0; scrolling there lays its row out for tapRow.
        rv.scrollToPosition(0)
        // Tapping the row selects Capes, so the next subcategory add goes under it.
        tapRow(R.id.rv_category_management, "Capes")
        addOne(R.id.fab_add_subcategory, "Cloaks")
        // The ID comes back as a string and is bound as an argument unchanged.
        val capesId = query("SELECT ID FROM DB_Class WHERE name = 'Capes'").single()
        assertTrue(settleUntil { query("SELECT name FROM DB_SubClass WHERE classID = ?", capesId) == listOf("Cloaks") })

        // Shows the category picker on its own with a callback that ignores the result; tapping a
        // category has to reveal its subcategories.
        CategoryPickerDialog.newInstanceForSingle(wardrobeId, "") { _, _ -> }.show(activity.supportFragmentManager, "picker")
        tap("Capes")
        assertTrue("picker shows the subcategory: ${texts()}", settleUntil { findText("Cloaks") != null })
    }

    @Test
    fun subcategoryDragIsSavedWithoutMovingCategories() {
        // Set inside openList's before block, which runs before the list loads.
        var capes = 0L
        openList(R.string.leftovers_category) {
            runBlocking {
                // An idx of 999 sorts Capes after categories with lower indexes; the wait below
                // checks that it really is last.
                capes = app.database.classDao().insert(ClassModel(idx = 999).apply { name = "Capes"; wardrobeID = wardrobeId })
                // The subcategory idx comes from the list position: Cloaks gets 0 and Ponchos gets
                // 1.
                listOf("Cloaks", "Ponchos").forEachIndexed { i, n ->
                    app.database.subClassDao().insert(SubClassModel(classID = capes, idx = i.toLong()).apply { name = n; wardrobeID = wardrobeId })
                }
            }
        }
        // ID breaks ties between rows that share an idx.
        fun subcategories() = query("SELECT name FROM DB_SubClass WHERE classID = ? ORDER BY idx, ID", capes)
        val rv = activity.findViewById<RecyclerView>(R.id.rv_category_management)
        // Waits for the database and the adapter to agree before the order is recorded.
        assertTrue(settleUntil { categories().last() == "Capes" && rv.adapter!!.itemCount == categories().size })
        val categoryOrder = categories()
        // Capes is the last row; scrolling there lays it out so it can be tapped.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        tapRow(R.id.rv_category_management, "Capes")

        // Drag "Ponchos" above "Cloaks", as the drag helper reports it.
        val sub = activity.findViewById<RecyclerView>(R.id.rv_subcategory_management)
        // Both rows have to be bound children so the view holder at position 0 exists.
        assertTrue(settleUntil { sub.adapter!!.itemCount == 2 && sub.childCount == 2 })
        @Suppress("UNCHECKED_CAST") val adapter = sub.adapter as BaseManagementAdapter<Any>
        // With two rows, a single swap puts Ponchos first.
        adapter.onItemMove(1, 0)
        adapter.onItemEndDrag(sub.findViewHolderForAdapterPosition(0)!!)
        assertTrue("subcategories: ${subcategories()}", settleUntil { subcategories() == listOf("Ponchos", "Cloaks") })
        // Saving the subcategory order must leave the category order unchanged.
        assertEquals(categoryOrder, categories())
    }

    @Test
    fun batchAddKeepsValidLinesAndReportsDuplicates() {
        openList(R.string.leftovers_category)
        activity.findViewById<View>(R.id.fab_add_category).performClick()
        tap(activity.getString(R.string.core_remaining_batch_add))
        assertTrue(settleUntil { windowViews().any { it.id == R.id.et_input } })
        val input = windowViews().first { it.id == R.id.et_input } as EditText
        // The text mixes a comma, a full-width semicolon and newlines as separators, and includes
        // a blank line, a repeated name and an overlong name.
        input.setText("Scarves, Gloves；Scarves\n\nAnOptionNameFarTooLongToKeep")
        // Pause so the dialog's summary can update from the input.
        settleUntil(500) { false }
        // The expected counts are passed as format arguments of the summary resource. The found
        // text must match exactly, and it reads "null" when the text is missing.
        assertEquals(activity.getString(R.string.batch_option_add_summary, 2, 1, 0, 1), findText(activity.getString(R.string.batch_option_add_summary, 2, 1, 0, 1))?.text.toString())
        windowViews().first { it.id == R.id.tv_save }.performClick()
        assertTrue(settleUntil { categories().containsAll(listOf("Scarves", "Gloves")) })
        // Scarves was entered twice but is saved once.
        assertEquals(1, categories().count { it == "Scarves" })
        assertTrue("AnOptionNameFarTooLongToKeep" !in categories())
        // The toast's counts are the format arguments of the summary resource.
        assertTrue(settleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.remaining_batch_add_summary, 2, 1) })
    }

    @Test
    fun childLocationIsCoveredByItsParentInTheItemFilter() {
        openList(R.string.leftovers_location)
        addOne(R.id.fab_add_location, "Closet")
        assertTrue(settleUntil { findText("Closet") != null })
        // Selecting Closet makes it the parent, so the next add creates a child location under it.
        tapRow(R.id.rv_location_management, "Closet")
        addOne(R.id.fab_add_location, "Drawer")
        // Converted to Long so it can serve as the parent key in FilterCriteria below.
        val closet = query("SELECT ID FROM DB_Location WHERE name = 'Closet'").single().toLong()
        assertTrue(settleUntil { query("SELECT name FROM DB_Location WHERE parentID = ?", closet) == listOf("Drawer") })
        val drawer = query("SELECT ID FROM DB_Location WHERE name = 'Drawer'").single().toLong()

        val (inDrawer, elsewhere) = runBlocking {
            // One item in Drawer and one with location 0, which is none of the locations added
            // here. The insert returns each new ID.
            listOf(drawer, 0L).map { l -> app.database.itemDao().insert(ItemModel(location = l).apply { name = "I$l"; wardrobeID = wardrobeId }) }
        }
        val picker = Robolectric.buildActivity(ItemSelectionActivity::class.java,
            ItemSelectionActivity.createIntent(app, maxSelection = 1)).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_items)
        // Only the two test items count, so the seeded data cannot affect the comparison.
        fun shown() = (grid.adapter as ItemSelectionAdapter).currentList.map { it.id }.filter { it == inDrawer || it == elsewhere }.toSet()
        assertTrue(settleUntil { shown() == setOf(inDrawer, elsewhere) })
        // Delivers the filter result as the filter dialog would. Filtering on the parent Closet
        // has to keep the item in Drawer and drop the other one.
        picker.supportFragmentManager.setFragmentResult(ItemFilterDialog.PICKER_RESULT_KEY,
            bundleOf(ItemFilterDialog.RESULT_CRITERIA to FilterCriteria(selectedLocationIds = setOf(closet))))
        assertTrue(settleUntil { shown() == setOf(inDrawer) })
    }

    @Test
    fun deletingAColourMovesItsItemsToTheChosenReplacement() {
        // All three are set inside openList's before block.
        var ochre = 0L; var teal = 0L; var item = 0L
        openList(R.string.leftovers_color) {
            runBlocking {
                val colors = app.database.colorDao()
                ochre = colors.insert(ColorModel(hex = "#CC7722").apply { name = "Ochre"; wardrobeID = wardrobeId })
                teal = colors.insert(ColorModel(hex = "#008080").apply { name = "Teal"; wardrobeID = wardrobeId })
                // The item stores the colour's ID as text, which is what the final assertion reads
                // back.
                item = app.database.itemDao().insert(ItemModel(color = "$ochre").apply { name = "Scarf"; wardrobeID = wardrobeId })
            }
        }
        val rv = activity.findViewById<RecyclerView>(R.id.rv_color_management)
        val adapter = rv.adapter as ColorManagementAdapter
        // Waits until the adapter lists Ochre before edit mode is switched on.
        assertTrue(settleUntil { (0 until adapter.itemCount).any { adapter.getItem(it).colorId == ochre } })
        // Edit mode (the toolbar's right text) shows each row's delete icon.
        tap(activity.getString(R.string.leftovers_edit_action))
        val row = (0 until adapter.itemCount).first { adapter.getItem(it).colorId == ochre }
        // The row has to be laid out for findViewHolderForAdapterPosition to return it, hence the
        // scroll and the pause.
        rv.scrollToPosition(row)
        settleUntil(500) { false }
        rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.iv_delete).performClick()

        // Choosing to replace, then choosing Teal, brings up a confirmation AlertDialog.
        tap(activity.getString(R.string.color_management_replace_with_another))
        tap("Teal")
        assertTrue(settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Ochre's row is gone, and its item now refers to Teal's ID.
        assertTrue(settleUntil { query("SELECT ID FROM DB_Color WHERE ID = ?", ochre).isEmpty() })
        assertEquals(listOf("$teal"), query("SELECT color FROM DB_Item WHERE ID = ?", item))
    }
}
