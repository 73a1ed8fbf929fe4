package com.torlenor.wardrobe.ui.webproductimport

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import java.net.ServerSocket
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Web product import from the wardrobe tab's add sheet: the page scanner's result becomes the sheet's candidates (https
 * addresses only), and when none of the chosen images can be fetched (the page's host refuses here) the import ends
 * with its all-failed message instead of opening the item container.
 */
@RunWith(RobolectricTestRunner::class)
class WebProductImportFragmentTest {
    private fun settleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && !condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        return condition()
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .filter { it.isShown }.flatMap(::views)

    /** Taps the shown text [text] as a user would: its nearest clickable view. */
    private fun tapText(text: String) {
        var view: View = windowViews().first { it is TextView && it.isShown && it.text.toString() == text }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    @Test
    fun scanResultListsHttpsCandidatesAndAnImportWithNoImageFetchedFails() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val root = activity.window.decorView
        assertTrue(settleUntil { views(root).any { it is TextView && it.isShown && it.text.toString() == "Tops" } })
        root.findViewById<View>(R.id.fab_add).performClick()
        assertTrue(settleUntil { windowViews().any { it is TextView && it.text.toString() == activity.getString(R.string.web_product_import_entry) } })
        tapText(activity.getString(R.string.web_product_import_entry))
        assertTrue(settleUntil { root.findViewById<View>(R.id.address_input)?.isShown == true })

        // A local port that nobody listens on: every fetch from this "shop" is refused.
        val host = "https://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        val pageUrl = "$host/item.html"
        val address = root.findViewById<EditText>(R.id.address_input)
        address.setText(pageUrl)
        address.onEditorAction(EditorInfo.IME_ACTION_GO)
        val webView = root.findViewById<WebView>(R.id.web_view)
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        root.findViewById<View>(R.id.btn_import).performClick()
        assertTrue(settleUntil { shadowOf(webView).lastEvaluatedJavascriptCallback != null })
        // What the page scanner reports for this page (no WebView runs scripts here): its address, the agent and the image addresses.
        val scan = JSONObject().put("pageUrl", pageUrl).put("userAgent", webView.settings.userAgentString.ifEmpty { "Robolectric" })
            .put("urls", JSONArray(listOf("a", "b", "c").map { "$host/$it.png" } + "http://insecure.example/d.png" + "$host/a.png"))
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(scan.toString()))

        val list = { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.candidate_list) }
        assertTrue(settleUntil { list()?.adapter?.itemCount == 3 && list()!!.childCount >= 2 })
        list()!!.getChildAt(0).performClick()
        list()!!.getChildAt(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_start_import).performClick()
        assertTrue(settleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.web_product_import_all_failed) })
        assertTrue(root.findViewById<View>(R.id.address_input).isShown)
        val db = WardrobeDatabase.getInstance(activity)
        db.close()
        resetDatabaseSingleton()
    }
}
