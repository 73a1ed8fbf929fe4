/*
 * Runs TryOnActivity against a MockWebServer started once for the class. The server records each
 * request as method, path and Authorization header. It answers only the status path with a fixed
 * JSON, and every other path with 404. Each test stores a user ID and access token before building
 * the activity. The tests check the billing text, the refusal dialog, the library picker result
 * and the price shown on Generate.
 */
package com.torlenor.wardrobe.ui.tryon

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.tap
import com.torlenor.wardrobe.startApiServer
import com.torlenor.wardrobe.stopApiServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Try-on screen: billing comes from the server's status; generating without a model and a garment is refused; a library model is picked; the second model's price shows on Generate. */
@RunWith(RobolectricTestRunner::class)
class TryOnActivityTest {
    companion object {
        /**
         * Thread-safe list: the server's dispatcher adds entries on its own threads while the test
         * thread reads them.
         */
        private val requests = java.util.concurrent.CopyOnWriteArrayList<String>()
        /**
         * With basic as the default at 3 coins and a balance of 10, the expected strings are cost
         * 3 with balance 10 and Generate at 3; Plus is priced at 20 coins.
         */
        private val status = """{"enabled":true,"billing_version":"v2","default_model":"basic",
            "models":[{"model_name":"basic","display_name":"Basic","enabled":true,"price_coins":3},
                {"model_name":"plus","display_name":"Plus","enabled":true,"price_coins":20}],
            "free_trial":{"limit":1,"used":1,"reserved":0,"remaining":0,"model_name":"basic"},
            "next_billing":{"billing_mode":"coins","price_coins":3,"enough_balance":true},"coins":{"balance_coins":10}}"""
        private lateinit var server: MockWebServer

        // The app's graph reads the server address when the application is created, before any test method.
        @JvmStatic @BeforeClass
        fun startServer() {
            server = startApiServer { request ->
                requests.add("${request.method} ${request.path} ${request.getHeader("Authorization")}")
                // Only the status endpoint is served, so any other call, a POST included, gets 404
                // and still appears in requests.
                if (request.path == "/api/try-on/status") MockResponse().setBody(status) else MockResponse().setResponseCode(404)
            }
        }

        @JvmStatic @AfterClass
        fun stopServer() = server.stopApiServer()
    }

    private fun settleUntil(condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(stepMs = 0, idleFirst = true, condition = condition)

    /**
     * Collects the texts of the leaf TextViews in a view tree; a ViewGroup contributes only its
     * children's texts.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOfNotNull((view as? TextView)?.text?.toString())

    @After
    fun tearDown() = closeAppDatabase()

    @Test
    fun showsServerBillingAndRefusesToGenerateWithoutInputs() {
        // Access token t1 is expected to arrive as the header value Bearer t1.
        PreferenceManager(RuntimeEnvironment.getApplication()).apply { userId = "u1"; accessToken = "t1" }
        val activity = Robolectric.buildActivity(TryOnActivity::class.java).setup().get()
        val billing = activity.getString(R.string.try_on_cost_and_balance, 3, 10)
        // The failure message shows the current billing text and every recorded request.
        val shown = settleUntil { activity.binding.tvBilling.text.toString() == billing }
        assertTrue("${activity.binding.tvBilling.text} $requests", shown)
        assertEquals(activity.getString(R.string.try_on_generate_with_price, 3), activity.binding.btnGenerate.text.toString())
        assertTrue("GET /api/try-on/status Bearer t1" in requests)

        activity.binding.btnGenerate.performClick()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(activity.getString(R.string.try_on_selection_required) in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // The refusal must happen before any POST reaches the server.
        assertTrue(requests.none { it.startsWith("POST") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aModelPickedFromTheLibraryBecomesThePersonImage() {
        PreferenceManager(RuntimeEnvironment.getApplication()).apply { userId = "u1"; accessToken = "t1" }
        val activity = Robolectric.buildActivity(TryOnActivity::class.java).setup().get()
        activity.binding.btnModelLibrary.performClick()
        // The library button starts the picker for a result. The test builds the picker from that
        // intent, clicks a model card and hands the picker's result back itself.
        val request = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(TryOnModelPickerActivity::class.java, request.intent).setup().get()
        picker.findViewById<View>(R.id.model_card).performClick()
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // A null person image counts as length 0, so the wait ends only once a non-empty file
        // exists.
        assertTrue(settleUntil { activity.personImage?.length() ?: 0L > 0L })
        assertEquals(TryOnActivity.MODEL_IMAGES[0], activity.selectedPersonImageName)
        assertEquals(View.VISIBLE, activity.binding.ivModel.visibility)
    }

    @Test
    fun choosingTheSecondModelShowsItsPriceOnGenerate() {
        PreferenceManager(RuntimeEnvironment.getApplication()).apply { userId = "u1"; accessToken = "t1" }
        val activity = Robolectric.buildActivity(TryOnActivity::class.java).setup().get()
        // Waits for the status to load; Generate first shows the default basic model's price of 3.
        assertTrue(settleUntil { activity.binding.btnGenerate.text.toString() == activity.getString(R.string.try_on_generate_with_price, 3) })
        // Plus is the second model's display name from the status JSON.
        tap("Plus")
        assertEquals(activity.getString(R.string.try_on_generate_with_price, 20), activity.binding.btnGenerate.text.toString())
    }
}
