/*
 * Checks that the wardrobe tab's search combines a word match on item names with the saved season
 * filter. The test accepts privacy, waits for initialisation, seeds three items into the current
 * wardrobe through the item DAO and sets the filter to 2. It then opens the search field from the
 * toolbar and types a lowercase word. It checks both the search view model's results and the
 * visible list, then closes the database and resets its singleton.
 */
package com.torlenor.wardrobe.ui.wardrobesearch

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.views
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The wardrobe tab's search finds an item by a word of its name, but not one of a season the season filter hides. */
@RunWith(RobolectricTestRunner::class)
class WardrobeSearchFragmentTest {

    @Test
    fun searchFindsAnItemByAWordOfItsNameWithinTheSeasonFilter() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        // The items go into the wardrobe stored under current_wardrobe_id, with 1 used if that key
        // is missing, so they belong to the wardrobe the tab shows.
        val wardrobe = app.preferenceManager.getLong("current_wardrobe_id", 1L)
        runBlocking {
            // Only Linen shirt has both the word and season 2: Linen coat has the word but season
            // 8, and Wool coat has season 2 but not the word.
            listOf("Linen shirt" to 2L, "Linen coat" to 8L, "Wool coat" to 2L).forEach { (n, season) ->
                app.database.itemDao().insert(ItemModel().apply { name = n; wardrobeID = wardrobe; season_int = season })
            }
        }
        // The filter is set before the search screen opens, so the search starts with it already
        // applied.
        app.preferenceManager.wardrobeSeasonFilter = 2

        // btn_right_1 is the toolbar button that leads to the screen holding et_search.
        assertTrue(settleUntil { views(root).any { it.isShown && it.id == R.id.btn_right_1 } })
        views(root).first { it.isShown && it.id == R.id.btn_right_1 }.performClick()
        assertTrue(settleUntil { views(root).any { it.isShown && it.id == R.id.et_search } })
        (views(root).first { it.isShown && it.id == R.id.et_search } as EditText).setText("linen")

        // The live search fragment is the nav host's primary navigation fragment; the cast fails
        // if another destination is on top.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        val search = host.childFragmentManager.primaryNavigationFragment as WardrobeSearchFragment
        // ViewModelProvider scoped to the fragment returns the instance the fragment already uses,
        // not a new one.
        val viewModel = ViewModelProvider(search)[WardrobeSearchViewModel::class.java]
        val list = { views(root).first { it.id == R.id.rv_items } as RecyclerView }
        // Typing "linen" must still match "Linen shirt", and the list must settle at exactly one
        // row.
        assertTrue(settleUntil { list().isShown && list().adapter?.itemCount == 1 })
        assertEquals(listOf("Linen shirt"), viewModel.getCurrentItemResults().map { it.name })
        // The coat with the other season must not be visible anywhere on screen, not just absent
        // from the results.
        assertTrue(views(root).none { it.isShown && it is TextView && it.text.toString() == "Linen coat" })
        // The database is closed and its singleton cleared so a later test gets a new instance.
        app.database.close()
        resetDatabaseSingleton()
    }
}
