/*
 * Wraps the try-on backend: service status, creating a job with a multipart upload, looking a job
 * up by job number or request number, and downloading result files. API calls run through
 * apiCallExecutor around apiService, which yields NetworkResult values. Downloads instead go
 * through TryOnResultDownloader, built on a copy of the injected upload client, and return a
 * Result.
 */
package com.torlenor.wardrobe.data.repository.tryon

import com.torlenor.wardrobe.data.network.ApiCallExecutor
import com.torlenor.wardrobe.data.network.ApiService
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.TryOnJobResponse
import com.torlenor.wardrobe.data.network.models.TryOnStatusResponse
import java.io.File
import java.util.UUID
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

@Singleton
class TryOnRepository @Inject constructor(
    @Named("normal") private val apiService: ApiService,
    private val apiCallExecutor: ApiCallExecutor,
    @Named("qiniuUpload") resultDownloadClient: OkHttpClient
) {
    // Result downloads use the upload client without any HTTP logging interceptors
    private val resultDownloader = TryOnResultDownloader(
        resultDownloadClient.newBuilder()
            .apply {
                // newBuilder copies the client's configuration, so stripping logging here leaves
                // the shared injected client unchanged; both lists are cleared because a logging
                // interceptor may sit at either level.
                interceptors().removeAll { it is HttpLoggingInterceptor }
                networkInterceptors().removeAll { it is HttpLoggingInterceptor }
            }
            .build()
    )

    suspend fun getStatus(): NetworkResult<TryOnStatusResponse> {
        return apiCallExecutor.execute { apiService.getTryOnStatus() }
    }

    /**
     * requestNo defaults to a fresh random UUID; a caller that keeps the value can later pass it
     * to getJobByRequestNo.
     */
    suspend fun createJob(
        requestNo: String = UUID.randomUUID().toString(),
        modelName: String,
        tryOnMode: String,
        billingVersion: String,
        maxCloudCoins: Int,
        personImage: File,
        topImage: File?,
        bottomImage: File?,
        dressImage: File?
    ): NetworkResult<TryOnJobResponse> {
        return apiCallExecutor.execute {
            apiService.createTryOnJob(
                requestNo = requestNo.toTextPart(),
                modelName = modelName.toTextPart(),
                tryOnMode = tryOnMode.toTextPart(),
                billingVersion = billingVersion.toTextPart(),
                maxCloudCoins = maxCloudCoins.toString().toTextPart(),
                personImage = personImage.toImagePart("person_image"),
                topImage = topImage?.toImagePart("top_image"),
                bottomImage = bottomImage?.toImagePart("bottom_image"),
                dressImage = dressImage?.toImagePart("dress_image")
            )
        }
    }

    suspend fun getJob(jobNo: String): NetworkResult<TryOnJobResponse> {
        return apiCallExecutor.execute { apiService.getTryOnJob(jobNo) }
    }

    suspend fun getJobByRequestNo(requestNo: String): NetworkResult<TryOnJobResponse> {
        return apiCallExecutor.execute { apiService.getTryOnJobByRequestNo(requestNo) }
    }

    /**
     * The download runs on Dispatchers.IO and returns the downloader's Result unchanged.
     */
    suspend fun downloadResult(url: String, targetFile: File): Result<File> = withContext(Dispatchers.IO) {
        resultDownloader.download(url, targetFile)
    }

    private fun String.toTextPart(): RequestBody = toRequestBody("text/plain".toMediaType())

    /**
     * Every image part gets the file name "image.jpg" and type image/jpeg whatever the file holds;
     * name is only the form field.
     */
    private fun File.toImagePart(name: String): MultipartBody.Part {
        val requestBody = asRequestBody("image/jpeg".toMediaType())
        return MultipartBody.Part.createFormData(name, "image.jpg", requestBody)
    }
}
