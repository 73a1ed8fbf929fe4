/*
 * Drives the login call of ApiService against a local MockWebServer and checks how ApiCallExecutor
 * maps each reply: a success becomes NetworkResult.Success with the parsed tokens, and an error
 * reply becomes its HTTP code, a message and an exception type. Each test enqueues one reply and
 * then calls api(), which points the base-URL property at the server before it builds the service.
 * tearDown shuts the server down and clears the property, so the next test starts with no address
 * set.
 */
package com.torlenor.wardrobe.data.network

import android.app.Application
import android.content.Context

import com.torlenor.wardrobe.data.network.models.LoginRequest
import com.torlenor.wardrobe.data.network.models.LoginResponse
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.di.NetworkModule

import kotlinx.coroutines.runBlocking

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiServiceTest {
    private val server = MockWebServer().apply { start() }
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun api(): ApiService {
        // The property is set before provideApiBaseUrl is called, so that the service is built
        // against this server's random port.
        System.setProperty(NetworkModule.API_BASE_URL_PROPERTY, server.url("/").toString())
        val baseUrl = NetworkModule.provideApiBaseUrl(context)
        return NetworkModule.provideAuthRefreshApiService(baseUrl, AuthInterceptor(context, PreferenceManager(context)), NetworkModule.provideGson())
    }

    private val login = LoginRequest("a@b.c", "pw", "dev-1", "Phone", "android", "1.0")

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty(NetworkModule.API_BASE_URL_PROPERTY)
    }

    @Test
    fun mapsAReplyFromTheConfiguredServer() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"access_token":"t1","refresh_token":"r1","access_expires_in_seconds":60,"refresh_expires_in_seconds":600}"""))
        // The reply enqueued above is the only one, so takeRequest below returns exactly this
        // login request.
        val result = ApiCallExecutor().execute { api().login(login) }
        assertEquals("t1", (result as NetworkResult.Success<LoginResponse>).data.accessToken)
        val request = server.takeRequest()
        assertEquals("/api/auth/login", request.path)
        assertTrue(request.body.readUtf8().contains("\"device_id\":\"dev-1\""))
    }

    @Test
    fun mapsAnErrorReplyToItsCodeAndDetail() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(403).setBody("""{"detail":{"message":"device limit","error_code":"DEVICE_LIMIT"}}"""))
        // A 403 whose detail is an object yields the nested message and a PermissionException; the
        // error_code in the body is not asserted.
        val result = ApiCallExecutor().execute { api().login(login) } as NetworkResult.Error
        assertEquals(403, result.code)
        assertEquals("device limit", result.message)
        assertTrue(result.exception is ApiException.PermissionException)
    }

    @Test
    fun aServerErrorKeepsItsHttpCode() = runBlocking {
        // This body is a bare JSON string, not a detail object, yet it still becomes the message
        // without its quotes, and the 503 is kept as the code.
        server.enqueue(MockResponse().setResponseCode(503).setBody("\"busy\""))
        val result = ApiCallExecutor().execute { api().login(login) } as NetworkResult.Error
        assertEquals(503, result.code)
        assertEquals("busy", result.message)
    }
}
