/*
 * Drives the real MainActivity from first launch through the wardrobe tab into a category's detail
 * screen. Each test accepts the privacy consent dialog, waits for app initialization and the Tops
 * card, then works with the app's own database singleton. The first test seeds items straight
 * through the DAOs and checks each subcategory card's item count. The second taps a subcategory's
 * add button, answers the photo picker with a file it writes itself, and checks the saved item's
 * category and subcategory. The helpers `card` and `count` are re-evaluated on every poll, because
 * views are rebuilt as data loads.
 */
package com.torlenor.wardrobe.ui.categorydetail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.WindowManagerGlobal
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.views
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The wardrobe tab's "more" button on a category card opens its detail: one card per subcategory with its items, and a card's add button adds an item into that subcategory. */
@RunWith(RobolectricTestRunner::class)
class CategoryDetailFragmentTest {

    /**
     * Runs after each test so the next test does not reuse the app's open database.
     */
    @After
    fun closeDatabase() = closeAppDatabase()

    /** Shown card titled [title] with its count text, or null. */
    private fun card(root: View, title: String): CategoryCardView? = views(root).filterIsInstance<CategoryCardView>()
        .firstOrNull { c -> c.isShown && views(c).any { it.id == R.id.tv_title && (it as TextView).text.toString() == title } }

    /**
     * A card whose count view is hidden yields an empty string, so callers can tell a shown count
     * apart from none at all.
     */
    private fun count(card: CategoryCardView) = card.findViewById<TextView>(R.id.tv_count).let { if (it.isShown) it.text.toString() else "" }

    @Test
    fun moreOnACategoryCardListsItsSubcategoriesWithTheirItems() {
        // `setup()` drives the activity through create, start and resume, so the consent dialog
        // can appear during the wait below.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The wait's result is asserted, so the test fails if the consent dialog never shows,
        // rather than failing later on a null dialog.
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        // Seeding waits for initialization and the Tops card, because the class and subclass rows
        // queried below must already exist; otherwise `first` throws.
        assertTrue(settleUntil { app.appInitializer.isInitCompleted && card(root, "Tops") != null })
        // Reads the current wardrobe id, falling back to 1 when the preference is unset.
        val w = app.preferenceManager.getLong("current_wardrobe_id", 1L)
        val subName = runBlocking {
            val classes = app.database.classDao().getByWardrobeID(w)
            // Classes are matched by their localized display name, because that is what the card
            // shows, not the stored name.
            val tops = classes.first { localizedSystemName(activity, it) == "Tops" }.ID
            // Any class other than Tops will do: its item must not count toward any of Tops'
            // subcategories.
            val other = classes.first { it.ID != tops }.ID
            val subs = app.database.subClassDao().getByClassID(tops)
            val dao = app.database.itemDao()
            // Both Tops items go into the first subcategory, so its card is expected to read
            // "(2)".
            dao.insert(ItemModel().apply { name = "Linen shirt"; wardrobeID = w; classID = tops; subClassID = subs[0].ID })
            dao.insert(ItemModel().apply { name = "Plain tee"; wardrobeID = w; classID = tops; subClassID = subs[0].ID })
            dao.insert(ItemModel().apply { name = "Jeans"; wardrobeID = w; classID = other })
            // Returns the subcategory's displayed name, which is then used to look up its card on
            // the detail screen.
            localizedSystemName(activity, subs[0])
        }
        card(root, "Tops")!!.findViewById<View>(R.id.iv_more).performClick()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main)
        // The destination check and the card lookup share one wait, because the card only appears
        // after navigation has finished and the list has loaded.
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_category_detail && card(root, subName) != null })
        // The count is polled separately, since it can appear after the card itself.
        assertTrue(settleUntil { card(root, subName)?.let(::count) == "(2)" })
        // The other category's item shows on none of Tops' subcategory cards.
        val list = views(root).first { it.isShown && it.id == R.id.rv_sub_categories }
        // Hidden count views become empty strings and are dropped, so exactly one shown count,
        // "(2)", may remain across all subcategory cards.
        assertEquals(listOf("(2)"), views(list).filterIsInstance<CategoryCardView>().filter { it.isShown }.map(::count).filter { it.isNotEmpty() })
    }

    @Test
    fun addOnASubcategoryCardSavesAPickedPhotoIntoThatSubcategory() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val app = activity.application as WardrobeApplication
        val root = activity.window.decorView
        assertTrue(settleUntil { app.appInitializer.isInitCompleted && card(root, "Tops") != null })
        val w = app.preferenceManager.getLong("current_wardrobe_id", 1L)
        // Uses the first subcategory of Tops as the target for the new item.
        val tops = runBlocking { app.database.classDao().getByWardrobeID(w) }.first { localizedSystemName(activity, it) == "Tops" }.ID
        val sub = runBlocking { app.database.subClassDao().getByClassID(tops) }[0]
        card(root, "Tops")!!.findViewById<View>(R.id.iv_more).performClick()
        assertTrue(settleUntil { card(root, localizedSystemName(activity, sub)) != null })

        // The add button opens a chooser outside the activity's decor view, so the views below are
        // gathered from every window root instead.
        card(root, localizedSystemName(activity, sub))!!.findViewById<View>(R.id.iv_add).performClick()
        // Recomputed on each call, so a window that opens later is still found.
        val windows = { WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }.filter { it.isShown }.flatMap { views(it) } }
        val gallery = activity.getString(R.string.core_remaining_import_from_gallery)
        assertTrue(settleUntil { windows().any { it.isShown && it is TextView && it.text.toString() == gallery } })
        var option = windows().first { it.isShown && it is TextView && it.text.toString() == gallery }
        // Climbs from the text view to its nearest clickable ancestor, because the option's click
        // listener may sit on a parent.
        while (!option.isClickable) option = option.parent as View
        option.performClick()
        // Idles the main looper so that the tap's queued work, including the gallery request, runs
        // before the request is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Writes a 40×60 solid blue PNG into the app's files directory, to be returned as the
        // picked photo.
        val photo = File(activity.filesDir, "tee.png").also { f -> f.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // `generateSequence` drains the queue of started-for-result intents until it yields null;
        // `last()` keeps the newest one and throws if none was started.
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }.last()
        val uri = Uri.fromFile(photo)
        // The URI is set both as the intent's data and as its clip data, together with the
        // read-grant flag, so a reader of either field finds the photo.
        val data = Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).apply { clipData = android.content.ClipData.newRawUri(null, uri) }
        // Delivering RESULT_OK against the captured request's intent routes the result back to the
        // code that launched the picker.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)

        // Re-looked up on each call, since the edit screen's card list only exists after the photo
        // result has been handled.
        val cards = { views(root).firstOrNull { it.isShown && it.id == R.id.rv_detail_cards } as RecyclerView? }
        // More than one card in the list is taken as the sign that the edit screen has loaded with
        // the photo.
        assertTrue(settleUntil { (cards()?.adapter?.itemCount ?: 0) > 1 })
        // Scrolls a further 200 px on each poll until a text field comes into view, since the name
        // field may lie below the first screen.
        assertTrue(settleUntil { cards()!!.scrollBy(0, 200); views(root).any { it is EditText && it.isShown } })
        (views(root).first { it is EditText && it.isShown } as EditText).apply { requestFocus(); setText("Striped tee") }
        // Finds the save action by its localized label rather than by an id.
        views(root).first { it is TextView && it.isShown && it.text.toString() == activity.getString(R.string.ui_save) }.performClick()
        // Reads the whole item table on each call and picks out the item by the name just typed.
        val saved = { runBlocking { app.database.itemDao().getAll() }.firstOrNull { it.name == "Striped tee" } }
        assertTrue(settleUntil { saved() != null })
        // Class and subclass are compared as a single pair, so a mismatch in either one fails with
        // both values shown.
        assertEquals(tops to sub.ID, saved()!!.classID to saved()!!.subClassID)
    }
}
