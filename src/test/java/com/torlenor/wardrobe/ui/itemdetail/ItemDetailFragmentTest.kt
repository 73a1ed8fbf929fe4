/*
 * Drives MainActivity under Robolectric on a 360×760 dp xhdpi screen through an existing item's
 * detail page. startWithTheWardrobeShown accepts the privacy dialog and waits for "Tops". Tests
 * then seed brands, size-detail configurations and items straight through the DAOs, open the item
 * with openItem, and change fields with tapField, tap and confirm. These helpers find views by
 * their shown text across all windows. Results are checked by polling getItemById and by leaving
 * and reopening the page. The recreate tests open a picker or editor, rebuild the activity through
 * its controller, and assert that its title is no longer shown.
 */
package com.torlenor.wardrobe.ui.itemdetail

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.ui.common.widgets.ColorDotsView
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailSectionType
import com.torlenor.wardrobe.utils.SizeDetailEntry
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.views
import com.torlenor.wardrobe.windows
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** An existing item's detail page, opened from the wardrobe tab: the pickers of its fields change it, and the item shows them again when reopened. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ItemDetailFragmentTest {

    /**
     * confirm treats windows().last() as the topmost sheet, so the reversed order searches that
     * window first. That way a picker's entry wins over the same text on the page beneath it.
     */
    private fun shown(text: String): View? =
        windows().reversed().flatMap(::views).firstOrNull { it.isShown && it is TextView && it.text.toString() == text }

    /**
     * Lists the text of every shown TextView in every window, for use as a failure message.
     */
    private fun texts() = windows().flatMap(::views).filter { it.isShown && it is TextView }.map { (it as TextView).text }.toString()

    /**
     * The matched TextView is often a label inside a clickable row, so the loop climbs parents
     * until it reaches a clickable view. If none is clickable, it stops at the top View and clicks
     * that. The 300 ms of main-looper idling lets posted work run before the next step.
     */
    private fun tap(text: String) {
        assertTrue("\"$text\" not shown: " + texts(), settleUntil { shown(text) != null })
        var v = shown(text)!!
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
    }

    /** The confirm button of the topmost picker sheet. */
    private fun confirm() {
        // Clicks tv_right_confirm in the last window only, so the confirm button of a sheet
        // underneath is never pressed.
        windows().last().findViewById<View>(R.id.tv_right_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
    }

    /** Taps a detail-page row by its title, scrolling the cards until it shows. */
    private fun tapField(root: View, titleRes: Int) {
        // Waits until the card list is shown before scrolling it.
        val title = root.context.getString(titleRes)
        assertTrue(settleUntil { views(root).any { it.id == R.id.rv_detail_cards && it.isShown } })
        val cards = views(root).first { it.id == R.id.rv_detail_cards && it.isShown } as RecyclerView
        // scrollBy returns Unit, and .let { false } keeps the condition false, so each attempt
        // scrolls another 150 px. Once the title is shown, the || short-circuits and scrolling
        // stops.
        assertTrue(title, settleUntil { shown(title) != null || cards.scrollBy(0, 150).let { false } })
        tap(title)
    }

    /**
     * Returns everything views() yields for the title's parent except the title itself, i.e. the
     * row's value views.
     */
    private fun row(root: View, titleRes: Int): List<View> {
        val title = views(root).first { it.isShown && it is TextView && it.text.toString() == root.context.getString(titleRes) }
        return views(title.parent as ViewGroup).filter { it !== title }
    }

    /**
     * Joins the shown texts with "|", so a row showing two values compares as "a|b" and fails an
     * equality check against a single value.
     */
    private fun rowValue(root: View, titleRes: Int): String =
        row(root, titleRes).filter { it.isShown && it is TextView }.joinToString("|") { (it as TextView).text }

    /** From the wardrobe tab: all items' overview, then the item. */
    private fun openItem(root: View) {
        // btn_left leads to the overview, where the first child of rv_items is clicked. Tests
        // therefore seed one item so that child is the one they want.
        assertTrue(settleUntil { views(root).any { it.isShown && it.id == R.id.btn_left } })
        views(root).first { it.isShown && it.id == R.id.btn_left }.performClick()
        assertTrue(settleUntil { views(root).any { it.isShown && it.id == R.id.rv_items && ((it as RecyclerView).childCount > 0) } })
        (views(root).first { it.isShown && it.id == R.id.rv_items } as RecyclerView).getChildAt(0).performClick()
        assertTrue(settleUntil { views(root).any { it.id == R.id.rv_detail_cards && it.isShown } })
    }

    /**
     * Clicks the shown btn_back inside the given root. Callers pass the topmost window to close an
     * editor, or the page root to navigate back.
     */
    private fun back(root: View) {
        views(root).first { it.isShown && it.id == R.id.btn_back }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
    }

    /** The app started, its privacy policy accepted and the wardrobe tab's categories shown. */
    private fun startWithTheWardrobeShown(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): MainActivity {
        // The default argument builds and sets up a fresh activity. openShirt passes its own
        // controller so it can recreate the activity later.
        val activity = controller.get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        assertTrue(settleUntil { shown("Tops") != null })
        return activity
    }

    /**
     * Name, category, color, season, brand and size details are each changed, the database is
     * polled after each change, and every value is checked again on a freshly reopened page.
     */
    @Test
    fun pickedFieldsAndTypedSizeDetailsAreSavedAndShownAgain() {
        val activity = startWithTheWardrobeShown()
        val root = activity.window.decorView
        val db = (activity.application as WardrobeApplication).database
        // Seeds the brand "Acme", a size configuration for Tops, and the item "Shirt" in a class
        // other than Tops, so picking Tops is a real change. The inserted ID is returned paired
        // with the Tops class.
        val (itemId, tops) = runBlocking {
            val wardrobe = db.wardrobeDao().getAll().first().ID
            val classes = db.classDao().getByWardrobeID(wardrobe)
            db.itemBrandDao().insert(ItemBrandModel().apply { name = "Acme"; wardrobeID = wardrobe })
            val tops = classes.first { localizedSystemName(activity, it) == "Tops" }
            // This lookup needs at least two classes in the wardrobe, otherwise first() throws.
            val other = classes.first { it.ID != tops.ID }
            // Tops measure the bust and the sleeves only.
            SizeDetailConfigurationRepository(db.sizeDetailDefinitionDao(), db.sizeDetailCategoryConfigDao(), db.classDao(),
                db.subClassDao(), db.appSettingsDao(), activity.applicationContext).saveParentConfig(wardrobe, tops.ID, listOf("bust", "sleeve_length"))
            db.itemDao().insert(ItemModel().apply { name = "Shirt"; wardrobeID = wardrobe; classID = other.ID }) to tops
        }
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main)
        openItem(root)
        val topsName = localizedSystemName(activity, tops)
        // A name typed but not committed (no keyboard Done) is kept when a picker then changes the item.
        val name = { views(root).firstOrNull { it.isShown && it is EditText && it.text.toString() == "Shirt" } as EditText? }
        assertTrue(texts(), settleUntil { name() != null })
        name()!!.setText("Linen shirt")
        // Idles for 600 ms without any IME action, so the rename is still uncommitted when the
        // category pick saves the item.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))

        tapField(root, R.string.item_flow_batch_field_category)
        // More than one window means the category picker has opened over the page.
        assertTrue(texts(), settleUntil { shown(topsName) != null && windows().size > 1 })
        // Clicks llSelectionArea inside the row whose parent holds the Tops label.
        views(shown(topsName)!!.parent as View).first { it.id == R.id.llSelectionArea }.performClick()
        assertTrue(settleUntil { runBlocking { db.itemDao().getItemById(itemId) }?.classID == tops.ID })
        // Once the category pick is stored, the name must already be the uncommitted "Linen
        // shirt".
        assertEquals("Linen shirt", runBlocking { db.itemDao().getItemById(itemId) }?.name)

        tapField(root, R.string.item_flow_batch_field_color)
        tap("Black")
        confirm()
        // Only checks that some color value is stored, not how it is encoded.
        assertTrue(settleUntil { !runBlocking { db.itemDao().getItemById(itemId) }?.color.isNullOrBlank() })

        tapField(root, R.string.item_flow_batch_field_season)
        tap("Summer")
        confirm()
        // Season is read back through season_int, and the test expects 2 after picking Summer.
        assertTrue(settleUntil { runBlocking { db.itemDao().getItemById(itemId) }?.season_int == 2L })

        tapField(root, R.string.item_flow_batch_field_brand)
        tap("Acme")
        // Brand applies on tap with no confirm, unlike color and season. A null brand counts as 0L
        // and keeps the wait going.
        assertTrue(settleUntil { runBlocking { db.itemDao().getItemById(itemId) }?.brand ?: 0L > 0L })

        // Size details show only once they have content: the toolbar's attribute settings show them always.
        views(root).first { it.isShown && it.id == R.id.btn_right_1 }.performClick()
        // btn_right_1 opens the attribute settings, and the product-info section is tapped by its
        // title resource.
        tap(activity.getString(ItemDetailSectionType.PRODUCT_INFO.titleRes))
        val sizeDetails = activity.getString(R.string.item_flow_batch_field_size_details)
        // The size-details row is looked up again in the topmost window on each of the two passes,
        // and its tv_mode is clicked each time.
        repeat(2) {
            views(windows().last()).first { it.isShown && it is TextView && it.text.toString() == sizeDetails }
                .let { (it.parent as View).findViewById<View>(R.id.tv_mode) }.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        }
        // tv_done closes the attribute settings before the size-detail editor is opened.
        windows().last().findViewById<View>(R.id.tv_done).performClick()
        // The size-detail editor offers the keys of the item's (new) category and not one it leaves out.
        tapField(root, R.string.item_flow_batch_field_size_details)
        val bust = SizeDetailsUtils.displayName(activity, "bust", "")
        assertTrue(texts(), settleUntil { shown(bust) != null })
        assertTrue(shown(SizeDetailsUtils.displayName(activity, "sleeve_length", "")) != null)
        // shoulder_width is not in the Tops configuration saved above, so it must not be listed.
        assertFalse(shown(SizeDetailsUtils.displayName(activity, "shoulder_width", "")) != null)
        // Types "96" into the bust row's first EditText. Closing the editor with back is what
        // leads to the save awaited below.
        views(shown(bust)!!.parent as View).filterIsInstance<EditText>().first().setText("96")
        back(windows().last())
        assertTrue(settleUntil { runBlocking { db.itemDao().getItemById(itemId) }?.sizeDetails.orEmpty().contains("96") })
        // Entries with blank values are dropped, so sleeve_length, offered but left empty, must
        // not appear, and bust must be the only one stored.
        assertEquals(listOf("bust" to "96"), runBlocking { SizeDetailsUtils.parse(db.itemDao().getItemById(itemId)?.sizeDetails) }
            .filter { it.value.isNotBlank() }.map { it.key to it.value })

        // Back twice leads from the detail page to the overview and then to the wardrobe. The item
        // is then reopened so its values are read again.
        back(root)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_item_overview })
        back(root)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_wardrobe })
        openItem(root)
        assertTrue(settleUntil { shown("Acme") != null })
        assertTrue(shown("Linen shirt") != null)
        assertEquals(topsName, rowValue(root, R.string.item_flow_batch_field_category))
        // Color is shown as a ColorDotsView rather than text. A width above 0 shows it has been
        // laid out.
        assertTrue(row(root, R.string.item_flow_batch_field_color).any { it is ColorDotsView && it.isShown && it.width > 0 })
        assertEquals("Summer", rowValue(root, R.string.item_flow_batch_field_season))
        assertEquals("Acme", rowValue(root, R.string.item_flow_batch_field_brand))
        db.close()
        resetDatabaseSingleton()
    }

    /** The app started with a shirt in the wardrobe, and the shirt's detail page opened; the activity's controller, to recreate it. */
    private fun openShirt(): ActivityController<MainActivity> {
        // The seeded shirt has no classID set and is the only item, so openItem opens it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = startWithTheWardrobeShown(controller)
        val db = (activity.application as WardrobeApplication).database
        runBlocking { db.itemDao().insert(ItemModel().apply { name = "Shirt"; wardrobeID = db.wardrobeDao().getAll().first().ID }) }
        openItem(activity.window.decorView)
        return controller
    }

    /** Recreates the activity as a rotation does, and waits until the detail page shows again. */
    private fun recreate(controller: ActivityController<MainActivity>) {
        // After the detail page shows on the new activity, the never-true condition runs the
        // helper to its 2_000 limit, so the checks that follow see the settled screen.
        controller.recreate()
        assertTrue(settleUntil { views(controller.get().window.decorView).any { it.id == R.id.rv_detail_cards && it.isShown } })
        settleUntil(2_000) { false }
    }

    /**
     * The long-wear record editor, opened through the records list and its add action, must not be
     * shown after the activity is recreated.
     */
    @Test
    fun aLongWearEditorRecreatedWithoutItsSaveClosesInsteadOfTakingAnEntryItDrops() {
        val controller = openShirt()
        val root = controller.get().window.decorView
        val cards = views(root).first { it.id == R.id.rv_detail_cards && it.isShown } as RecyclerView
        val longWear = controller.get().getString(R.string.xml_long_wear)
        // Long wear sits further down the cards, so they are scrolled 150 px per attempt until its
        // label shows.
        assertTrue(texts(), settleUntil { shown(longWear) != null || cards.scrollBy(0, 150).let { false } })
        tap(longWear)
        tap(controller.get().getString(R.string.long_wear_records_title))
        tap(controller.get().getString(R.string.long_wear_add))
        val editor = controller.get().getString(R.string.long_wear_record_duration_title)
        assertTrue(texts(), settleUntil { shown(editor) != null })
        recreate(controller)
        assertTrue(texts(), shown(editor) == null)
        closeAppDatabase()
    }

    /**
     * The size picker is recognised by its "XL" entry, which must be gone after the activity is
     * recreated.
     */
    @Test
    fun aSizePickerRecreatedWithoutItsCallbackClosesInsteadOfDroppingThePick() {
        val controller = openShirt()
        tapField(controller.get().window.decorView, R.string.item_flow_batch_field_size)
        assertTrue(texts(), settleUntil { shown("XL") != null })
        recreate(controller)
        assertTrue(texts(), shown("XL") == null)
        closeAppDatabase()
    }

    /**
     * The purchase-date picker is recognised by a shown npYear wheel in any window.
     */
    @Test
    fun aPurchaseDatePickerRecreatedWithoutItsCallbackClosesInsteadOfDroppingTheDate() {
        val controller = openShirt()
        tapField(controller.get().window.decorView, R.string.item_flow_batch_field_purchase_date)
        val wheel = { windows().flatMap(::views).any { it.id == R.id.npYear && it.isShown } }
        assertTrue(texts(), settleUntil { wheel() })
        recreate(controller)
        assertFalse(texts(), wheel())
        closeAppDatabase()
    }

    /**
     * A quantity of 2 lowered by one tap must be stored as 1.
     */
    @Test
    fun aQuantityTappedDownToItsMinimumIsSaved() {
        val activity = startWithTheWardrobeShown()
        val root = activity.window.decorView
        val db = (activity.application as WardrobeApplication).database
        val itemId = runBlocking {
            val wardrobe = db.wardrobeDao().getAll().first().ID
            val tops = db.classDao().getByWardrobeID(wardrobe).first { localizedSystemName(activity, it) == "Tops" }
            // The item is seeded with quantity 2, one step above the value the test expects.
            db.itemDao().insert(ItemModel().apply { name = "Socks"; wardrobeID = wardrobe; classID = tops.ID; quantity = 2L })
        }
        openItem(root)
        // Quantity is hidden by default: the toolbar's attribute settings show it.
        val quantity = activity.getString(R.string.item_flow_batch_field_quantity)
        // Here only one tap on the quantity row's tv_mode is needed, compared with two for size
        // details above.
        views(root).first { it.isShown && it.id == R.id.btn_right_1 }.performClick()
        tap(activity.getString(ItemDetailSectionType.PRODUCT_INFO.titleRes))
        views(windows().last()).first { it.isShown && it is TextView && it.text.toString() == quantity }
            .let { (it.parent as View).findViewById<View>(R.id.tv_mode) }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        windows().last().findViewById<View>(R.id.tv_done).performClick()
        val cards = views(root).first { it.id == R.id.rv_detail_cards && it.isShown } as RecyclerView
        assertTrue(texts(), settleUntil { shown(quantity) != null || cards.scrollBy(0, 150).let { false } })
        // One tap on minus: 2 becomes 1, the minimum, so the button is disabled while it is still pressed.
        val minus = (shown(quantity)!!.parent as View).findViewById<View>(R.id.tv_stepper_decrease)
        // Raw DOWN and UP events, sharing one down time with UP 80 ms later, go through the
        // stepper's touch handling rather than performClick. The 3_000 wait leaves time for a
        // delayed save.
        val time = SystemClock.uptimeMillis()
        minus.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        minus.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertTrue(settleUntil(3_000) { runBlocking { db.itemDao().getItemById(itemId) }?.quantity == 1L })
        db.close()
        resetDatabaseSingleton()
    }

    /**
     * A changed bust value typed before the add-size picker opens must survive alongside
     * shoulder_width picked there, and both must be stored in that order.
     */
    @Test
    fun sizeDetailTypedBeforePickingIsKeptWithThePickedOne() {
        val activity = startWithTheWardrobeShown()
        val root = activity.window.decorView
        val db = (activity.application as WardrobeApplication).database
        val itemId = runBlocking {
            val wardrobe = db.wardrobeDao().getAll().first().ID
            val tops = db.classDao().getByWardrobeID(wardrobe).first { localizedSystemName(activity, it) == "Tops" }
            SizeDetailConfigurationRepository(db.sizeDetailDefinitionDao(), db.sizeDetailCategoryConfigDao(), db.classDao(),
                db.subClassDao(), db.appSettingsDao(), activity.applicationContext).saveParentConfig(wardrobe, tops.ID, listOf("bust"))
            db.itemDao().insert(ItemModel().apply {
                name = "Shirt"; wardrobeID = wardrobe; classID = tops.ID
                // The item starts with bust 90 stored as JSON through SizeDetailsUtils.toJson.
                sizeDetails = SizeDetailsUtils.toJson(listOf(SizeDetailEntry(key = "bust", value = "90")))
            })
        }
        openItem(root)
        // A value typed before opening the picker and the key picked there are both listed when the editor shows
        // again, and saved.
        tapField(root, R.string.item_flow_batch_field_size_details)
        val bust = SizeDetailsUtils.displayName(activity, "bust", "")
        assertTrue(texts(), settleUntil { shown(bust) != null })
        // Overwrites the stored 90 with 92 before the picker opens, so the test checks that this
        // edit is not lost.
        views(shown(bust)!!.parent as View).filterIsInstance<EditText>().first().setText("92")
        tap(activity.getString(R.string.core_remaining_add_size))
        val shoulder = SizeDetailsUtils.displayName(activity, "shoulder_width", "")
        assertTrue(texts(), settleUntil { shown(activity.getString(R.string.core_remaining_select_size_item)) != null })
        (views(windows().last()).first { it.isShown && it is EditText } as EditText).setText("shoulder_width")
        // The picker's first shown EditText was filled with the key, and the entry is then tapped
        // by its display name.
        tap(shoulder)
        // The editor shows again and reads its configuration anew; what it lists once that is done is what counts.
        settleUntil(3_000) { false }
        // Waits for the shoulder row to have its own EditText before typing into it.
        assertTrue(texts(), settleUntil { shown(shoulder) != null && views(shown(shoulder)!!.parent as View).any { it is EditText } })
        views(shown(shoulder)!!.parent as View).filterIsInstance<EditText>().first().setText("44")
        back(windows().last())
        assertTrue(settleUntil { runBlocking { db.itemDao().getItemById(itemId) }?.sizeDetails.orEmpty().contains("44") })
        // bust comes before shoulder_width, and the blank-value filter ignores any offered but
        // empty keys.
        assertEquals(listOf("bust" to "92", "shoulder_width" to "44"), runBlocking { SizeDetailsUtils.parse(db.itemDao().getItemById(itemId)?.sizeDetails) }
            .filter { it.value.isNotBlank() }.map { it.key to it.value })
        db.close()
        resetDatabaseSingleton()
    }

    /** The picker of the field [fieldRes], open when the activity is recreated (as a rotation does), closes: its callback is gone, so a pick there would be lost. */
    private fun pickerClosesWhenTheActivityIsRecreated(fieldRes: Int, pickerTitleRes: Int) {
        val controller = openShirt()
        tapField(controller.get().window.decorView, fieldRes)
        val title = controller.get().getString(pickerTitleRes)
        assertTrue(texts(), settleUntil { shown(title) != null })
        recreate(controller)
        assertTrue(texts(), shown(title) == null)
        closeAppDatabase()
    }

    /**
     * The brand picker is identified by the remaining_select_brand title.
     */
    @Test
    fun brandPickerClosesWhenTheActivityIsRecreated() =
        pickerClosesWhenTheActivityIsRecreated(R.string.item_flow_batch_field_brand, R.string.remaining_select_brand)

    /**
     * The category picker is identified by the remaining_select_category title.
     */
    @Test
    fun categoryPickerClosesWhenTheActivityIsRecreated() =
        pickerClosesWhenTheActivityIsRecreated(R.string.item_flow_batch_field_category, R.string.remaining_select_category)
}
