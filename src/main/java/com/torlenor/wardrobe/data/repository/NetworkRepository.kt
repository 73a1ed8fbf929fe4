/*
 * Uploads image files as multipart form data to background-removal endpoints and turns the replies
 * into decoded Bitmaps wrapped in NetworkResult. Both public methods run on the IO dispatcher.
 * Each one checks the HTTP status, requires a non-null body whose success flag is true, then
 * decodes the untyped data field through parseBase64ToBitmap; the batch path goes through
 * parseBatchBackgroundRemoveResult first. Every Exception raised along the way becomes an
 * ApiException with a message resolved from the application context, and is returned as
 * NetworkResult.error instead of being thrown. The single upload uses the "upload"-named
 * ApiService and the batch upload uses the "normal" one.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.torlenor.wardrobe.data.network.ApiException
import com.torlenor.wardrobe.data.network.ApiService
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response

/**
 * In the shown code, the injected context is used only to build user-facing error messages, and
 * the class holds no mutable state.
 */
@Singleton
class NetworkRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("normal") private val apiService: ApiService,
    @Named("upload") private val uploadApiService: ApiService
) {

    /**
     * 安全的API调用包装器
     * 统一处理Repository层的异常，转换为NetworkResult
     */
    private suspend fun <T> safeApiCall(apiCall: suspend () -> T): NetworkResult<T> {
        // withContext runs the call on IO whatever dispatcher the caller is on, so blocking work
        // inside apiCall does not run on the caller's thread.
        return withContext(Dispatchers.IO) {
            try {
                val result = apiCall()
                NetworkResult.success(result)
            } catch (e: Exception) {
                // An ApiException keeps its own subtype; any other exception is wrapped through
                // fromThrowable so the message lookup always receives an ApiException.
                val apiException = if (e is ApiException) {
                    e
                } else {
                    ApiException.fromThrowable(e)
                }
                
                val errorMessage = ApiException.getUserFriendlyMessage(context, apiException)
                NetworkResult.error(
                    message = errorMessage,
                    exception = apiException
                )
            }
        }
    }

    /**
     * 处理HTTP响应
     */
    private fun <T> handleResponse(response: Response<T>): T {
        if (!response.isSuccessful) {
            // A non-2xx status is turned into an ApiException built from the status code and the
            // HTTP reason phrase; the error body is not read here.
            throw ApiException.fromHttpCode(response.code(), response.message())
        }
        
        // A successful response without a body counts as a parse error, so the returned T is never
        // null.
        return response.body() ?: throw ApiException.ParseException("响应体为空")
    }

    /**
     * 去除单张图片背景 - 返回Bitmap
     */
    suspend fun removeBackground(imageFile: File): NetworkResult<Bitmap> {
        return withContext(Dispatchers.IO) {
            try {
                // 创建请求体
                val requestFile = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
                val multipartFile = MultipartBody.Part.createFormData(
                    "file",
                    imageFile.name,
                    requestFile
                )

                val response = uploadApiService.removeBackground(multipartFile)
                
                if (!response.isSuccessful) {
                    // The error body is read as a string and is preferred over the reason phrase,
                    // so the server's own error text reaches fromHttpCode.
                    val errorBody = response.errorBody()?.string()
                    Logger.e("NetworkRepository", "API请求失败，错误响应: $errorBody")
                    throw ApiException.fromHttpCode(response.code(), errorBody ?: response.message())
                }
                
                val apiResponse = response.body()
                    ?: throw ApiException.ParseException("API响应体为空，但状态码为成功")
                    
                // HTTP 2xx alone is not enough. When success is false, the server message is
                // thrown as a ServerException with code 500 and caught below.
                if (apiResponse.success) {
                    // 解析返回的图片数据并转换为Bitmap
                    val processedBitmap = when (val data = apiResponse.data) {
                        is String -> {
                            // 如果返回的是Base64字符串，转换为Bitmap
                            parseBase64ToBitmap(data)
                        }
                        is Map<*, *> -> {
                            // 如果返回的是Map，尝试获取图片数据
                            val imageData = data["processed_image"] as? String
                                ?: throw ApiException.ParseException("返回数据中没有找到processed_image字段")
                            parseBase64ToBitmap(imageData)
                        }
                        else -> {
                            if (data == null) {
                                throw ApiException.ParseException("响应data为空")
                            } else {
                                Logger.e("NetworkRepository", "未知的响应数据格式: ${data.javaClass.simpleName}")
                                throw ApiException.ParseException("未知的响应数据格式: ${data.javaClass.simpleName}")
                            }
                        }
                    }
                    
                    NetworkResult.success(processedBitmap)
                } else {
                    throw ApiException.ServerException(500, apiResponse.message)
                }
            } catch (e: Exception) {
                // Every Exception thrown in the try block, including decoding failures from
                // parseBase64ToBitmap, ends here and is returned as an error result.
                val apiException = if (e is ApiException) {
                    e
                } else {
                    ApiException.fromThrowable(e)
                }
                
                val errorMessage = ApiException.getUserFriendlyMessage(context, apiException)
                NetworkResult.error(
                    message = errorMessage,
                    exception = apiException
                )
            }
        }
    }

    /**
     * 批量去除背景 - 返回Bitmap列表
     */
    suspend fun batchRemoveBackground(imageFiles: List<File>): NetworkResult<List<Bitmap>> {
        return withContext(Dispatchers.IO) {
            try {
                // An empty list is rejected before any request is built, so the caller gets an
                // error result and nothing is sent.
                if (imageFiles.isEmpty()) {
                    throw ApiException.ParseException("图片文件列表为空")
                }

                // 创建多个文件的MultipartBody.Part列表
                val multipartFiles = imageFiles.map { file ->
                    val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
                    // All parts share the field name "files" and keep the order of imageFiles.
                    MultipartBody.Part.createFormData(
                        "files",
                        file.name,
                        requestFile
                    )
                }

                val response = apiService.batchRemoveBackground(multipartFiles)
                
                if (!response.isSuccessful) {
                    val errorBody = response.errorBody()?.string()
                    Logger.e("NetworkRepository", "❌ 批量API请求失败")
                    Logger.e("NetworkRepository", "HTTP状态码: ${response.code()}")
                    Logger.e("NetworkRepository", "HTTP状态消息: ${response.message()}")
                    Logger.e("NetworkRepository", "错误响应体: $errorBody")
                    throw ApiException.fromHttpCode(response.code(), errorBody ?: response.message())
                }
                
                val apiResponse = response.body()
                    ?: throw ApiException.ParseException("批量API响应体为空，但状态码为成功")
                    
                if (apiResponse.success) {
                    // imageFiles.size is passed only so the parser can log a count mismatch; it
                    // does not trim or pad the result.
                    val processedBitmaps = parseBatchBackgroundRemoveResult(apiResponse.data, imageFiles.size)
                    NetworkResult.success(processedBitmaps)
                } else {
                    throw ApiException.ServerException(500, apiResponse.message)
                }
            } catch (e: Exception) {
                val apiException = if (e is ApiException) {
                    e
                } else {
                    ApiException.fromThrowable(e)
                }
                
                val errorMessage = ApiException.getUserFriendlyMessage(context, apiException)
                NetworkResult.error(
                    message = errorMessage,
                    exception = apiException
                )
            }
        }
    }

    /**
     * 解析批量背景去除结果
     */
    private fun parseBatchBackgroundRemoveResult(data: Any?, expectedCount: Int): List<Bitmap> {
        // A Map is unwrapped by recursing on its images, processed_images or results entry. For
        // example, {"images": [s1, s2]} reaches the List branch. If none of those keys has a
        // value, the recursion hits the null branch and the whole batch fails.
        return when (data) {
            is List<*> -> {
                val result = mutableListOf<Bitmap>()
                
                // Items are decoded in order, and the first item that fails aborts the batch with
                // its one-based position. For example, a bad second item gives "第2项", so partial
                // lists are never returned.
                data.forEachIndexed { index, item ->
                    try {
                        val bitmap = when (item) {
                            is String -> {
                                parseBase64ToBitmap(item)
                            }
                            is Map<*, *> -> {
                                // 如果是Map，尝试获取图片字段
                                val imageData = item["processed_image"] as? String
                                    ?: throw ApiException.ParseException("批量结果第${index + 1}项中没有找到processed_image字段")
                                parseBase64ToBitmap(imageData)
                            }
                            else -> {
                                Logger.e("NetworkRepository", "❌ 第 ${index + 1} 张图片数据格式不支持: ${item?.javaClass?.simpleName}")
                                throw ApiException.ParseException("批量结果第${index + 1}项数据格式不支持: ${item?.javaClass?.simpleName}")
                            }
                        }
                        result.add(bitmap)
                    } catch (e: Exception) {
                        Logger.e("NetworkRepository", "❌ 解析批量结果第 ${index + 1} 项失败", e)
                        Logger.e("NetworkRepository", "错误详情：${e.message}")
                        throw ApiException.ParseException("解析批量结果第${index + 1}项失败: ${e.message}")
                    }
                }
                
                // Because any failed item throws, result.size always equals the server list's
                // size; a mismatch with the upload count is only logged, and callers cannot assume
                // one bitmap per input file.
                if (result.size != expectedCount) {
                    Logger.w("NetworkRepository", "批量结果数量不匹配，期望: $expectedCount，实际: ${result.size}")
                }
                
                result
            }
            is Map<*, *> -> {
                // The elvis chain takes the first of the three keys whose value is non-null.
                val imagesList = data["images"] ?: data["processed_images"] ?: data["results"]
                parseBatchBackgroundRemoveResult(imagesList, expectedCount)
            }
            null -> {
                throw ApiException.ParseException("批量响应data为空")
            }
            else -> {
                Logger.e("NetworkRepository", "未知的批量响应数据格式: ${data.javaClass.simpleName}")
                throw ApiException.ParseException("未知的批量响应数据格式: ${data.javaClass.simpleName}")
            }
        }
    }

    /**
     * 解析Base64图片字符串为Bitmap
     */
    private fun parseBase64ToBitmap(base64String: String): Bitmap {
        return try {
            // 移除可能的数据URI前缀 (data:image/png;base64,)
            val cleanBase64 = if (base64String.contains("base64,")) {
                base64String.substringAfter("base64,")
            } else {
                base64String
            }
            
            // Base64.decode throws IllegalArgumentException on malformed input, which the first
            // catch turns into a Base64 format ParseException.
            val imageBytes = Base64.decode(cleanBase64, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            // decodeByteArray returns null when the bytes are not an image format the platform can
            // decode.
            if (bitmap == null) {
                Logger.e("NetworkRepository", "BitmapFactory解码返回null")
                throw ApiException.ParseException("无法解析图片数据为Bitmap")
            }
            bitmap
        } catch (e: IllegalArgumentException) {
            Logger.e("NetworkRepository", "Base64解码失败", e)
            throw ApiException.ParseException("Base64数据格式错误: ${e.message}")
        } catch (e: Exception) {
            Logger.e("NetworkRepository", "图片解析失败", e)
            throw ApiException.ParseException("图片数据格式错误: ${e.message}")
        }
    }
}
