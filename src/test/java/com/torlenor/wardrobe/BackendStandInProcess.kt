/*
 * Starts a backend server script as a child Java process for tests and waits until its output says
 * it is listening. It then registers users over HTTP, reading each verification code from the
 * process output. Closing it stops the process.
 */
package com.torlenor.wardrobe

import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Runs the README's backend stand-in (stubs/server) on a free port and signs up as a user would, with the code from its console. */
class BackendStandInProcess : AutoCloseable {
    /**
     * Binding port 0 lets the OS choose a free port; the socket is closed right away so the server
     * can bind that number.
     */
    val port = ServerSocket(0).use { it.localPort }
    val baseUrl = "http://127.0.0.1:$port/"
    private val console = CopyOnWriteArrayList<String>()
    /**
     * Runs the current JVM's own executable on the .java source file. Stderr is merged into
     * stdout, so startup errors land in the captured console.
     */
    private val process = ProcessBuilder(ProcessHandle.current().info().command().get(), "stubs/server/BackendStandIn.java", port.toString())
        .directory(File(System.getProperty("basedir") ?: ".")).redirectErrorStream(true).start()
    private val client = OkHttpClient()

    init {
        // A daemon thread copies every output line into console; the copy-on-write list lets the
        // test thread read it while lines are appended.
        Thread { process.inputStream.bufferedReader().forEachLine { console += it } }.apply { isDaemon = true }.start()
        // Polls every 100 ms for up to 60 s and fails with the output so far if the process exits
        // or time runs out.
        val end = System.currentTimeMillis() + 60_000
        while (console.none { "listening" in it }) {
            check(process.isAlive && System.currentTimeMillis() < end) { "stand-in did not start: $console" }
            Thread.sleep(100)
        }
    }

    /**
     * Posts the JSON body and parses the reply as a JSONObject; a missing or non-JSON body throws.
     */
    private fun post(path: String, json: String) = client.newCall(
        Request.Builder().url(baseUrl + path).post(json.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { JSONObject(it.body!!.string()) }

    /** Registers [email]: asks for a code, reads it from the console, registers; gives the register answer. */
    fun register(email: String, password: String): JSONObject {
        post("api/auth/email/send-code", """{"email":"$email","purpose":"register"}""")
        // The code is the six digits on the console line logged for this email with purpose
        // register; if no such line has appeared yet, the !! throws.
        val code = Regex("""to $email \(register\): verification code (\d{6})""").find(console.joinToString("\n"))!!.groupValues[1]
        return post("api/auth/register", """{"email":"$email","email_code":"$code","password":"$password","device_id":"test",
            "device_name":"Robolectric","platform":"android","region":"china","app_version":"1"}""")
    }

    /**
     * Stops the child process started at construction.
     */
    override fun close() {
        process.destroy()
    }
}
