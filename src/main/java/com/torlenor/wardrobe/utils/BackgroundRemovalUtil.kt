/*
 * Removes image backgrounds with one of three engines picked from stored preferences: ML Kit
 * subject segmentation on the device, the RemoveBg library on the device, or a call through
 * NetworkRepository. The public entry points read the settings and route each bitmap through
 * processImageWithSettings to the local or network path. Every cutout that comes back then has its
 * transparent margins trimmed, and a failure on one image falls back to that image's original
 * bitmap. The local engines are cached in fields and are used or dropped only while
 * localEngineMutex is held. A separate coroutine scope downloads and prepares the ML Kit module in
 * the background and publishes its progress through mlKitModuleState.
 */
package com.torlenor.wardrobe.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.ConnectivityManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.moduleinstall.InstallStatusListener
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.NetworkRepository
import dev.eren.removebg.RemoveBg
import java.nio.Buffer
import java.nio.FloatBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 抠图工具类
 * 默认引擎为 RemoveBg，可在设置中切换为 ML Kit 本地抠图或接口调用。
 */
object BackgroundRemovalUtil {
    private const val TAG = "BackgroundRemovalUtil"
    /**
     * Engine labels are stored in LocalEngineResult.engine and RemovalMethod.engineName, and
     * appear in log messages; postProcessCutoutResult receives them but the trimming does not
     * depend on them.
     */
    private const val LOCAL_ENGINE_MLKIT = "MLKitSubjectSegmentation"
    private const val LOCAL_ENGINE_REMOVEBG = "RemoveBg"
    
    // 超时时间（毫秒）
    private const val API_SINGLE_TIMEOUT_MS = 60000L // 60 秒
    /**
     * When this limit expires, processWithRemoveBg drops cachedRemoveBg, so the next call builds a
     * fresh RemoveBg instance.
     */
    private const val REMOVEBG_TIMEOUT_MS = 45000L // 45 秒
    /**
     * The trim padding is 0.5% of the larger side, clamped to this range. A 4000 px side gives 20,
     * which is clamped to 12. A 300 px side gives 1.5, which rounds to 2.
     */
    private const val MAX_TRIM_PADDING_PX = 12
    private const val MIN_TRIM_PADDING_PX = 2
    /**
     * ML Kit works on a copy whose largest side is at most this value. Its masked output is kept
     * at that reduced size and is not mapped back to the original resolution.
     */
    private const val MLKIT_MAX_SIDE = 1280
    /**
     * RemoveBg gets a copy no larger than this. Its output serves only as an alpha mask, and
     * applyMaskToOriginalImage scales that mask back onto the full-size original.
     */
    private const val REMOVEBG_MASK_MAX_SIDE = 768
    
    // 依赖注入
    private var networkRepository: NetworkRepository? = null
    /**
     * While this is null, readSettings treats auto cutout as enabled with the RemoveBg method, and
     * the module-ready notification flag is neither read nor written.
     */
    private var preferenceManager: PreferenceManager? = null
    /**
     * The cached segmenter is reused across calls and touched only under localEngineMutex. It is
     * closed and cleared after an OutOfMemoryError and in releaseLocalEngine.
     */
    private var cachedSubjectSegmenter: SubjectSegmenter? = null
    private var cachedRemoveBg: RemoveBg? = null
    /**
     * This lock serialises local engine use, so one image at a time runs through the cached
     * engines. It also keeps releaseLocalEngine from clearing an engine while that engine is
     * processing.
     */
    private val localEngineMutex = Mutex()
    /**
     * SupervisorJob keeps one failed preparation from cancelling the scope, so a later retry can
     * still launch in it.
     */
    private val mlKitModuleScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * This flag is set by compareAndSet before a preparation launches and reset in its finally
     * block, so at most one preparation coroutine runs at a time.
     */
    private val isMlKitModulePreparationRunning = AtomicBoolean(false)
    private val _mlKitModuleState = MutableStateFlow(MlKitModuleState.IDLE)

    /**
     * State moves from IDLE or FAILED to PREPARING when a preparation starts, then to READY or
     * FAILED when it ends. Once READY, requestMlKitModulePreparation does nothing more.
     */
    enum class MlKitModuleState {
        IDLE,
        PREPARING,
        READY,
        FAILED
    }

    /**
     * This is a read-only view for observers; only requestMlKitModulePreparation writes the
     * underlying flow.
     */
    val mlKitModuleState: StateFlow<MlKitModuleState> = _mlKitModuleState.asStateFlow()
    
    /**
     * 设置NetworkRepository实例
     */
    fun setNetworkRepository(repository: NetworkRepository) {
        // Until this is set, a stored API method makes processImageWithSettings log a warning and
        // return the input bitmap.
        networkRepository = repository
    }
    
    /**
     * 设置PreferenceManager实例（用于读取配置）
     */
    fun setPreferenceManager(manager: PreferenceManager) {
        preferenceManager = manager
    }

    fun isMlKitAvailable(context: Context): Boolean {
        // The application context is passed, so this check works from any context and needs no
        // Activity, unlike ensureGooglePlayServicesAvailable.
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context.applicationContext) == ConnectionResult.SUCCESS
    }

    fun usesMlKitForAutomaticCutout(): Boolean {
        val settings = readSettings()
        // All three must hold: the DistributionChannel check, auto cutout enabled, and the ML Kit
        // method chosen. If either setting differs, no module preparation is triggered.
        return DistributionChannel.isGooglePlay() &&
                settings.autoCutoutEnabled &&
                settings.method == RemovalMethod.MLKIT
    }

    fun requestMlKitModulePreparation(context: Context, retryFailed: Boolean = false) {
        if (!usesMlKitForAutomaticCutout()) {
            return
        }
        // The early returns are checked in order. Nothing happens when the module is already
        // READY, or when it FAILED and the caller did not ask to retry.
        if (_mlKitModuleState.value == MlKitModuleState.READY) {
            return
        }
        if (_mlKitModuleState.value == MlKitModuleState.FAILED && !retryFailed) {
            return
        }
        // This atomic claim makes a second caller return while a preparation is running, even if
        // both passed the state checks above.
        if (!isMlKitModulePreparationRunning.compareAndSet(false, true)) {
            return
        }
        _mlKitModuleState.value = MlKitModuleState.PREPARING
        // Only the application context is captured for the background coroutine.
        val appContext = context.applicationContext
        mlKitModuleScope.launch {
            try {
                prepareMlKitModule(appContext)
                _mlKitModuleState.value = MlKitModuleState.READY
                Logger.i(TAG, "ML Kit 主体分割模块已准备完成")
                // The pending flag is set by prepareMlKitModule only when a download was needed.
                // It is cleared only if notifyMlKitReady reports success, so a notification that
                // failed to show stays pending.
                if (preferenceManager?.isMlKitReadyNotificationPending == true) {
                    if (DownloadNotificationManager.notifyMlKitReady(appContext)) {
                        preferenceManager?.isMlKitReadyNotificationPending = false
                    }
                }
            } catch (e: Exception) {
                // Any exception from prepareMlKitModule lands here: no Play services, an install
                // that failed or was cancelled, a module still missing, or a failed initTask. The
                // state becomes FAILED, and only a call with retryFailed set will start again.
                _mlKitModuleState.value = MlKitModuleState.FAILED
                Logger.e(TAG, "ML Kit 主体分割模块准备失败", e)
                DownloadNotificationManager.notifyDownloadFailed(
                    appContext,
                    appContext.getString(R.string.ml_kit_model_download_failed_notification)
                )
            } finally {
                isMlKitModulePreparationRunning.set(false)
            }
        }
    }

    private suspend fun prepareMlKitModule(context: Context) {
        // This throws instead of returning false so that the caller's catch marks the state FAILED
        // and shows the failure notification.
        if (!isMlKitAvailable(context)) {
            throw IllegalStateException("Google Play services unavailable")
        }

        // This segmenter is created only to query, install and warm up the module. It is closed in
        // the finally block and never becomes cachedSubjectSegmenter.
        val subjectSegmenter = createSubjectSegmenter()
        try {
            val moduleInstallClient = ModuleInstall.getClient(context)
            // If the module is already available, the whole install branch is skipped and only
            // initTask is awaited.
            val availability = awaitTask(moduleInstallClient.areModulesAvailable(subjectSegmenter))
            if (!availability.areModulesAvailable()) {
                // The flag is set before installing, so a READY transition after a real download
                // can post a ready notification.
                preferenceManager?.isMlKitReadyNotificationPending = true
                val installCompletion = CompletableDeferred<Unit>()
                // STATE_COMPLETED resolves the deferred, while STATE_FAILED and STATE_CANCELED
                // resolve it with an exception that await rethrows. Any other state, such as
                // download progress, is ignored.
                val listener = InstallStatusListener { update ->
                    when (update.installState) {
                        ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED -> {
                            installCompletion.complete(Unit)
                        }
                        ModuleInstallStatusUpdate.InstallState.STATE_FAILED,
                        ModuleInstallStatusUpdate.InstallState.STATE_CANCELED -> {
                            installCompletion.completeExceptionally(
                                IllegalStateException(
                                    "ML Kit module install failed: state=${update.installState}, " +
                                        "error=${update.errorCode}"
                                )
                            )
                        }
                    }
                }
                val request = ModuleInstallRequest.newBuilder()
                    .addApi(subjectSegmenter)
                    .setListener(listener)
                    .build()
                try {
                    val response = awaitTask(moduleInstallClient.installModules(request))
                    // The deferred is awaited only when the module was not already present.
                    // Otherwise no terminal listener update would be waited for.
                    if (!response.areModulesAlreadyInstalled()) {
                        installCompletion.await()
                    }
                } finally {
                    // The listener is unregistered even when the await throws, so it does not
                    // outlive this call.
                    moduleInstallClient.unregisterListener(listener)
                }

                // Availability is re-queried after install completion, and a module that is still
                // missing counts as a failure.
                val afterInstall = awaitTask(moduleInstallClient.areModulesAvailable(subjectSegmenter))
                if (!afterInstall.areModulesAvailable()) {
                    throw IllegalStateException("ML Kit module is still unavailable after installation")
                }
            }
            // Awaiting initTask makes sure the segmenter can start before the state is set to
            // READY.
            awaitTask(subjectSegmenter.initTask)
        } finally {
            subjectSegmenter.close()
        }
    }
    
    /**
     * 释放本地抠图引擎使用的缓存模型。
     * 在 IO 线程执行，以避免销毁本地引擎时阻塞主线程。
     */
    suspend fun releaseLocalEngine() {
        withContext(Dispatchers.IO) {
            // The lock is taken so that a running segmentation or RemoveBg call is not cut off.
            // Both caches become null, so the next local call rebuilds them lazily.
            localEngineMutex.withLock {
                cachedSubjectSegmenter?.close()
                cachedSubjectSegmenter = null
                cachedRemoveBg = null
            }
        }
    }

    /**
    * 单图处理的便捷封装，进度回调默认不执行任何操作。
    * 用于需要等待 removeBackgroundWithOriginImg 回调完成的场景。
    */
    suspend fun removeBackgroundWithOriginImg(
        originImage: Bitmap,
        completion: (Bitmap) -> Unit
    ) = withContext(Dispatchers.IO) {
        // The trailing lambda binds to progressCallback and context is null. With a null context,
        // both the API branch and processLocally return the input bitmap.
        val result = processImage(originImage) { }
        withContext(Dispatchers.Main) {
            completion(result)
        }
    }

    /**
    * 多图处理的便捷封装，进度回调默认不执行任何操作。
    * 用于需要等待 removeBackgroundWithOriginImgs 回调完成的场景。
    */
    suspend fun removeBackgroundWithOriginImgs(
        originImages: List<Bitmap>,
        completion: (List<Bitmap>) -> Unit
    ) = withContext(Dispatchers.IO) {
        val result = mutableListOf<Bitmap>()

        // Images are processed one after another. Each result is either a cutout or the original,
        // so the output list matches the input in size and order.
        originImages.forEach { originImage ->
            result.add(processImage(originImage, null) { })
        }

        withContext(Dispatchers.Main) {
            completion(result)
        }
    }

    /**
    * 对多张图片依次抠图处理，通过 completion 返回原图或处理后的图
    *
    * @param originImages 原始图片列表
    * @param context 上下文
    * @param completion 处理完成回调，参数为处理后的图片列表（单张失败时为原图）
    * @param errorCallback 错误回调（可选）
    * @param progressCallback 进度回调（可选），参数为处理状态描述，会在主线程执行
    */
    suspend fun processBatchImages(
        originImages: List<Bitmap>,
        context: Context,
        completion: (List<Bitmap>) -> Unit,
        errorCallback: ((String) -> Unit)? = null,
        progressCallback: ((String) -> Unit)? = null
    ) = withContext(Dispatchers.IO) {
        // readSettings runs once for the whole batch. The completion callback is invoked inside
        // the IO context, not on the main thread.
        runCatching {
            processImagesIndividually(originImages, context, readSettings(), progressCallback)
        }.onSuccess { completion(it) }
         .onFailure {
             Logger.e(TAG, "批量图片处理失败", it)
             // Without an errorCallback, the failure message is only logged.
             val safeCallback = errorCallback ?: { message -> Logger.e(TAG, "抠图失败：$message") }
             safeCallback(it.message ?: "抠图失败")
         }
    }
    
    /**
     * 对单张图片进行抠图处理
     * 
     * @param originImage 原始图片
     * @param context 上下文（可选，用于保存临时文件）
     * @param progressCallback 进度回调（可选）
     * @return 处理后的图片（如果失败则返回原图）
     */
    suspend fun processImage(
        originImage: Bitmap,
        context: Context? = null,
        progressCallback: ((String) -> Unit)? = null
    ): Bitmap {
        val settings = readSettings()
        // When auto cutout is disabled, the same Bitmap instance comes back with no copy and no
        // trimming.
        if (!settings.autoCutoutEnabled) return originImage
        return try {
            processImageWithSettings(originImage, context, settings, progressCallback)
        } catch (e: Exception) {
            Logger.e(TAG, "抠图处理失败，返回原图", e)
            originImage
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "抠图处理内存不足，返回原图", e)
            originImage
        }
    }

    suspend fun forceProcessImage(
        originImage: Bitmap,
        context: Context? = null,
        progressCallback: ((String) -> Unit)? = null
    ): Bitmap {
        // Auto cutout is forced on, but the stored method is still used. A disabled setting is
        // ignored here, and a missing repository or context still leads back to the original.
        val settings = readSettings().copy(autoCutoutEnabled = true)
        return try {
            processImageWithSettings(originImage, context, settings, progressCallback)
        } catch (e: Exception) {
            Logger.e(TAG, "强制自动抠图失败，返回原图", e)
            originImage
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "强制自动抠图内存不足，返回原图", e)
            originImage
        }
    }

    @Deprecated("请改用 processImage()", ReplaceWith("processImage(originImage, context, progressCallback)"))
    suspend fun processImagePlaceholder(
        originImage: Bitmap,
        context: Context? = null,
        progressCallback: ((String) -> Unit)? = null
    ): Bitmap = processImage(originImage, context, progressCallback)

    private suspend fun processImagesIndividually(
        originImages: List<Bitmap>,
        context: Context,
        settings: ProcessingSettings,
        progressCallback: ((String) -> Unit)?
    ): List<Bitmap> {
        val result = mutableListOf<Bitmap>()

        // The wrapper prefixes each message with this image's position. For the third of five
        // images, the prefix is the progress string formatted with 3 and 5.
        originImages.forEachIndexed { index, originImage ->
            // 在进度描述前附加当前图片序号
            val perImageProgress: ((String) -> Unit)? = progressCallback?.let { callback ->
                { message: String ->
                    callback(
                        context.getString(R.string.progress_processing_image, index + 1, originImages.size) +
                            " " + message
                    )
                }
            }
            try {
                // Progress messages are delivered on the main thread; each one is wrapped again by
                // perImageProgress.
                withContext(Dispatchers.Main) {
                    perImageProgress?.invoke(
                        context.getString(R.string.progress_processing_image, 1, 1)
                    )
                }
                // A failure on one image is caught per item below and replaced by that image's
                // original, so later images are still processed.
                result.add(processImageWithSettings(originImage, context, settings, perImageProgress))
            } catch (e: OutOfMemoryError) {
                Logger.e(TAG, "第 ${index + 1} 张图片处理内存不足，回退原图", e)
                result.add(originImage)
            } catch (e: Exception) {
                Logger.e(TAG, "第 ${index + 1} 张图片处理失败，回退原图", e)
                result.add(originImage)
            }
        }

        return result
    }

    private suspend fun processImageWithSettings(
        originImage: Bitmap,
        context: Context?,
        settings: ProcessingSettings,
        progressCallback: ((String) -> Unit)?
    ): Bitmap {
        // The field is copied to a local so that the null check and the later call see the same
        // repository.
        val repository = networkRepository
        // The network path runs only when the method is API and both context and repository exist.
        // A successful network cutout is trimmed like the local ones.
        if (settings.method == RemovalMethod.API && context != null && repository != null) {
            processWithNetworkAPI(originImage, repository, context, progressCallback)?.let { result ->
                return postProcessCutoutResult(result, METHOD_API)
            }
            // This return is reached when the network call gives null, whether from being offline,
            // an error, a timeout, or an exception.
            return originImage
        } else {
            // A missing dependency never switches an API setting to a local engine; the input is
            // returned as it is.
            if (settings.method == RemovalMethod.API) {
                Logger.w(TAG, "接口抠图不可用，返回原图：context或NetworkRepository未初始化")
                return originImage
            }
            return processLocally(originImage, context, settings.method, progressCallback)
        }
    }

    /**
     * 本地抠图，支持 ML Kit 和 RemoveBg。
     */
    private suspend fun processLocally(
        originImage: Bitmap,
        context: Context?,
        method: RemovalMethod,
        progressCallback: ((String) -> Unit)?
    ): Bitmap {
        // Both local engines need a Context, and without one the input is returned unchanged.
        if (context == null) {
            Logger.w(TAG, "缺少可用于本地抠图的 Context，跳过处理，引擎=${method.engineName}")
            return originImage
        }

        // engineInput is either originImage itself or a downscaled copy. The identity checks below
        // depend on telling those two apart.
        val engineInput = resizeForLocalEngine(originImage, method)
        val localResult = processWithLocalEngine(engineInput, context, method, progressCallback)
        if (localResult != null) {
            // The mask is re-applied only for RemoveBg, and only when the input was actually
            // downscaled. At equal size, the RemoveBg output is used directly.
            val rawResult = if (method == RemovalMethod.REMOVEBG && engineInput !== originImage) {
                val maskedOnOriginal = applyMaskToOriginalImage(originImage, localResult.bitmap)
                if (maskedOnOriginal == null) {
                    Logger.w(TAG, "RemoveBg 遮罩应用到原图失败，返回原图")
                    // On this failure path, the engine output and any downscaled input are freed
                    // before the original is returned.
                    if (!localResult.bitmap.isRecycled) localResult.bitmap.recycle()
                    recycleLocalEngineInputIfNeeded(originImage, engineInput, originImage)
                    return originImage
                }
                maskedOnOriginal
            } else {
                localResult.bitmap
            }
            // Once the full-size masked image replaces the engine output, that output is no longer
            // referenced and is recycled.
            if (rawResult !== localResult.bitmap && !localResult.bitmap.isRecycled) {
                localResult.bitmap.recycle()
            }

            val result = postProcessCutoutResult(rawResult, localResult.engine)
            // The downscaled input is recycled only if it is not the returned bitmap. For ML Kit,
            // the result is a new bitmap, so the copy is freed.
            recycleLocalEngineInputIfNeeded(originImage, engineInput, result)
            return result
        } else {
            Logger.w(TAG, "本地抠图不可用，返回原图，引擎=${method.engineName}")
            recycleLocalEngineInputIfNeeded(originImage, engineInput, originImage)
            return originImage
        }
    }
    
    /**
     * 使用网络接口抠图
     */
    private suspend fun processWithNetworkAPI(
        originImage: Bitmap,
        networkRepo: NetworkRepository,
        context: Context,
        progressCallback: ((String) -> Unit)?
    ): Bitmap? {
        // Both are declared outside the try block so that finally can delete the temp file and the
        // return can read the outcome.
        var tempFilePath: String? = null
        var bitmap: Bitmap? = null
        try {
            // The first progress message is sent before the connectivity check, so callers see
            // progress even when the device is offline.
            withContext(Dispatchers.Main) {
                progressCallback?.invoke(context.getString(R.string.progress_processing_image, 1, 1))
            }
            
            // 检查网络连接是否可用
            if (!isNetworkAvailable(context)) {
                // When offline, no file is written and bitmap stays null, so the caller falls back
                // to the original.
                Logger.w(TAG, "网络连接不可用")
            } else {
                // 创建临时文件用于接口调用
                tempFilePath = TempFileManager.createTempImageFile(
                    context,
                    originImage,
                    "api_input"
                )
                // The input is written to a temp file and uploaded from there. The call is limited
                // to API_SINGLE_TIMEOUT_MS, and withTimeoutOrNull yields null when the time runs
                // out.
                if (tempFilePath != null) {
                    // 设置超时时间
                    val result = withTimeoutOrNull(API_SINGLE_TIMEOUT_MS) {
                        networkRepo.removeBackground(java.io.File(tempFilePath!!))
                    }
                    
                    // Only Success sets a bitmap. Error, Loading and a timeout (null) all leave it
                    // null.
                    when (result) {
                        is NetworkResult.Success -> bitmap = result.data
                        is NetworkResult.Error -> {
                            Logger.e(TAG, "接口抠图失败: ${result.message}", result.exception)
                        }
                        // A timeout also sends a dedicated progress message before returning null.
                        null -> {
                            Logger.e(TAG, "接口抠图超时")
                            withContext(Dispatchers.Main) {
                                progressCallback?.invoke(context.getString(R.string.progress_api_timeout))
                            }
                        }
                        is NetworkResult.Loading -> Unit
                    }
                } else {
                    Logger.e(TAG, "创建接口调用临时文件失败")
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "接口抠图调用异常", e)
            bitmap = null
        } finally {
            // The temp file is deleted whichever branch ran, including after an exception.
            tempFilePath?.let { TempFileManager.deleteTempFile(it) }
        }
        return bitmap
    }
    
    private suspend fun processWithLocalEngine(
        bitmap: Bitmap,
        context: Context,
        method: RemovalMethod,
        progressCallback: ((String) -> Unit)?
    ): LocalEngineResult? {
        // The lock is held for the whole engine run, including main-thread progress calls, so a
        // second image waits here.
        localEngineMutex.withLock {
            // RemoveBg skips the Play services check below because it does not depend on Google
            // Play services.
            if (method == RemovalMethod.REMOVEBG) {
                return processWithRemoveBg(bitmap, context, progressCallback)
            }

            // 提前检查 Google Play Services，避免在不可用的环境进入 ML Kit 初始化路径。
            withContext(Dispatchers.Main) {
                progressCallback?.invoke(context.getString(R.string.progress_local_processing))
            }
            // Without a live Activity, or without Play services, ML Kit is not attempted and the
            // method returns null.
            if (!ensureGooglePlayServicesAvailable(context)) return null

            withContext(Dispatchers.Main) {
                progressCallback?.invoke(
                    context.getString(R.string.progress_fallback_removebg_processing)
                )
            }
            // A successful segmentation whose mask is missing, too small, or fully transparent
            // also yields null here.
            val masked = try {
                processWithMlKitSubjectSegmentation(bitmap)
            } catch (e: OutOfMemoryError) {
                Logger.e(TAG, "本地抠图内存不足，引擎=$LOCAL_ENGINE_MLKIT", e)
                // After an OutOfMemoryError, the cached segmenter is closed and dropped so that
                // its memory can be reclaimed; the next call creates a new one.
                cachedSubjectSegmenter?.close()
                cachedSubjectSegmenter = null
                System.gc()
                null
            } catch (e: Exception) {
                Logger.e(TAG, "本地抠图失败，引擎=$LOCAL_ENGINE_MLKIT", e)
                null
            }
            return masked?.let { LocalEngineResult(it, LOCAL_ENGINE_MLKIT) }
        }
    }

    private suspend fun processWithRemoveBg(
        bitmap: Bitmap,
        context: Context,
        progressCallback: ((String) -> Unit)?
    ): LocalEngineResult? {
        return try {
            withContext(Dispatchers.Main) {
                progressCallback?.invoke(context.getString(R.string.progress_removebg_preparing))
            }
            // The engine is created lazily on first use and then reused, because the caller holds
            // localEngineMutex.
            val removeBg = getLocalRemoveBg(context)
            var maskBitmap: Bitmap? = null
            // completed becomes true only when the flow finishes within REMOVEBG_TIMEOUT_MS. On
            // timeout it is null.
            val completed = withTimeoutOrNull(REMOVEBG_TIMEOUT_MS) {
                // Non-null emissions overwrite maskBitmap, so the last one emitted is the mask
                // that gets used.
                removeBg.clearBackground(bitmap).collect { output ->
                    output?.let { maskBitmap = it }
                }
                true
            }
            // A flow that finishes without a non-null emission produces null, which sends the
            // caller down its fallback path.
            if (completed == true) {
                maskBitmap?.let { LocalEngineResult(it, LOCAL_ENGINE_REMOVEBG) }
            } else {
                Logger.e(
                    TAG,
                    "RemoveBg 抠图超时，输入尺寸=${bitmap.width}x${bitmap.height}"
                )
                withContext(Dispatchers.Main) {
                    progressCallback?.invoke(context.getString(R.string.progress_local_removebg_timeout))
                }
                // After a timeout, the cached instance is discarded so that a later call starts
                // with a new engine.
                cachedRemoveBg = null
                null
            }
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "本地抠图内存不足，引擎=$LOCAL_ENGINE_REMOVEBG", e)
            // As with a timeout, the engine is dropped after an OutOfMemoryError before the
            // garbage collector is requested.
            cachedRemoveBg = null
            System.gc()
            null
        } catch (e: Exception) {
            Logger.e(TAG, "本地抠图失败，引擎=$LOCAL_ENGINE_REMOVEBG", e)
            null
        }
    }

    private suspend fun ensureGooglePlayServicesAvailable(context: Context): Boolean {
        return withContext(Dispatchers.Main) {
            // The check runs on the main thread and needs an Activity reached through the
            // context's wrapper chain. An application context has no Activity in that chain, so it
            // makes this return false.
            val activity = findActivity(context)
            if (activity == null || isDestroyedCompat(activity)) {
                Logger.w(TAG, "跳过 ML Kit Google Play 服务可用性检查：当前上下文没有可交互的 Activity")
                return@withContext false
            }

            val availability = GoogleApiAvailability.getInstance()
            // Any status other than SUCCESS, for example missing or outdated services, is logged
            // with its code and treated as unavailable.
            val result = availability.isGooglePlayServicesAvailable(activity)
            if (result == ConnectionResult.SUCCESS) {
                true
            } else {
                Logger.w(TAG, "Google Play 服务不可用，ML Kit 本地抠图状态码：$result")
                false
            }
        }
    }

    private suspend fun processWithMlKitSubjectSegmentation(bitmap: Bitmap): Bitmap? {
        val segmenter = getLocalSubjectSegmenter()
        // A rotation of 0 is passed, so the bitmap is segmented as stored, and the mask indices
        // line up with its pixels in row order.
        val inputImage = InputImage.fromBitmap(bitmap, 0)
        val result = awaitTask(segmenter.process(inputImage))
        // The segmenter was built with the foreground confidence mask enabled, but a null mask
        // still leads to null.
        val confidenceMask = result.foregroundConfidenceMask ?: return null
        return createBitmapWithMlKitMask(bitmap, confidenceMask)
    }

    private fun createBitmapWithMlKitMask(source: Bitmap, foregroundMask: FloatBuffer): Bitmap? {
        val pixelCount = source.width * source.height
        if (foregroundMask.capacity() < pixelCount) {
            Logger.w(TAG, "ML Kit 前景蒙版尺寸不足，跳过本地 ML Kit 结果")
            return null
        }

        // The mask is read from its start after the rewind, one float per pixel in the same
        // row-major order that getPixels fills.
        val pixels = IntArray(pixelCount)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        (foregroundMask as Buffer).rewind()
        var keptPixels = 0

        for (index in 0 until pixelCount) {
            // Each pixel keeps the lower of its own alpha and the mask alpha. An opaque pixel with
            // confidence 0.5 gets alpha 122, while a pixel that was already transparent stays
            // transparent.
            val confidence = foregroundMask.get().coerceIn(0f, 1f)
            val maskAlpha = confidenceToAlpha(confidence)
            val originalAlpha = pixels[index] ushr 24
            val alpha = min(originalAlpha, maskAlpha)
            if (alpha > TRIM_ALPHA_THRESHOLD) {
                keptPixels++
            }
            // Only the alpha byte changes; the RGB bits are kept as they are.
            pixels[index] = (alpha shl 24) or (pixels[index] and 0x00FFFFFF)
        }

        // A mask in which no pixel gets alpha above TRIM_ALPHA_THRESHOLD counts as no subject
        // found, and null is returned.
        if (keptPixels == 0) {
            Logger.w(TAG, "ML Kit 未识别到有效前景，跳过本地 ML Kit 结果")
            return null
        }

        return Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888)
    }

    private fun confidenceToAlpha(confidence: Float): Int {
        // Confidence up to 0.18 becomes fully transparent and from 0.85 fully opaque. Values in
        // between map linearly: 0.5 gives (0.32 / 0.67) × 255, which rounds to 122.
        if (confidence <= MLKIT_ALPHA_BACKGROUND_CUTOFF) return 0
        if (confidence >= MLKIT_ALPHA_FULL_FOREGROUND) return 255

        val normalized = (confidence - MLKIT_ALPHA_BACKGROUND_CUTOFF) /
            (MLKIT_ALPHA_FULL_FOREGROUND - MLKIT_ALPHA_BACKGROUND_CUTOFF)
        return (normalized * 255f).roundToInt().coerceIn(0, 255)
    }
    
    private fun getLocalSubjectSegmenter(): SubjectSegmenter {
        // The cache is read and filled only from the locked ML Kit path.
        return cachedSubjectSegmenter ?: createSubjectSegmenter().also {
            cachedSubjectSegmenter = it
        }
    }

    private fun createSubjectSegmenter(): SubjectSegmenter {
        // The confidence mask is the only output requested, and it is all that
        // createBitmapWithMlKitMask reads.
        val options = SubjectSegmenterOptions.Builder()
            .enableForegroundConfidenceMask()
            .build()
        return SubjectSegmentation.getClient(options)
    }

    private fun getLocalRemoveBg(context: Context): RemoveBg {
        // The application context is passed, so the cached engine does not hold on to an Activity.
        return cachedRemoveBg ?: RemoveBg(context.applicationContext).also {
            cachedRemoveBg = it
        }
    }

    /**
     * 只把 RemoveBg 的结果作 alpha 源，再应用到原分辨率图像，
     * 避免把最终成片缩放到遮罩尺寸。
     */
    private fun applyMaskToOriginalImage(source: Bitmap, maskedPreview: Bitmap): Bitmap? {
        var scaledMask: Bitmap? = null
        return try {
            // A mask that already matches the source size is used directly. Otherwise a scaled
            // copy is made, and finally recycles it.
            val alphaSource = if (
                maskedPreview.width == source.width &&
                maskedPreview.height == source.height
            ) {
                maskedPreview
            } else {
                Bitmap.createScaledBitmap(maskedPreview, source.width, source.height, true).also {
                    scaledMask = it
                }
            }
            // The work goes row by row with two reusable row arrays, so only one row of each image
            // sits in an int array at a time.
            val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val sourceRow = IntArray(source.width)
            val maskRow = IntArray(source.width)
            var keptPixels = 0

            for (y in 0 until source.height) {
                source.getPixels(sourceRow, 0, source.width, 0, y, source.width, 1)
                alphaSource.getPixels(maskRow, 0, source.width, 0, y, source.width, 1)
                for (x in 0 until source.width) {
                    // The result takes the lower of the source alpha and the mask alpha. A source
                    // alpha of 255 with a mask alpha of 100 gives 100, which counts as kept
                    // because it is above 16.
                    val alpha = min(sourceRow[x] ushr 24, maskRow[x] ushr 24)
                    if (alpha > TRIM_ALPHA_THRESHOLD) {
                        keptPixels++
                    }
                    sourceRow[x] = (alpha shl 24) or (sourceRow[x] and 0x00FFFFFF)
                }
                result.setPixels(sourceRow, 0, source.width, 0, y, source.width, 1)
            }

            // A fully transparent result is recycled and null is returned, so processLocally
            // returns the original instead.
            if (keptPixels == 0) {
                Logger.w(TAG, "RemoveBg 遮罩未识别到有效前景")
                result.recycle()
                null
            } else {
                result
            }
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "RemoveBg 遮罩应用到原图时内存不足", e)
            System.gc()
            null
        } catch (e: Exception) {
            Logger.e(TAG, "RemoveBg 遮罩应用到原图失败", e)
            null
        } finally {
            // Only the scaled copy is recycled here; maskedPreview itself is recycled by
            // processLocally.
            scaledMask?.let {
                if (!it.isRecycled) {
                    it.recycle()
                }
            }
        }
    }

    private fun resizeForLocalEngine(originImage: Bitmap, method: RemovalMethod): Bitmap {
        // The size cap depends on the method: 768 for RemoveBg and 1280 for everything else.
        val maxSide = if (method == RemovalMethod.REMOVEBG) {
            REMOVEBG_MASK_MAX_SIDE
        } else {
            MLKIT_MAX_SIDE
        }
        val largestSide = maxOf(originImage.width, originImage.height)
        // Images already within the cap come back as the same instance, which processLocally uses
        // to skip both the mask re-apply and the recycling.
        if (largestSide <= maxSide) {
            return originImage
        }

        return try {
            // If resizing fails, the full-size original is sent to the engine instead of aborting.
            ImageUtils.resizeBitmap(originImage, maxSide, maxSide)
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "本地抠图输入缩小失败，保留原图", e)
            originImage
        } catch (e: Exception) {
            Logger.e(TAG, "本地抠图输入缩小异常，保留原图", e)
            originImage
        }
    }

    private fun recycleLocalEngineInputIfNeeded(
        originImage: Bitmap,
        engineInput: Bitmap,
        resultImage: Bitmap
    ) {
        // A bitmap is recycled only when it is a separate copy, is not being returned to the
        // caller, and is not already recycled.
        if (engineInput !== originImage && engineInput !== resultImage && !engineInput.isRecycled) {
            engineInput.recycle()
        }
    }

    private fun postProcessCutoutResult(bitmap: Bitmap, engine: String): Bitmap {
        // The untrimmed input is recycled only when trimming produced a new bitmap. Otherwise the
        // same instance is returned.
        val trimmed = trimTransparentBounds(bitmap)
        if (trimmed !== bitmap && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        return trimmed
    }

    /**
     * 裁掉外层透明边界；保留一点安全边距，避免主体边缘被切。
     */
    private fun trimTransparentBounds(source: Bitmap): Bitmap {
        // Empty bitmaps, and bitmaps without an alpha channel, are returned untouched.
        if (source.width <= 0 || source.height <= 0 || !source.hasAlpha()) {
            return source
        }

        // The bounds start inverted so that the first kept pixel sets all four. If none is found,
        // maxX stays below minX.
        var minX = source.width
        var minY = source.height
        var maxX = -1
        var maxY = -1
        val row = IntArray(source.width)

        // Every pixel is scanned, and only pixels with alpha above TRIM_ALPHA_THRESHOLD widen the
        // box.
        for (y in 0 until source.height) {
            source.getPixels(row, 0, source.width, 0, y, source.width, 1)
            for (x in 0 until source.width) {
                val alpha = row[x] ushr 24
                if (alpha > TRIM_ALPHA_THRESHOLD) {
                    if (x < minX) minX = x
                    if (x > maxX) maxX = x
                    if (y < minY) minY = y
                    if (y > maxY) maxY = y
                }
            }
        }

        // Only fully transparent content gives an empty box, and then the source is kept as it is.
        if (maxX < minX || maxY < minY) {
            Logger.w(TAG, "透明边界裁剪跳过：未识别到有效前景")
            return source
        }

        // When the content already touches all four edges, no crop is needed.
        if (minX == 0 && minY == 0 && maxX == source.width - 1 && maxY == source.height - 1) {
            return source
        }

        // For a 100×100 image the padding is 0.5, which rounds to 1 and is raised to 2. With
        // content at x 20 to 79 and y 10 to 89, the crop covers x 18 to 81 and y 8 to 91, giving
        // 64×84.
        val padding = (maxOf(source.width, source.height) * 0.005f)
            .roundToInt()
            .coerceIn(MIN_TRIM_PADDING_PX, MAX_TRIM_PADDING_PX)
        // Each side is clamped to the bitmap, so the padding never reaches past an edge.
        val left = (minX - padding).coerceAtLeast(0)
        val top = (minY - padding).coerceAtLeast(0)
        val right = (maxX + padding).coerceAtMost(source.width - 1)
        val bottom = (maxY + padding).coerceAtMost(source.height - 1)
        val width = right - left + 1
        val height = bottom - top + 1
        if (width <= 0 || height <= 0) {
            Logger.w(TAG, "透明边界裁剪跳过：裁剪尺寸无效")
            return source
        }
        // When padding brings the crop back to full size, the source is returned instead of a
        // copy.
        if (width == source.width && height == source.height) {
            return source
        }

        return try {
            // This creates a new bitmap for the cropped region; the caller recycles the source.
            Bitmap.createBitmap(source, left, top, width, height)
        } catch (e: Exception) {
            Logger.e(TAG, "透明边界裁剪失败，保留原结果", e)
            source
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "透明边界裁剪内存不足，保留原结果", e)
            source
        }
    }
    
    /**
     * 检查网络连接是否可用
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            // Offline is reported only when there is no active network or it lacks the INTERNET
            // capability. An exception here also counts as offline.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            Logger.e(TAG, "检查网络状态失败", e)
            false
        }
    }

    internal fun readSettings(): ProcessingSettings {
        val manager = preferenceManager
        // When no preference manager is set, auto cutout defaults to enabled.
        val enabled = manager?.isAutoCutoutEnabled ?: true
        // A null or unknown stored value resolves to REMOVEBG, as does METHOD_LEGACY_LOCAL.
        val method = RemovalMethod.fromPreference(manager?.backgroundRemovalMethod)
        return ProcessingSettings(enabled, method)
    }

    internal data class ProcessingSettings(
        val autoCutoutEnabled: Boolean,
        val method: RemovalMethod
    )

    internal enum class RemovalMethod(
        val preferenceValue: String,
        val engineName: String
    ) {
        MLKIT("mlkit", LOCAL_ENGINE_MLKIT),
        REMOVEBG("removebg", LOCAL_ENGINE_REMOVEBG),
        API("api", "api");

        companion object {
            /**
             * Values are matched exactly against preferenceValue, and anything else, including
             * null, falls back to REMOVEBG.
             */
            fun fromPreference(value: String?): RemovalMethod {
                if (value == METHOD_LEGACY_LOCAL) return REMOVEBG
                return values().firstOrNull { it.preferenceValue == value } ?: REMOVEBG
            }
        }
    }

    /**
     * Pairs an engine's output bitmap with the engine label; processLocally takes ownership of the
     * bitmap.
     */
    private data class LocalEngineResult(
        val bitmap: Bitmap,
        val engine: String
    )

    /**
     * METHOD_API is the engine label passed to postProcessCutoutResult for network results.
     */
    private const val METHOD_MLKIT = "mlkit"
    private const val METHOD_LEGACY_LOCAL = "local"
    private const val METHOD_REMOVEBG = "removebg"
    private const val METHOD_API = "api"
    /**
     * The alpha cutoff for foreground is shared by the kept-pixel counts and by trimming. Alpha 16
     * or below counts as background.
     */
    private const val TRIM_ALPHA_THRESHOLD = 16
    /**
     * These two thresholds bound the linear ramp in confidenceToAlpha, and 0.18 must stay below
     * 0.85 or the divisor breaks.
     */
    private const val MLKIT_ALPHA_BACKGROUND_CUTOFF = 0.18f
    private const val MLKIT_ALPHA_FULL_FOREGROUND = 0.85f

    private suspend fun <T> awaitTask(task: Task<T>): T {
        // The coroutine suspends until the Task succeeds, fails, or is cancelled. A failure
        // resumes with the exception, and a cancelled Task cancels the waiting coroutine.
        return suspendCancellableCoroutine { continuation ->
            task.addOnSuccessListener { result -> continuation.resume(result) }
            task.addOnFailureListener { error -> continuation.resumeWithException(error) }
            task.addOnCanceledListener {
                continuation.cancel()
            }
        }
    }

    private fun findActivity(context: Context): Activity? {
        // The loop walks through ContextWrapper base contexts until an Activity appears or the
        // chain ends in a context that is not a wrapper.
        var current: Context? = context
        while (current != null) {
            if (current is Activity) {
                return current
            }
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    private fun isDestroyedCompat(activity: Activity): Boolean {
        // This reports whether the Activity is destroyed, and a destroyed Activity makes the Play
        // services check be skipped.
        return activity.isDestroyed
    }

    /**
     * 检查当前设备是否可使用本地抠图。
     */
    fun isBackgroundRemovalSupported(): Boolean = true
}
