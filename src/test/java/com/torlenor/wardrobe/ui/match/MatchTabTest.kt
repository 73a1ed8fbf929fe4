/*
 * Robolectric tests that drive MainActivity through its real views and then check the screens or
 * the database. Every test first calls openTab, which accepts the consent dialog, waits for app
 * initialisation, inserts two matches and switches the bottom navigation to one tab. Interaction
 * goes through tap and viewWithId, which poll the shown views of every window with settleUntil
 * before acting, so dialogs and sheets in their own windows are found too. Assertions read adapter
 * counts and item ids from RecyclerViews, or rows from the DAOs, and tearDown closes the app
 * database after each test.
 */
package com.torlenor.wardrobe.ui.match

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.texts
import com.torlenor.wardrobe.ui.common.widgets.OccasionCardView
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The Outfits tab from the app's start: matches by occasion, the overview's filter and trash, and picking a match for the calendar. */
@RunWith(RobolectricTestRunner::class)
class MatchTabTest {

    /**
     * The database, preferences and initializer reached through app are the ones the activity
     * uses, so rows inserted here are the rows the screens load.
     */
    private val app = RuntimeEnvironment.getApplication() as WardrobeApplication
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Read on every use, so calls made after initialisation see the stored wardrobe; 1 is used
     * when nothing is stored.
     */
    private val wardrobeId get() = app.preferenceManager.getLong("current_wardrobe_id", 1L)
    private lateinit var work: OccassionModel
    /**
     * Row ids returned by insert in openTab; tests compare them with adapter item ids and DAO
     * rows.
     */
    private var office = 0L
    private var weekend = 0L

    /**
     * Returns whether condition became true within timeoutMs, checking every 100 ms after idling
     * first; with { false } it just lets time pass.
     */
    private fun settleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(timeoutMs, 100, idleFirst = true, condition = condition)

    /**
     * Parent before children, depth first; a view that is not shown is dropped together with its
     * whole subtree.
     */
    private fun views(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Roots are taken in reverse of viewRootNames order, so first { } prefers a match in the
     * window listed last.
     */
    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .reversed().flatMap { views(it) }

    /**
     * Waits up to 20 s for a TextView whose text equals text exactly, failing with every visible
     * text otherwise.
     */
    private fun tap(text: String) {
        assertTrue("no view shows \"$text\": ${texts()}", settleUntil { windowViews().any { it is TextView && it.text.toString() == text } })
        var v = windowViews().first { it is TextView && it.text.toString() == text }
        // Labels are often not clickable themselves, so the click goes to the nearest clickable
        // ancestor; the climb stops at the root.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        // The condition is never true, so this always runs the looper for about 1 s to let the
        // click take effect.
        settleUntil(1_000) { false }
    }

    /**
     * Fails if no view in any window carries id within 20 s; otherwise returns the first one in
     * windowViews order.
     */
    private fun viewWithId(id: Int): View {
        assertTrue(settleUntil { windowViews().any { it.id == id } })
        return windowViews().first { it.id == id }
    }

    /** Consent accepted; a match in the seeded "Work" occasion and one without occasion are saved; then the tab [tab] opens. */
    private fun openTab(tab: Int) {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // The privacy consent dialog is shown at start-up and must be accepted before
        // initialisation completes.
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        runBlocking {
            // Inserts wait for initialisation so the seeded Work occasion exists; first throws if
            // it is missing.
            work = app.database.occassionDao().getByWardrobeID(wardrobeId).first { it.systemKey == "builtin_occasion_work" }
            // Office look is linked to Work through both its id string and bit mask; Weekend look
            // has neither, so it belongs to the no-occasion card.
            office = app.database.matchItemDao().insert(MatchItemModel(wardrobeID = wardrobeId, name = "Office look",
                occassionIDs = work.ID.toString(), occassionBitMask = work.bitMask))
            weekend = app.database.matchItemDao().insert(MatchItemModel(wardrobeID = wardrobeId, name = "Weekend look"))
        }
        // The tab is selected after the inserts, so its first load already includes both rows.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        assertTrue(settleUntil { nav.currentDestination?.id == tab })
    }

    @After
    fun tearDown() = closeAppDatabase()

    @Test
    fun theTabListsEachMatchUnderItsOccasion() {
        openTab(R.id.navigation_match)
        // Null until a card whose tv_title text equals title is shown.
        fun card(title: String) = windowViews().filterIsInstance<OccasionCardView>()
            .firstOrNull { c -> views(c).any { it.id == R.id.tv_title && (it as TextView).text.toString() == title } }
        // Pairs the card's adapter size with its tv_count text; a missing tv_count yields the
        // string "null", since toString on null gives that.
        fun shown(card: OccasionCardView) = (views(card).first { it.id == R.id.rv_list } as RecyclerView).adapter!!.itemCount to
            (views(card).firstOrNull { it.id == R.id.tv_count } as TextView?)?.text.toString()
        val workTitle = activity.getString(R.string.builtin_occasion_work)
        val none = activity.getString(R.string.leftovers_no_occasion)
        assertTrue(texts().toString(), settleUntil { card(workTitle) != null && card(none) != null })
        assertEquals(1 to "(1)", shown(card(workTitle)!!))
        assertEquals(1 to "(1)", shown(card(none)!!))
    }

    /** The toolbar menu's "Two columns" pages the matches by occasion; Display settings opens from that mode. */
    @Test
    fun twoColumnsListsTheMatchesAndOpensDisplaySettings() {
        openTab(R.id.navigation_match)
        // btn_right_2 opens the toolbar menu that holds the layout choices.
        viewWithId(R.id.btn_right_2).performClick()
        tap(activity.getString(R.string.ui_layout_two_columns))
        // A count of 2 means both inserted matches are listed.
        assertTrue(texts().toString(), settleUntil { windowViews().any { it.id == R.id.rv_matches && ((it as RecyclerView).adapter?.itemCount ?: 0) == 2 } })
        viewWithId(R.id.btn_right_2).performClick()
        tap(activity.getString(R.string.remaining_display_settings))
        // The row-1 property label appearing is taken as the Display settings screen having
        // opened.
        assertTrue(settleUntil { activity.getString(R.string.xml_row_1_property) in texts() })
    }

    /** Back from the overview, where manual sort was picked and Weekend look dragged before Office look, the two-column list shows that stored order. */
    @Test
    fun manualSortShowsTheMatchesInTheirStoredOrder() {
        openTab(R.id.navigation_match)
        viewWithId(R.id.btn_right_2).performClick()
        tap(activity.getString(R.string.ui_layout_two_columns))
        assertTrue(texts().toString(), settleUntil { windowViews().any { it.id == R.id.rv_matches && ((it as RecyclerView).adapter?.itemCount ?: 0) == 2 } })
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        viewWithId(R.id.btn_left).performClick()
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_match_overview })
        // What the overview stores: the manual sort choice, and the dragged order as ascending globalOrder.
        app.preferenceManager.homeMatchSortType = SortType.MANUAL_SORT.ordinal
        runBlocking {
            app.database.matchItemDao().updateGlobalOrder(weekend, 0)
            app.database.matchItemDao().updateGlobalOrder(office, 1)
        }
        nav.navigateUp()
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_match })
        // Maps each adapter position to getItemId, so this only equals the row ids when the
        // adapter reports them as stable ids.
        fun order(list: View) = (list as RecyclerView).adapter!!.let { a -> (0 until a.itemCount).map(a::getItemId) }
        // Weekend look has globalOrder 0 and Office look 1, so manual sort must list weekend
        // first.
        assertTrue(settleUntil { windowViews().any { it.id == R.id.rv_matches && order(it) == listOf(weekend, office) } })
    }

    // A tall screen, so the filter sheet's scrolling list lays out the occasion section without scrolling.
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    fun theOverviewFilterNarrowsTheListAndMovingAMatchToTheTrashRemovesIt() {
        openTab(R.id.navigation_match)
        viewWithId(R.id.btn_left).performClick()
        // A lambda, so each use finds the current rv_items rather than a view that may have been
        // replaced.
        val grid = { viewWithId(R.id.rv_items) as RecyclerView }
        assertTrue(settleUntil { grid().adapter?.itemCount == 2 })

        viewWithId(R.id.btn_filter).performClick()
        tap(activity.getString(R.string.builtin_occasion_work))
        viewWithId(R.id.btn_confirm).performClick()
        // Only Office look carries the Work occasion, so one entry remains.
        assertTrue(texts().toString(), settleUntil { grid().adapter?.itemCount == 1 })

        // Looks only in the activity's own window and does not wait, unlike viewWithId.
        views(activity.window.decorView).first { it.id == R.id.btn_right_1 }.performClick()
        viewWithId(R.id.button_select_items).performClick()
        assertTrue(settleUntil { grid().findViewHolderForAdapterPosition(0) != null })
        // After the filter, position 0 is Office look, the one that is trashed below.
        grid().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.card_view).performClick()
        viewWithId(R.id.btn_delete_matches).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The emptied grid gives way to the empty state.
        assertTrue(settleUntil { (windowViews().firstOrNull { it.id == R.id.rv_items } as RecyclerView?)?.adapter?.itemCount ?: 0 == 0 })
        // Rows are read back with their trash flag: moving to the trash keeps the row, so both ids
        // must still be found.
        val trashed = runBlocking { app.database.matchItemDao().getByIds(listOf(office, weekend)) }.associate { it.ID to it.trash }
        assertEquals(mapOf(office to true, weekend to false), trashed)
    }

    @Test
    fun matchSelectionReturnsTheTappedMatchToTheCalendar() {
        openTab(R.id.navigation_calendar)
        viewWithId(R.id.fab_add).performClick()
        tap(activity.getString(R.string.core_remaining_select_outfit))
        // Robolectric records the start instead of launching it, so the picker is built by hand
        // from the same intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MatchSelectionActivity::class.java.name, started.intent.component!!.className)
        val picker = Robolectric.buildActivity(MatchSelectionActivity::class.java, started.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_matches)
        assertTrue(settleUntil { grid.adapter?.itemCount == 2 })
        // Measuring and laying out at 1080×2000 makes the grid bind its first holders; without it
        // position 0 has no view holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 2000)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val ids = shadowOf(picker).resultIntent.getLongArrayExtra(MatchSelectionActivity.EXTRA_SELECTED_MATCH_IDS)!!.toList()
        assertEquals(1, ids.size)
        // Either match is accepted, since the test does not fix the picker's order.
        assertTrue(ids.single() in listOf(office, weekend))
        // The result is passed back to MainActivity by hand, as Robolectric does not route it
        // between these two activities.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        val today = java.time.LocalDate.now().toString()
        // today is an ISO date such as 2024-05-01, the key the wear log is queried by.
        assertTrue(settleUntil { runBlocking { app.database.wearLogDao().getByDate(today) }.any { it.matchID == ids.single() } })
    }

    /** The overview's sheet opened by [open], showing the view [sheetView], closes when the activity is recreated (as a rotation does): its callback is gone, so a choice there would be lost. */
    private fun overviewSheetClosesWhenTheActivityIsRecreated(sheetView: Int, open: (RecyclerView) -> Unit) {
        openTab(R.id.navigation_match)
        viewWithId(R.id.btn_left).performClick()
        val grid = { viewWithId(R.id.rv_items) as RecyclerView }
        assertTrue(settleUntil { grid().adapter?.itemCount == 2 })
        open(grid())
        // Fails unless the sheet is actually shown before the recreate.
        viewWithId(sheetView)
        controller.recreate()
        // recreate replaces the activity instance, so the field must point to the new one.
        activity = controller.get()
        assertTrue(settleUntil { views(activity.window.decorView).any { it.id == R.id.rv_items } })
        // Gives the sheet 1 s to be dismissed before checking that no window still shows its view.
        settleUntil(1_000) { false }
        assertTrue(texts().toString(), windowViews().none { it.id == sheetView })
    }

    @Test
    fun displaySettingsSheetClosesWhenTheActivityIsRecreated() = overviewSheetClosesWhenTheActivityIsRecreated(R.id.row_display_mode) {
        views(activity.window.decorView).first { it.id == R.id.btn_right_1 }.performClick()
        viewWithId(R.id.button_display_settings).performClick()
    }

    @Test
    fun filterSheetClosesWhenTheActivityIsRecreated() = overviewSheetClosesWhenTheActivityIsRecreated(R.id.rv_filter_sections) {
        viewWithId(R.id.btn_filter).performClick()
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    fun moveToOccasionPickerClosesWhenTheActivityIsRecreated() = overviewSheetClosesWhenTheActivityIsRecreated(R.id.tv_right_confirm) { grid ->
        views(activity.window.decorView).first { it.id == R.id.btn_right_1 }.performClick()
        // Items become selectable only after select mode is turned on; the move action then opens
        // the occasion picker, marked by tv_right_confirm.
        viewWithId(R.id.button_select_items).performClick()
        assertTrue(settleUntil { grid.findViewHolderForAdapterPosition(0) != null })
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.card_view).performClick()
        viewWithId(R.id.btn_move_matches).performClick()
    }
}
