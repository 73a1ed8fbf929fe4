/*
 * Uploads a backup file as a multipart form holding the upload token, the object key and the file,
 * and reports the fraction sent. The file is streamed from disk. The work runs on the IO
 * dispatcher because execute blocks. Every failure, including a non-success HTTP status, comes
 * back as Result.failure instead of being thrown.
 */
package com.torlenor.wardrobe.data.cloudbackup

import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Qiniu form upload: the file goes to the session's upload URL with its token and object key.
 */
@Singleton
class QiniuUploadClient @Inject constructor(
    @Named("qiniuUpload") private val client: OkHttpClient
) {

    suspend fun uploadBackupFile(
        uploadUrl: String,
        uploadToken: String,
        objectKey: String,
        backupFile: File,
        progressCallback: ((Float) -> Unit)? = null
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching<Unit> {
            // Streams the file in buffer-sized chunks instead of loading it whole, so large
            // backups need little memory.
            val fileBody = object : RequestBody() {
                override fun contentType(): MediaType = "application/octet-stream".toMediaType()
                override fun contentLength(): Long = backupFile.length()
                override fun writeTo(sink: BufferedSink) {
                    val total = contentLength()
                    var written = 0L
                    backupFile.inputStream().use { input ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            sink.write(buffer, 0, read)
                            written += read
                            // Progress is bytes written over file length: 4096 of 16384 gives
                            // 0.25. It is invoked on the uploading thread. An empty file reports
                            // nothing until the final 1.
                            if (total > 0) progressCallback?.invoke(written.toFloat() / total)
                        }
                    }
                }
            }
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", uploadToken)
                .addFormDataPart("key", objectKey)
                .addFormDataPart("file", backupFile.name, fileBody)
                .build()
            client.newCall(Request.Builder().url(uploadUrl).post(body).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    // The message carries the status code and the response body.
                    throw IOException("Qiniu upload failed: HTTP ${response.code} ${response.body?.string()}")
                }
            }
            // Reported only after a successful response.
            progressCallback?.invoke(1f)
        }
    }
}
