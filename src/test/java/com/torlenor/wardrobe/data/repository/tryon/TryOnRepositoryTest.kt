/*
 * Runs TryOnRepository against a local MockWebServer through the real ApiService wiring. It checks
 * the multipart job request that the repository sends, and that a failed result download leaves no
 * file behind. repository() first sets the base-URL property to the server, so the service is
 * built against it, and tearDown shuts the server down and clears the property.
 */
package com.torlenor.wardrobe.data.repository.tryon

import android.app.Application
import android.content.Context
import com.torlenor.wardrobe.data.network.ApiCallExecutor
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.TryOnJobResponse
import com.torlenor.wardrobe.di.NetworkModule
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TryOnRepositoryTest {
    private val server = MockWebServer().apply { start() }
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun repository(): TryOnRepository {
        System.setProperty(NetworkModule.API_BASE_URL_PROPERTY, server.url("/").toString())
        val api = NetworkModule.provideApiService(NetworkModule.provideApiBaseUrl(context), OkHttpClient(), NetworkModule.provideGson())
        return TryOnRepository(api, ApiCallExecutor(), NetworkModule.provideQiniuUploadClient())
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty(NetworkModule.API_BASE_URL_PROPERTY)
    }

    @Test
    fun createsAJobWithOnlyTheGivenGarmentImages() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"job_no":"J1","status":"queued","model_name":"m","try_on_mode":"top","billing_mode":"coins","billing_state":"frozen","price_coins":3,"billing_version":"v2","free_trial_remaining":0,"coins":{"balance_coins":7}}"""))
        val person = File(context.cacheDir, "person.jpg").apply { writeBytes(byteArrayOf(1, 2)) }
        val top = File(context.cacheDir, "top.jpg").apply { writeBytes(byteArrayOf(3)) }
        // Only the person and top images are given; the two nulls must leave their parts out of
        // the multipart body entirely rather than send them empty.
        val result = repository().createJob("R1", "m", "top", "v2", 5, person, top, null, null)
        val job = (result as NetworkResult.Success<TryOnJobResponse>).data
        assertEquals("J1", job.jobNo)
        // The balance is read from the nested coins object of the reply.
        assertEquals(7, job.coins.balanceCoins)
        val request = server.takeRequest()
        assertEquals("/api/try-on/jobs", request.path)
        val body = request.body.readUtf8()
        // Part names are matched in the raw body text; the bytes written to the files are not
        // checked.
        assertTrue(body.contains("name=\"person_image\"") && body.contains("name=\"top_image\"") && body.contains("name=\"request_no\""))
        assertFalse(body.contains("bottom_image") || body.contains("dress_image"))
    }

    @Test
    fun aDownloadThatIsNoImageFailsAndLeavesNoFile() = runBlocking {
        // The server replies 200 with a text body, so the failure must come from checking the
        // downloaded content, not the HTTP status, and the target file under tryon must not be
        // left behind.
        server.enqueue(MockResponse().setBody("not an image"))
        val target = File(context.cacheDir, "tryon/result.jpg")
        val result = repository().downloadResult(server.url("/r.jpg").toString(), target)
        assertTrue(result.isFailure)
        assertFalse(target.exists())
    }
}
