/*
 * Backs a screen that creates, edits and browses match records: it holds the MatchItemModel list,
 * the MatchDisplayData converted from it and the current index as LiveData for the UI to observe.
 * One of the init methods picks the mode. Add mode builds unsaved models from bitmaps or from
 * images copied into app storage, and edit mode loads saved rows by ID or from a passed list.
 * Field, rating, image, mark and pin edits run as coroutines; most edits to the current match
 * share editSaveMutex and start from latestMatchAt, write to the DAO first only in edit mode, then
 * refresh the model and display lists. Image files created in add mode stay tracked in
 * savedMatchImageNames until saveAllMatches inserts rows, and any still tracked are deleted on
 * re-initialization, cancelAndCleanup or onCleared. The path-initialization job and the
 * batch-import job are cancelled or joined before the state they touch is reset or saved.
 */
package com.torlenor.wardrobe.ui.matchcontainer

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.model.updateMatchDisplayField
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaCheckResult
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaGate
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaPrompt
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.dialogs.UsageCalendarDialog
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.MatchDataConverter
import com.torlenor.wardrobe.utils.RatingUtils
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Hilt supplies every constructor argument. The context parameter is the application context, so
 * it outlives any screen; file copies and localized strings use it unless a method takes its own
 * Context parameter. initForPinMode and showWearDatePicker hand this instance to top-level
 * helpers.
 */
@HiltViewModel
class MatchContainerViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val matchItemDao: MatchItemDao,
    private val wearLogDao: WearLogDao,
    private val occassionDao: OccassionDao,
    internal val matchDataConverter: MatchDataConverter,
    internal val wardrobeManager: WardrobeManager,
    private val refreshEventManager: RefreshEventManager,
    private val preferenceManager: PreferenceManager,
    internal val wearLogRepository: WearLogRepository,
    private val matchItemRepository: MatchItemRepository,
    private val membershipQuotaGate: MembershipQuotaGate
) : ViewModel() {

    companion object {
        private const val TAG = "MatchContainerViewModel"
    }

    // 临时更新的匹配数据
    private var tempUpdatedMatches: List<com.torlenor.wardrobe.data.model.MatchItemModel>? = null
    // 暂存的图片路径
    private val tempImagePaths: MutableList<String> = mutableListOf()
    // 编辑保存互斥锁
    private val editSaveMutex = Mutex()
    // 评分更新版本号
    private val ratingUpdateVersion = AtomicLong(0)
    // 已保存的匹配图文件名列表
    internal val savedMatchImageNames: MutableList<String> = mutableListOf()

    // 状态管理
    internal val _isAddNew = MutableLiveData<Boolean>()
    val isAddNew: LiveData<Boolean> = _isAddNew

    /**
     * True only in multi-image add mode. selectBatchImage, addBatchImages and removeBatchImage
     * return early unless it is exactly true, and saveAllMatches reads it to decide whether the
     * one model is saved once per batch image.
     */
    internal val _isAddMulti = MutableLiveData<Boolean>()
    val isAddMulti: LiveData<Boolean> = _isAddMulti

    /**
     * Names of image files copied into app storage for the current add session, capped at 30 by
     * the init and import paths. Every name here is also in savedMatchImageNames until a save
     * succeeds, so leaving without saving deletes these files.
     */
    private val _batchImageNames = MutableLiveData<List<String>>(emptyList())
    val batchImageNames: LiveData<List<String>> = _batchImageNames

    /**
     * Index into batchImageNames of the highlighted image. selectBatchImage and removeBatchImage
     * keep it inside that list's indices.
     */
    private val _selectedBatchImageIndex = MutableLiveData<Int>(0)
    val selectedBatchImageIndex: LiveData<Int> = _selectedBatchImageIndex

    /**
     * Processed bitmaps handed to initForAddNew, one per blank model it creates; _originImages
     * below holds the unprocessed bitmaps as the caller passed them.
     */
    private val _images = MutableLiveData<List<Bitmap>>()
    val images: LiveData<List<Bitmap>> = _images

    // 原始图片数据
    private val _originImages = MutableLiveData<List<Bitmap>>()
    val originImages: LiveData<List<Bitmap>> = _originImages

    /**
     * Models shown by the pager, in display order. Most updates replace the whole list with a
     * modified copy rather than mutating it, so observers receive a new list instance.
     */
    internal val _matchModels = MutableLiveData<List<MatchItemModel>>()
    val matchModels: LiveData<List<MatchItemModel>> = _matchModels

    /**
     * Parallel to _matchModels: entry i describes model i. syncMatchAndDisplayData,
     * updateCurrentIndex and refreshMatchData index both lists with the same position.
     */
    internal val _matchDisplayDataList = MutableLiveData<List<MatchDisplayData>>()
    val matchDisplayDataList: LiveData<List<MatchDisplayData>> = _matchDisplayDataList

    // 当前显示的索引
    internal val _currentIndex = MutableLiveData<Int>()
    val currentIndex: LiveData<Int> = _currentIndex

    internal val _currentMatch = MutableLiveData<MatchItemModel?>()
    val currentMatch: LiveData<MatchItemModel?> = _currentMatch

    internal val _currentDisplayData = MutableLiveData<MatchDisplayData?>()
    val currentDisplayData: LiveData<MatchDisplayData?> = _currentDisplayData

    // 其他状态
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _loadingText = MutableLiveData<String?>()
    val loadingText: LiveData<String?> = _loadingText

    /**
     * Despite its name this also carries success text. performDeleteMatch and addWearLogForMatch
     * set currentMessageIsSuccess before posting here, and clearErrorMessage resets both.
     */
    internal val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    /**
     * Set only when the quota gate in saveAllMatches reports a reached limit;
     * clearMembershipQuotaPrompt sets it back to null once handled.
     */
    private val _membershipQuotaPrompt = MutableLiveData<MembershipQuotaPrompt>()
    val membershipQuotaPrompt: LiveData<MembershipQuotaPrompt> = _membershipQuotaPrompt

    private val _saveSuccess = MutableLiveData<Boolean>()
    val saveSuccess: LiveData<Boolean> = _saveSuccess

    // MatchContainer特有的状态
    private val _titleText = MutableLiveData<String>()
    val titleText: LiveData<String> = _titleText

    private val _showSaveButton = MutableLiveData<Boolean>()
    val showSaveButton: LiveData<Boolean> = _showSaveButton

    private val _showMoreButton = MutableLiveData<Boolean>()
    val showMoreButton: LiveData<Boolean> = _showMoreButton

    private val _bottomToolbarVisible = MutableLiveData<Boolean>()
    val bottomToolbarVisible: LiveData<Boolean> = _bottomToolbarVisible

    // 复制匹配导航
    private val _copyMatchNavigation = MutableLiveData<Bundle?>()
    val copyMatchNavigation: LiveData<Bundle?> = _copyMatchNavigation

    /** 按键保存的列表状态 */
    private val detailListStates = mutableMapOf<String, Parcelable?>()

    // 删除成功事件
    private val _deleteSuccess = MutableLiveData<Boolean>()
    val deleteSuccess: LiveData<Boolean> = _deleteSuccess

    // 删除确认对话框事件（携带待删除的匹配实体）
    private val _showDeleteConfirmDialog = MutableLiveData<MatchItemModel?>()
    val showDeleteConfirmDialog: LiveData<MatchItemModel?> = _showDeleteConfirmDialog

    /**
     * Job of the latest path-based initialization. Each initForAddNewWithPaths call replaces it.
     * Saving, cleanup and the next initialization join or cancel it first, so they run after it
     * has finished.
     */
    private var addNewInitializationJob: Job? = null
    /**
     * Tail of the chain of batch imports and the only handle to it. Each addBatchImages call waits
     * for the previous one, and a finishing job clears this field only if no newer import has
     * replaced it.
     */
    private var batchImageMutationJob: Job? = null
    /**
     * Tells the UI whether the text in _errorMessage is a success notice. It is set just before
     * the delete and wear-log success messages and reset by clearErrorMessage.
     */
    private var currentMessageIsSuccess: Boolean = false

    /**
     * Seeds the LiveData the layout reads on first bind, so observers start from index 0, hidden
     * buttons and toolbar, and empty display data instead of null.
     */
    init {
        _currentIndex.setValue(0)
        _isLoading.setValue(false)
        _showSaveButton.setValue(false)
        _showMoreButton.setValue(false)
        _bottomToolbarVisible.setValue(false)
        _currentDisplayData.setValue(MatchDisplayData.empty())
        _matchDisplayDataList.setValue(emptyList())
    }

    /**
     * 初始化匹配容器
     *
     * @param processedImages 裁剪+圆角处理之后的图片列表
     * @param originalImages 原始图片列表
     * @param isMulti 是否为多图模式
     */
    fun initForAddNew(
        processedImages: List<Bitmap>,
        originalImages: List<Bitmap>,
        isMulti: Boolean = false
    ) {
        // Sets up add mode from bitmaps already in memory: one blank MatchItemModel per processed
        // image, with the first one current and display conversion done in a coroutine. Mode
        // flags, bitmaps and models are set synchronously, so observers see them before the
        // conversion finishes.
        _isAddNew.setValue(true)
        _isAddMulti.setValue(isMulti)
        _images.setValue(processedImages)
        // 承载原图数据
        _originImages.setValue(originalImages)

        // 1. 构造空的 MatchItemModel
        val emptyModels = ArrayList<com.torlenor.wardrobe.data.model.MatchItemModel>(processedImages.size)
        // Only the number of processed images matters here: three bitmaps give three blank models
        // and three pages.
        processedImages.forEach { _ ->
            emptyModels.add(com.torlenor.wardrobe.data.model.MatchItemModel())
        }
        _matchModels.setValue(emptyModels)
        _currentMatch.setValue(emptyModels.firstOrNull())

        // 2. 将空数据转换为显示数据
        viewModelScope.launch {
            try {
                // The coroutine runs on viewModelScope's main dispatcher, so the display list and
                // current display data are set only after conversion returns; until then they keep
                // whatever they held before.
                val displayDataList = convertMatchesToDisplayData(emptyModels)
                _matchDisplayDataList.setValue(displayDataList)
                _currentDisplayData.setValue(displayDataList.firstOrNull() ?: MatchDisplayData.empty())
            } catch (e: Exception) {
                // If conversion fails, the pages fall back to empty display data and the batch
                // selection state goes back to an empty list and index 0.
                Logger.e("MatchContainerViewModel", "初始化显示数据失败", e)
                _matchDisplayDataList.setValue(emptyList())
                _currentDisplayData.setValue(MatchDisplayData.empty())
                // 重置多图状态为初始值
                _batchImageNames.setValue(emptyList())
                _selectedBatchImageIndex.setValue(0)
            }
        }

        // 3. 初始化UI状态
        updateUIForAddMode(isMulti)
        updateTitleText()
    }

    /**
     * PIN 模式初始化
     */
    fun initForPinMode(pinResultData: PinResultData, context: Context) {
        // Pin-mode setup is delegated to initForPinModeCollage, which receives this ViewModel and
        // the caller's Context; launching lets that helper suspend.
        viewModelScope.launch {
            initForPinModeCollage(pinResultData, this@MatchContainerViewModel, context)
        }
    }

    /**
     * 通过本地路径列表初始化新增模式
     *
     */
    fun initForAddNewWithPaths(
        imagePaths: List<String>,
        context: Context,
        isMulti: Boolean = false,
        initialRelatedItemId: Long? = null,
        initialOccasionId: Long? = null
    ) {
        // Blank entries are dropped first, so for example ["", "/a.jpg"] counts as one path
        // against the 30-image limit.
        val normalizedPaths = imagePaths
            .mapNotNull { it.takeIf(String::isNotBlank) }

        // 上一次的初始化任务，在新任务中先取消
        val previousJob = addNewInitializationJob
        // The mode flags are set before the coroutine starts, so the UI switches to add mode at
        // once; the rest of the state is reset inside the coroutine.
        _isAddNew.setValue(true)
        _isAddMulti.setValue(isMulti)

        // Each call replaces addNewInitializationJob, and the new coroutine first cancels and
        // waits for the old one. An older initialization therefore cannot publish its models or
        // keep its copied files after a newer one starts. The suspend overload gets the same job
        // and cancels it again, which returns at once for a finished job.
        addNewInitializationJob = viewModelScope.launch {
            previousJob?.cancelAndJoin()
            initForAddNewWithPaths(
                previousInitializationJob = previousJob,
                imagePaths = normalizedPaths,
                context = context,
                initialOccasionId = initialOccasionId,
                isMulti = isMulti,
                initialRelatedItemId = initialRelatedItemId
            )
        }
    }

    /**
     * 删除给定的匹配图文件名列表
     */
    private suspend fun deleteMatchImages(imageNames: List<String>) {
        // Deletes each named file through ImageStorageUtils. Callers pass names of copies made for
        // this session, such as images copied before a failure or beyond the 30-image cap.
        imageNames.forEach { matchImageName ->
            ImageStorageUtils.deleteImageWithName(context, matchImageName)
        }
    }

    /**
     * 选择指定索引的图片
     */
    fun selectBatchImage(index: Int) {
        // Ignored outside multi add mode and for indices out of range: index 5 with three images
        // leaves the selection unchanged.
        if (_isAddMulti.value != true) return
        val names = _batchImageNames.value ?: emptyList()
        if (index in names.indices) {
            _selectedBatchImageIndex.setValue(index)
        }
    }


    /**
     * Runs one path-based initialization. It stops earlier work, deletes images left from the
     * previous session, empties the pager, checks the path count, copies the images on the IO
     * dispatcher and publishes the first model. Files copied by this run move to
     * savedMatchImageNames only on success; on failure or cancellation they are deleted here.
     */
    suspend fun initForAddNewWithPaths(
        previousInitializationJob: Job?,
        imagePaths: List<String>,
        context: Context,
        initialOccasionId: Long? = null,
        isMulti: Boolean = false,
        initialRelatedItemId: Long? = null
    ) {
        // Paths are checked here only to decide between the empty error and the count limit.
        // copiedModels checks each file again because it may change before the copy; a picker's
        // address ("://") is opened there through the content resolver.
        val validImagePaths = imagePaths.filter { path ->
            val file = File(path)
            path.contains("://") || (file.exists() && file.canRead())
        }
        // Names of files copied by this run that savedMatchImageNames does not own yet. It is
        // passed to buildCopiedModels and later becomes the batch list, and the catch blocks
        // delete exactly what it still holds.
        val createdImageNames = mutableListOf<String>()

        try {
            // Both jobs must stop before cleanup. Otherwise a running import could add a name to
            // savedMatchImageNames after the list was cleared and leave that file behind.
            previousInitializationJob?.cancelAndJoin()
            batchImageMutationJob?.cancelAndJoin()
            // Deletes every file still tracked from the previous add session and empties the list,
            // so starting over leaves no unsaved copies on disk.
            cleanupUnsavedImages()

            // The pager is emptied before validation, so a rejected call leaves no models from an
            // earlier session on screen.
            _matchModels.value = emptyList()
            _currentIndex.value = 0
            _currentMatch.value = null
            _matchDisplayDataList.value = emptyList()
            _currentDisplayData.value = MatchDisplayData.empty()

            // These checks run after the reset, so an empty or over-long request ends with an
            // error and a blank pager. 31 valid paths are rejected outright, not trimmed to 30.
            if (validImagePaths.isEmpty()) {
                _errorMessage.value = context.localizedString(R.string.leftovers_image_processing_failed)
                return
            }
            if (validImagePaths.size > 30) {
                _errorMessage.value = context.localizedString(
                    R.string.core_remaining_image_count_limit,
                    30
                )
                return
            }

            _isLoading.value = true
            _loadingText.value = context.localizedString(R.string.leftovers_initializing)

            // An initial occasion is used only if its ID is positive, the row exists and it
            // belongs to the current wardrobe; otherwise occasion is null. A zero or negative ID
            // skips the DAO call entirely.
            val wardrobeId = wardrobeManager.getCurrentWardrobeID()
            val validOccasionId = initialOccasionId?.takeIf { it > 0L }
            val occasion = validOccasionId?.let {
                occassionDao.getById(it)
            }?.takeIf {
                it.wardrobeID == wardrobeId
            }

            // One timestamp is taken for the whole batch and passed to buildCopiedModels, so every
            // copy shares the same base time instead of each reading the clock.
            val baseTimestamp = System.currentTimeMillis()

            // File copying runs on the IO dispatcher. When withContext returns, execution is back
            // on viewModelScope's main dispatcher, which is why the LiveData below can be set
            // through .value.
            val copiedModels = withContext(Dispatchers.IO) {
                buildCopiedModels(
                    validImagePaths,
                    context,
                    baseTimestamp,
                    createdImageNames,
                    wardrobeId,
                    occasion,
                    initialRelatedItemId
                )
            }

            // Only the first copied model becomes a page. In multi mode the other images appear
            // only in batchImageNames, and they become rows when saveAllMatches copies this model
            // per image. If no model was built, first() throws and the generic handler reports the
            // error and deletes whatever was copied.
            val firstModel = copiedModels.first()
            val firstDisplay = convertMatchesToDisplayData(listOf(firstModel)).first()

            // Ownership of the new files passes to savedMatchImageNames here, and
            // createdImageNames is cleared right after. A later exception in this try therefore
            // cannot delete files that the tracked list still names.
            savedMatchImageNames.clear()
            savedMatchImageNames.addAll(createdImageNames)
            _batchImageNames.value = createdImageNames.toList()
            createdImageNames.clear()

            // Models, index, batch selection and display data are all set to the first image, so
            // entry 0 of each describes the same match.
            _matchModels.value = listOf(firstModel)
            _currentIndex.value = 0
            _selectedBatchImageIndex.value = 0
            _currentMatch.value = firstModel
            _matchDisplayDataList.value = listOf(firstDisplay)
            _currentDisplayData.value = firstDisplay

            updateUIForAddMode(isMulti)
            updateTitleText()
        } catch (error: CancellationException) {
            // Clean up the copied images even though the coroutine was cancelled
            withContext(NonCancellable) {
                // NonCancellable lets the suspending cleanup finish inside an already cancelled
                // coroutine. The exception is then rethrown, so cancellation still reaches the
                // caller.
                deleteMatchImages(createdImageNames)
            }
            throw error
        } catch (error: Exception) {
            // Handles every other failure. It must stay after the CancellationException clause,
            // because that exception also extends Exception and cancellation would otherwise be
            // reported as a processing error.
            Logger.e("MatchContainerViewModel", "初始化搭配图片失败", error)
            deleteMatchImages(createdImageNames)
            _errorMessage.value =
                context.localizedString(R.string.leftovers_image_processing_failed)
        } finally {
            // Runs on success, failure and cancellation alike. After the empty and over-limit
            // returns it also resets the loading state, though loading was never switched on
            // there.
            _isLoading.value = false
            _loadingText.value = ""
        }
    }

    /**
     * 多图模式批量导入图片，追加到批量图片队列（最多 30 张）。
     * 新任务会等待上一个导入任务完成后再执行。
     */
    fun addBatchImages(imagePaths: List<String>) {
        // Appends images to the batch in multi add mode. Free slots are counted from the list at
        // call time: with 27 images and five paths, only the first three non-blank paths are
        // copied.
        if (_isAddMulti.value != true) return
        val currentImages = _batchImageNames.value ?: emptyList()
        val availableSlots = 30 - currentImages.size
        val validImages = imagePaths
            .filter { it.isNotBlank() }
            .take(availableSlots)
        if (validImages.isEmpty()) return

        // Each import waits for the one before it instead of cancelling it, so imports apply in
        // call order and none of their copies is lost.
        val previousJob = batchImageMutationJob
        batchImageMutationJob = viewModelScope.launch {
            try {
                previousJob?.join()
                val copiedNames = withContext(Dispatchers.IO) {
                    validImages.mapNotNull { source ->
                        val fileName = "${UUID.randomUUID()}.${resolveImageExtension(context, source)}"
                        // A fresh UUID name with the source's extension avoids clashing with
                        // existing files. A source that fails to copy is skipped, so three paths
                        // with one unreadable give two names.
                        if (copyImageToInternalStorage(context, source, fileName)) fileName else null
                    }
                }
                if (copiedNames.isNotEmpty()) {
                    // The list is re-read here so earlier batches and removals are kept; copies
                    // beyond the 30-image limit are deleted.
                    val latestImages = _batchImageNames.value ?: emptyList()
                    // For example, with 28 images already present and four new copies, two are
                    // accepted and the other two files are deleted at once.
                    val acceptedNames = copiedNames.take((30 - latestImages.size).coerceAtLeast(0))
                    deleteMatchImages(copiedNames.drop(acceptedNames.size))
                    savedMatchImageNames.addAll(acceptedNames)
                    _batchImageNames.value = latestImages + acceptedNames
                }
            } finally {
                // A newer addBatchImages call may already have replaced the field. The identity
                // check stops this finishing job from clearing the newer handle that
                // saveAllMatches and cleanup need to join.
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
        // Removes one image from the batch. The last remaining image cannot be removed, so a
        // one-image batch stays as it is.
        if (_isAddMulti.value != true) return
        val currentImages = _batchImageNames.value ?: emptyList()
        if (currentImages.size <= 1 || index !in currentImages.indices) {
            return
        }

        val removedImagePath = currentImages[index]
        val updatedImages = currentImages.toMutableList().apply {
            removeAt(index)
        }
        val currentSelection = _selectedBatchImageIndex.value ?: 0
        _batchImageNames.value = updatedImages
        // Keeps the same image selected where possible. With four images and selection 2, removing
        // index 0 gives selection 1. With selection 3, removing index 3 leaves three images, so
        // selection moves to the new last index, 2. Removing an index after the selection leaves
        // it unchanged.
        _selectedBatchImageIndex.value = when {
            currentSelection > index -> currentSelection - 1
            currentSelection >= updatedImages.size -> updatedImages.lastIndex
            else -> currentSelection
        }
        // The name is untracked before its file is deleted, so a later cleanup does not try to
        // delete it again.
        savedMatchImageNames.remove(removedImagePath)

        // Deletion runs on the IO dispatcher with no job tracking it, so the list update above
        // reaches observers before the file is gone.
        viewModelScope.launch(Dispatchers.IO) {
            ImageStorageUtils.deleteImageWithName(context, removedImagePath)
        }
    }

    /**
     * Picks the extension for a copied image. For a source containing "://", a known image MIME
     * type wins; otherwise the text after the last dot of the last path segment is used,
     * lower-cased. For example, image/png gives png, an unmapped type with last segment IMG_1.JPEG
     * gives jpeg, and a segment with no dot gives jpg. Plain paths use File.extension, and
     * anything blank or throwing falls back to jpg.
     */
    internal fun resolveImageExtension(context: Context, source: String): String {
        if (source.isBlank()) return "jpg"
        return try {
            if (source.contains("://")) {
                val uri = Uri.parse(source)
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

    /**
     * Copies one source into filesDir/images under the given name and reports whether a non-empty
     * file resulted. Sources containing "://" are opened through the content resolver, and plain
     * paths must exist and be readable. Every failure deletes the partial output and returns
     * false; cancellation also deletes it but is rethrown.
     */
    internal suspend fun copyImageToInternalStorage(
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

            // A null stream, whether from the resolver or from a missing or unreadable file,
            // returns false before any output file is opened.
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
                        // Checking for cancellation on every buffer lets a cancelled import stop
                        // mid-copy. The resulting CancellationException reaches the handler below,
                        // which deletes the partial file.
                        currentCoroutineContext().ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        if (read > 0) {
                            output.write(buffer, 0, read)
                        }
                    }
                }
            }

            // An empty result counts as a failure, so a zero-byte source never becomes a batch
            // image.
            if (outputFile.exists() && outputFile.length() > 0) {
                true
            } else {
                outputFile.delete()
                false
            }
        } catch (cancelled: CancellationException) {
            // This handler precedes the general one because CancellationException is an Exception,
            // and cancellation must not turn into a plain false return.
            outputFile.delete()
            throw cancelled
        } catch (e: Exception) {
            outputFile.delete()
            Logger.e("MatchContainerViewModel", "复制图片到内部存储失败: $source", e)
            false
        }
    }

    /**
     * Loads one saved match by ID into single-item edit mode. A missing row posts an error and
     * returns before the mode flags or models are touched. The finally block clears the loading
     * state on every exit, including that early return.
     */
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
                    return@launch
                }

                // 2. 准备数据
                _isAddNew.value = false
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
                // An empty conversion result falls back to empty display data, so
                // currentDisplayData stays non-null on this path.
                if (displayDataList.isNotEmpty()) {
                    _currentDisplayData.value = displayDataList[0]
                } else {
                    _currentDisplayData.value = MatchDisplayData.empty()
                }

                // 4. 更新所有 UI 状态
                updateUIForEditMode(0, matchList.size)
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


    /**
     * 设置编辑模式（传递ID列表）
     */
    fun initForEditByMatchIds(matchIds: List<Long>, currentMatchId: Long) {
        // Edit mode for several saved matches given by ID, opening at currentMatchId. The empty
        // check and mode flags run synchronously. Loading runs in a coroutine, so on that path the
        // loading state is cleared in the coroutine's finally block, not here.
        try {
            _isLoading.setValue(true)
            _loadingText.setValue(context.localizedString(R.string.leftovers_initializing))

            if (matchIds.isEmpty()) {
                _errorMessage.setValue((context.localizedString(R.string.leftovers_match_list_empty)))
                _isLoading.setValue(false)
                _loadingText.setValue("")
                return
            }

            // 根据传递的ID列表加载数据
            _isAddNew.setValue(false)
            _isAddMulti.setValue(false)

            viewModelScope.launch {
                try {
                    // 从数据库加载这些ID对应的数据，按matchIds顺序排列
                    val matchMap = matchItemDao.getByIds(matchIds)
                        .associateBy { it.ID }
                    // Rows are reordered to follow matchIds, and IDs with no row are dropped. For
                    // IDs [5, 9, 2] with rows 2 and 5 found, the pager shows 5 then 2.
                    val matches = matchIds
                        .mapNotNull { matchMap[it] }

                    if (matches.isEmpty()) {
                        _errorMessage.setValue((context.localizedString(R.string.leftovers_cannot_load_match)))
                        return@launch
                    }

                    _matchModels.setValue(matches)

                    // An ID missing from the result falls back to the first page; in the example
                    // above, currentMatchId 9 opens at index 0.
                    val currentIndex = matches.indexOfFirst { (it.ID == currentMatchId) }
                        .takeIf { it >= 0 } ?: 0
                    _currentIndex.setValue(currentIndex)
                    _currentMatch.setValue(matches[currentIndex])
                    _loadingText.setValue((context.localizedString(R.string.leftovers_loading_display_data)))
                    // 使用真实数据加载和转换服装信息

                    val displayDataList =
                        convertMatchesToDisplayData(matches)
                    _matchDisplayDataList.setValue(displayDataList)
                    // Indexing the display list with the model index relies on the converter
                    // returning one entry per match in the same order; if it does not, the catch
                    // below posts the load error.
                    _currentDisplayData.setValue(displayDataList[currentIndex])
                    // 更新UI状态
                    updateUIForEditMode(currentIndex, matches.size)
                    updateTitleText()
                } catch (e: Exception) {
                    Logger.e("MatchContainerViewModel", ("ID列表模式加载失败"), e)
                    _errorMessage.setValue((context.localizedString(R.string.leftovers_load_matches_failed)))
                } finally {
                    _isLoading.setValue(false)
                    _loadingText.setValue("")
                }
            }
        } catch (e: Exception) {
            Logger.e("MatchContainerViewModel", ("ID列表模式初始化失败"), e)
            _errorMessage.setValue((context.localizedString(R.string.ui_operation_failed)))
            _isLoading.setValue(false)
            _loadingText.setValue("")
        }
    }

    /**
     * 设置编辑模式（传递完整数据列表）
     */
    fun initForEditByMatchList(matches: List<MatchItemModel>, currentMatchId: Long) {
        // Edit mode for matches the caller already has. They are shown at once. Then the current
        // one is re-read from the database and swapped in if its stored copy differs, and after
        // that all display data is converted.
        try {
            _isLoading.setValue(true)
            _loadingText.setValue((context.localizedString(R.string.leftovers_initializing)))

            if (matches.isEmpty()) {
                _errorMessage.setValue((context.localizedString(R.string.leftovers_match_list_empty)))
                _isLoading.setValue(false)
                _loadingText.setValue("")
                return
            }

            // 使用传递的数据列表
            _isAddNew.setValue(false)
            _isAddMulti.setValue(false)
            _matchModels.setValue(matches)

            // A currentMatchId not in the list opens the first match, and targetIndex below
            // carries that position into the coroutine.
            val currentIndex = matches.indexOfFirst { (it.ID == currentMatchId) }
                .takeIf { it >= 0 } ?: 0
            _currentIndex.setValue(currentIndex)
            _currentMatch.setValue(matches[currentIndex])

            // 加载数据库中的最新数据
            val targetIndex = currentIndex


            viewModelScope.launch {
                try {
                    // 重新从数据库加载当前搭配的最新数据
                    // 激活数据新鲜度验证流程
                    _loadingText.setValue((context.localizedString(R.string.leftovers_validating_freshness)))
                    // Only the current match is re-read; the other entries stay as passed in, even
                    // if their rows have changed.
                    val freshMatch = matchItemDao.getById(currentMatchId)

                    val updatedMatches: List<MatchItemModel> =
                        if (freshMatch != null) {
                            // 检查数据是否确实有变化
                            val updatedMatches = matches.toMutableList()
                            // The fresh row replaces the passed one only when remark, tags,
                            // season, occassionIDs, remarkImgs or rating differs. A change
                            // confined to other fields keeps the passed copy.
                            val originalMatch = updatedMatches.getOrNull(targetIndex)

                            // 比较关键字段是否有变化
                            if (originalMatch == null ||
                                originalMatch.remark != freshMatch.remark ||
                                originalMatch.tags != freshMatch.tags ||
                                originalMatch.season != freshMatch.season ||
                                originalMatch.occassionIDs != freshMatch.occassionIDs ||
                                originalMatch.remarkImgs != freshMatch.remarkImgs ||
                                originalMatch.rating != freshMatch.rating
                            ) {
                                updatedMatches[targetIndex] = freshMatch
                                // 更新current引用
                                _currentMatch.setValue(freshMatch)
                            }
                            updatedMatches
                        } else {
                            Logger.w("MatchContainerViewModel", "⚠️ 无法从数据库获取最新搭配数据，使用传入数据")
                            matches
                        }
                    _matchModels.setValue(updatedMatches)
                    // 使用真实数据加载和转换服装信息
                    _loadingText.setValue((context.localizedString(R.string.leftovers_loading_display_data)))

                    val displayDataList =
                        convertMatchesToDisplayData(updatedMatches)
                    _matchDisplayDataList.setValue(displayDataList)
                    // targetIndex is in range because it came from indexOfFirst over the same
                    // matches, provided the converter returns one entry per match.
                    _currentDisplayData.setValue(displayDataList[targetIndex])
                    // 更新UI状态
                    updateUIForEditMode(targetIndex, updatedMatches.size)
                    updateTitleText()
                } catch (e: Exception) {
                    Logger.e("MatchContainerViewModel", ("显示数据转换失败"), e)
                    _errorMessage.setValue((context.localizedString(R.string.ui_operation_failed)))
                } finally {
                    _isLoading.setValue(false)
                    _loadingText.setValue("")
                }
            }
        } catch (e: Exception) {
            Logger.e("MatchContainerViewModel", ("搭配列表模式初始化失败"), e)
            _errorMessage.setValue((context.localizedString(R.string.ui_operation_failed)))
            _isLoading.setValue(false)
            _loadingText.setValue("")
        }
    }


    /**
     * 转换为显示数据
     */
    suspend fun convertMatchesToDisplayData(matches: List<MatchItemModel>): List<MatchDisplayData> {
        // Returns early on an empty list, so the converter is never called with nothing to
        // convert.
        if (matches.isEmpty()) return emptyList()

        // 使用数据转换器
        return matchDataConverter.convertToDisplayDataList(matches)
    }

    /**
     * 转换单个搭配为显示数据
     */
    private suspend fun convertMatchToDisplayData(match: MatchItemModel): MatchDisplayData {
        // Single-match counterpart, used when only one position needs fresh display data.
        return matchDataConverter.convertToDisplayData(match)
    }


    // 同步更新匹配对象和displayData的方法
    private suspend fun syncMatchAndDisplayData(
        updatedMatch: MatchItemModel,
        position: Int,
        displayValue: String? = null,
        fieldName: String? = null,
        skipCurrentDisplayRefresh: Boolean = false
    ) {
        // Writes updatedMatch into the model list at position and keeps the display list in step.
        // When both displayValue and fieldName are given, the existing display entry is patched
        // with that value instead of running the converter; otherwise the whole entry is
        // reconverted. A missing model list or an out-of-range position returns without any
        // change.
        val matches = _matchModels.value ?: return

        val updatedMatches = matches.toMutableList()
        if (position !in updatedMatches.indices) return

        updatedMatches[position] = updatedMatch
        // tempUpdatedMatches is updated along with _matchModels, so latestMatchAt and
        // forceRefreshCurrentMatch see this edit.
        tempUpdatedMatches = updatedMatches
        _matchModels.value = updatedMatches

        val displayDataList = _matchDisplayDataList.value
        var updatedDisplayData: MatchDisplayData? = null
        val updatedDisplayDataList = displayDataList?.toMutableList()
        if (updatedDisplayDataList != null && position in updatedDisplayDataList.indices) {
            // For a rating of 4, updateMatchRating passes "4" and "rating", so only that field of
            // the display entry is patched.
            updatedDisplayData = if (displayValue != null && fieldName != null) {
                val currentDisplayData = updatedDisplayDataList[position]
                updateDisplayDataWithValue(currentDisplayData, updatedMatch, displayValue, fieldName)
            } else {
                convertMatchToDisplayData(updatedMatch)
            }
            // Both branches yield a MatchDisplayData, so the cast only narrows the nullable local.
            updatedDisplayDataList[position] = updatedDisplayData as MatchDisplayData
            _matchDisplayDataList.value = updatedDisplayDataList
        }

        val currentIndex = _currentIndex.value ?: 0
        // A non-current position updates the lists only. At the current position _currentMatch
        // always changes, and _currentDisplayData changes unless skipCurrentDisplayRefresh is set,
        // which updateMatchField does for remark edits.
        if (position == currentIndex) {
            _currentMatch.value = updatedMatch
            if (!skipCurrentDisplayRefresh && updatedDisplayData != null) {
                _currentDisplayData.value = updatedDisplayData
            }
        }
    }

    /**
     * Builds a patched display entry from the existing one. ID and wardrobe ID are copied only
     * when positive. The image path is resolved from imgName when it has one and kept as before
     * when resolving yields null, and for the imgName field a non-blank displayValue overrides
     * that path. Finally the named field is set through updateMatchDisplayField.
     */
    private fun updateDisplayDataWithValue(
        currentDisplayData: MatchDisplayData,
        updatedMatch: MatchItemModel,
        displayValue: String,
        fieldName: String? = null
    ): MatchDisplayData {
        var newDisplayData = currentDisplayData.copy()

        if (updatedMatch.ID > 0) {
            newDisplayData = newDisplayData.copy(matchId = updatedMatch.ID)
        }

        if (updatedMatch.wardrobeID > 0) {
            newDisplayData = newDisplayData.copy(wardrobeId = updatedMatch.wardrobeID)
        }

        if (!updatedMatch.imgName.isNullOrBlank()) {
            newDisplayData = newDisplayData.copy(imagePath = ImagePathManager.getOriginalImagePath(context, updatedMatch.imgName!!) ?: newDisplayData.imagePath)
        }
        if (fieldName == "imgName" && displayValue.isNotBlank()) {
            newDisplayData = newDisplayData.copy(imagePath = displayValue)
        }

        if (fieldName != null) {
            newDisplayData = newDisplayData.updateMatchDisplayField(fieldName, displayValue)
        }

        return newDisplayData
    }

    // 更新当前索引与展示数据
    fun updateCurrentIndex(index: Int) {
        // Moves all three current-page values to index. An index outside the model list is logged
        // and ignored. If display data for that index is not ready, a coroutine reads the list
        // once more and, if the entry is still missing, converts the match on its own.
        try {
            val currentMatches = _matchModels.value ?: return

            if (index < 0 || index >= currentMatches.size) {
                Logger.w("MatchContainerViewModel", "索引无效: index=$index, matches.size=${currentMatches.size}")
                return
            }

            _currentIndex.value = index
            _currentMatch.value = currentMatches[index]

            // 更新MatchDisplayData
            val displayDataList = _matchDisplayDataList.value ?: emptyList()
            if (index < displayDataList.size) {
                _currentDisplayData.value = displayDataList[index]
            } else {
                // displayDataList尚未就绪，等待转换完成
                Logger.w("MatchContainerViewModel", "displayDataList索引越界: index=$index, size=${displayDataList.size}, matches.size=${currentMatches.size}")
                // Of this block only the fallback conversion suspends; the title update below does
                // not wait for it.
                viewModelScope.launch {
                    // 如果转换完成后，重新应用索引更新
                    val newDisplayDataList = _matchDisplayDataList.value ?: emptyList()
                    if (index < newDisplayDataList.size) {
                        _currentDisplayData.value = newDisplayDataList[index]
                    } else {
                        // 仍然没有，使用convertMatchToDisplayData作为后备
                        _currentDisplayData.value = convertMatchToDisplayData(currentMatches[index])
                    }
                }
            }

            updateTitleText()
        } catch (e: Exception) {
            Logger.e("MatchContainerViewModel", "updateCurrentIndex失败: index=$index", e)
        }
    }

    // 获取当前索引对应的匹配信息
    fun getCurrentMatch(): MatchItemModel? {
        return _currentMatch.value
    }

    /**
     * Returns null for any index outside the display list, including every index while that list
     * is still empty.
     */
    fun getDisplayDataAt(index: Int): MatchDisplayData? {
        val displayDataList = _matchDisplayDataList.value ?: emptyList()
        return if (index in displayDataList.indices) {
            displayDataList[index]
        } else {
            null
        }
    }

    // 保留更新当前Match内容的函数（用于部分字段更新）
    fun updateCurrentMatch(updatedMatch: MatchItemModel) {
        // Replaces the current match with updatedMatch. In edit mode the row is written under
        // editSaveMutex first, and the lists change only if the write succeeds. When the add flag
        // is true or still null, the lists change at once. Display data is not reconverted here.
        val position = _currentIndex.value ?: return
        val currentMatches = _matchModels.value ?: return

        if (position < 0 || position >= currentMatches.size) {
            return
        }

        val isAddNew = _isAddNew.value
        if (isAddNew == false) {
            viewModelScope.launch {
                editSaveMutex.withLock {
                    try {
                        // 现有记录：写入数据库
                        matchItemDao.update(updatedMatch)

                        // 发布刷新后的当前匹配对象
                        publishCurrentMatch(updatedMatch, position)
                    } catch (e: Exception) {
                        // 保存失败，通知UI
                        _errorMessage.value = context.localizedString(com.torlenor.wardrobe.R.string.leftovers_save_failed)
                    }
                }
            }
            return
        }

        publishCurrentMatch(updatedMatch, position)
    }

    /**
     * Puts updatedMatch into the model list and tempUpdatedMatches, and into _currentMatch only if
     * position is still current; display data is left alone.
     */
    private fun publishCurrentMatch(updatedMatch: MatchItemModel, position: Int) {
        val currentMatches = _matchModels.value ?: return

        // 实际更新操作：把更新的数据保存到列表中
        val updatedMatches = currentMatches.toMutableList()
        if (position !in updatedMatches.indices) return

        updatedMatches[position] = updatedMatch
        tempUpdatedMatches = updatedMatches
        _matchModels.value = updatedMatches

        if (_currentIndex.value == position) {
            _currentMatch.value = updatedMatch
        }
    }

    /**
     * Returns the newest copy of the match at position: _currentMatch when position is current,
     * else tempUpdatedMatches, else _matchModels. Edits copy from this, so a change made moments
     * earlier by another edit is not overwritten.
     */
    private fun latestMatchAt(position: Int): MatchItemModel? {
        if (_currentIndex.value == position) {
            _currentMatch.value?.let { return it }
        }
        tempUpdatedMatches?.getOrNull(position)?.let { return it }
        return _matchModels.value?.getOrNull(position)
    }

    /**
     * Edits one field of the current match, chosen by fieldName. newValue is what gets stored and
     * displayValue what is shown. For season the two differ: the readable text goes into season
     * and the number into season_int. Unknown field names are logged and ignored.
     */
    fun updateMatchField(fieldName: String, newValue: String, displayValue: String) {
        val pos = _currentIndex.value
        if (pos != null) {
            val matches = _matchModels.value
            if (matches != null) {
                if (pos >= matches.size) {
                    Logger.e("MatchContainerViewModel", "currentIndex (" + pos + ") 超出范围 (" + matches.size + ")")
                } else {
                    // The position is captured when the call is made, so the edit lands on that
                    // page even if the user swipes before the coroutine gets the lock.
                    viewModelScope.launch {
                        val editSaveMutex = editSaveMutex
                        // The lock is held from reading the latest copy until both lists are
                        // updated, so field, rating, image and current-match edits apply one after
                        // another. The finally block releases it on every return@launch.
                        editSaveMutex.lock()
                        try {
                            val isRemarkFieldEdit = fieldName == "remark"
                            // If the position no longer holds a match, the edit ends quietly and
                            // the lock is still released.
                            val model = latestMatchAt(pos) ?: return@launch
                            val updatedMatch = model.copy()
                            when (fieldName) {
                                "remark" -> updatedMatch.remark = newValue
                                "name" -> updatedMatch.name = newValue
                                "tags" -> updatedMatch.tags = newValue
                                "season" -> {
                                    updatedMatch.season = displayValue
                                    // A non-numeric newValue stores 0 in season_int while the text
                                    // still goes into season.
                                    updatedMatch.season_int = newValue.toLongOrNull() ?: 0L
                                }
                                "occasion" -> {
                                    updatedMatch.occassionIDs = newValue
                                    var bitMask = 0L
                                    // For newValue "3, x,5", IDs 3 and 5 are kept and x is
                                    // dropped. If those occasions have bit masks 1 and 4,
                                    // occassionBitMask becomes 5. An ID with no row adds nothing,
                                    // and blank input gives 0.
                                    if (newValue.isNotBlank()) {
                                        val collectionArrayList = ArrayList<Long>()
                                        for (token in newValue.split(",")) {
                                            val longOrNull = token.trim().toLongOrNull()
                                            if (longOrNull != null) collectionArrayList.add(longOrNull)
                                        }
                                        for (item in collectionArrayList) {
                                            val occassion = occassionDao.getById(item)
                                            if (occassion != null) {
                                                bitMask = bitMask or occassion.bitMask
                                            } else {
                                                Logger.w("MatchContainerViewModel", "未找到ID=" + item + " 的场合数据")
                                            }
                                        }
                                    }
                                    updatedMatch.occassionBitMask = bitMask
                                }
                                "suitableTemperature" -> {
                                    // The temperature payload is decoded once, and its enabled
                                    // flag, minimum and maximum are copied across together.
                                    val selection = SuitableTemperatureHelper.fromPayload(newValue)
                                    updatedMatch.suitableTempEnabled = selection.enabled
                                    updatedMatch.suitableTempMin = selection.min
                                    updatedMatch.suitableTempMax = selection.max
                                }
                                "remarkImgs" -> updatedMatch.remarkImgs = newValue
                                else -> {
                                    Logger.w("MatchContainerViewModel", "未知字段名: " + fieldName)
                                    return@launch
                                }
                            }
                            // 仅在编辑已有搭配时写入数据库，写入失败则不再继续同步。
                            if (_isAddNew.value == false) {
                                try {
                                    matchItemDao.update(updatedMatch)
                                } catch (e: Exception) {
                                    Logger.e("MatchContainerViewModel", "数据库更新失败", e)
                                    _errorMessage.value = localizedString(context, R.string.leftovers_save_failed)
                                    return@launch
                                }
                            }
                            // The value patch shows the edit at once. In edit mode the block below
                            // then replaces it with a full conversion for every field except
                            // remark.
                            syncMatchAndDisplayData(updatedMatch, pos, displayValue, fieldName, isRemarkFieldEdit)
                            if (_isAddNew.value == false) {
                                refreshEventManager.onDataChanged("match_updated", "搭配信息已更新: " + fieldName)
                                matchDataConverter.clearCache()
                                // Remark edits skip reconversion, so the patched list entry stays
                                // and the current display data is left untouched. Other fields are
                                // reconverted after the converter's cache is cleared, and the
                                // result is written to both the current display data and the list.
                                if (!isRemarkFieldEdit) {
                                    val convertToDisplayData = matchDataConverter.convertToDisplayData(updatedMatch)
                                    _currentDisplayData.value = convertToDisplayData
                                    val mutableList = (_matchDisplayDataList.value ?: ArrayList()).toMutableList()
                                    if (pos < mutableList.size) {
                                        mutableList[pos] = convertToDisplayData
                                        _matchDisplayDataList.value = mutableList
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Logger.e("MatchContainerViewModel", "更新字段[" + fieldName + "]失败", e)
                            _errorMessage.value = localizedString(context, R.string.ui_operation_failed)
                        } finally {
                            editSaveMutex.unlock()
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the current match's rating after RatingUtils.normalize. Whether to write to the
     * database is decided at call time, and the match ID is snapshotted so the coroutine can tell
     * if the position now holds a different saved match.
     */
    fun updateMatchRating(rating: Int) {
        val normalizedRating = RatingUtils.normalize(rating)
        val position = _currentIndex.value ?: return

        val current = latestMatchAt(position) ?: return
        val matchIdSnapshot = current.ID
        val persistChanges = _isAddNew.value == false

        // Every call takes a new version number. A failed update shows its error only if no later
        // rating call has started, so a stale failure does not appear after a newer tap.
        val requestVersion = ratingUpdateVersion.incrementAndGet()

        viewModelScope.launch {
            editSaveMutex.withLock {
                // Under the lock, an unchanged rating is skipped, and a saved match whose ID
                // differs from the snapshot is left alone. An unsaved match (ID 0) is updated
                // whatever now sits at the position.
                val latest = latestMatchAt(position) ?: return@withLock
                if (matchIdSnapshot > 0L && latest.ID != matchIdSnapshot) return@withLock
                if (latest.rating == normalizedRating) return@withLock
                val updated = latest.copy(rating = normalizedRating)

                try {
                    if (persistChanges) {
                        matchItemDao.update(updated)
                    }
                    syncMatchAndDisplayData(updated, position, normalizedRating.toString(), "rating")
                    if (persistChanges) {
                        matchDataConverter.clearCache()
                        refreshEventManager.onDataChanged("match_updated", "搭配评分已更新")
                    }
                } catch (e: Exception) {
                    Logger.e("MatchContainerViewModel", "更新评分失败", e)
                    if (requestVersion == ratingUpdateVersion.get()) {
                        _errorMessage.value = localizedString(context, R.string.ui_update_failed)
                    }
                }
            }
        }
    }

    // 已保存的搭配先写库再从库中重新读取,新建中的搭配只更新内存中的数据
    fun applyMarkEditorResult(markItemsJson: String, relatedItemIDs: String?) {
        val position = _currentIndex.value ?: return
        val modelToUpdate = _matchModels.value?.getOrNull(position) ?: return
        // A blank relatedItemIDs is stored as null, not as an empty string.
        val normalizedRelatedItemIDs = relatedItemIDs?.takeIf { it.isNotBlank() }

        viewModelScope.launch {
            try {
                // An unsaved match, in add mode or with no ID yet, changes only in memory. A saved
                // one goes through the repository first and stops with an error if the repository
                // reports failure.
                if (_isAddNew.value == true || modelToUpdate.ID <= 0L) {
                    syncMatchAndDisplayData(modelToUpdate.copy(
                        itemsInfo = markItemsJson,
                        relatedItemIDs = normalizedRelatedItemIDs
                    ), position)
                } else {
                    val saved = matchItemRepository.updateMarkData(
                        modelToUpdate.ID,
                        markItemsJson,
                        normalizedRelatedItemIDs
                    )
                    if (!saved) {
                        _errorMessage.value = localizedString(context, R.string.leftovers_annotation_save_failed)
                        return@launch
                    }

                    // After saving, the row is re-read so its other stored fields are current, but
                    // itemsInfo is taken from the argument. If the row cannot be read, the
                    // in-memory copy with both new values is used instead.
                    val updated = matchItemDao.getById(modelToUpdate.ID)?.copy(itemsInfo = markItemsJson)
                        ?: modelToUpdate.copy(
                            itemsInfo = markItemsJson,
                            relatedItemIDs = normalizedRelatedItemIDs
                        )
                    syncMatchAndDisplayData(updated, position)
                    refreshEventManager.onDataChanged("match_updated", "照片标注已更新: ${modelToUpdate.ID}")
                    matchDataConverter.clearCache()
                }
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "应用标注编辑结果失败", e)
                _errorMessage.value = localizedString(context, R.string.ui_operation_failed)
            }
        }
    }


    /**
     * Applies a pin editor result to the current match: type, image, itemsInfo, contentBgInfo and
     * relatedItemIDs come from the result, and every other field is kept from the existing model.
     */
    fun applyPinEditorResult(pinResultData: PinResultData) {
        val targetIndex = _currentIndex.value ?: return
        val currentModels = _matchModels.value ?: return
        if (targetIndex !in currentModels.indices) return

        val existing = currentModels[targetIndex]
        val resultModel = pinResultData.matchModel
        // The image name comes from the result's imageName, else the result model's imgName, else
        // the existing one. With imageName null and a result imgName of "b.png", b.png is used.
        val updatedImageName = pinResultData.imageName ?: (resultModel.imgName ?: existing.imgName)
        val updatedMatch = existing.copy(
            type = resultModel.type,
            imgName = updatedImageName,
            itemsInfo = resultModel.itemsInfo,
            contentBgInfo = resultModel.contentBgInfo,
            relatedItemIDs = resultModel.relatedItemIDs
        )
        viewModelScope.launch {
            try {
                // The whole display entry is reconverted here, since several fields change at
                // once.
                syncMatchAndDisplayData(updatedMatch, targetIndex)
                // Only add mode records the name. Blank names are not recorded, and a name already
                // in the list is not added twice.
                updatedImageName?.takeIf { it.isNotBlank() }?.let { imageName ->
                    if (_isAddNew.value == true && imageName !in savedMatchImageNames) {
                        savedMatchImageNames.add(imageName)
                    }
                }
                matchDataConverter.clearCache()
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "应用拼图编辑结果失败", e)
                _errorMessage.value = context.localizedString(R.string.leftovers_save_failed)
            }
        }
    }


    
    /**
     * 更新搭配图片
     */
    fun updateMatchImage(context: Context, newImagePath: String) {
        // 获取当前搭配数据
        val currentIndex: Int? = this._currentIndex.value
        // Replaces the current match's main image with the file at newImagePath. The file is
        // checked, decoded and saved as a new image. Only then, under editSaveMutex, does the
        // model (and in edit mode the row) point at the new name and the old image get deleted. A
        // failure before that point deletes the new file again.
        if (currentIndex == null) return
        
        val models: List<MatchItemModel> = this._matchModels.value ?: emptyList()
        
        // 边界检查
        if (currentIndex >= models.size) {
            Logger.e("MatchContainerViewModel", "currentIndex (" + currentIndex + ") 超出范围 (" + models.size + ")")
            _errorMessage.setValue(localizedString(context, R.string.leftovers_index_out_of_bounds))
            return
        }
        
        viewModelScope.launch {
            _isLoading.setValue(true)
            _loadingText.setValue(localizedString(context, R.string.leftovers_updating_image))
            
            // The catch block reads originalImagePath and dataCommitted to decide whether the
            // newly saved file must be rolled back.
            var originalImagePath: String? = null
            // 数据是否已写入（写入后出错不再回滚新图片）
            var dataCommitted = false
            
            try {
                // 验证新图片文件
                val tempFile = File(newImagePath)
                // Each early return posts its own message, and the finally block below still
                // clears the loading state.
                if (!tempFile.exists()) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_new_image_file_missing))
                    return@launch
                }
                
                if (!tempFile.canRead()) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_cannot_read_image))
                    return@launch
                }
                
                if (tempFile.length() == 0L) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_empty_image_file))
                    return@launch
                }
                
                // 直接从文件路径解码Bitmap
                val sourceBitmap = BitmapFactory.decodeFile(newImagePath)
                if (sourceBitmap == null) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_cannot_decode_image))
                    return@launch
                }
                
                // 验证Bitmap
                if (sourceBitmap.width <= 0 || sourceBitmap.height <= 0) {
                    sourceBitmap.recycle()
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_invalid_image_size))
                    return@launch
                }
                
                // 保存到目标目录
                val newImageFileName = ImageStorageUtils.saveImageToDocumentsDirectory(
                    context, sourceBitmap, ImageStorageUtils.generateImageFileName()
                )
                
                // The bitmap is recycled once written, whatever the save result, since nothing
                // reads it afterwards.
                sourceBitmap.recycle()
                
                if (newImageFileName == null || newImageFileName.isEmpty()) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_image_save_failed))
                    return@launch
                }
                
                // 获取原始图片路径
                val dstDir = ImagePathManager.getOriginalImagePath(context, newImageFileName)
                if (dstDir == null || dstDir.isBlank()) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_image_path_unavailable))
                    return@launch
                }
                // From here the new file exists at this path, so an exception before the commit
                // deletes it through originalImagePath.
                originalImagePath = dstDir
                
                // 验证保存的文件
                val savedFile = File(originalImagePath)
                if (!savedFile.exists() || savedFile.length() == 0L) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_image_verification_failed))
                    return@launch
                }
                
                // The lock makes the replacement wait for pending field and rating edits, and
                // latestMatchAt then supplies their result, so the new image name is applied on
                // top of them.
                editSaveMutex.withLock {
                    val oldImageFileName: String?
                    val currentModel = latestMatchAt(currentIndex)
                        ?: throw IllegalStateException("当前搭配不存在")
                    oldImageFileName = currentModel.imgName
                    val updatedModel = currentModel.copy()
                    updatedModel.imgName = newImageFileName
                    
                    // In edit mode the row needs a positive ID; otherwise the exception rolls back
                    // the new file.
                    if (_isAddNew.value == false) {
                        if (updatedModel.ID <= 0) {
                            throw IllegalStateException("无效的记录ID")
                        }
                        matchItemDao.update(updatedModel)
                        dataCommitted = true
                    }
                    
                    // Passing the resolved path as displayValue with field imgName patches the
                    // display entry's imagePath directly.
                    syncMatchAndDisplayData(updatedModel, currentIndex, originalImagePath, "imgName", false)
                    dataCommitted = true

                    // 删除被替换的旧图片
                    if (oldImageFileName != null && !oldImageFileName.isBlank() && oldImageFileName != newImageFileName) {
                        // The old file is deleted only after the new name is in place and only
                        // when the name actually changed, so setting the same name keeps the file.
                        ImageStorageUtils.deleteImageWithName(context, oldImageFileName)
                    }

                    if (_isAddNew.value == false) {
                        matchDataConverter.clearCache()
                        refreshEventManager.onDataChanged("match_updated", "搭配主图已更新")
                    }
                }

                // 只有在图片成功保存和数据库更新后才清理临时文件
                if (tempFile.exists()) {
                    // 如果临时文件就是保存的文件（同一个路径），不应该删除
                    if (newImagePath != savedFile.absolutePath) {
                        try {
                            tempFile.delete()
                        } catch (e: Exception) {
                            Logger.w("MatchContainerViewModel", "清理临时图片失败: $newImagePath", e)
                        }
                    }
                }

            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "更新搭配图片失败", e)
                
                // 清理已创建的文件（如果数据尚未保存）
                if (!dataCommitted && originalImagePath != null) {
                    // Only a file not yet committed to the model or row is removed; once
                    // committed, the new image is kept even if a later step fails.
                    try {
                        val fileToDelete = File(originalImagePath)
                        if (fileToDelete.exists()) {
                            fileToDelete.delete()
                        }
                    } catch (cleanupException: Exception) {
                        Logger.w("MatchContainerViewModel", "回滚删除新图片失败", cleanupException)
                    }
                }
                
                _errorMessage.setValue(localizedString(context, R.string.leftovers_image_processing_failed))
                
                // 注意：当发生异常时，我们不删除临时文件
            } finally {
                _isLoading.setValue(false)
                _loadingText.setValue("")
            }
        }
    }
    

    /**
     * The toolbar is hidden only when add mode is known to be true; a null flag counts as edit
     * mode and shows it.
     */
    fun updateBottomToolbarVisibility() {
        // 如果是添加模式，不显示底部工具栏
        val shouldShow = _isAddNew.value != true
        _bottomToolbarVisible.setValue(shouldShow)
    }

    /**
     * Add mode shows Save and hides More whether or not it is multi-image, then reapplies toolbar
     * visibility.
     */
    internal fun updateUIForAddMode(isMulti: Boolean) {
        _showSaveButton.setValue(true)    // 显示保存按钮
        _showMoreButton.setValue(false)   // 隐藏更多按钮

        // 添加模式不显示底部工具栏
        updateBottomToolbarVisibility()
    }

    /**
     * Edit mode hides Save, shows More and then reapplies toolbar visibility.
     */
    private fun updateUIForEditMode(
        currentIndex: Int,
        totalCount: Int
    ) {
        _showSaveButton.setValue(false)   // 隐藏保存按钮
        _showMoreButton.setValue(true)    // 显示更多按钮

        // 更新底部工具栏可见性
        updateBottomToolbarVisibility()
    }

    /**
     * 更新标题文本
     * 根据当前模式和匹配数量生成相应的标题
     */
    internal fun updateTitleText() {
        val titleText = generateTitle()
        _titleText.setValue(titleText)
    }

    /**
     * 生成标题文本
     * 根据当前模式、匹配数量和当前索引生成相应的标题
     *
     */
    private fun generateTitle(): String {
        // Chooses among four titles: add several, add one, edit one match, and edit several with a
        // 1-based position. Editing five matches at index 2 shows position 3 of 5.
        val isAdd = isAddNewMode()  // 是否添加新模式
        val isMulti = _isAddMulti.value == true  // 是否多搭配模式
        val matchCount = totalMatchCount  // 获取匹配总数

        return if (isAdd && isMulti) {
            // 添加多个搭配的标题
            localizedString(context,com.torlenor.wardrobe.R.string.leftovers_create_matches)
        } else if (isAdd) {
            // 添加单个搭配的标题
            localizedString(context,com.torlenor.wardrobe.R.string.leftovers_create_match)
        } else if (matchCount <= 1) {
            // 编辑单个搭配时显示简单标题
            localizedString(context,com.torlenor.wardrobe.R.string.leftovers_match_title)
        } else {
            // 编辑多个搭配时显示当前索引和总数
            val currentIndex = _currentIndex.value ?: 0
            localizedString(context,com.torlenor.wardrobe.R.string.leftovers_match_position, currentIndex + 1, matchCount)
        }
    }

    /**
     * 清除错误消息
     */
    fun clearErrorMessage() {
        // Clears both the message and the success flag, so the next message counts as an error
        // unless it is flagged again.
        _errorMessage.setValue(null)
        this.currentMessageIsSuccess = false
    }

    val isCurrentMessageSuccess: Boolean
        /**
         * @return true if the current message is a success message, false otherwise
         */
        get() {
            return currentMessageIsSuccess
        }

    fun clearMembershipQuotaPrompt() {
        // Setting null marks the quota prompt as handled.
        _membershipQuotaPrompt.setValue(null)
    }

    /**
     * 清除保存成功状态
     */
    fun clearSaveSuccess() {
        _saveSuccess.setValue(false)
    }

    /**
     * 清除复制搭配导航信号。
     */
    fun clearCopyMatchNavigation() {
        _copyMatchNavigation.setValue(null)
    }

    /**
     * Size of _matchModels, or 0 while it is null; generateTitle uses it to choose between the
     * single and positional edit titles.
     */
    val totalMatchCount: Int
        /**
         * 获取总搭配数量
         *
         * @return 搭配数量 搭配总数
         */
        get() {
            val matchModelsValue: List<MatchItemModel>? = _matchModels.value
            return if (matchModelsValue != null) matchModelsValue.size else 0
        }

    /**
     * 是否已有初始化内容
     * 包括正在执行的初始化请求。
     *
     * @return true表示已有内容 已有内容标记
     */
    fun hasInitializedContent(): Boolean {
        // An active path initialization counts as content even while _matchModels is still empty,
        // so this returns true during the copy as well.
        val job = addNewInitializationJob
        if (job != null && job.isActive) {
            return true
        }
        val matchModels = _matchModels.value
        return matchModels != null && !matchModels.isEmpty()
    }

    /**
     * 保存指定详情列表的滚动状态。
     * 状态保存在 ViewModel 中。
     *
     * @param key 列表标识
     */
    fun saveDetailListState(key: String, state: Parcelable) {
        // States live as long as this ViewModel, which survives configuration changes, so a list's
        // scroll position can be restored after recreation. A later save under the same key
        // overwrites the earlier one.
        detailListStates.put(key, state)
    }

    /**
     * 获取指定详情列表的已保存滚动状态。
     *
     * @param key 列表标识
     * @return 已保存列表状态，或 null （如果不存在）
     */
    fun getDetailListState(key: String): Parcelable? {
        return detailListStates.get(key)
    }

    /**
     * 清除指定详情列表的已保存滚动状态。
     */
    fun clearDetailListState(key: String) {
        detailListStates.remove(key)
    }

    /**
     * 是否为添加新搭配模式。
     */
    fun isAddNewMode(): Boolean {
        // False while the flag is still null, so before any init the screen counts as edit mode.
        return _isAddNew.value == true
    }

    /**
     * 复制此搭配
     * 创建当前搭配的副本，包括图片复制
     */
    fun copyCurrentMatch() {
        // Prepares a copy of the current match and signals navigation to add mode with it. The
        // image file is duplicated first, so the copy does not share a file with the original; if
        // duplication fails, no navigation is signalled. The copy is not saved here.
        val currentMatch = _currentMatch.value
        if (currentMatch == null) {
            Logger.w(TAG, "⚠️ 当前搭配为空，无法复制")
            _errorMessage.setValue(localizedString(context,com.torlenor.wardrobe.R.string.leftovers_current_match_cannot_copy_short))
            return
        }

        viewModelScope.launch {
            try {
                _isLoading.setValue(true)
                _loadingText.setValue(localizedString(context,com.torlenor.wardrobe.R.string.leftovers_copying_match))

                // 1. 复制图片文件
                var newImageName: String? = null
                val originalImageName = currentMatch.imgName
                if (!originalImageName.isNullOrEmpty()) {
                    newImageName = copyMatchImage(originalImageName)
                    if (newImageName == null) {
                        Logger.e(TAG, "图片复制失败")
                        _errorMessage.setValue(localizedString(context,com.torlenor.wardrobe.R.string.leftovers_image_copy_failed))
                        return@launch
                    }
                }

                // 2. 生成新的搭配名称
                val originalName = currentMatch.name
                val newName: String?
                if (originalName != null && !originalName.isBlank()) {
                    // A named match gets a name built from the copy template and the original
                    // name; an unnamed one gets the fixed unnamed-copy string.
                    newName = localizedString(context,com.torlenor.wardrobe.R.string.leftovers_copy_name, originalName)
                } else {
                    newName = localizedString(context,com.torlenor.wardrobe.R.string.leftovers_copy_unnamed_match)
                }

                // 3. 创建新的搭配对象
                val currentWardrobeID = wardrobeManager.currentWardrobeID
                val currentTime = System.currentTimeMillis()

                // The fresh model keeps its default ID. Its wardrobe, createDate and globalOrder
                // come from the current wardrobe and the current time, and every other copied
                // field comes from the original.
                val newMatch =
                    MatchItemModel()
                newMatch.userID = currentMatch.userID
                newMatch.createDate = TimeUtils.getCurrentTimestampMillis()
                newMatch.wardrobeID = currentWardrobeID
                newMatch.name = newName
                newMatch.type = currentMatch.type
                newMatch.globalOrder = currentTime // 设置新的排序时间
                newMatch.occassionIDs = currentMatch.occassionIDs
                newMatch.occassionBitMask = currentMatch.occassionBitMask
                newMatch.imgName = newImageName
                newMatch.itemsInfo = currentMatch.itemsInfo
                newMatch.contentBgInfo = currentMatch.contentBgInfo
                newMatch.season = currentMatch.season
                newMatch.season_int = currentMatch.season_int
                newMatch.tags = currentMatch.tags
                newMatch.remark = currentMatch.remark
                newMatch.remarkImgs = currentMatch.remarkImgs
                newMatch.suitableTempEnabled = currentMatch.suitableTempEnabled
                newMatch.suitableTempMin = currentMatch.suitableTempMin
                newMatch.suitableTempMax = currentMatch.suitableTempMax
                // The rating passes through RatingUtils.normalize, as updateMatchRating does for
                // new ratings.
                newMatch.rating = RatingUtils.normalize(currentMatch.rating)
                newMatch.relatedItemIDs = currentMatch.relatedItemIDs
                newMatch.memory = currentMatch.memory
                newMatch.trash = currentMatch.trash

                // 4. 构建PinResultData并导航到添加页面
                val pinResultData = PinResultData(newMatch, newImageName, false)

                // The bundle flags pin mode, add mode and single image, and carries the copy both
                // inside PinResultData and as a one-element match list.
                val args = Bundle().apply {
                    putBoolean("isPinMode", true)
                    putBoolean("isAddNew", true)
                    putBoolean("isMulti", false)
                    putParcelable("pinResultData", pinResultData)
                    putSerializable("matchModels", ArrayList(listOf(newMatch)))
                }
                _copyMatchNavigation.setValue(args)
            } catch (e: Exception) {
                Logger.e(TAG, "复制搭配失败", e)
                _errorMessage.setValue(localizedString(context,com.torlenor.wardrobe.R.string.ui_operation_failed))
            } finally {
                _isLoading.setValue(false)
                _loadingText.setValue(null)
            }
        }
    }

    /**
     * 复制搭配的图片文件
     */
    private suspend fun copyMatchImage(originalImageName: String): String? {
        // Duplicates an image by decoding it and saving the bitmap under a new generated name.
        // Returns the saved name, or null when the original is missing, cannot be decoded, cannot
        // be saved or throws.
        try {
            val application = WardrobeApplication.instance

            // 检查原始图片是否存在
            if (!ImageStorageUtils.imageExists(application, originalImageName)) {
                Logger.w(TAG, "原始图片不存在: $originalImageName")
                return null
            }

            // 读取原始图片
            val originalBitmap =
                ImageStorageUtils.getImageWithName(application, originalImageName)
            if (originalBitmap == null) {
                Logger.w(TAG, "无法读取原始图片: $originalImageName")
                return null
            }

            // 生成新的图片文件名
            val newImageName =
                ImageStorageUtils.generateImageFileName()

            // 保存新图片
            val savedImageName = ImageStorageUtils.saveImageToDocumentsDirectory(
                application,
                originalBitmap,
                newImageName
            )
            if (savedImageName == null) {
                Logger.e(TAG, "保存图片失败: $newImageName")
            }

            return savedImageName
        } catch (e: Exception) {
            Logger.e(TAG, "复制图片时发生错误: $originalImageName", e)
            return null
        }
    }

    /**
     * Inserts the add-mode match as new rows. In multi mode the single template model is copied
     * once per batch image, so three images give three rows that differ only in imgName; in single
     * mode the one model is saved with its own image. Quota and wardrobe checks run before any
     * insert.
     */
    fun saveAllMatches() {
        // 只有新增模式才能保存所有
        if (_isAddNew.value != true) {
            Logger.w(TAG, "只有新增模式才能调用保存所有搭配")
            return
        }

        viewModelScope.launch {
            try {
                // Waiting for both jobs first makes the model list and batch names final, so an
                // image still being imported is not left out of the save.
                addNewInitializationJob?.join()
                batchImageMutationJob?.join()

                // singleOrNull expects exactly one model; an empty list or more than one model is
                // reported as nothing to save.
                val matchToSave = _matchModels.value?.singleOrNull()
                if (matchToSave == null) {
                    Logger.e(TAG, "⚠️ _matchModels 为空，无法保存")
                    _errorMessage.value = localizedString(context, R.string.leftovers_nothing_to_save)
                    return@launch
                }

                // In single mode, a model without an imgName also ends here with the
                // nothing-to-save message.
                val imagesToSave = if (_isAddMulti.value == true) {
                    _batchImageNames.value ?: emptyList()
                } else {
                    listOfNotNull(matchToSave.imgName)
                }
                if (imagesToSave.isEmpty()) {
                    _errorMessage.value = localizedString(context, R.string.leftovers_nothing_to_save)
                    return@launch
                }
                val matches = imagesToSave.map { imgName ->
                    matchToSave.copy(imgName = imgName)
                }
                // The quota is checked for the number of rows about to be inserted. A reached
                // limit posts the prompt and a failed check posts its message; neither case saves
                // anything.
                when (val quotaCheck = membershipQuotaGate.checkMatchCreationAllowance(matches.size)) {
                    is MembershipQuotaCheckResult.Allowed -> Unit
                    is MembershipQuotaCheckResult.LimitReached -> {
                        _membershipQuotaPrompt.value = quotaCheck.prompt
                        return@launch
                    }
                    is MembershipQuotaCheckResult.CheckFailed -> {
                        _errorMessage.value = quotaCheck.message
                        return@launch
                    }
                }

                _isLoading.value = true
                _loadingText.value = localizedString(context, R.string.leftovers_saving)

                // Models without a wardrobe get the current one. If that is still not positive,
                // saving stops before any insert.
                val defaultWardrobeId = wardrobeManager.getCurrentWardrobeID()
                matches.forEach { match ->
                    if (match.wardrobeID <= 0) {
                        match.wardrobeID = defaultWardrobeId
                    }
                    if (match.wardrobeID <= 0) {
                        Logger.e(TAG, "⚠️ wardrobeID 仍然无效: ${match.wardrobeID}")
                        _errorMessage.value = localizedString(context, R.string.leftovers_wardrobe_unknown_save_failed)
                        return@launch
                    }
                }

                // 保存编辑后的搭配到数据库
                val insertedIds = matchItemRepository.insertMatches(matches)

                // IDs are applied only when one ID came back per match, taken in the same order.
                // Any other count reports a partial failure and leaves the in-memory models
                // without IDs.
                if (insertedIds.isNotEmpty() && insertedIds.size == matches.size) {
                    matches.indices.forEach { index ->
                        matches[index].ID = insertedIds[index].toLong()
                    }
                    _matchModels.value = matches
                    val displayIndex = (_currentIndex.value ?: 0).coerceIn(0, matches.lastIndex)
                    _currentMatch.value = matches[displayIndex]
                    // Clearing the tracked names hands the image files over to the saved rows, so
                    // onCleared and later cleanup no longer delete them.
                    savedMatchImageNames.clear()
                    _saveSuccess.value = true
                    refreshEventManager.onDataChanged("match_saved", "保存了 ${insertedIds.size} 个搭配")
                } else {
                    _errorMessage.value = localizedString(context, R.string.leftovers_partial_save_failed)
                }

            } catch (e: Exception) {
                Logger.e(TAG, "保存搭配失败", e)
                _errorMessage.value = localizedString(context, R.string.leftovers_save_failed)
            } finally {
                _isLoading.value = false
                _loadingText.value = null
            }
        }
    }


    /**
     * 清理未保存的图片文件
     */
    private suspend fun cleanupUnsavedImages() {
        // A failure on one file is logged and skipped so the rest are still deleted, and the list
        // is emptied afterwards.
        savedMatchImageNames.forEach { imgName ->
            try {
                ImageStorageUtils.deleteImageWithName(WardrobeApplication.instance, imgName)
            } catch (e: Exception) {
                Logger.e(TAG, "删除图片文件失败: $imgName", e)
            }
        }
        savedMatchImageNames.clear()
    }


    /**
     * 取消进行中的任务并清理未保存的图片。
     */
    suspend fun cancelAndCleanup() {
        // 等两条流水线都停下来，避免清理时仍有写入未收敛。
        addNewInitializationJob?.cancelAndJoin()
        // cancelAndJoin also waits for each cancelled job's own handlers, including the
        // initializer's deletion of files it had copied.
        batchImageMutationJob?.cancelAndJoin()
        cleanupUnsavedImages()
    }


    /**
     * 删除当前展示的搭配（显示确认对话框）
     */
    fun deleteCurrentMatch() {
        // Only a saved match outside add mode can be deleted; otherwise a message is posted.
        // Deletion itself waits for the confirmation dialog driven by _showDeleteConfirmDialog.
        val match = _currentMatch.value
        if (match == null || match.ID <= 0) {
            Logger.w("MatchContainerViewModel", "⚠️ 当前搭配无效或未保存，无法删除")
            _errorMessage.value = context.localizedString(R.string.leftovers_current_match_cannot_delete)
            return
        }
        // 新增模式下不应该允许删除
        if (_isAddNew.value == true) {
            Logger.w("MatchContainerViewModel", "⚠️ 新增模式的搭配不能被删除")
            _errorMessage.value = context.localizedString(R.string.leftovers_new_match_cannot_delete)
            return
        }
        // 显示确认对话框
        _showDeleteConfirmDialog.value = match
    }

    /**
     * 确认删除（用户点击确定后调用）
     */
    fun onDeleteConfirmed() {
        // Deletes the match stored when the dialog opened, then clears the dialog state whether or
        // not a match was stored.
        val match = _showDeleteConfirmDialog.value
        if (match != null) {
            performDeleteMatch(match)
        }
        _showDeleteConfirmDialog.value = null
    }

    /**
     * 取消删除
     */
    fun onDeleteCancelled() {
        _showDeleteConfirmDialog.value = null
    }

    /**
     * 实际执行删除操作（内部方法）
     */
    private fun performDeleteMatch(matchToDelete: MatchItemModel) {
        // Moves one match to the trash after checking that its row still exists and is not already
        // trashed. Each outcome posts a message, and the success one is flagged through
        // currentMessageIsSuccess.
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _loadingText.value = context.localizedString(R.string.leftovers_deleting)
                // 使用 matchToDelete.ID，确保删除的是用户看到的搭配，而不是当前 LiveData 中的搭配
                val matchIdToDelete = matchToDelete.ID
                if (matchIdToDelete <= 0) {
                    Logger.e("MatchContainerViewModel", "⚠️ 搭配ID无效: $matchIdToDelete")
                    _errorMessage.value = context.localizedString(R.string.leftovers_invalid_match_delete_failed)
                    return@launch
                }
                // 验证要删除的搭配是否还存在
                val verifyMatch = matchItemDao.getById(matchIdToDelete)
                if (verifyMatch == null) {
                    Logger.w("MatchContainerViewModel", "⚠️ 搭配不存在，可能已被删除: ID=$matchIdToDelete")
                    _errorMessage.value = context.localizedString(R.string.leftovers_match_already_missing)
                    return@launch
                }
                // 已在回收站的搭配不再重复移入
                if (verifyMatch.trash) {
                    Logger.w("MatchContainerViewModel", "⚠️ 搭配已在回收站: ID=$matchIdToDelete")
                    _errorMessage.value = context.localizedString(R.string.leftovers_match_already_recycled)
                    return@launch
                }
                // 软删：移入回收站
                when (val result = matchItemRepository.moveMatchesToTrash(listOf(matchIdToDelete))) {
                    is DataResult.Success -> {}
                    is DataResult.Error -> {
                        _errorMessage.value = context.localizedString(R.string.ui_delete_failed)
                        return@launch
                    }

                    // A Loading result is treated like success and falls through to the success
                    // message.
                    DataResult.Loading -> {}
                }
                // 标记操作成功
                currentMessageIsSuccess = true
                // 设置成功消息
                _errorMessage.value = context.localizedString(R.string.leftovers_match_deleted)
                // 触发删除成功事件
                _deleteSuccess.value = true
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "删除搭配失败", e)
                _errorMessage.value = context.localizedString(R.string.ui_delete_failed)
            } finally {
                _isLoading.value = false
                _loadingText.value = null
            }
        }
    }

    /**
     * 清空删除成功标志
     */
    fun clearDeleteSuccess() {
        _deleteSuccess.value = false
    }

    /**
     * 添加穿着日期
     */
    fun addWearLogForMatch(wearDates: List<String>) {
        // Records the current saved match as worn on each given date. For each valid date that has
        // no match log of its own yet, it first deletes item logs left tied to this match on that
        // date. It then adds one match log plus one log per related item, and all rows go into one
        // batch insert at the end.
        if (wearDates.isEmpty()) return

        val currentMatch = _currentMatch.value
        if (currentMatch == null || currentMatch.ID <= 0) {
            Logger.w(TAG, "⚠️ 当前搭配无效或未保存到数据库，无法添加穿着记录")
            _errorMessage.value = localizedString(context, R.string.leftovers_current_match_cannot_add_wear)
            return
        }

        viewModelScope.launch {
            try {
                _isLoading.value = true
                _loadingText.value = localizedString(context, R.string.leftovers_adding_wear)

                val wardrobeID = wardrobeManager.getCurrentWardrobeID()
                val allLogs = mutableListOf<WearLogModel>()
                // Related item IDs are parsed once and reused for every date.
                val relatedItemIds = parseRelatedItemIds(currentMatch)
                var successCount = 0

                for (dateStr in wearDates) {
                    // 1. 格式校验
                    if (!isValidDateFormat(dateStr)) {
                        Logger.w(TAG, "⚠️ 日期格式错误: $dateStr，跳过")
                        continue
                    }

                    // 2. ✅ 【防护层】检查是否已存在真实的搭配穿着记录
                    if (wearLogDao.existsMatchOwnLog(currentMatch.ID, dateStr)) {
                        Logger.w(TAG, "⚠️ 该搭配在 $dateStr 已有穿着记录，跳过添加")
                        continue
                    }

                    // 3. ✅ 【清理层】检测并清理孤儿数据（有单品记录但无搭配记录）
                    val orphanedItemIds = mutableListOf<Long>()
                    // An item log tagged with this match's ID on this date without a match log
                    // counts as a leftover and is deleted, so the item rows added below are not
                    // duplicated.
                    for (itemId in relatedItemIds) {
                        // 检查：这个单品是否在这天有 "wearOnMatchID = xxx" (即作为子单品记录过)
                        if (wearLogDao.existsItemRelatedLog(itemId, dateStr, currentMatch.ID.toString())) {
                            orphanedItemIds.add(itemId)
                        }
                    }

                    if (orphanedItemIds.isNotEmpty()) {
                        Logger.w(TAG, "⚠️ 检测到孤儿数据：有 ${orphanedItemIds.size} 个单品记录但无搭配主记录")
                        for (itemId in orphanedItemIds) {
                            wearLogDao.deleteMatchRelatedItemLog(dateStr, itemId, currentMatch.ID.toString())
                        }
                    }

                    // 4. 准备数据：创建搭配本身的记录（主记录）
                    val matchLogs = mutableListOf<WearLogModel>()

                    // ✅ 主搭配记录：itemID = 0, matchID = 当前ID
                    val matchLog = WearLogModel(
                        itemID = 0,
                        matchID = currentMatch.ID,
                        date = dateStr,
                        relatedMatchID = null
                    ).apply {
                        this.wardrobeID = wardrobeID
                        createDate = TimeUtils.getCurrentTimestampMillis()
                    }
                    matchLogs.add(matchLog)

                    // ✅ 子单品记录：itemID = id, matchID = 0, wearOnMatchID = 当前搭配ID字符串
                    for (itemId in relatedItemIds) {
                        val itemLog = WearLogModel(
                            itemID = itemId,
                            matchID = 0,
                            date = dateStr,
                            // 用于关联主记录，方便查询 "这件单品是为了搭配而穿的"
                            relatedMatchID = currentMatch.ID.toString()
                        ).apply {
                            this.wardrobeID = wardrobeID
                            createDate = TimeUtils.getCurrentTimestampMillis()
                        }
                        matchLogs.add(itemLog)
                    }

                    allLogs.addAll(matchLogs)
                    successCount++
                }

                // For two new dates and three related items, eight rows are inserted and the
                // message counts two dates; invalid or already-logged dates are not counted.
                if (allLogs.isNotEmpty()) {
                    wearLogDao.insertBatch(allLogs)

                    // 刷新显示
                    refreshMatchData(currentMatch.ID)

                    // 强制发送成功消息
                    currentMessageIsSuccess = true
                    _errorMessage.value = localizedString(context, R.string.leftovers_wear_days_added, successCount)
                } else {
                    // 没有需要添加的记录（可能都是重复的）
                    Logger.w(TAG, "⚠️ 没有需要添加的记录（可能都是重复日期）")
                    _errorMessage.value = localizedString(context, R.string.leftovers_dates_already_recorded)
                }

            } catch (e: Exception) {
                Logger.e(TAG, "❌ 添加穿着记录失败", e)
                _errorMessage.value = localizedString(context, R.string.ui_operation_failed)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 显示穿着日期选择器
     */
    fun showWearDatePicker(fragmentManager: FragmentManager) {
        // Opens the calendar with the dates already shown for the current match, read from its
        // display data; an unsaved match posts a message instead.
        val currentMatch = _currentMatch.value
        if (currentMatch == null || currentMatch.ID <= 0) {
            _errorMessage.value = localizedString(context, R.string.leftovers_current_match_cannot_add_wear)
            return
        }

        viewModelScope.launch {
            try {
                val existingDates = _currentDisplayData.value?.wearDates ?: emptyList()

                val dialog = UsageCalendarDialog.newInstanceForAdd(
                    useDays = existingDates,
                    itemPrice = 0.0,
                    onSave = wearDatePickerCallback(this@MatchContainerViewModel)
                )
                dialog.show(fragmentManager, "UsageCalendar")

            } catch (e: Exception) {
                Logger.e(TAG, "显示使用日历弹窗失败", e)
                _errorMessage.value = localizedString(context, R.string.ui_operation_failed)
            }
        }
    }

    /**
     * 解析衣物ID列表（增强错误处理）
     */
    private fun parseRelatedItemIds(match: MatchItemModel): List<Long> {
        // Returns the positive, distinct item IDs linked to a match. relatedItemIDs is parsed as
        // comma-separated numbers; only if that yields nothing is itemsInfo parsed the same way,
        // or as a single number when it has no comma. For "12, 0,abc,12" the result is [12].
        val relatedItemIds = mutableListOf<Long>()

        // 首先尝试从 relatedItemIDs 解析（格式：ID1,ID2,ID3）
        if (!match.relatedItemIDs.isNullOrBlank()) {
            try {
                val ids = match.relatedItemIDs!!.split(",")
                    .mapNotNull {
                        val trimmed = it.trim()
                        if (trimmed.isBlank()) return@mapNotNull null
                        val parsed = trimmed.toLongOrNull()
                        if (parsed == null) {
                            Logger.w("MatchContainerViewModel", "    无法解析为Long: '$trimmed'")
                        }
                        parsed
                    }
                    .filter {
                        if (it <= 0) {
                            Logger.w("MatchContainerViewModel", "    无效ID（≤0）: $it")
                            false
                        } else {
                            true
                        }
                    }
                relatedItemIds.addAll(ids)
            } catch (e: Exception) {
                Logger.e(
                    "MatchContainerViewModel",
                    "  ❌ 解析 relatedItemIDs 失败: ${match.relatedItemIDs}",
                    e
                )
            }
        }

        // 如果 relatedItemIDs 为空或没有解析到数据，才尝试从 itemsInfo 解析
        val itemsInfoStr = match.itemsInfo
        if (relatedItemIds.isEmpty() && !itemsInfoStr.isNullOrBlank()) {

            try {
                if (itemsInfoStr.contains(",")) {
                    val ids = itemsInfoStr.split(",").mapNotNull { it.trim().toLongOrNull() }
                        .filter { it > 0 }
                    relatedItemIds.addAll(ids)
                } else {
                    val singleId = itemsInfoStr.toLongOrNull()
                    if (singleId != null && singleId > 0) {
                        relatedItemIds.add(singleId)
                    } else {
                        Logger.w("MatchContainerViewModel", "  无法解析为有效ID: '$itemsInfoStr'")
                    }
                }
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "  ❌ 解析 itemsInfo 失败: ${match.itemsInfo}", e)
            }
        } else if (relatedItemIds.isEmpty()) {
        }

        val result = relatedItemIds.distinct()
        return result
    }



    /**
     * 日期格式校验
     */
    private fun isValidDateFormat(dateString: String): Boolean {
        // Accepts yyyy-MM-dd strings whose year lies from 2000 to 2100, month from 1 to 12 and day
        // from 1 to 31; "1999-05-01" and "2024-13-01" both fail.
        try {
            if (!dateString.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$"))) return false
            // 额外的日期有效性验证
            val parts = dateString.split("-")
            val year = parts[0].toInt()
            val month = parts[1].toInt()
            val day = parts[2].toInt()

            // 检查年份合理范围
            if (year < 2000 || year > 2100) return false
            // 检查月份
            if (month < 1 || month > 12) return false
            // 检查日期
            if (day < 1 || day > 31) return false

            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 清理转换器缓存
     */
    fun clearConverterCache() {
        matchDataConverter.clearCache()
    }

    /**
     * 强制刷新当前搭配数据（支持快速模式和完整模式）
     */
    fun forceRefreshCurrentMatch(quickMode: Boolean = false) {
        // Refreshes the current display data. Quick mode copies only the remark from the latest
        // in-memory model into the shown entry, while full mode re-reads the row and reconverts
        // it. Neither mode touches _matchDisplayDataList.
        val currentIndex = _currentIndex.value ?: return
        viewModelScope.launch {
            try {
                // tempUpdatedMatches is preferred because it holds the latest in-memory edits;
                // after onPageDestroyed it is null and _matchModels is used.
                val matchList = tempUpdatedMatches ?: _matchModels.value

                if (matchList != null && currentIndex < matchList.size) {
                    val currentMatch = matchList[currentIndex]

                    if (quickMode) {
                        // 快速模式：直接从当前数据修改备注，不查数据库
                        val currentDisplay = _currentDisplayData.value
                        val updatedDisplay = currentDisplay?.copy(
                            remarkText = currentMatch.remark ?: ""
                        )
                        _currentDisplayData.value = updatedDisplay
                    } else {
                        // 完整模式：从数据库重新查询
                        val databaseMatch = matchItemDao.getById(currentMatch.ID)
                        if (databaseMatch != null) {
                            val updatedDisplay = matchDataConverter.convertToDisplayData(databaseMatch)
                            _currentDisplayData.value = updatedDisplay
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "强制刷新当前搭配失败", e)
            }
        }
    }

    /**
     * 页面销毁时的清理
     */
    fun onPageDestroyed() {
        // Drops the edit list that latestMatchAt and forceRefreshCurrentMatch prefer, so they fall
        // back to _matchModels.
        tempUpdatedMatches = null
    }

    /**
     * 从数据库刷新某个搭配的数据（包括 Model 和 DisplayData）
     */
    fun refreshMatchData(matchId: Long) {
        // Re-reads one match by ID and swaps it into every list that holds it. Each LiveData is
        // set only when its value actually changed, so observers are not woken for identical data.
        // A missing row is logged and leaves everything as it was.
        viewModelScope.launch {
            try {
                val updatedMatch = matchItemDao.getById(matchId)
                if (updatedMatch == null) {
                    Logger.w("MatchContainerViewModel", "搭配不存在: matchId=$matchId")
                    return@launch
                }

                // 更新 _matchModels
                val mutableList = _matchModels.value?.toMutableList()
                // The position is found by ID, so this works even when the match is not the
                // current page; -1 skips both list updates.
                val matchIndex = mutableList?.indexOfFirst { it.ID == matchId } ?: -1
                if (mutableList != null && matchIndex >= 0) {
                    if (mutableList[matchIndex] != updatedMatch) {
                        mutableList[matchIndex] = updatedMatch
                        _matchModels.value = mutableList
                    }
                }

                // 如果是当前展示的搭配，更新 _currentMatch
                val currentMatch = _currentMatch.value
                if (currentMatch?.ID == matchId) {
                    if (_currentMatch.value != updatedMatch) {
                        _currentMatch.value = updatedMatch
                    }
                }

                // 清除转换器缓存并重新转换
                matchDataConverter.clearCache()
                val updatedDisplay = matchDataConverter.convertToDisplayData(updatedMatch)

                // 更新 _matchDisplayDataList
                val displayMutableList = _matchDisplayDataList.value?.toMutableList()
                if (displayMutableList != null && matchIndex >= 0 && matchIndex < displayMutableList.size) {
                    if (displayMutableList[matchIndex] != updatedDisplay) {
                        displayMutableList[matchIndex] = updatedDisplay
                        _matchDisplayDataList.value = displayMutableList
                    }
                }

                // 如果是当前展示的搭配，更新 _currentDisplayData
                val currentMatchNow = _currentMatch.value
                if (currentMatchNow?.ID == matchId) {
                    if (_currentDisplayData.value != updatedDisplay) {
                        _currentDisplayData.value = updatedDisplay
                    }
                }

            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "刷新搭配数据失败", e)
            }
        }
    }

    /**
     * ViewModel销毁时清理所有Job
     */
    override fun onCleared() {
        // 取消所有 Job
        addNewInitializationJob?.cancel()
        // onCleared cannot suspend, so the jobs are only cancelled, not joined, and tracked files
        // are deleted synchronously. viewModelScope is cancelled when the ViewModel is cleared, so
        // a coroutine launched here would not run.
        batchImageMutationJob?.cancel()
        // 同步清理未保存就退出时新增的图片文件
        cleanupTrackedUnsavedImagesImmediately()
        // 清理转换器缓存
        clearConverterCache()
        super.onCleared()
    }

    /**
     * ViewModel 销毁前同步清理所有未保存就退出时新增的图片文件
     */
    private fun cleanupTrackedUnsavedImagesImmediately() {
        // The list is copied and cleared first, so the loop works on a fixed snapshot. Each name's
        // original file and thumbnail are removed, and any Throwable is logged per name so one
        // failure does not stop the rest.
        val names = savedMatchImageNames.toList()
        savedMatchImageNames.clear()

        for (imageName in names) {
            try {
                ImagePathManager.getOriginalImageFile(context, imageName)?.delete()
                ImagePathManager.clearThumbnail(context, imageName)
            } catch (deleteError: Throwable) {
                Logger.e("MatchContainerViewModel", "删除图片文件失败: $imageName", deleteError)
            }
        }
    }
}
