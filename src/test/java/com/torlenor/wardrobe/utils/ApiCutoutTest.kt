/*
 * Checks the api background removal path against a local BackendStandInProcess. The companion
 * starts that process once for the class and points NetworkModule at it through a system property,
 * then removes both after all tests. The test writes a 60×60 PNG, marks the network as
 * internet-capable and adds an item from the gallery entry by answering the picker intent with the
 * file. It names and saves the item, then decodes the saved original image: a transparent corner
 * and a red centre show the backend's cutout was stored.
 */
package com.torlenor.wardrobe.utils

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.BackendStandInProcess
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** With the `api` cutout method chosen, a photo picked for a new item is cut out by the backend stand-in's rembg before the item container opens, and the saved item keeps the cutout. */
@RunWith(RobolectricTestRunner::class)
class ApiCutoutTest {
    companion object {
        private lateinit var standIn: BackendStandInProcess

        @JvmStatic @BeforeClass
        fun startStandIn() {
            standIn = BackendStandInProcess()
            // The base URL is set before any test builds MainActivity, so it is in place when the
            // app reads API_BASE_URL_PROPERTY.
            System.setProperty(NetworkModule.API_BASE_URL_PROPERTY, standIn.baseUrl)
        }

        @JvmStatic @AfterClass
        fun stopStandIn() {
            standIn.close()
            // Clearing the property keeps later test classes in the same JVM from using the closed
            // process's URL.
            System.clearProperty(NetworkModule.API_BASE_URL_PROPERTY)
        }
    }

    /**
     * Every wait in this class passes 30_000 and 100 to the shared settleUntil instead of relying
     * on the defaults used by plain calls.
     */
    private fun settleUntil(condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(30_000, 100, condition = condition)

    /**
     * Only the window roots are filtered by isShown here; their child views are kept whether shown
     * or not, in the order the window manager lists them.
     */
    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .filter { it.isShown }.flatMap(::views)

    @Test
    fun pickedPhotoIsCutOutThroughTheBackend() {
        val app = RuntimeEnvironment.getApplication()
        // The method is set through PreferenceManager before the activity starts, so the add flow
        // reads api from its first use.
        PreferenceManager(app).backgroundRemovalMethod = "api"
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The shadowed active network reports NET_CAPABILITY_INTERNET, so a connectivity check on
        // the active network succeeds under Robolectric.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // A red square on a white background: the stand-in makes the white connected to the border transparent.
        val photo = File(app.filesDir, "photo.png")
        // PNG is lossless, so the quality argument has no effect and the pixels are stored
        // exactly.
        photo.outputStream().use { out ->
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply {
                eraseColor(Color.WHITE)
                // x and y run from 20 to 39, a 20×20 red square; the centre (30, 30) lies inside
                // it and the corner (0, 0) stays white.
                for (x in 20 until 40) for (y in 20 until 40) setPixel(x, y, Color.RED)
            }.compress(Bitmap.CompressFormat.PNG, 100, out)
        }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val root = activity.window.decorView
        // "Tops" being shown is taken as the sign that the home screen is ready for the add
        // button.
        assertTrue(settleUntil { views(root).any { it is TextView && it.isShown && it.text.toString() == "Tops" } })
        // The add button's menu opens in its own window, which is why windowViews is searched for
        // the gallery entry.
        root.findViewById<View>(R.id.fab_add).performClick()
        val entry = activity.getString(R.string.core_remaining_import_from_gallery)
        assertTrue(settleUntil { windowViews().any { it is TextView && it.text.toString() == entry } })
        var option: View = windowViews().first { it is TextView && it.text.toString() == entry }
        // The gallery label may sit in a non-clickable view, so the loop climbs to its nearest
        // clickable parent.
        while (!option.isClickable && option.parent is View) option = option.parent as View
        option.performClick()
        // Idling the main looper runs the work the click posted, which starts the picker activity.
        shadowOf(Looper.getMainLooper()).idle()
        // The recorded picker intent is consumed here; receiveResult needs that same intent to
        // route the result back.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        val uri = Uri.fromFile(photo)
        // Both data and clipData carry the file URI, so code reading either the single-item or the
        // multi-item form finds it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
            Intent().setData(uri).apply { clipData = ClipData.newRawUri(null, uri) })

        // Elvis binds tighter than >, so a missing list counts as 0. More than one card means the
        // item container opened, and the message shows any toast raised on failure.
        assertTrue("toast: ${ShadowToast.getTextOfLatestToast()}",
            settleUntil { (views(root).firstOrNull { it.id == R.id.rv_detail_cards } as? RecyclerView)?.adapter?.itemCount ?: 0 > 1 })
        val cards = views(root).first { it.id == R.id.rv_detail_cards } as RecyclerView
        // Each check scrolls the cards down by 200 pixels until an EditText is shown, because the
        // field may start below the visible area.
        assertTrue(settleUntil { cards.scrollBy(0, 200); views(root).any { it is EditText && it.isShown } })
        (views(root).first { it is EditText && it.isShown } as EditText).apply { requestFocus(); setText("Red scarf") }
        views(root).first { it is TextView && it.isShown && it.text.toString() == activity.getString(R.string.ui_save) }.performClick()

        // WardrobeDatabase.getInstance is called with the activity, so it reads the database the
        // app saved the item to.
        val db = WardrobeDatabase.getInstance(activity)
        assertTrue(settleUntil { runBlocking { db.itemDao().getAll() }.any { it.name == "Red scarf" } })
        // imgName!! fails if the saved item has no image; the file is looked up in the original
        // images directory, where the cutout is expected.
        val saved = BitmapFactory.decodeFile(File(ImagePathManager.getOriginalImagesDirectory(activity),
            runBlocking { db.itemDao().getAll() }.single { it.name == "Red scarf" }.imgName!!).path)
        // The white connected to the border is cut out (a failed call would have kept the photo as it is); the subject stays.
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)))
        // width / 2 and height / 2 give (30, 30) for a 60×60 image, inside the red square, so the
        // subject must survive the cutout unchanged.
        assertEquals(Color.RED, saved.getPixel(saved.width / 2, saved.height / 2))
        // The database is closed and its singleton reset so later tests do not reuse this
        // instance.
        db.close()
        resetDatabaseSingleton()
    }
}
