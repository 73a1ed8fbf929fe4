package com.torlenor.wardrobe.ui.itemdetail

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedSystemName
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An existing item's detail page: the pickers of its fields change it, and the item shows them again when reopened. */
@RunWith(RobolectricTestRunner::class)
class ItemDetailFragmentTest {

    private fun settleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(20) }
        return condition()
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun windows(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }

    /** Lists in the pickers' bottom sheets get no height from their layouts yet; give them a screen's. */
    private fun shown(text: String): View? {
        windows().flatMap(::views).filter { it is RecyclerView && it.isShown && it.height == 0 }.forEach {
            it.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 720, 1400)
        }
        return windows().reversed().flatMap(::views).firstOrNull { it.isShown && it is TextView && it.text.toString() == text }
    }

    private fun tap(text: String) {
        assertTrue("\"$text\" not shown: " + windows().flatMap(::views).filter { it.isShown && it is TextView }.map { (it as TextView).text },
            settleUntil { shown(text) != null })
        var v = shown(text)!!
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
    }

    /** Taps a detail-page row by its title, scrolling the cards until it shows. */
    private fun tapField(root: View, titleRes: Int) {
        val title = root.context.getString(titleRes)
        assertTrue(settleUntil { views(root).any { it.id == R.id.rv_detail_cards && it.isShown } })
        val cards = views(root).first { it.id == R.id.rv_detail_cards && it.isShown } as RecyclerView
        assertTrue(title, settleUntil { shown(title) != null || cards.scrollBy(0, 150).let { false } })
        tap(title)
    }

    private fun rowValue(root: View, titleRes: Int): String {
        val title = views(root).first { it.isShown && it is TextView && it.text.toString() == root.context.getString(titleRes) }
        val row = title.parent as ViewGroup
        return views(row).filter { it !== title && it.isShown && it is TextView }.joinToString("|") { (it as TextView).text }
    }

    @Test
    fun pickedCategoryAndBrandAreSavedAndShownAgain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val root = activity.window.decorView
        assertTrue(settleUntil { shown("Tops") != null })
        val db = (activity.application as WardrobeApplication).database
        val (itemId, bottoms) = runBlocking {
            val wardrobe = db.wardrobeDao().getAll().first().ID
            val classes = db.classDao().getByWardrobeID(wardrobe)
            db.itemBrandDao().insert(ItemBrandModel().apply { name = "Acme"; wardrobeID = wardrobe })
            val tops = classes.first { localizedSystemName(activity, it) == "Tops" }
            val other = classes.first { it.ID != tops.ID }
            db.itemDao().insert(ItemModel().apply { name = "Shirt"; wardrobeID = wardrobe; classID = tops.ID }) to other
        }
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main)
        val open = { nav.navigate(R.id.action_wardrobe_to_item_container, bundleOf("itemId" to itemId)) }
        open()
        val otherName = localizedSystemName(activity, bottoms)

        tapField(root, R.string.item_flow_batch_field_category)
        assertTrue(settleUntil { shown(otherName) != null })
        views(shown(otherName)!!.parent as View).first { it.id == R.id.llSelectionArea }.performClick()
        assertTrue(settleUntil { runBlocking { db.itemDao().getItemById(itemId) }?.classID == bottoms.ID })

        tapField(root, R.string.item_flow_batch_field_brand)
        tap("Acme")
        assertTrue(settleUntil { runBlocking { db.itemDao().getItemById(itemId) }?.brand ?: 0L > 0L })

        nav.navigateUp()
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_wardrobe })
        open()
        assertTrue(settleUntil { shown(otherName) != null })
        assertEquals(otherName, rowValue(root, R.string.item_flow_batch_field_category))
        assertEquals("Acme", rowValue(root, R.string.item_flow_batch_field_brand))
        db.close()
        resetDatabaseSingleton()
    }
}
