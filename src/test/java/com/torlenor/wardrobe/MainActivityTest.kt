/*
 * Runs MainActivity from launch under Robolectric, first through the privacy consent dialog, then
 * through tab, settings-sheet and camera flows. Each test builds the activity and waits for the
 * consent dialog. It taps accept or reject, then waits with settleUntil on the resulting screen
 * text, activity state or recycler contents. Two tests recreate the activity as a rotation does
 * and check what survives it. tearDown calls closeAppDatabase after each test.
 */
package com.torlenor.wardrobe

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.torlenor.wardrobe.data.prefs.PreferenceManager

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app as the manifest starts it: WardrobeApplication, then the launcher MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Calls the package's settleUntil with stepMs = 0 and idleFirst = true. Its Boolean tells
     * whether the condition came true, and the tests assert on it.
     */
    private fun settleUntil(condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(stepMs = 0, idleFirst = true, condition = condition)

    @Test
    fun acceptingConsentShowsTheDefaultCategoriesOnTheWardrobeTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Once it shows, the consent dialog is the latest dialog, and its buttons are looked up on
        // it.
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_privacy_accept).performClick()

        // Accepting stores the choice before any screen check, and a new PreferenceManager reads
        // it back.
        assertTrue(PreferenceManager(activity).isPrivacyPolicyAccepted)
        val shown = settleUntil { texts(activity.window.decorView).containsAll(listOf("Tops", "Bottoms")) }
        // On failure, the message lists every text on screen.
        assertTrue(texts(activity.window.decorView).toString(), shown)
    }

    @Test
    fun rejectingConsentFinishesTheApp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_privacy_reject).performClick()

        assertFalse(PreferenceManager(activity).isPrivacyPolicyAccepted)
        // Rejecting leaves the flag false and ends with the activity finishing.
        assertTrue(settleUntil { activity.isFinishing })
    }

    @Test
    fun wardrobeDisplaySettingsRecreatedWithoutTheirCallbackCloseInsteadOfDroppingChanges() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        assertTrue(settleUntil { texts().contains("Tops") })
        // btn_right_2 is tapped twice: first to choose the single-column layout, then to open the
        // remaining display settings sheet.
        controller.get().findViewById<View>(R.id.btn_right_2).performClick()
        tap(controller.get().getString(R.string.ui_layout_single_column))
        controller.get().findViewById<View>(R.id.btn_right_2).performClick()
        tap(controller.get().getString(R.string.remaining_display_settings))
        val row = controller.get().getString(R.string.xml_row_1_property)
        // The sheet's row label appearing shows that the sheet is open.
        assertTrue(settleUntil { texts().contains(row) })
        // Recreated as a rotation does: the sheet, which could no longer apply a change, is gone.
        controller.recreate()
        // A condition that never holds makes this run two seconds of queued work, so the check
        // below sees the state after recreation has settled.
        com.torlenor.wardrobe.settleUntil(2_000) { false }
        assertTrue(texts().toString(), texts().contains("Tops") && !texts().contains(row))
    }

    /** Add → Take photo: the photo still opens the new item when the activity was recreated (a rotation) while the camera app was open. */
    @Test
    fun aPhotoTakenWhileTheActivityIsRecreatedOpensTheNewItem() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        assertTrue(settleUntil { texts(activity.window.decorView).contains("Tops") })
        activity.findViewById<View>(R.id.fab_add).performClick()
        val takePhoto = activity.getString(R.string.core_remaining_take_photo)
        assertTrue(settleUntil { texts().contains(takePhoto) })
        // The option is found by its text, then its nearest clickable ancestor takes the tap.
        var option = windowViews().first { it is TextView && it.text.toString() == takePhoto }
        while (!option.isClickable) option = option.parent as View
        option.performClick()
        // Robolectric records the camera request instead of starting another app, so the test acts
        // as the camera.
        val request = shadowOf(activity).nextStartedActivityForResult
        @Suppress("DEPRECATION")
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a 40 by 60 PNG to the output URI the request named, where the app reads the photo
        // from.
        activity.contentResolver.openOutputStream(output)!!.use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // recreate returns the new activity, which must take the result of a request the old one
        // made.
        val recreated = controller.recreate().get()
        // An empty Intent with RESULT_OK is enough, since the photo is already at the output URI.
        shadowOf(recreated).callOnActivityResult(request.requestCode, Activity.RESULT_OK, Intent())
        // More than one card in rv_detail_cards shows that the new item's page opened with its
        // cards.
        assertTrue(settleUntil { ((views(recreated.window.decorView).firstOrNull { it.id == R.id.rv_detail_cards } as? RecyclerView)?.adapter?.itemCount ?: 0) > 1 })
    }

    @After
    fun tearDown() = closeAppDatabase()
}
