/*
 * Covers matches opened from the Outfits tab on a fixed 360x760 dp xhdpi screen: saving a collage
 * through the pin editor and container, a photo match's labels in its detail and editor, an edited
 * collage's picture, and season, occasion and wear-date edits. start brings MainActivity past the
 * privacy dialog and app init, openOutfits selects the tab, and matchCards reads the match images
 * in the first occasion card. Editors and pickers are built by hand from the recorded intents, and
 * their results are relayed back with receiveResult. tap searches all windows or a given root, and
 * settleUntil drives every wait.
 */
package com.torlenor.wardrobe.ui.matchcontainer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.click
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.constants.MatchType
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.ui.common.widgets.OccasionCardView
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionAdapter
import com.torlenor.wardrobe.ui.mark.MarkEditorActivity
import com.torlenor.wardrobe.ui.pin.PinEditorActivity
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.StickerDataSerializer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate

/** Matches from the Outfits tab: a collage of an item saved through the container and opened; a photo match's label; an opened match's season and wear date. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class MatchContainerTest {

    /**
     * Assigned by start; app, wardrobeId and nav all read it.
     */
    private lateinit var activity: MainActivity
    private val app get() = activity.application as WardrobeApplication
    /**
     * Read from preferences on each access, defaulting to 1.
     */
    private val wardrobeId get() = app.preferenceManager.getLong("current_wardrobe_id", 1L)
    private val nav get() = activity.findNavController(R.id.nav_host_fragment_activity_main)

    /**
     * Wraps the shared settleUntil with a 20-second default timeout and idleFirst enabled.
     */
    private fun settleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(timeoutMs, 100, idleFirst = true, condition = condition)

    /**
     * Depth-first, parent before children; views that are not shown are skipped along with
     * everything inside them.
     */
    private fun views(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Shown views of every window, the topmost first. */
    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .reversed().flatMap { views(it) }

    /**
     * Finds a TextView showing exactly this text among root()'s views, preferring one with a
     * visible on-screen rectangle, clicks it through the shared click helper, then runs one second
     * of work.
     */
    private fun tap(text: String, root: () -> List<View> = ::windowViews) {
        val shown = { root().filter { it is TextView && it.text?.toString() == text } }
        // Falls back to any shown match when none reports a visible rectangle.
        val find = { shown().firstOrNull { it.getGlobalVisibleRect(Rect()) } ?: shown().firstOrNull() }
        assertTrue("no view shows \"$text\"", settleUntil { find() != null })
        click(find()!!)
        // The condition is never true, so this just runs the loopers for the full second.
        settleUntil(1_000) { false }
    }

    private fun start() {
        // Creates, starts and resumes a fresh MainActivity.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        // Items and matches are inserted after this, so wait until the app reports initialisation
        // complete.
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
    }

    private fun openOutfits() {
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_match
        // Waits until the nav controller reaches the Outfits destination.
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_match })
    }

    /** The first occasion card of the tab (card layout). */
    private fun firstOccasionCard() = views(activity.findViewById(R.id.rv_occasions)).first { it is OccasionCardView }

    /**
     * Each match in the first card shows one item-image view, so the count of these views is the
     * count of matches shown there.
     */
    private fun matchCards() = views(firstOccasionCard()).filter { it.id == R.id.iv_item_image }

    /**
     * Every match row, read synchronously.
     */
    private fun matches() = runBlocking { app.database.matchItemDao().getAll() }

    @After
    fun tearDown() = closeAppDatabase()

    @Test
    fun collageOfAnItemSavedThroughTheContainerShowsOnTheOutfitsTab() {
        start()
        val image = File(ImagePathManager.getOriginalImagesDirectory(activity), "shirt.png")
        // A blue 60x80 PNG in the original-images directory gives the shirt a real image for the
        // collage.
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, image.outputStream())
        val shirt = runBlocking { app.database.itemDao().insert(ItemModel().apply { name = "Shirt"; wardrobeID = wardrobeId; imgName = image.name }) }
        openOutfits()
        // The first occasion card's "+" opens the add-match sheet for that occasion.
        assertTrue(settleUntil { views(activity.findViewById(R.id.rv_occasions)).any { it is OccasionCardView } })
        click(views(firstOccasionCard()).first { it.id == R.id.iv_add })
        // The collage option starts PinEditorActivity for a result.
        tap(activity.getString(R.string.core_remaining_collage))
        val pinRequest = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PinEditorActivity::class.java.name, pinRequest.intent.component!!.className)
        val pin = Robolectric.buildActivity(PinEditorActivity::class.java, pinRequest.intent).setup().get()
        // Lets the editor finish loading for one second before its buttons are used.
        settleUntil(1_000) { false }

        // Items → tick the shirt on the selection screen → confirm: it lands on the canvas.
        pin.findViewById<View>(R.id.btnItems).performClick()
        // Items starts ItemSelectionActivity for a result; it is built by hand from that intent.
        val pick = shadowOf(pin).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ItemSelectionActivity::class.java, pick.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_items)
        val adapter = grid.adapter as ItemSelectionAdapter
        // Waits until the shirt appears in the adapter's list.
        assertTrue(settleUntil { adapter.currentList.any { it.id == shirt } })
        // Laid out 1080x4000 so the grid creates view holders; the tall size leaves room for the
        // shirt's row.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        grid.findViewHolderForAdapterPosition(adapter.currentList.indexOfFirst { it.id == shirt })!!.itemView.performClick()
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        // Relays the picker's result code and intent to the pin editor.
        shadowOf(pin).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The shirt is on the canvas once the sticker container has content.
        assertTrue(settleUntil { pin.binding.stickerContainer.hasContent() })

        // The search is limited to the editor's window, so the main activity's own Save is not
        // clicked.
        tap(pin.getString(R.string.ui_save)) { views(pin.window.decorView) }
        assertTrue(settleUntil { pin.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(pin).resultCode)
        // The editor's result reaches the main activity, which opens the match container.
        shadowOf(activity).receiveResult(pinRequest.intent, Activity.RESULT_OK, shadowOf(pin).resultIntent)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_match_container })
        // Nothing is stored until the container's Save.
        assertEquals(0, matches().size)

        tap(activity.getString(R.string.ui_save)) { views(activity.window.decorView) }
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_match })
        val saved = matches().single()
        assertEquals(MatchType.PIN, saved.type)
        // relatedItemIDs holds the shirt's id as text.
        assertEquals("$shirt", saved.relatedItemIDs)
        // occassionIDs must be a single id for toLong to parse it, and that occasion's bit mask
        // must be stored with the match.
        val occasion = runBlocking { app.database.occassionDao().getById(saved.occassionIDs!!.toLong())!! }
        assertEquals(occasion.bitMask, saved.occassionBitMask)
        // The collage picture was written to the original-images directory under the saved
        // imgName.
        assertTrue(File(ImagePathManager.getOriginalImagesDirectory(activity), saved.imgName!!).exists())
        assertTrue(settleUntil { matchCards().size == 1 })
        // Opened, its detail shows the collage picture in the top image card.
        click(matchCards().single())
        // The opened match shows an item-image view that has a drawable.
        assertTrue(settleUntil { windowViews().any { it.id == R.id.iv_item_image && (it as ImageView).drawable != null } })
    }

    /** A photo match's label shows on its detail, and the edit icon reopens the photo with the label in the editor. */
    @Test
    fun photoMatchLabelShowsOnItsDetailAndInTheEditor() {
        start()
        val photo = File(ImagePathManager.getOriginalImagesDirectory(activity), "photo.png")
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            .compress(Bitmap.CompressFormat.PNG, 100, photo.outputStream())
        runBlocking {
            val shirt = app.database.itemDao().insert(ItemModel().apply { name = "Shirt"; wardrobeID = wardrobeId })
            // One MARK sticker labels the shirt on the photo.
            val marks = StickerDataSerializer.serializeStickers(listOf(StickerItemModel(type = StickerType.MARK, itemID = shirt, centerX = 0.3f, centerY = 0.3f)))
            app.database.matchItemDao().insert(MatchItemModel(wardrobeID = wardrobeId, name = "Photo", type = MatchType.MARK, imgName = photo.name,
                itemsInfo = marks, relatedItemIDs = "$shirt", occassionIDs = app.database.occassionDao().getByWardrobeID(wardrobeId).joinToString(",") { "${it.ID}" }))
        }
        openOutfits()
        assertTrue(settleUntil { matchCards().size == 1 })
        click(matchCards().single())
        // The preview overlay holds one child, one per label.
        assertTrue(settleUntil { (windowViews().firstOrNull { it.id == R.id.mark_preview_overlay } as ViewGroup?)?.childCount == 1 })

        click(windowViews().first { it.id == R.id.iv_edit_image })
        // The edit icon starts MarkEditorActivity; it is built from the recorded intent.
        val editor = Robolectric.buildActivity(MarkEditorActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        // The editor shows the photo and redraws the single label on its overlay.
        assertTrue(settleUntil { editor.findViewById<ImageView>(R.id.photoView).drawable != null && editor.findViewById<ViewGroup>(R.id.markOverlay).childCount == 1 })
    }

    /** A saved collage edited again in the collage editor keeps its new picture after the match page is left. */
    @Test
    fun anEditedCollageKeepsItsPictureAfterTheMatchPageIsLeft() {
        start()
        val dir = ImagePathManager.getOriginalImagesDirectory(activity)
        val image = File(dir, "shirt.png")
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, image.outputStream())
        val collage = File(dir, "collage.png")
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            .compress(Bitmap.CompressFormat.PNG, 100, collage.outputStream())
        val matchId = runBlocking {
            val shirt = app.database.itemDao().insert(ItemModel().apply { name = "Shirt"; wardrobeID = wardrobeId; imgName = image.name })
            // One ITEM sticker uses the shirt's image, so the editor has content to show.
            val stickers = StickerDataSerializer.serializeStickers(listOf(StickerItemModel(type = StickerType.ITEM, itemID = shirt, imgName = image.name)))
            app.database.matchItemDao().insert(MatchItemModel(wardrobeID = wardrobeId, name = "Collage", type = MatchType.PIN, imgName = collage.name,
                itemsInfo = stickers, relatedItemIDs = "$shirt", occassionIDs = app.database.occassionDao().getByWardrobeID(wardrobeId).joinToString(",") { "${it.ID}" }))
        }
        openOutfits()
        assertTrue(settleUntil { matchCards().size == 1 })
        click(matchCards().single())
        assertTrue(settleUntil { windowViews().any { it.id == R.id.iv_edit_image } })

        // The edit icon reopens the collage in the editor; its Save writes a new picture to the match.
        click(windowViews().first { it.id == R.id.iv_edit_image })
        val editRequest = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PinEditorActivity::class.java.name, editRequest.intent.component!!.className)
        val pin = Robolectric.buildActivity(PinEditorActivity::class.java, editRequest.intent).setup().get()
        // Saving waits until the editor has loaded its stickers.
        assertTrue(settleUntil { pin.binding.stickerContainer.hasContent() })
        tap(pin.getString(R.string.ui_save)) { views(pin.window.decorView) }
        assertTrue(settleUntil { pin.isFinishing })
        shadowOf(activity).receiveResult(editRequest.intent, Activity.RESULT_OK, shadowOf(pin).resultIntent)
        // Saving from the editor stores a new picture name on the match.
        val picture = runBlocking { app.database.matchItemDao().getById(matchId)!! }.imgName!!
        assertTrue(picture != collage.name)
        // Gives follow-up work one second to run before leaving the page.
        settleUntil(1_000) { false }

        nav.navigateUp()
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_match })
        // Gives any work triggered by leaving one second to run before the file check.
        settleUntil(1_000) { false }
        // The new picture must still exist on disk after the match page has been left.
        assertTrue(File(dir, picture).exists())
    }

    @Test
    fun openedMatchKeepsAnEditedSeasonAndAWearDate() {
        start()
        val occasions = runBlocking { app.database.occassionDao().getByWardrobeID(wardrobeId) }
        val (shirt, matchId) = runBlocking {
            val shirt = app.database.itemDao().insert(ItemModel().apply { name = "Shirt"; wardrobeID = wardrobeId })
            // Filed under every occasion, so it shows in the first card.
            shirt to app.database.matchItemDao().insert(MatchItemModel(wardrobeID = wardrobeId, name = "Weekend",
                relatedItemIDs = "$shirt", occassionIDs = occasions.joinToString(",") { "${it.ID}" }))
        }
        // Re-reads the match on each call, so polls see fresh values.
        val match = { runBlocking { app.database.matchItemDao().getById(matchId)!! } }
        openOutfits()
        assertTrue(settleUntil { matchCards().size == 1 })
        click(matchCards().single())
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_match_container })

        tap(activity.getString(R.string.i18n_filter_season))
        tap(activity.getString(R.string.i18n_season_summer))
        click(windowViews().first { it.id == R.id.tv_right_confirm })
        // Summer is stored as season_int 2.
        assertTrue(settleUntil { match().season_int == 2L })

        // The occasion picker opens with the match's occasions ticked; untick one.
        tap(activity.getString(R.string.i18n_filter_occasion))
        // "Formal" is one of the seeded occasions; tapping it unticks it, because the match starts
        // with every occasion ticked.
        tap("Formal")
        click(windowViews().first { it.id == R.id.tv_right_confirm })
        // One id fewer than the seeded occasions remains.
        assertTrue(settleUntil { match().occassionIDs?.split(",")?.size == occasions.size - 1 })
        val kept = occasions.filter { "${it.ID}" in match().occassionIDs!!.split(",") }
        // The stored mask is the OR of the kept occasions' masks; for example, masks 1, 2 and 4
        // with 2 removed give 5.
        assertEquals(kept.fold(0L) { mask, o -> mask or o.bitMask }, match().occassionBitMask)

        val today = LocalDate.now()
        // Opens the calendar sheet for picking a wear date.
        click(activity.findViewById(R.id.ll_calendar))
        assertTrue(settleUntil { windowViews().any { it.id == R.id.day_text } })
        // A month grid can show today's number twice, once from a neighbouring month, so only
        // visible day cells with that text are collected.
        val days = windowViews().filter { it.id == R.id.day_text && (it as TextView).text == "${today.dayOfMonth}" && it.getGlobalVisibleRect(Rect()) }
        // After the 15th the later cell is this month's; on an early day, the first one is, so a
        // day like 28 takes the last cell and a day like 3 takes the first.
        click((if (today.dayOfMonth > 15) days.last() else days.first()).parent as View)
        click(windowViews().first { it.id == R.id.tv_right_confirm })
        val dao = app.database.wearLogDao()
        // The match gets its own wear log for today.
        assertTrue(settleUntil { runBlocking { dao.existsMatchOwnLog(matchId, today.toString()) } })
        // The shirt gets a log for today tied to the match, passed as its id in text form.
        assertTrue(runBlocking { dao.existsItemRelatedLog(shirt, today.toString(), "$matchId") })
    }

    /** A new photo match: the labels saved in the editor show on the Create outfit page before the match is saved. */
    @Test
    fun newPhotoMatchShowsTheEditorsLabelsBeforeSaving() {
        start()
        // The photo sits in the cache directory, as a freshly picked file would, not among the
        // stored originals.
        val photo = File(activity.cacheDir, "photo.png")
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            .compress(Bitmap.CompressFormat.PNG, 100, photo.outputStream())
        // Two items to label; insert returns their ids.
        val items = runBlocking { listOf("Shirt", "Skirt").map { n -> app.database.itemDao().insert(ItemModel().apply { name = n; wardrobeID = wardrobeId }) } }
        openOutfits()
        assertTrue(settleUntil { views(activity.findViewById(R.id.rv_occasions)).any { it is OccasionCardView } })
        click(views(firstOccasionCard()).first { it.id == R.id.iv_add })
        tap(activity.getString(R.string.core_remaining_photo_annotation))
        // Answers the photo picker that was just started with the photo's file URI.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The Create outfit page is up once its edit icon shows.
        assertTrue(settleUntil { windowViews().any { it.id == R.id.iv_edit_image } })

        // Edit the photo: tap it, tick both items, Save in the editor.
        click(windowViews().first { it.id == R.id.iv_edit_image })
        val editRequest = shadowOf(activity).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(MarkEditorActivity::class.java, editRequest.intent).setup().get()
        settleUntil(1_000) { false }
        // A canvas tap opens item selection for a new label; it is called directly at (10, 10).
        editor.onCanvasTapped(PointF(10f, 10f))
        val pick = shadowOf(editor).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ItemSelectionActivity::class.java, pick.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_items)
        val adapter = grid.adapter as ItemSelectionAdapter
        // Waits until both items are in the picker's list.
        assertTrue(settleUntil { adapter.currentList.count { it.id in items } == 2 })
        // Laid out 1080x4000 so both item rows get view holders to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        items.forEach { id -> grid.findViewHolderForAdapterPosition(adapter.currentList.indexOfFirst { it.id == id })!!.itemView.performClick() }
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Both items became labels on the overlay.
        assertTrue(settleUntil { editor.findViewById<ViewGroup>(R.id.markOverlay).childCount == 2 })
        tap(editor.getString(R.string.ui_save)) { views(editor.window.decorView) }
        assertTrue(settleUntil { editor.isFinishing })
        // The editor's result is relayed to the main activity, which still holds the unsaved page.
        shadowOf(activity).receiveResult(editRequest.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)

        // The Create outfit page shows both labels on the photo.
        assertTrue(settleUntil { (windowViews().firstOrNull { it.id == R.id.mark_preview_overlay } as ViewGroup?)?.childCount == 2 })
        // Nothing is stored until the match is saved.
        assertEquals(0, matches().size)
    }
}
