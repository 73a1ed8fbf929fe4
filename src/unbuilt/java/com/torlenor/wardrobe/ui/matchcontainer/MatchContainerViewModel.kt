package com.torlenor.wardrobe.ui.matchcontainer

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.Logger
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext

@HiltViewModel
class MatchContainerViewModel {

    suspend fun initForAddNewWithPaths(
        previousInitializationJob: Job?,
        imagePaths: List<String>,
        context: Context,
        initialOccasionId: Long? = null,
        isMulti: Boolean = false,
        initialRelatedItemId: Long? = null
    ) {
        // Paths are checked here only to decide between the empty error and the count limit.
        // copiedModels checks each file again because it may change before the copy.
        val validImagePaths = imagePaths.filter { path ->
            val file = File(path)
            file.exists() && file.canRead()
        }
        val createdImageNames = mutableListOf<String>()

        try {
            // Both earlier jobs must be fully stopped before the shared state is reset, or a late
            // writer could overwrite the fresh empty lists.
            previousInitializationJob?.cancelAndJoin()
            batchImageMutationJob?.cancelAndJoin()
            cleanupUnsavedImages()

            _matchModels.value = emptyList()
            _currentIndex.value = 0
            _currentMatch.value = null
            _matchDisplayDataList.value = emptyList()
            _currentDisplayData.value = MatchDisplayData.empty()

            if (validImagePaths.isEmpty()) {
                _errorMessage.value = context.localizedString(R.string.leftovers_image_processing_failed)
                return
            }
            // The limit of 30 is counted on readable paths, not on the raw input list.
            if (validImagePaths.size > 30) {
                _errorMessage.value = context.localizedString(
                    R.string.core_remaining_image_count_limit,
                    30
                )
                return
            }

            _isLoading.value = true
            _loadingText.value = context.localizedString(R.string.leftovers_initializing)

            val wardrobeId = wardrobeManager.getCurrentWardrobeID()
            // Ids of zero or less count as no occasion. An occasion from another wardrobe is
            // dropped, so the model gets a null occassionId.
            val validOccasionId = initialOccasionId?.takeIf { it > 0L }
            val occasion = validOccasionId?.let {
                occassionDao.getById(it)
            }?.takeIf {
                it.wardrobeID == wardrobeId
            }

            // Every copy in the batch shares this one timestamp as its filename index.
            val baseTimestamp = System.currentTimeMillis()

            val copiedModels = withContext(Dispatchers.IO) {
                copiedModels(
                    validImagePaths,
                    context,
                    baseTimestamp,
                    createdImageNames,
                    wardrobeId,
                    occasion,
                    initialRelatedItemId
                )
            }

            val firstModel = copiedModels.first()
            // If no path could be copied, copiedModels is empty and first() throws. The generic
            // catch below then reports the processing error.
            val firstDisplay = convertMatchesToDisplayData(listOf(firstModel)).first()

            savedMatchImageNames.clear()
            savedMatchImageNames.addAll(createdImageNames)
            _batchImageNames.value = createdImageNames.toList()
            // Ownership of the copied files now passes to savedMatchImageNames. Emptying the local
            // list keeps the cancel and error branches from deleting images that are already in
            // use.
            createdImageNames.clear()

            _matchModels.value = listOf(firstModel)
            _currentIndex.value = 0
            _selectedBatchImageIndex.value = 0
            _currentMatch.value = firstModel
            _matchDisplayDataList.value = listOf(firstDisplay)
            _currentDisplayData.value = firstDisplay

            // Only the first model is shown, but every created image name is published in
            // _batchImageNames.
            updateUIForAddMode(isMulti)
            updateTitleText()
        } catch (error: CancellationException) {
            // Clean up the copied images even though the coroutine was cancelled
            withContext(NonCancellable) {
                // NonCancellable lets this suspend call run to the end. The coroutine is already
                // cancelled, so the rethrow below keeps cancellation moving up to the caller.
                cleanupAfterCancel(createdImageNames)
            }
            throw error
        } catch (error: Exception) {
            Logger.e("MatchContainerViewModel", "初始化搭配图片失败", error)
            deleteMatchImages(createdImageNames)
            _errorMessage.value =
                context.localizedString(R.string.leftovers_image_processing_failed)
        } finally {
            _isLoading.value = false
            _loadingText.value = ""
        }
    }

    private suspend fun copiedModels(
        validPaths: List<String>,
        context: Context,
        baseTimestamp: Long,
        copiedNames:MutableList<String>,
        wardrobeId: Long,
        occasion: OccassionModel?,
        relatedItemId: Long?
    ): List<MatchItemModel> {
        val models = validPaths.mapNotNull { path ->
            try {
                val file = File(path)
                // Missing, unreadable or zero-length files are skipped quietly rather than failing
                // the whole batch.
                if (file.exists() && file.canRead() && file.length() > 0) {
                    val uri = ImageUtils.copyImageToInternalStorage(
                        context = context,
                        dir = ImageUtils.MATCH_DIR,
                        srcPath = path,
                        filenameIndex = baseTimestamp
                    )
                    if (uri != null) {
                        // The name is recorded as soon as the copy exists, so cleanup can find it
                        // even if a later path throws.
                        uri.lastPathSegment?.let { copiedNames.add(it) }
                        MatchItemModel(
                            wardrobeID = wardrobeId,
                            image = uri.toString(),
                            occassionId = occasion?.id
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (error: Exception) {
                null
            }
        }.takeIf { it.isNotEmpty() }?.let { copiedModels ->
            copiedModels
                .mapIndexed { index, item ->
                    val currentModel = item.copy(index = index)
                    if (relatedItemId != null) {
                        currentModel.copy(relatedItemId = relatedItemId)
                    } else {
                        currentModel
                    }
                }
                .let { matchDao.insertBatch(it) }
        } ?: emptyList()
        return models
    }
}
