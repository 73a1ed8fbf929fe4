/*
 * Runs the random-combination feature under Robolectric, with categories and items written
 * straight through the DAOs. The first test builds a rule through the screens. Robolectric only
 * records activities started for a result, so each one is built by hand from the recorded intent,
 * and its result is handed back with receiveResult. The second test inserts a rule and opens the
 * results screen directly. Each generated candidate is checked to hold the fixed item plus exactly
 * one item from the picked categories. Each test closes the database and resets its singleton at
 * the end.
 */
package com.torlenor.wardrobe.ui.randommatch

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.click
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchRuleModel
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionAdapter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Outfits tab → add → "Random combination": a rule of a fixed item and a category is saved, and generating from it pairs only those. */
@RunWith(RobolectricTestRunner::class)
class RandomMatchTest {

    /**
     * Polls every 100 ms after first idling. Given { false }, it waits out the whole timeout,
     * which works as a pause.
     */
    private fun settleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(timeoutMs, 100, idleFirst = true, condition = condition)

    /**
     * Pre-order walk that skips any view that is not shown, along with its children.
     */
    private fun views(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Newest windows come first, so dialogs and sheets are searched before the activity.
     */
    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .reversed().flatMap { views(it) }

    /**
     * root defaults to every window; a caller can limit the search to one activity's views when
     * the same text may appear in another window.
     */
    private fun tap(text: String, root: () -> List<View> = ::windowViews) {
        // The view also needs a non-empty visible rectangle, so rows that are scrolled out or
        // clipped away are not matched. The shared click helper performs the tap.
        val find = { root().firstOrNull { it is TextView && it.text?.toString() == text && it.getGlobalVisibleRect(Rect()) } }
        assertTrue("no view shows \"$text\"", settleUntil { find() != null })
        click(find()!!)
        settleUntil(1_000) { false }
    }

    /** The app started, its privacy policy accepted and its first-run data written. */
    private fun startWithThePrivacyPolicyAccepted(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        // Waits for first-run seeding so the inserts below come after it.
        assertTrue(settleUntil { (activity.application as WardrobeApplication).appInitializer.isInitCompleted })
        return activity
    }

    @Test
    fun savedRuleGeneratesMatchesOfOnlyItsItemAndCategory() {
        val activity = startWithThePrivacyPolicyAccepted()
        val app = activity.application as WardrobeApplication
        // Falls back to 1 when no wardrobe is stored; every insert uses it.
        val w = app.preferenceManager.getLong("current_wardrobe_id", 1L)
        val db = app.database
        // Jeans get class 0, which is neither inserted category, so the rule's category can never
        // supply them.
        val (jeans, knits, boots) = runBlocking {
            val knitClass = db.classDao().insert(ClassModel().apply { name = "Knitwear"; wardrobeID = w })
            val bootClass = db.classDao().insert(ClassModel().apply { name = "Boots"; wardrobeID = w })
            // The nested runBlocking blocks inside the outer one, so every insert returns its new
            // ID in order.
            fun item(n: String, c: Long) = runBlocking { db.itemDao().insert(ItemModel(classID = c).apply { name = n; wardrobeID = w }) }
            Triple(item("Jeans", 0L), setOf(item("Jumper", knitClass), item("Cardigan", knitClass)), item("Chelsea boots", bootClass))
        }

        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_match
        // The add button only shows once the outfits tab has appeared.
        assertTrue(settleUntil { activity.findViewById<View>(R.id.fab_add)?.isShown == true })
        click(activity.findViewById(R.id.fab_add))
        tap(activity.getString(R.string.core_remaining_random_combination))
        // Robolectric records the started intent instead of launching it, so the rules screen is
        // built from that intent.
        val rulesRequest = shadowOf(activity).nextStartedActivityForResult
        val rules = Robolectric.buildActivity(RandomMatchRulesActivity::class.java, rulesRequest.intent).setup().get()
        rules.findViewById<View>(R.id.btnCreateRule).performClick()
        val editRequest = shadowOf(rules).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(RandomMatchRuleEditActivity::class.java, editRequest.intent).setup().get()
        // Pause so the edit screen finishes loading before its fields are set.
        settleUntil(1_000) { false }
        edit.findViewById<EditText>(R.id.etRuleName).setText("Cosy")

        // A category: the picker ticks "Knitwear" and confirms.
        edit.findViewById<View>(R.id.btnSelectCategories).performClick()
        tap("Knitwear")
        // The picker's confirm view is found by ID across all windows, because it lives in a
        // separate window.
        click(windowViews().first { it.id == R.id.tv_right_confirm })
        // A fixed item: the add tile opens the item selection, where the jeans are ticked.
        settleUntil(1_000) { false }
        // The add tile is found by its content description and is the last match among the
        // selected items.
        click(views(edit.findViewById(R.id.layoutSelectedItems)).last { it.contentDescription == edit.getString(R.string.remaining_add_item) })
        val pick = shadowOf(edit).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ItemSelectionActivity::class.java, pick.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_items)
        val adapter = grid.adapter as ItemSelectionAdapter
        assertTrue(settleUntil { adapter.currentList.any { it.id == jeans } })
        // Measuring and laying out the grid at a fixed 1080 x 4000 creates its rows, so the jeans'
        // view holder exists.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        grid.findViewHolderForAdapterPosition(adapter.currentList.indexOfFirst { it.id == jeans })!!.itemView.performClick()
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        // Hands the picker's result code and intent back to the edit screen, as if the picker had
        // finished.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        settleUntil(1_000) { false }

        edit.findViewById<View>(R.id.btn_right_2).performClick()
        // The edit screen finishes once the rule is saved, so the DAO read below sees the rule.
        assertTrue(settleUntil { edit.isFinishing })
        val rule = runBlocking { db.matchRuleDao().getByWardrobeID(w) }.single()
        assertEquals("Cosy", rule.name)
        // Handing the edit result to the rules screen lets it show the new rule before its name is
        // tapped.
        shadowOf(rules).receiveResult(editRequest.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)

        // Searches only the rules screen's views, so the name is matched there.
        tap("Cosy") { views(rules.window.decorView) }
        val matchesRequest = shadowOf(rules).nextStartedActivityForResult
        val matches = Robolectric.buildActivity(RandomMatchesActivity::class.java, matchesRequest.intent).setup().get()
        val results = matches.findViewById<RecyclerView>(R.id.rvResults).adapter as RandomMatchResultsAdapter
        assertTrue(settleUntil { results.currentList.isNotEmpty() })
        results.currentList.forEach { candidate ->
            val ids = candidate.items.map { it.ID }
            // Every candidate has exactly two items: the jeans and one knit, and never the boots.
            assertTrue("$ids", jeans in ids && ids.count { it in knits } == 1 && boots !in ids && ids.size == 2)
        }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Closes this database and resets the singleton before the next test's application starts.
        db.close()
        resetDatabaseSingleton()
    }

    @Test
    fun fixedItemAloneInAPickedCategoryStillGivesMatches() {
        val activity = startWithThePrivacyPolicyAccepted()
        val app = activity.application as WardrobeApplication
        val w = app.preferenceManager.getLong("current_wardrobe_id", 1L)
        val db = app.database
        // The jumper is fixed and is the only knit; the rule also picks knitwear and boots.
        val (jumper, boots, ruleId) = runBlocking {
            val knitClass = db.classDao().insert(ClassModel().apply { name = "Knitwear"; wardrobeID = w })
            val bootClass = db.classDao().insert(ClassModel().apply { name = "Boots"; wardrobeID = w })
            fun item(n: String, c: Long) = runBlocking { db.itemDao().insert(ItemModel(classID = c).apply { name = n; wardrobeID = w }) }
            val jumper = item("Jumper", knitClass)
            val boots = setOf(item("Chelsea boots", bootClass), item("Hiking boots", bootClass))
            val rule = db.matchRuleDao().insert(MatchRuleModel("$jumper", "$knitClass,$bootClass").apply { name = "Warm"; wardrobeID = w })
            Triple(jumper, boots, rule)
        }

        // finally closes the database even when an assertion fails.
        try {
            // Opens the results screen directly with the inserted rule's ID, with no rules list
            // involved.
            val matches = Robolectric.buildActivity(RandomMatchesActivity::class.java,
                Intent(activity, RandomMatchesActivity::class.java).putExtra(RandomMatchesActivity.EXTRA_RULE_ID, ruleId)).setup().get()
            val results = matches.findViewById<RecyclerView>(R.id.rvResults).adapter as RandomMatchResultsAdapter
            assertTrue(settleUntil { results.currentList.isNotEmpty() })
            results.currentList.forEach { candidate ->
                val ids = candidate.items.map { it.ID }
                // Each candidate has exactly two items: the jumper and one of the two boots.
                assertTrue("$ids", jumper in ids && ids.count { it in boots } == 1 && ids.size == 2)
            }
        } finally {
            db.close()
            resetDatabaseSingleton()
        }
    }
}
