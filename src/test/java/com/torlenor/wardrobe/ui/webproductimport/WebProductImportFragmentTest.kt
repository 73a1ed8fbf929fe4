/*
 * Tests web product import against a local https shop. A MockWebServer, keyed with localhost.p12,
 * serves solid-colour PNGs for three paths and 404 for everything else, recording each image
 * request. Each test starts MainActivity, and scanAndChooseTwo goes through privacy, the add
 * sheet, the web import, loading the page, feeding a made-up scan result to the WebView's
 * evaluateJavascript callback and ticking two candidates. The test then starts the import and
 * checks what follows: the item container and the headers sent with each image, or the all-failed
 * toast. @Before and @After set and clear the trust-store system properties and start and stop the
 * server.
 */
package com.torlenor.wardrobe.ui.webproductimport

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.views
import java.io.ByteArrayOutputStream
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Web product import from the wardrobe tab's add sheet against a shop page served over https on this machine (its
 * certificate, test/resources/localhost.p12, is the trust store while these tests run): the page scanner's result
 * becomes the sheet's candidates (https addresses only), the chosen images are fetched with the page's cookie and
 * referer and open the item container, and when none of them can be fetched the import ends with its all-failed message.
 */
@RunWith(RobolectricTestRunner::class)
class WebProductImportFragmentTest {
    private val server = MockWebServer()
    /**
     * Written on the server's dispatch thread and read on the test thread, so both sides lock the
     * list itself.
     */
    private val imageRequests = mutableListOf<RecordedRequest>()
    /**
     * Set in startShop and cleared in stopShop, so the trust store applies only while a test runs.
     */
    private val trustStoreProperties = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")

    /**
     * A 30 x 40 PNG filled with one colour; a.png is red and the others are blue, so the images
     * differ.
     */
    private fun png(color: Int): Buffer = Buffer().write(ByteArrayOutputStream().also {
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray())

    @Before
    fun startShop() {
        // Robolectric gives every test a new Application, while AndroidViewModelFactory keeps the first one it was given;
        // the import view model writes its images into its application's cache, so the factory is made anew for this one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // The same PKCS12 file supplies both the JVM trust store and the key the server presents,
        // so the client trusts the server's certificate.
        val password = "changeit".toCharArray()
        val certificate = javaClass.getResource("/localhost.p12")!!
        trustStoreProperties.zip(listOf(certificate.path, "changeit", "PKCS12")).forEach { (key, value) -> System.setProperty(key, value) }
        val keyStore = KeyStore.getInstance("PKCS12").apply { certificate.openStream().use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        // Serves HTTPS directly with these keys; false turns off proxy tunnelling.
        server.useHttps(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }.socketFactory, false)
        server.dispatcher = object : Dispatcher() {
            // Only the three image paths answer; any other path, including the page itself, gets
            // 404.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/a.png", "/b.png", "/c.png" -> {
                    synchronized(imageRequests) { imageRequests += request }
                    MockResponse().setHeader("Content-Type", "image/png").setBody(png(if (request.path == "/a.png") Color.RED else Color.BLUE))
                }
                else -> MockResponse().setResponseCode(404)
            }
        }
        // start picks a free port; server.url builds addresses with that port.
        server.start()
    }

    @After
    fun stopShop() {
        server.shutdown()
        trustStoreProperties.forEach(System::clearProperty)
    }

    /**
     * Waits up to 30 s, polling every 100 ms.
     */
    private fun settleUntil(condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(30_000, 100, condition = condition)

    /**
     * Unlike the other helpers, roots are not reversed, so the first match comes from the earliest
     * window that contains one.
     */
    private fun windowViews(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .filter { it.isShown }.flatMap(::views)

    /** Taps the shown text [text] as a user would: its nearest clickable view. */
    private fun tapText(text: String) {
        // Throws if nothing matches, so callers wait for the text first.
        var view: View = windowViews().first { it is TextView && it.isShown && it.text.toString() == text }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Opens the web import from the add sheet, loads [pageUrl], reports [images] as the page's scan and ticks the first two candidates listed. */
    private fun scanAndChooseTwo(activity: MainActivity, pageUrl: String, images: List<String>) {
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val root = activity.window.decorView
        // Waits until the text "Tops" is shown in the activity before using its add button.
        assertTrue(settleUntil { views(root).any { it is TextView && it.isShown && it.text.toString() == "Tops" } })
        root.findViewById<View>(R.id.fab_add).performClick()
        assertTrue(settleUntil { windowViews().any { it is TextView && it.text.toString() == activity.getString(R.string.web_product_import_entry) } })
        tapText(activity.getString(R.string.web_product_import_entry))
        assertTrue(settleUntil { root.findViewById<View>(R.id.address_input)?.isShown == true })

        val address = root.findViewById<EditText>(R.id.address_input)
        address.setText(pageUrl)
        // The GO action loads the address; no page is served, so the load callbacks are fired by
        // hand.
        address.onEditorAction(EditorInfo.IME_ACTION_GO)
        val webView = root.findViewById<WebView>(R.id.web_view)
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        root.findViewById<View>(R.id.btn_import).performClick()
        // The import button evaluates the scanner script; the callback appears once the shadow has
        // recorded the call.
        assertTrue(settleUntil { shadowOf(webView).lastEvaluatedJavascriptCallback != null })
        // What the page scanner reports for this page (no WebView runs scripts here): its address, the agent and the image addresses.
        val scan = JSONObject().put("pageUrl", pageUrl).put("userAgent", webView.settings.userAgentString.ifEmpty { "Robolectric" })
            .put("urls", JSONArray(images + "http://insecure.example/d.png" + images.first()))
        // evaluateJavascript hands a returned string to its callback JSON-encoded, hence the
        // quoting of the scan object.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(scan.toString()))

        // Re-reads the latest dialog on every call, since the candidate sheet may appear after
        // this lambda is created.
        val list = { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.candidate_list) }
        // At least two rows have to be bound children before the first two can be clicked.
        assertTrue(settleUntil { list()?.adapter?.itemCount == images.size && list()!!.childCount >= 2 })
        list()!!.getChildAt(0).performClick()
        list()!!.getChildAt(1).performClick()
    }

    private fun closeDatabase(activity: MainActivity) {
        // Closes the shared instance and resets the singleton so the next test does not get this
        // one.
        WardrobeDatabase.getInstance(activity).close()
        resetDatabaseSingleton()
    }

    @Test
    fun chosenImagesFetchedWithThePageCookieAndRefererOpenTheItemContainer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pageUrl = server.url("/item.html").toString()
        // The cookie is stored for the page's address; the assertions expect it on every image
        // request.
        CookieManager.getInstance().setCookie(pageUrl, "session=shop42")
        // The first two candidates are ticked, so two images are fetched.
        scanAndChooseTwo(activity, pageUrl, listOf("/a.png", "/b.png", "/c.png").map { server.url(it).toString() })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_start_import).performClick()

        val navController = activity.findNavController(R.id.nav_host_fragment_activity_main)
        // On failure, the message shows the latest toast, which usually explains why the import
        // stopped.
        assertTrue("toast: ${ShadowToast.getTextOfLatestToast()}", settleUntil { navController.currentDestination?.id == R.id.navigation_item_container })
        val pager = { activity.window.decorView.findViewById<ViewPager2>(R.id.view_pager) }
        // One pager page for each chosen image.
        assertTrue(settleUntil { pager()?.adapter?.itemCount == 2 })
        synchronized(imageRequests) {
            // At least one image has to have been requested, so the header checks cannot pass on
            // an empty list.
            assertTrue(imageRequests.isNotEmpty())
            imageRequests.forEach {
                assertEquals("session=shop42", it.getHeader("Cookie"))
                assertEquals(pageUrl, it.getHeader("Referer"))
            }
        }
        // The new item's cards load in the background; they show before the test ends, so nothing of it runs in the next test.
        assertTrue(settleUntil { views(activity.window.decorView).any { it.id == R.id.rv_detail_cards && (it as RecyclerView).childCount > 0 } })
        closeDatabase(activity)
    }

    @Test
    fun anImportWithNoImageFetchedFails() {
        // Both paths answer 404, so the import has no image to keep.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This shop answers 404 for these images, so no download succeeds.
        scanAndChooseTwo(activity, server.url("/item.html").toString(), listOf("/gone1.png", "/gone2.png").map { server.url(it).toString() })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_start_import).performClick()
        assertTrue(settleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.web_product_import_all_failed) })
        // After the failure the import screen is still shown.
        assertTrue(activity.window.decorView.findViewById<View>(R.id.address_input).isShown)
        closeDatabase(activity)
    }
}
