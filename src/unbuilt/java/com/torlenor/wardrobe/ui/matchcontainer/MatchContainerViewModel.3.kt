package com.torlenor.wardrobe.ui.matchcontainer

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MatchContainerViewModel(
    application: Application,
    private val matchItemDao: MatchItemDao
) : ViewModel() {

    private var batchImageMutationJob: Job? = null
    private val context: Context = application
    private val savedMatchImageNames = mutableListOf<String>()
    private val _isAddNew = MutableLiveData<Boolean>()
    private val _isAddMulti = MutableLiveData<Boolean>()
    private val _batchImageNames = MutableLiveData<List<String>>()
    private val _selectedBatchImageIndex = MutableLiveData<Int>()
    private val _matchModels = MutableLiveData<List<MatchItemModel>>()
    private val _matchDisplayDataList = MutableLiveData<List<MatchDisplayData>>()
    private val _currentIndex = MutableLiveData<Int>()
    private val _currentMatch = MutableLiveData<MatchItemModel>()
    private val _currentDisplayData = MutableLiveData<MatchDisplayData>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _loadingText = MutableLiveData<String>()
    private val _errorMessage = MutableLiveData<String>()

    /**
     * 多图模式批量导入图片，追加到批量图片队列（最多 30 张）。
     * 新任务会等待上一个导入任务完成后再执行。
     */
    fun addBatchImages(imagePaths: List<String>) {
        if (_isAddMulti.value != true) return
        val currentImages = _batchImageNames.value ?: emptyList()
        // Example: with 27 images already queued, only the first 3 non-blank paths are kept; at 30
        // or more, take() gets zero or a negative count and nothing is imported.
        val availableSlots = 30 - currentImages.size
        val validImages = imagePaths
            .filter { it.isNotBlank() }
            .take(availableSlots)
        if (validImages.isEmpty()) return

        val previousJob = batchImageMutationJob
        batchImageMutationJob = viewModelScope.launch {
            try {
                // Waiting for the previous import keeps batches in call order and stops two
                // coroutines from writing the image list at the same time.
                previousJob?.join()
                val copiedNames = withContext(Dispatchers.IO) {
                    validImages.mapNotNull { source ->
                        val fileName = "${UUID.randomUUID()}.${resolveImageExtension(context, source)}"
                        // A source that fails to copy is dropped, so fewer names can come back
                        // than paths went in.
                        if (copyImageToInternalStorage(context, source, fileName)) fileName else null
                    }
                }
                if (copiedNames.isNotEmpty()) {
                    savedMatchImageNames.addAll(copiedNames)
                    // The list is built from the snapshot taken before launching, so a removal
                    // made while this batch was copying can be undone here.
                    _batchImageNames.value = currentImages + copiedNames
                }
            } finally {
                // Clear the field only if it still points at this coroutine; a newer call may
                // already have replaced it with its own job, and that job must stay reachable for
                // the next caller to join.
                if (batchImageMutationJob === coroutineContext.job) {
                    batchImageMutationJob = null
                }
            }
        }
    }

    /**
     * 删除指定序号的图片，并同步调整当前选中的序号。
     */
    fun removeBatchImage(index: Int) {
        if (_isAddMulti.value != true) return
        val currentImages = _batchImageNames.value ?: emptyList()
        // The last remaining image can never be removed, and an out-of-range index does nothing.
        if (currentImages.size <= 1 || index !in currentImages.indices) {
            return
        }

        val removedImagePath = currentImages[index]
        val updatedImages = currentImages.toMutableList().apply {
            removeAt(index)
        }
        val currentSelection = _selectedBatchImageIndex.value ?: 0
        _batchImageNames.value = updatedImages
        // Example: with selection 3 and index 1 removed, selection becomes 2; removing the
        // selected last item moves selection to the new last index.
        _selectedBatchImageIndex.value = when {
            currentSelection > index -> currentSelection - 1
            currentSelection >= updatedImages.size -> updatedImages.lastIndex
            else -> currentSelection
        }
        // Only the first match is removed; names are UUID-based, so a duplicate is not expected.
        savedMatchImageNames.remove(removedImagePath)

        // The file is deleted off the main thread after the in-memory lists have changed, so the
        // UI never shows a name whose file is already gone.
        viewModelScope.launch(Dispatchers.IO) {
            ImageStorageUtils.deleteImageWithName(context, removedImagePath)
        }
    }

    /**
     * Any failure in lookup falls back to "jpg" instead of aborting the copy.
     */
    private fun resolveImageExtension(context: Context, source: String): String {
        if (source.isBlank()) return "jpg"
        return try {
            if (source.contains("://")) {
                val uri = Uri.parse(source)
                // The MIME type reported by the resolver is trusted before the path suffix;
                // content URIs often have no extension.
                val mimeExt = context.contentResolver.getType(uri)?.let { mime ->
                    when (mime) {
                        "image/png" -> "png"
                        "image/webp" -> "webp"
                        "image/heic", "image/heif" -> "heic"
                        else -> null
                    }
                }
                mimeExt ?: uri.lastPathSegment
                    ?.substringAfterLast('.', "")
                    ?.lowercase()
                    ?.takeIf { it.isNotBlank() }
                    ?: "jpg"
            } else {
                File(source).extension.lowercase().ifEmpty { "jpg" }
            }
        } catch (e: Exception) {
            Logger.w("MatchContainerViewModel", "解析图片扩展名失败: $source", e)
            "jpg"
        }
    }

    private suspend fun copyImageToInternalStorage(
        context: Context,
        source: String,
        finalFileName: String
    ): Boolean {
        val imagesDir = File(context.filesDir, "images")
        val outputFile = File(imagesDir, finalFileName)

        return try {
            if (!imagesDir.exists()) {
                imagesDir.mkdirs()
            }

            // Strings containing "://" are treated as URIs; anything else is treated as a file
            // path, which must exist and be readable.
            val inputStream = if (source.contains("://")) {
                context.contentResolver.openInputStream(Uri.parse(source))
            } else {
                val file = File(source)
                if (!file.exists() || !file.canRead()) {
                    null
                } else {
                    file.inputStream()
                }
            } ?: return false

            inputStream.use { input ->
                outputFile.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        // Checked on every buffer so a cancelled import stops mid-file instead of
                        // finishing a large copy.
                        currentCoroutineContext().ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        if (read > 0) {
                            output.write(buffer, 0, read)
                        }
                    }
                }
            }

            // An empty result counts as failure, and the zero-length file is deleted.
            if (outputFile.exists() && outputFile.length() > 0) {
                true
            } else {
                outputFile.delete()
                false
            }
        } catch (cancelled: CancellationException) {
            outputFile.delete()
            throw cancelled
        } catch (e: Exception) {
            outputFile.delete()
            Logger.e("MatchContainerViewModel", "复制图片到内部存储失败: $source", e)
            false
        }
    }

    fun initForEdit(matchId: Long) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _loadingText.value = localizedString(
                    context,
                    R.string.leftovers_loading
                )

                // 1. 获取数据
                val match = matchItemDao.getById(matchId)

                if (match == null) {
                    _errorMessage.value = localizedString(
                        context,
                        R.string.leftovers_not_found_match
                    )
                    // Returning here still runs the finally block, so loading is cleared on the
                    // not-found path too.
                    return@launch
                }

                // 2. 准备数据
                _isAddNew.value = false
                // Edit mode turns off multi-image mode, so batch add and remove calls return early
                // after this point.
                _isAddMulti.value = false
                val matchList = listOf(match)
                _matchModels.value = matchList
                _currentIndex.value = 0
                _currentMatch.value = match

                // 3. 转换 UI 数据
                _loadingText.value = localizedString(
                    context,
                    R.string.leftovers_loading_display_data
                )
                val displayDataList = convertMatchesToDisplayData(matchList)
                _matchDisplayDataList.value = displayDataList
                if (displayDataList.isNotEmpty()) {
                    _currentDisplayData.value = displayDataList[0]
                } else {
                    _currentDisplayData.value = MatchDisplayData.empty()
                }

                // 4. 更新所有 UI 状态
                updateUIForEditMode(0, matchList.size)
                // The title is set after the index and match values above, since it is derived
                // from that state.
                updateTitleText() // 这里调用它来设置初始标题

            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "初始化编辑模式失败", e)
                _errorMessage.value =
                    localizedString(context, R.string.leftovers_load_matches_failed)
            } finally {
                _isLoading.value = false
                _loadingText.value = ""
            }
        }
    }

}
