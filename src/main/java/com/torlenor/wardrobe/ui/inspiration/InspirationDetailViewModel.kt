/*
 * Backs an inspiration detail screen. Load fetches the inspiration (only when the id is positive)
 * and the current wardrobe's collections, turns the comma-separated related item and match ids
 * into models, and publishes one combined result through detailData. Save inserts or updates
 * depending on the model's ID. Saves are chained through saveJob, so results appear in the order
 * they were submitted, each tagged with the caller's requestId. Save and delete outcomes sit in
 * nullable LiveData that the screen resets through the clear methods once handled.
 */
package com.torlenor.wardrobe.ui.inspiration

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.InspirationRepository
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.inspiration.model.InspirationDetailData
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 灵感详情页 ViewModel。
 *
 * 加载灵感本身、当前衣橱的合集以及关联的单品和搭配；保存请求按顺序串行执行。
 */
@HiltViewModel
class InspirationDetailViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val inspirationRepository: InspirationRepository,
    private val itemRepository: ItemRepository,
    private val matchItemRepository: MatchItemRepository,
    private val wardrobeManager: WardrobeManager,
) : ViewModel() {

    /**
     * Goes to Loading, then to either Error (the inspiration or collections lookup failed) or a
     * single Success, so no partial data is ever published.
     */
    private val _detailData = MutableLiveData<DataResult<InspirationDetailData>>()
    val detailData: LiveData<DataResult<InspirationDetailData>> = _detailData

    private val _saveResult = MutableLiveData<InspirationSaveResult?>()
    val saveResult: LiveData<InspirationSaveResult?> = _saveResult

    private val _deleteResult = MutableLiveData<DataResult<Unit>?>()
    val deleteResult: LiveData<DataResult<Unit>?> = _deleteResult

    private var saveJob: Job? = null

    fun load(inspirationId: Long) {
        viewModelScope.launch {
            _detailData.value = DataResult.Loading
            val wardrobeId = wardrobeManager.getCurrentWardrobeID()
            // An id of zero or less means a new inspiration. The model stays null, and
            // parseIds(null) yields empty lists, so no items or matches are fetched.
            val model = if (inspirationId > 0) {
                when (val data = inspirationRepository.getInspirationById(inspirationId)) {
                    is DataResult.Success -> data.data
                    is DataResult.Error -> {
                        _detailData.value = DataResult.Error(data.exception)
                        return@launch
                    }
                    is DataResult.Loading -> null
                }
            } else {
                null
            }
            // The wardrobe id read at the start is used here and is also the id stored in the
            // published result.
            val collections = when (val data = inspirationRepository.getCollections(wardrobeId)) {
                is DataResult.Success -> data.data
                is DataResult.Error -> {
                    _detailData.value = DataResult.Error(data.exception)
                    return@launch
                }
                is DataResult.Loading -> emptyList()
            }
            // Related lookups run one id at a time, and ids whose lookup fails or returns null are
            // silently dropped.
            val items = getItems(parseIds(model?.relatedItemIDs))
            val matches = getMatches(parseIds(model?.relatedMatchIDs))
            _detailData.value = DataResult.Success(
                InspirationDetailData(
                    inspiration = model,
                    collections = collections,
                    relatedItems = items,
                    relatedMatches = matches,
                    wardrobeId = wardrobeId,
                )
            )
        }
    }

    /**
     * requestId defaults to 0L and is passed back unchanged in the result, so the caller can match
     * each outcome to its request.
     */
    fun save(model: InspirationModel, requestId: Long = 0L) {
        val previous = saveJob
        // Each new job captures the previous one and joins it before doing anything. For example,
        // with quick saves A then B, B's repository call starts only after A's job has finished,
        // so A's result is always published first.
        saveJob = viewModelScope.launch {
            // 等待上一次保存完成，保证保存结果按提交顺序发布
            previous?.join()
            _saveResult.value = saveModel(model, requestId)
        }
    }

    private suspend fun saveModel(model: InspirationModel, requestId: Long): InspirationSaveResult {
        // An ID of zero or less inserts and reports the id the repository returns. Any other ID
        // updates and reports the model's own ID. A Loading reply is turned into an error with a
        // localized message.
        if (model.ID <= 0) {
            return when (val result = inspirationRepository.insertInspiration(model)) {
                is DataResult.Success -> InspirationSaveResult.Success(result.data, requestId)
                is DataResult.Error -> InspirationSaveResult.Error(result.exception, requestId)
                is DataResult.Loading -> InspirationSaveResult.Error(
                    IllegalStateException(context.localizedString(R.string.leftovers_save_incomplete)), requestId
                )
            }
        }
        return when (val result = inspirationRepository.updateInspiration(model)) {
            is DataResult.Success -> InspirationSaveResult.Success(model.ID, requestId)
            is DataResult.Error -> InspirationSaveResult.Error(result.exception, requestId)
            is DataResult.Loading -> InspirationSaveResult.Error(
                IllegalStateException(context.localizedString(R.string.leftovers_save_incomplete)), requestId
            )
        }
    }

    fun delete(id: Long) {
        viewModelScope.launch {
            // The single id is wrapped in a list, and a successful result is reduced to Unit.
            _deleteResult.value = when (val result = inspirationRepository.deleteInspirations(listOf(id))) {
                is DataResult.Success -> DataResult.Success(Unit)
                is DataResult.Error -> DataResult.Error(result.exception)
                is DataResult.Loading -> DataResult.Loading
            }
        }
    }

    suspend fun getItems(ids: List<Long>): List<ItemModel> {
        val result = mutableListOf<ItemModel>()
        ids.forEach { id ->
            when (val item = itemRepository.getItemById(id)) {
                is DataResult.Success -> item.data?.let(result::add)
                else -> Unit
            }
        }
        return result
    }

    suspend fun getMatches(ids: List<Long>): List<MatchItemModel> {
        val result = mutableListOf<MatchItemModel>()
        ids.forEach { id ->
            when (val match = matchItemRepository.getMatchById(id)) {
                is DataResult.Success -> match.data?.let(result::add)
                else -> Unit
            }
        }
        return result
    }

    /**
     * Resetting to null lets observers skip a result they have already handled.
     */
    fun clearSaveResult() { _saveResult.value = null }
    fun clearDeleteResult() { _deleteResult.value = null }

    /**
     * For example, " 3, x,0,3,7 " gives [3, 7]. Blanks and non-numbers are dropped, zero and
     * negatives are removed, and duplicates are kept once in first-seen order.
     */
    private fun parseIds(value: String?): List<Long> =
        value?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.filter { it > 0L }?.distinct().orEmpty()
}
