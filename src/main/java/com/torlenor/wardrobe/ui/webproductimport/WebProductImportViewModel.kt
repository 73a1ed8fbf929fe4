/*
 * Imports product images picked from a web page: it downloads up to 30 URLs, three at a time, into
 * a repository session, reports progress through a LiveData state, and hands the successful
 * downloads to a processor. If only some downloads fail, it pauses until the caller continues or
 * cancels. activeSessionId ties asynchronous results to the current import, so work finishing
 * after a cancel is dropped and its files are deleted. Separately, loadPreview downloads and
 * downscales thumbnails into a byte-bounded LRU cache, and a generation counter invalidates
 * previews still in flight whenever that cache is cleared.
 */
package com.torlenor.wardrobe.ui.webproductimport

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import android.webkit.CookieManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.repository.WebProductCookieProvider
import com.torlenor.wardrobe.data.repository.WebProductImageRepository
import com.torlenor.wardrobe.utils.TempFileManager
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class WebProductImportViewModel(application: Application) : AndroidViewModel(application) {
    private val cookieManager = CookieManager.getInstance()
    /**
     * The 90-second call timeout bounds each whole request, on top of the 30-second connect and
     * 60-second read limits.
     */
    private val repository = WebProductImageRepository(
        application.cacheDir,
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .callTimeout(90, TimeUnit.SECONDS)
            .build(),
        object : WebProductCookieProvider {
            // Cookies come from the WebView cookie store, so downloads send the same cookies as
            // the page the user browsed.
            override fun cookieFor(url: String): String? = cookieManager.getCookie(url)
        }
    )
    private val processor = WebProductImportProcessor(application)
    private val _state = MutableLiveData<WebProductImportState>(WebProductImportState.Idle)
    val state: LiveData<WebProductImportState> = _state

    private var activeJob: Job? = null
    private var activeSessionId: String? = null
    /**
     * Filled only when the state becomes PartialFailure, and consumed once by
     * continuePartialImport.
     */
    private var partialDownloads: List<WebProductImageDownload> = emptyList()
    /**
     * Remembered so that continuePartialImport processes with the same choice as the original
     * call.
     */
    private var pendingSkipAutomaticCutout = false
    private var latestCandidates: List<WebProductImageCandidate> = emptyList()
    private var latestRequestContext: WebProductRequestContext? = null
    /**
     * Created once per ViewModel and deleted only in onCleared; each preview file is removed right
     * after decoding.
     */
    private val previewSessionId = repository.createSession()
    private val previewSemaphore = Semaphore(PREVIEW_MAX_CONCURRENT_DOWNLOADS)
    /**
     * Bumped on every clear; each preview request compares it with the value it read when it
     * started.
     */
    private val previewGeneration = AtomicInteger(0)
    private val previewCache = object : LruCache<String, Bitmap>(
        previewCacheBudgetBytes(Runtime.getRuntime().maxMemory())
    ) {
        // Sizing by byteCount makes the budget bytes, not entries: a 600x450 ARGB_8888 bitmap
        // counts 1,080,000.
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // Removes sessions left behind by earlier runs, off the main thread.
            repository.cleanupExpiredSessions()
        }
    }

    fun importImages(
        urls: List<String>,
        requestContext: WebProductRequestContext,
        skipAutomaticCutout: Boolean
    ) {
        // Runs before the guards, so even a rejected call drops cached previews and invalidates
        // in-flight ones.
        clearPreviewCache()
        if (activeJob?.isActive == true) return
        // Only one import at a time, and it may start only from Idle or Error, so PartialFailure
        // and Ready block new imports.
        if (_state.value !is WebProductImportState.Idle && _state.value !is WebProductImportState.Error) return
        // Duplicates are dropped before the cap: 40 URLs with 15 repeats become 25.
        val selectedUrls = urls.distinct().take(30)
        if (selectedUrls.isEmpty()) return

        val sessionId = repository.createSession()
        activeSessionId = sessionId
        pendingSkipAutomaticCutout = skipAutomaticCutout
        // Set synchronously before launching, so a second call returns at the guards instead of
        // starting a parallel import.
        _state.value = WebProductImportState.Downloading(0, selectedUrls.size)
        activeJob = viewModelScope.launch {
            val downloadSemaphore = Semaphore(3)
            val completed = AtomicInteger(0)
            // supervisorScope together with runCatchingCancellable turns a failed download into a
            // Result.failure without cancelling its siblings, while cancellation still propagates.
            val results = supervisorScope {
                selectedUrls.map { url ->
                    async {
                        downloadSemaphore.withPermit {
                            runCatchingCancellable {
                                repository.download(url, requestContext, sessionId)
                            }.also {
                                // Counts completions in finish order, failures included, so the
                                // count reaches the total even when some downloads fail.
                                _state.value = WebProductImportState.Downloading(
                                    completed.incrementAndGet(),
                                    selectedUrls.size
                                )
                            }
                        }
                    }
                }.awaitAll()
            }
            // For 10 URLs where 7 succeed, failureCount is 3 and the state becomes
            // PartialFailure(7, 3).
            val downloads = results.mapNotNull(Result<WebProductImageDownload>::getOrNull)
            val failureCount = results.size - downloads.size
            if (downloads.isEmpty()) {
                withContext(Dispatchers.IO) { repository.deleteSession(sessionId) }
                // Error is shown only if this import still owns the session; after cancelImport
                // the state stays Idle.
                if (clearActiveSession(sessionId)) {
                    _state.value = WebProductImportState.Error("download_failed")
                }
                return@launch
            }
            if (failureCount > 0) {
                // The session and its files are kept so that continuePartialImport can process
                // them later.
                partialDownloads = downloads
                _state.value = WebProductImportState.PartialFailure(downloads.size, failureCount)
                return@launch
            }
            processDownloads(downloads, sessionId, skipAutomaticCutout)
        }
    }

    fun continuePartialImport() {
        val sessionId = activeSessionId ?: return
        // Clearing partialDownloads before launching makes a second call a no-op.
        val downloads = partialDownloads.takeIf(List<WebProductImageDownload>::isNotEmpty) ?: return
        partialDownloads = emptyList()
        activeJob = viewModelScope.launch {
            processDownloads(downloads, sessionId, pendingSkipAutomaticCutout)
        }
    }

    fun cancelImport() {
        activeJob?.cancel()
        activeJob = null
        // Session files are deleted in the background; the state is reset immediately.
        activeSessionId?.let { sessionId ->
            viewModelScope.launch(Dispatchers.IO) { repository.deleteSession(sessionId) }
        }
        activeSessionId = null
        partialDownloads = emptyList()
        _state.value = WebProductImportState.Idle
    }

    fun resetError() {
        if (_state.value is WebProductImportState.Error) {
            _state.value = WebProductImportState.Idle
        }
    }

    fun markHandedOff() {
        // Once the images have been handed off, leaving Ready keeps onCleared from deleting their
        // temp files.
        if (_state.value is WebProductImportState.Ready) {
            _state.value = WebProductImportState.Idle
        }
    }

    fun updateScanResult(result: WebProductScanResult) {
        latestCandidates = result.candidates
        // Kept for later reads through currentCandidates and currentRequestContext.
        latestRequestContext = WebProductRequestContext(
            pageUrl = result.pageUrl,
            userAgent = result.userAgent
        )
    }

    fun currentCandidates(): List<WebProductImageCandidate> = latestCandidates

    fun currentRequestContext(): WebProductRequestContext? = latestRequestContext

    suspend fun loadPreview(
        url: String,
        requestContext: WebProductRequestContext
    ): Bitmap? {
        // The page URL is part of the key, so the same image URL under different pages is cached
        // separately.
        val cacheKey = "${requestContext.pageUrl}\n$url"
        // Results of requests started before the cache was last cleared are discarded.
        val generation = previewGeneration.get()
        synchronized(previewCache) {
            if (generation == previewGeneration.get()) {
                previewCache.get(cacheKey)?.let { return it }
            }
        }
        // The permit is taken outside the try, so a failed acquire returns null without reaching
        // the release in finally.
        try {
            previewSemaphore.acquire()
        } catch (exception: CancellationException) {
            throw exception
        } catch (throwable: Throwable) {
            return null
        }
        var download: WebProductImageDownload? = null
        return try {
            // If the cache was cleared while this request waited for a permit, it gives up.
            if (generation != previewGeneration.get()) return null
            // Checked again because another request may have loaded the same key during the wait.
            synchronized(previewCache) {
                if (generation == previewGeneration.get()) previewCache.get(cacheKey) else null
            }?.let { return it }
            download = repository.download(url, requestContext, previewSessionId)
            val bitmap = withContext(Dispatchers.IO) {
                download?.file?.let { decodePreview(it) }
            } ?: return null
            // The check and the put share the lock with clearPreviewCache, so a clear cannot slip
            // in between them.
            val cached = synchronized(previewCache) {
                if (generation == previewGeneration.get()) {
                    previewCache.put(cacheKey, bitmap)
                    true
                } else {
                    false
                }
            }
            if (!cached) {
                // Nothing else references an uncached bitmap, so it is recycled here.
                bitmap.recycle()
                return null
            }
            bitmap
        } catch (e: CancellationException) {
            throw e
        } catch (throwable: Throwable) {
            null
        } finally {
            // Returns inside the try still pass through here; only the decoded bitmap survives,
            // never the downloaded file.
            download?.file?.delete()
            previewSemaphore.release()
        }
    }

    /**
     * No coroutine is cancelled: bumping the generation makes running requests discard their
     * results.
     */
    fun cancelPreviewRequests() {
        clearPreviewCache()
    }

    private fun clearPreviewCache() {
        synchronized(previewCache) {
            previewGeneration.incrementAndGet()
            previewCache.evictAll()
        }
    }

    private suspend fun processDownloads(
        downloads: List<WebProductImageDownload>,
        sessionId: String,
        skipAutomaticCutout: Boolean
    ) {
        try {
            // Progress is posted through viewModelScope and applied only while this session is
            // still active, so stale progress after a cancel is ignored.
            val result = processor.process(downloads, skipAutomaticCutout) { current, total ->
                viewModelScope.launch {
                    if (activeSessionId == sessionId) {
                        _state.value = WebProductImportState.Processing(current, total)
                    }
                }
            }
            withContext(Dispatchers.IO) { repository.deleteSession(sessionId) }
            // If the session was cancelled during processing, the outputs are deleted instead of
            // being published.
            if (clearActiveSession(sessionId)) {
                _state.value = WebProductImportState.Ready(result)
            } else {
                TempFileManager.deleteTempFiles(result.originalPaths + result.processedPaths)
            }
        } catch (exception: CancellationException) {
            withContext(Dispatchers.IO) { repository.deleteSession(sessionId) }
            // Cleans up and then rethrows, so the cancellation reaches the caller.
            clearActiveSession(sessionId)
            throw exception
        } catch (throwable: Throwable) {
            withContext(Dispatchers.IO) { repository.deleteSession(sessionId) }
            if (clearActiveSession(sessionId)) {
                _state.value = WebProductImportState.Error("processing_failed")
            }
        }
    }

    /**
     * Acts as a one-shot claim: only the first caller holding the current session ID gets true.
     */
    private fun clearActiveSession(sessionId: String): Boolean {
        if (activeSessionId != sessionId) return false
        activeSessionId = null
        return true
    }

    /**
     * Unlike runCatching, this rethrows CancellationException, so cancelled downloads stop instead
     * of counting as failures.
     */
    private suspend fun <T> runCatchingCancellable(block: suspend () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (exception: CancellationException) {
            throw exception
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }

    private fun decodePreview(file: File): Bitmap? {
        // This first pass reads only the dimensions; if they are zero or negative, the file is
        // treated as undecodable.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        val target = 300 * 2
        var sample = 1
        // The sample size doubles until the longer side fits within 600 px: a 3000x2000 image
        // gives 2, 4, 8, then about 375x250.
        while (max(options.outWidth / sample, options.outHeight / sample) > target) {
            sample *= 2
        }
        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeFile(file.absolutePath, decodeOptions)
    }

    override fun onCleared() {
        activeJob?.cancel()
        // This runs on the main thread and deletes directly, since viewModelScope is already
        // cancelled at this point.
        activeSessionId?.let(repository::deleteSession)
        repository.deleteSession(previewSessionId)
        // Images still in Ready were never handed off, so their temp files are deleted here.
        val readyImages = (_state.value as? WebProductImportState.Ready)?.images
        readyImages?.let {
            TempFileManager.deleteTempFiles(it.originalPaths + it.processedPaths)
        }
        synchronized(previewCache) {
            previewCache.evictAll()
        }
        super.onCleared()
    }

    companion object {
        private const val MIN_PREVIEW_CACHE_BYTES = 4 * 1024 * 1024
        private const val MAX_PREVIEW_CACHE_BYTES = 24 * 1024 * 1024
        private const val PREVIEW_MAX_CONCURRENT_DOWNLOADS = 3

        /**
         * One sixteenth of the heap, clamped to 4–24 MiB: a 256 MiB heap gives 16 MiB, 512 MiB
         * gives 24 MiB, and 48 MiB gives 4 MiB.
         */
        internal fun previewCacheBudgetBytes(maxHeapBytes: Long): Int =
            (maxHeapBytes / 16).coerceIn(
                MIN_PREVIEW_CACHE_BYTES.toLong(),
                MAX_PREVIEW_CACHE_BYTES.toLong()
            ).toInt()
    }
}
