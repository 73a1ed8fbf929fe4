package com.torlenor.wardrobe.ui.smartinput

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.torlenor.wardrobe.BackendStandInProcess
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.network.deepseek.DeepSeekRecognitionClient
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.di.NetworkModule
import com.torlenor.wardrobe.views
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Smart input on a new item, signed in against the backend stand-in: typed text fills name and brand through the provider stand-in; empty text is refused. */
@RunWith(RobolectricTestRunner::class)
class SmartInputDialogFragmentTest {
    companion object {
        /**
         * Shared by every test in the class and set in startStandIn.
         */
        private lateinit var standIn: BackendStandInProcess

        @JvmStatic @BeforeClass
        fun startStandIn() {
            standIn = BackendStandInProcess()
            System.setProperty(NetworkModule.API_BASE_URL_PROPERTY, standIn.baseUrl)
            System.setProperty(DeepSeekRecognitionClient.PROVIDER_URL_PROPERTY, standIn.baseUrl + "chat/completions")
        }

        @JvmStatic @AfterClass
        fun stopStandIn() {
            standIn.close()
            System.clearProperty(NetworkModule.API_BASE_URL_PROPERTY)
            System.clearProperty(DeepSeekRecognitionClient.PROVIDER_URL_PROPERTY)
        }
    }

    /**
     * Waits up to 30 s, checking every 100 ms.
     */
    private fun settleUntil(condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(30_000, 100, condition = condition)

    @Test
    fun typedTextFillsNameAndBrandAndEmptyTextIsRefused() {
        // register returns the session JSON whose user ID and tokens are stored just below.
        val session = standIn.register("smart@example.com", "secret1")
        PreferenceManager(RuntimeEnvironment.getApplication()).saveLoginInfo(
            session.getJSONObject("user").getLong("id").toString(), "smart", session.getString("access_token"),
            session.getString("refresh_token"), 7200L, 2592000L
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val root = activity.window.decorView
        // A visible view reading Tops means the main screen has loaded its data, so the wardrobe
        // and category can be read next.
        assertTrue(settleUntil { views(root).any { it is TextView && it.isShown && it.text.toString() == "Tops" } })
        val db = WardrobeDatabase.getInstance(activity)
        val wardrobeId = runBlocking { db.wardrobeDao().getAll().first().ID }
        // Muji is inserted into that wardrobe so the recognized brand can match an existing brand;
        // the final check expects this ID.
        val brandId = runBlocking { db.itemBrandDao().insert(ItemBrandModel().apply { name = "Muji"; wardrobeID = wardrobeId }) }
        val classId = runBlocking { db.classDao().getByWardrobeID(wardrobeId) }.first().ID
        val image = File(activity.cacheDir, "new.png")
        // Writes a 40 by 60 PNG; the same path is passed as both the original and the processed
        // image.
        image.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Navigates straight to the item screen as a single new item in the first category, with
        // subClassID 0.
        activity.findNavController(R.id.nav_host_fragment_activity_main).navigate(R.id.action_wardrobe_to_item_container,
            bundleOf("isAddNew" to true, "isMulti" to false, "classID" to classId, "subClassID" to 0L,
                "originalImagePaths" to image.path, "processedImagePaths" to image.path))
        assertTrue(settleUntil { root.findViewById<View>(R.id.btn_smart_input)?.isShown == true })
        root.findViewById<View>(R.id.btn_smart_input).performClick()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.et_input)?.isShown == true })
        val dialog = ShadowDialog.getLatestDialog()

        // Recognizing with an empty input is refused; idling lets the toast post before it is
        // read.
        dialog.findViewById<View>(R.id.btn_recognize).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.core_remaining_enter_recognizable_text), ShadowToast.getTextOfLatestToast())

        dialog.findViewById<EditText>(R.id.et_input).setText("Linen overshirt\nBrand: Muji")
        dialog.findViewById<View>(R.id.btn_recognize).performClick()
        // Waits for at least two checked boxes in the dialog, the recognized fields that Apply
        // will copy into the item.
        assertTrue(settleUntil { views(dialog.window!!.decorView).count { it is CheckBox && it.isChecked } >= 2 })
        dialog.findViewById<View>(R.id.btn_apply).performClick()
        assertTrue(settleUntil { !dialog.isShowing })
        // The save action is found by its visible text.
        views(root).first { it is TextView && it.isShown && it.text.toString() == activity.getString(R.string.ui_save) }.performClick()

        assertTrue(settleUntil { runBlocking { db.itemDao().getAll() }.any { it.name == "Linen overshirt" } })
        // single() also fails if more than one item got that name.
        assertEquals(brandId, runBlocking { db.itemDao().getAll() }.single { it.name == "Linen overshirt" }.brand)
        db.close()
        resetDatabaseSingleton()
    }
}
