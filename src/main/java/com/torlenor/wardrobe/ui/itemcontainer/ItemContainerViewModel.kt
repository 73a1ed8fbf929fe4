/*
 * Backs a pager of item detail pages, either browsing items that are already saved or creating new
 * items from draft images. The item list in _itemModels, currentIndex and a display cache keyed by
 * position are the shared state. Field edits copy the model, replace it in the list, patch the
 * display data and write to the database only when editing saved items. In creation mode a draft
 * session snapshot from ItemCreationDraftStore is mirrored into creationDraftImageState. That
 * state supplies image paths until saveNewItems reserves formal files, copies images, commits the
 * items and switches the view model into edit mode. Temporary image files are recorded as they are
 * made and deleted after a successful save.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.model.updateItemDisplayField
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.getData
import com.torlenor.wardrobe.data.repository.getErrorMsg
import com.torlenor.wardrobe.data.repository.isSuccess
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaCheckResult
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaGate
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.itemimagemanager.ItemImageManagerFragment
import com.torlenor.wardrobe.ui.member.localizedLimitMessage
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.ItemCreationDraftStore
import com.torlenor.wardrobe.utils.ItemDataConverter
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@HiltViewModel
class ItemContainerViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val itemDao: ItemDao,
    private val colorDao: ColorDao,
    private val itemDataConverter: ItemDataConverter,
    private val wardrobeManager: WardrobeManager,
    internal val refreshEventManager: RefreshEventManager,
    private val preferenceManager: PreferenceManager,
    private val wearLogRepository: WearLogRepository,
    internal val itemRepository: ItemRepository,
    private val membershipQuotaGate: MembershipQuotaGate,
    internal val itemCreationDraftStore: ItemCreationDraftStore
) : ViewModel() {

    /**
     * Keys in-flight conversions by both item ID and position, so a position that now shows
     * another item gets its own job.
     */
    data class DisplayDataLoadKey(val itemId: Long, val position: Int)

    sealed class WardrobeOperationEvent {
        data class MoveSucceeded(val isEmpty: Boolean) : WardrobeOperationEvent()
        data class CopySucceeded(val message: String) : WardrobeOperationEvent()
        data class Failed(val message: String) : WardrobeOperationEvent()
    }

    /**
     * With no replay, events emitted while nothing collects are lost; the one-slot buffer lets
     * emit return without waiting for a slow collector.
     */
    private val _wardrobeOperationEvents = MutableSharedFlow<WardrobeOperationEvent>(extraBufferCapacity = 1)
    val wardrobeOperationEvents: SharedFlow<WardrobeOperationEvent> = _wardrobeOperationEvents

    internal val _itemModels = MutableLiveData<List<ItemModel>>()
    val itemModels: LiveData<List<ItemModel>> = _itemModels
    internal val _batchItemModels = MutableLiveData<List<ItemModel>>()
    internal var tempUpdatedItems: List<ItemModel>? = null
    internal var tempBatchUpdatedItems: List<ItemModel>? = null
    internal val _currentItem = MutableLiveData<ItemModel?>()
    internal val _currentDisplayData = MutableLiveData<ItemDisplayData?>()
    val currentDisplayData: LiveData<ItemDisplayData?> = _currentDisplayData
    internal val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    internal val _isAddNew = MutableLiveData(false)
    val isAddNew: LiveData<Boolean> = _isAddNew
    internal val _creationDraftSnapshot = MutableLiveData<ItemCreationDraftStore.SessionSnapshot?>()
    /**
     * Holds the per-position draft entries (draft ID, original, processed and selected main paths)
     * used while creating.
     */
    internal val creationDraftImageState = ItemCreationDraftImageState()
    private val _saveCompleted = MutableLiveData(false)
    val saveCompleted: LiveData<Boolean> = _saveCompleted
    /**
     * Shared by concurrent callers of ensureDisplayDataForPosition; only read or changed while
     * holding displayDataLoadMutex.
     */
    internal val displayDataLoadJobs = mutableMapOf<DisplayDataLoadKey, Deferred<ItemDisplayData>>()
    internal val displayDataLoadMutex = Mutex()
    /**
     * Keyed by list position, not item ID, so any change that shifts positions must clear it, as
     * the move and remove paths do.
     */
    private val displayDataCache = mutableMapOf<Int, ItemDisplayData>()
    /**
     * Every temporary image recorded here is deleted by cleanupTempFiles.
     */
    private val tempFilePaths = mutableListOf<String>()
    /**
     * Changed only through setCurrentIndex and initialize; the current-item and current-display
     * LiveData follow it.
     */
    var currentIndex = 0
        private set

    fun initialize(args: Bundle?) {
        // Runs once: a retained view model that already holds items ignores later calls, and null
        // arguments do nothing.
        if (_itemModels.value != null || args == null) return
        viewModelScope.launch {
            _isLoading.value = true
            if (args.getBoolean("isAddNew")) {
                initializeCreation(args)
            } else {
                @Suppress("DEPRECATION")
                val models = (args.getSerializable("itemModels") as? List<*>)?.filterIsInstance<ItemModel>()
                // Reads currentItemId, then itemId, then 0.
                val itemId = args.getLong("currentItemId", args.getLong("itemId", 0L))
                // Without a passed list, the single item is loaded by ID; an unknown ID gives an
                // empty list and the error message below.
                val items = models?.takeIf { it.isNotEmpty() } ?: listOfNotNull(itemDao.getItemById(itemId))
                // An ID not in the list gives -1, clamped to the first page.
                currentIndex = items.indexOfFirst { it.ID == itemId }.coerceAtLeast(0)
                _itemModels.value = items
                if (items.isEmpty()) _errorMessage.value = localizedString(context, R.string.core_remaining_update_record_not_found)
            }
            // Set after either branch, so creation and browsing both start with a current item, or
            // null when the list is empty.
            _currentItem.value = _itemModels.value?.getOrNull(currentIndex)
            _isLoading.value = false
        }
    }

    private suspend fun initializeCreation(args: Bundle) {
        // The paths arrive comma-joined: "a,,b" gives [a, b] and an empty string gives an empty
        // list.
        val processed = args.getString("processedImagePaths").orEmpty().split(",").filter { it.isNotBlank() }
        val original = args.getString("originalImagePaths").orEmpty().split(",").filter { it.isNotBlank() }
        // Recorded before any step that can fail, so the files are known for cleanup even when
        // initialization throws.
        tempFilePaths += processed + original
        _isAddNew.value = true
        // Passed to createSessionSnapshot and read in the catch, so cleanup gets whatever session
        // ID was recorded before the failure.
        val sessionId = Ref.ObjectRef<String?>()
        try {
            val entries = creationDraftImageState.initialize(processed, original)
            val snapshot = createSessionSnapshot(entries, sessionId)
            creationDraftImageState.replaceFromStore(snapshot)
            _creationDraftSnapshot.value = snapshot
            val wardrobeId = wardrobeManager.getCurrentWardrobeID()
            // One unsaved model per draft entry, showing the entry's selected main image; negative
            // class IDs from the arguments become 0.
            _itemModels.value = creationDraftImageState.entries().map { entry ->
                ItemModel(imgName = entry.selectedMainPath).apply {
                    wardrobeID = wardrobeId
                    classID = args.getLong("classID").coerceAtLeast(0L)
                    subClassID = args.getLong("subClassID").coerceAtLeast(0L)
                }
            }
        } catch (e: Exception) {
            Logger.e("ItemContainerViewModel", "初始化新建单品失败", e)
            cleanupFailedCreationInitialization(this, sessionId.element)
            _itemModels.value = emptyList()
            _errorMessage.value = localizedString(context, R.string.core_remaining_save_failed)
        }
    }

    /**
     * Not bounds-checked: an index outside the list gives a null current item and, with no cache
     * entry, null display data.
     */
    fun setCurrentIndex(index: Int) {
        currentIndex = index
        _currentItem.value = _itemModels.value?.getOrNull(index)
        _currentDisplayData.value = displayDataCache[index]
    }

    fun itemIdAt(position: Int): Long = _itemModels.value?.getOrNull(position)?.ID ?: 0L

    /**
     * While creating, draft image paths override the converter's: paths [p1, p2, p3] give main
     * image p1 and extras [p2, p3]; no paths keeps the converter's main image with no extras.
     */
    suspend fun convertItemToDisplayData(item: ItemModel, position: Int = currentIndex): ItemDisplayData {
        val data = itemDataConverter.convertToDisplayData(item)
        val snapshot = _creationDraftSnapshot.value
        if (_isAddNew.value != true || snapshot == null) return data
        val paths = creationDraftImageState.displayImagePaths(snapshot, position)
        return data.copy(imagePath = paths.firstOrNull() ?: data.imagePath, extraImagePaths = paths.drop(1))
    }

    /**
     * With replace false an existing entry wins, so a background load does not overwrite display
     * data written by an edit in the meantime.
     */
    internal fun setDisplayDataAt(index: Int, displayData: ItemDisplayData, replace: Boolean) {
        if (replace || !displayDataCache.containsKey(index)) displayDataCache[index] = displayData
    }

    /**
     * Returns the cached value or joins a single async conversion per key, so concurrent callers
     * for the same page share one job. A completion handler is attached with the key and job. Null
     * means the position has no item.
     */
    internal suspend fun ensureDisplayDataForPosition(position: Int): ItemDisplayData? {
        displayDataCache[position]?.let { return it }
        val item = _itemModels.value?.getOrNull(position) ?: return null
        val key = DisplayDataLoadKey(item.ID, position)
        val deferred = displayDataLoadMutex.withLock {
            displayDataLoadJobs.getOrPut(key) {
                viewModelScope.async { convertDisplayDataForPosition(this@ItemContainerViewModel, item, position) }
                    .also { it.invokeOnCompletion(ReleaseDisplayDataLoadOnCancel(this, key, it)) }
            }
        }
        val data = deferred.await()
        // The cache is read back after storing, so a value an edit wrote during the load is what
        // gets returned and published.
        setDisplayDataAt(position, data, false)
        if (position == currentIndex) _currentDisplayData.value = displayDataCache[position]
        return displayDataCache[position]
    }

    /**
     * Data-class copy() carries only primary-constructor properties; these fields are assigned
     * again so the copy keeps them however they are declared.
     */
    internal fun createItemCopyWithParentFields(item: ItemModel): ItemModel = item.copy().also {
        it.ID = item.ID
        it.wardrobeID = item.wardrobeID
        it.userID = item.userID
        it.createDate = item.createDate
        it.name = item.name
        it.count = item.count
    }

    /**
     * Replaces the model at index, then patches only the edited field of the display data, taken
     * from the cache or converted fresh when the page was never loaded.
     */
    internal suspend fun syncItemAndDisplayData(updatedItem: ItemModel, index: Int, displayValue: String, fieldName: String) {
        val list = _itemModels.value?.toMutableList() ?: return
        if (index !in list.indices) return
        list[index] = updatedItem
        _itemModels.value = list
        if (index == currentIndex) _currentItem.value = updatedItem
        val base = displayDataCache[index] ?: convertItemToDisplayData(updatedItem, index)
        val displayData = base.updateItemDisplayField(fieldName, displayValue)
        setDisplayDataAt(index, displayData, true)
        if (index == currentIndex) _currentDisplayData.value = displayData
    }

    internal fun logDataUpdateComparison(
        fieldName: String, displayValue: String, oldItem: ItemModel, newItem: ItemModel,
        oldDisplayData: ItemDisplayData?, newDisplayData: ItemDisplayData
    ) {
        Logger.d("ItemContainerViewModel", "$fieldName -> $displayValue: $oldItem => $newItem; $oldDisplayData => $newDisplayData")
    }

    /** 文本字段编辑：新建模式只改内存，编辑已有单品时同时写库。 */
    fun updateTextField(index: Int, fieldName: String, value: String) {
        // A price that does not parse or a quantity that is not a whole number leaves the item
        // unchanged; quantity "0" becomes 1; unknown field names are ignored.
        val item = _itemModels.value?.getOrNull(index) ?: return
        val updated = createItemCopyWithParentFields(item)
        when (fieldName) {
            "name" -> updated.name = value
            "remark" -> updated.remark = value
            "link" -> updated.link = value
            "price" -> updated.price = value.toFloatOrNull() ?: return
            "quantity" -> updated.quantity = value.toLongOrNull()?.coerceAtLeast(1L) ?: return
            else -> return
        }
        // Memory and screen are updated before the database write, so a failed write leaves the
        // edit shown along with an error message.
        viewModelScope.launch {
            syncItemAndDisplayData(updated, index, value, fieldName)
            persistItemUpdate(updated, fieldName)
        }
    }

    /**
     * Serializes updateItemField and updateCategory so each edit starts from the model the
     * previous one stored; updateTextField does not take it.
     */
    private val fieldUpdateMutex = Mutex()

    /** 选择类字段编辑：在最新模型上改字段，重算展示数据后推送给详情页；编辑已有单品时写库。 */
    fun updateItemField(index: Int, fieldName: String, change: ItemModel.() -> Unit) {
        viewModelScope.launch {
            fieldUpdateMutex.withLock {
                val item = _itemModels.value?.getOrNull(index) ?: return@withLock
                val updated = createItemCopyWithParentFields(item).apply(change)
                val displayData = convertItemToDisplayData(updated, index)
                // The list is read again after the suspending conversion, so a change published
                // meanwhile is not lost and a shrunken list skips the write.
                val list = _itemModels.value?.toMutableList()?.takeIf { index in it.indices } ?: return@withLock
                list[index] = updated
                setDisplayDataAt(index, displayData, true)
                if (index == currentIndex) {
                    _currentItem.value = updated
                    _currentDisplayData.value = displayData
                }
                _itemModels.value = list
                persistItemUpdate(updated, fieldName)
            }
        }
    }

    /** 分类选择结果：交给 updateItemCategory，再把新的展示数据推送给详情页。 */
    fun updateCategory(index: Int, classId: Long, subClassId: Long?, displayValue: String) {
        val item = _itemModels.value?.getOrNull(index) ?: return
        viewModelScope.launch {
            fieldUpdateMutex.withLock { updateItemCategory(item, classId, subClassId, index, displayValue) }
            // Publishes the same list again so observers redraw after the category change.
            _itemModels.value = _itemModels.value
        }
    }

    /** 状态：新建时只改内存；已保存单品经仓库更新（卖掉时按选择归档），再从库回填。 */
    fun updateItemStatus(index: Int, status: ItemStatus, archiveWhenSold: Boolean, restoreWhenLeavingSoldArchive: Boolean) {
        val item = _itemModels.value?.getOrNull(index) ?: return
        // A new or unsaved item, or a still-unknown mode, only changes the status in memory
        // through updateItemField.
        if (_isAddNew.value != false || item.ID <= 0L) return updateItemField(index, "status") { itemStatus = status.value }
        viewModelScope.launch {
            val result = itemRepository.updateItemStatus(item.ID, status, archiveWhenSold, restoreWhenLeavingSoldArchive)
            if (!result.isSuccess) {
                _errorMessage.value = result.getErrorMsg().ifBlank { localizedString(context, R.string.ui_update_failed) }
                return@launch
            }
            refreshEventManager.onDataChanged("单品状态更新", item.name)
            // The cache entry is dropped so forceRefreshCurrentItem rebuilds that page from the
            // database rather than reusing stale data.
            displayDataCache.remove(index)
            forceRefreshCurrentItem(quickMode = false, isBatchMode = false, currentIndex = index)
            _itemModels.value = _itemModels.value
        }
    }

    /** 长穿记录等在别处写库后：丢弃该页缓存，从库回填并推送给详情页。 */
    fun refreshItemAt(index: Int) {
        viewModelScope.launch {
            displayDataCache.remove(index)
            forceRefreshCurrentItem(quickMode = false, isBatchMode = false, currentIndex = index)
            _itemModels.value = _itemModels.value
        }
    }

    private suspend fun persistItemUpdate(updated: ItemModel, fieldName: String) {
        // Writes only when editing a saved item; creation mode keeps edits in memory until
        // saveNewItems.
        if (_isAddNew.value != false || updated.ID <= 0L) return
        try {
            itemDao.update(updated)
            refreshEventManager.onDataChanged("单品更新", "$fieldName: ${updated.name}")
        } catch (e: Exception) {
            Logger.e("ItemContainerViewModel", "更新单品失败", e)
            _errorMessage.value = localizedString(context, R.string.ui_update_failed)
        }
    }

    /** 保存新建单品：额度检查、预留正式文件、写图片、入库，失败时回收已写文件。 */
    fun saveNewItems() {
        // The loading check blocks a second save; viewModelScope starts on the main thread
        // immediately, so the flag is set before a second tap can get through.
        val sessionId = _creationDraftSnapshot.value?.sessionId
        if (_isAddNew.value != true || _itemModels.value.isNullOrEmpty() || sessionId == null || _isLoading.value == true) return
        viewModelScope.launch {
            // Read when the save runs, after the text commits that ItemContainerFragment queued just before it.
            val items = _itemModels.value.orEmpty()
            _isLoading.value = true
            // The quota is checked for all draft items at once, and nothing is written when it is
            // refused or cannot be checked.
            when (val quota = membershipQuotaGate.checkItemCreationAllowance(items.size)) {
                is MembershipQuotaCheckResult.Allowed -> Unit
                is MembershipQuotaCheckResult.LimitReached -> {
                    _errorMessage.value = quota.prompt.localizedLimitMessage(context)
                    _isLoading.value = false
                    return@launch
                }
                is MembershipQuotaCheckResult.CheckFailed -> {
                    _errorMessage.value = quota.message
                    _isLoading.value = false
                    return@launch
                }
            }
            // Names are made before any step can fail, so compensation knows every file that may
            // have been written.
            val formalNames = items.map { ItemCreationDraftStore.generateFormalImageFileName() }
            var attempt: ItemCreationDraftStore.SaveAttemptSnapshot? = null
            // Passed to commitCreationItems and read in the catch: once it is true, the written
            // files are not rolled back.
            val committed = Ref.BooleanRef()
            try {
                attempt = reserveCreationFormalFiles(sessionId, formalNames)
                val prepared = items.mapIndexed { index, item ->
                    val source = creationDraftImageState.entryAt(index)?.selectedMainPath ?: item.imgName.orEmpty()
                    saveDraftImageToFormalFile(source, context, formalNames[index])
                    createItemCopyWithParentFields(item).apply { imgName = formalNames[index] }
                }
                val saved = commitCreationItems(prepared, committed)
                // Session and temporary files are cleaned up only after the commit.
                cleanupCreationSession(sessionId, attempt, formalNames)
                cleanupTempFiles()
                _itemModels.value = saved
                // Leaving creation mode makes later field edits go to the database.
                _isAddNew.value = false
                refreshEventManager.onDataChanged("新建单品", "数量: ${saved.size}")
                _saveCompleted.value = true
            } catch (e: Exception) {
                Logger.e("ItemContainerViewModel", "保存新建单品失败", e)
                // Compensation needs the attempt that reserveCreationFormalFiles returned; if that
                // step failed there is nothing reserved to undo.
                if (!committed.element && attempt != null) {
                    compensateFailedCreationSave(this@ItemContainerViewModel, context, formalNames, sessionId, attempt.attemptId)
                }
                _errorMessage.value = e.message ?: localizedString(context, R.string.core_remaining_save_failed)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /** 把当前单品移动或复制到另一个衣橱；移动后从本页列表去掉。 */
    fun transferCurrentItemToWardrobe(targetWardrobeId: Long, move: Boolean) {
        val items = _itemModels.value ?: return
        // Only a saved item in browsing mode can be transferred.
        val item = items.getOrNull(currentIndex)?.takeIf { it.ID > 0L && _isAddNew.value != true } ?: return
        viewModelScope.launch {
            val result = if (move) itemRepository.moveItemsToWardrobe(listOf(item.ID), targetWardrobeId)
            else itemRepository.copyItemsToWardrobe(listOf(item.ID), targetWardrobeId)
            val count = result.getData()
            // A null or zero count is treated as failure, with a fallback message chosen by
            // operation.
            if (count == null || count <= 0) {
                val fallback = if (move) R.string.core_remaining_move_to_wardrobe_retry else R.string.core_remaining_copy_to_wardrobe_retry
                _wardrobeOperationEvents.emit(WardrobeOperationEvent.Failed(result.getErrorMsg().ifBlank { localizedString(context, fallback) }))
                return@launch
            }
            refreshEventManager.onDataChanged(if (move) "单品移动衣橱" else "单品复制衣橱", item.name)
            // A copy leaves the item in this list, so no cache or index change is needed.
            if (!move) {
                _wardrobeOperationEvents.emit(WardrobeOperationEvent.CopySucceeded(localizedString(context, R.string.core_remaining_items_copied, count.toString())))
                return@launch
            }
            // Cleared because removing the item shifts the positions the cache is keyed by.
            displayDataCache.clear()
            val remaining = items.filter { it.ID != item.ID }
            // When nothing remains the list is left as it is; the event's isEmpty flag tells the
            // screen.
            _wardrobeOperationEvents.emit(WardrobeOperationEvent.MoveSucceeded(remaining.isEmpty()))
            if (remaining.isNotEmpty()) {
                _itemModels.value = remaining
                // Moving the last of three items at index 2 leaves two, and the index becomes 1.
                setCurrentIndex(currentIndex.coerceAtMost(remaining.size - 1))
            }
        }
    }

    /** 日历选择结果：为当前单品补记新增日期、删除取消的日期，然后从库中回填。 */
    fun updateWearDates(addedDates: List<String>, deletedDates: List<String>) {
        val item = _itemModels.value?.getOrNull(currentIndex)?.takeIf { it.ID > 0L && _isAddNew.value != true } ?: return
        viewModelScope.launch {
            // addNewWearLogs skips dates already logged for the item; each deleted date is removed
            // by its own call.
            val added = wearLogRepository.addNewWearLogs(addedDates.map { WearLogModel(itemID = item.ID, date = it) })
            // All results are collected and the first failure shown, but the page is refreshed
            // either way, since some dates may have been written.
            val failed = listOf(added) + deletedDates.map { wearLogRepository.deleteOwnWearLog(item.ID, it) }
            failed.firstOrNull { !it.isSuccess }?.let {
                _errorMessage.value = it.getErrorMsg().ifBlank { localizedString(context, R.string.ui_update_failed) }
            }
            refreshEventManager.onDataChanged("单品穿着日期", item.name)
            displayDataCache.remove(currentIndex)
            forceRefreshCurrentItem(quickMode = false, isBatchMode = false, currentIndex = currentIndex)
        }
    }

    /**
     * The trash time is taken when the call is made.
     */
    fun moveCurrentItemToTrash() = removeCurrentItem { itemRepository.moveToTrash(it.ID, System.currentTimeMillis()) }

    fun moveCurrentItemToMemory() = removeCurrentItem { itemRepository.moveToMemory(it.ID) }

    fun deleteCurrentItemPermanently() = removeCurrentItem { itemRepository.deleteItemPermanently(context, it) }

    /** 对当前已保存单品执行移除类操作，成功后从浏览列表去掉该单品。 */
    private fun removeCurrentItem(action: suspend (ItemModel) -> DataResult<Unit>) {
        val items = _itemModels.value ?: return
        // Only saved items in browsing mode can be removed; the list is captured before the action
        // runs.
        val item = items.getOrNull(currentIndex)?.takeIf { it.ID > 0L && _isAddNew.value != true } ?: return
        viewModelScope.launch {
            val result = action(item)
            if (!result.isSuccess) {
                _errorMessage.value = result.getErrorMsg().ifBlank { localizedString(context, R.string.ui_update_failed) }
                return@launch
            }
            displayDataCache.clear()
            refreshEventManager.onDataChanged("单品移除", item.name)
            _itemModels.value = items.filter { it.ID != item.ID }
            // items.size - 2 is the last index after removal: removing index 2 of 3 gives 1, and
            // removing the only item gives 0 on an empty list.
            setCurrentIndex(currentIndex.coerceAtMost((items.size - 2).coerceAtLeast(0)))
        }
    }

    /** 图片管理页的参数：已保存单品按 ID，新建草稿按会话与草稿 ID。 */
    fun imageManagerArgs(position: Int): Bundle? {
        // In creation mode the draft branch always applies; null means the position has no draft
        // or no saved item.
        val snapshot = _creationDraftSnapshot.value
        if (_isAddNew.value == true && snapshot != null) {
            val draftId = creationDraftImageState.draftIdAt(position) ?: return null
            return bundleOf(
                ItemImageManagerFragment.ARG_MODE to ItemImageManagerFragment.MODE_CREATION_DRAFT,
                ItemImageManagerFragment.ARG_SESSION_ID to snapshot.sessionId,
                ItemImageManagerFragment.ARG_DRAFT_ID to draftId,
                ItemImageManagerFragment.ARG_REVISION to snapshot.revision
            )
        }
        val itemId = itemIdAt(position).takeIf { it > 0L } ?: return null
        return bundleOf(ItemImageManagerFragment.ARG_MODE to ItemImageManagerFragment.MODE_PERSISTED, ItemImageManagerFragment.ARG_ITEM_ID to itemId)
    }

    /** 图片管理页返回后重读草稿或单品，丢弃旧的展示缓存。 */
    fun onImagesChanged(result: Bundle) {
        viewModelScope.launch {
            try {
                if (result.getString(ItemImageManagerFragment.ARG_MODE) == ItemImageManagerFragment.MODE_CREATION_DRAFT) {
                    // The draft session is read again from the store by the ID the image manager
                    // returned.
                    applyDraftSnapshot(itemCreationDraftStore.readSession(result.getString(ItemImageManagerFragment.ARG_SESSION_ID).orEmpty()))
                } else {
                    displayDataCache.remove(currentIndex)
                    forceRefreshCurrentItem(quickMode = false, isBatchMode = false, currentIndex = currentIndex)
                    _itemModels.value = _itemModels.value
                }
            } catch (e: Exception) {
                // Failures are only logged, so the page keeps its previous images.
                Logger.e("ItemContainerViewModel", "刷新图片变更失败", e)
            }
        }
    }

    /**
     * The whole cache is cleared because every draft page's display data takes its image paths
     * from the snapshot.
     */
    private fun applyDraftSnapshot(snapshot: ItemCreationDraftStore.SessionSnapshot) {
        creationDraftImageState.replaceFromStore(snapshot)
        _creationDraftSnapshot.value = snapshot
        displayDataCache.clear()
        _itemModels.value = _itemModels.value
    }

    /** 新建草稿当前主图：裁剪或抠图时的来源，以及可否在原图与处理图间切换。 */
    internal fun draftImageAt(position: Int): ItemCreationDraftImageState.Entry? =
        creationDraftImageState.entryAt(position).takeIf { _isAddNew.value == true }

    /** 裁剪、手动抠图或重新抠图的结果替换该草稿的处理图并选中它。 */
    fun replaceDraftProcessedImage(position: Int, processedPath: String) = editDraft(position) { sessionId, draftId ->
        tempFilePaths += processedPath
        // The processed path is recorded first so it is deleted later even if the store update
        // fails.
        itemCreationDraftStore.replaceProcessedMainImage(sessionId, draftId, processedPath)
    }

    /** 对草稿原图重新自动抠图。 */
    fun rerunAutoCutout(position: Int) = editDraft(position) { sessionId, draftId ->
        val source = creationDraftImageState.entryAt(position)?.originalMainPath.orEmpty()
        // Decoding and cutout run on the IO dispatcher; a failed decode or save throws
        // IOException, which editDraft reports.
        val path = withContext(Dispatchers.IO) {
            val bitmap = BitmapFactory.decodeFile(source) ?: throw IOException("图片解码失败")
            TempFileManager.createTempImageFile(context, BackgroundRemovalUtil.forceProcessImage(bitmap, context), "processed")
        } ?: throw IOException("处理后图片保存失败")
        // The new processed file becomes a temporary file to delete after saving.
        tempFilePaths += path
        itemCreationDraftStore.replaceProcessedMainImage(sessionId, draftId, path)
    }

    /** 换图：选中的图片作原图，按自动抠图设置生成处理图。 */
    fun replaceDraftImage(position: Int, uri: Uri) = editDraft(position) { sessionId, draftId ->
        val (original, processed) = withContext(Dispatchers.IO) {
            // The picked image is scaled to fit 1280 by 1280; with auto cutout off, the same
            // bitmap is saved as both original and processed.
            val bitmap = ImageUtils.compressImage(context, uri, 1280, 1280, 0L) ?: throw IOException("图片解码失败")
            val processedBitmap = if (preferenceManager.isAutoCutoutEnabled) BackgroundRemovalUtil.processImage(bitmap, context) else bitmap
            Pair(TempFileManager.createTempImageFile(context, bitmap, "original") ?: throw IOException("原始图片保存失败"),
                TempFileManager.createTempImageFile(context, processedBitmap, "processed") ?: throw IOException("处理后图片保存失败"))
        }
        // Both files are recorded for cleanup.
        tempFilePaths += listOf(original, processed)
        itemCreationDraftStore.replaceMainImages(sessionId, draftId, processed, original)
    }

    /** 在草稿的原图与处理图之间切换主图。 */
    fun toggleDraftImageVariant(position: Int) = editDraft(position) { sessionId, draftId ->
        val entry = creationDraftImageState.entryAt(position) ?: throw IllegalArgumentException("草稿不存在")
        // From the processed image it switches to the original, and from any other image to the
        // processed one.
        val other = if (entry.selectedMainPath == entry.processedMainPath) entry.originalMainPath else entry.processedMainPath
        itemCreationDraftStore.updateSelectedMainPath(sessionId, draftId, other)
    }

    /**
     * Silently does nothing without a session or a draft at the position. Each edit returns a new
     * snapshot that is applied, and any exception becomes the image-save error message; the
     * loading flag is cleared in both cases.
     */
    private fun editDraft(position: Int, edit: suspend (String, String) -> ItemCreationDraftStore.SessionSnapshot) {
        val sessionId = _creationDraftSnapshot.value?.sessionId ?: return
        val draftId = creationDraftImageState.draftIdAt(position) ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                applyDraftSnapshot(edit(sessionId, draftId))
            } catch (e: Exception) {
                Logger.e("ItemContainerViewModel", "编辑草稿主图失败", e)
                _errorMessage.value = localizedString(context, R.string.item_flow_image_save_failed)
            } finally {
                _isLoading.value = false
            }
        }
    }

    internal fun cleanupTempFiles() {
        // Duplicate paths are deleted once, and the list is emptied so later calls do not repeat
        // them.
        TempFileManager.deleteTempFiles(tempFilePaths.distinct())
        tempFilePaths.clear()
    }

}
