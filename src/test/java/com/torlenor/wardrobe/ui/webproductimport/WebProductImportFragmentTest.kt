package com.torlenor.wardrobe.ui.webproductimport

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import java.io.ByteArrayOutputStream
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Web product import from the wardrobe tab against a product page served over https on this machine: the page's
 * scan result becomes the candidates the sheet lists, https addresses only.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WebProductImportFragmentTest {
    private val server = MockWebServer()
    private val imageRequests = mutableListOf<RecordedRequest>()

    private fun png(color: Int): Buffer {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Buffer().write(out.toByteArray())
    }

    @Before
    fun startServer() {
        val keyStore = javaClass.getResource("/localhost.p12")!!.path
        System.setProperty("javax.net.ssl.trustStore", keyStore)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
            init(KeyStore.getInstance("PKCS12").apply { load(javaClass.getResourceAsStream("/localhost.p12"), "changeit".toCharArray()) }, "changeit".toCharArray())
        }
        server.useHttps(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }.socketFactory, false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/item.html" -> MockResponse().setBody("<html><body><img src=\"/a.png\"><img src=\"/b.png\"><img src=\"/c.png\"></body></html>")
                "/a.png", "/b.png", "/c.png" -> {
                    synchronized(imageRequests) { imageRequests += request }
                    MockResponse().setHeader("Content-Type", "image/png").setBody(png(if (request.path == "/a.png") Color.RED else Color.BLUE))
                }
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.shutdown()
        listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType").forEach(System::clearProperty)
    }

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

    @Test
    fun scanResultListsTheHttpsCandidates() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val root = activity.window.decorView
        assertTrue(settleUntil { views(root).any { it is TextView && it.isShown && it.text.toString() == "Tops" } })
        val db = WardrobeDatabase.getInstance(activity)
        val classId = runBlocking { db.classDao().getByWardrobeID(db.wardrobeDao().getAll().first().ID) }.first().ID
        val navController = activity.findNavController(R.id.nav_host_fragment_activity_main)
        navController.navigate(R.id.action_wardrobe_to_web_product_import,
            bundleOf("classID" to classId, "subClassID" to 0L, "skipAutomaticCutout" to true))
        assertTrue(settleUntil { root.findViewById<View>(R.id.address_input)?.isShown == true })

        val pageUrl = server.url("/item.html").toString()
        CookieManager.getInstance().setCookie(pageUrl, "session=shop42")
        val address = root.findViewById<EditText>(R.id.address_input)
        address.setText(pageUrl)
        address.onEditorAction(EditorInfo.IME_ACTION_GO)
        val webView = root.findViewById<WebView>(R.id.web_view)
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        root.findViewById<View>(R.id.btn_import).performClick()
        assertTrue(settleUntil { shadowOf(webView).lastEvaluatedJavascriptCallback != null })
        // What the page scanner reports for this page: its address, the agent and the https image addresses.
        val images = listOf("/a.png", "/b.png", "/c.png").map { server.url(it).toString() }
        val scan = JSONObject().put("pageUrl", pageUrl).put("userAgent", webView.settings.userAgentString.ifEmpty { "Robolectric" })
            .put("urls", JSONArray(images + "http://insecure.example/d.png"))
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(scan.toString()))

        assertTrue("toast: ${ShadowToast.getTextOfLatestToast()}",
            settleUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.candidate_list)?.adapter?.itemCount == 3 })
        db.close()
        resetDatabaseSingleton()
    }
}
