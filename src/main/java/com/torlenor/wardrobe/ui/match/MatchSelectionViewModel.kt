package com.torlenor.wardrobe.ui.match

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 搭配选择：当前衣橱的搭配（去掉排除的），按场合过滤，多选时记录已选搭配。
 */
@HiltViewModel
class MatchSelectionViewModel @Inject constructor(
    private val matchItemDao: MatchItemDao,
    private val occasionDao: OccassionDao,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Pairs a match with whether its ID is in the current selection.
     */
    data class MatchWithSelection(val match: MatchItemModel, val isSelected: Boolean)

    private val _matchesWithSelection = MutableLiveData<List<MatchWithSelection>>()
    val matchesWithSelection: LiveData<List<MatchWithSelection>> = _matchesWithSelection

    private val _selectedMatches = MutableLiveData<List<MatchItemModel>>(emptyList())
    val selectedMatches: LiveData<List<MatchItemModel>> = _selectedMatches

    private val _occasions = MutableLiveData<List<OccassionModel>>()
    val occasions: LiveData<List<OccassionModel>> = _occasions

    private val _currentOccasion = MutableLiveData<OccassionModel?>(null)
    val currentOccasion: LiveData<OccassionModel?> = _currentOccasion

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    private var allMatches = listOf<MatchItemModel>()
    /**
     * A linked set keeps the order in which matches were picked, and an ID added twice is kept
     * once.
     */
    private val selectedIds = linkedSetOf<Long>()

    /**
     * Returns a fresh array in pick order.
     */
    val selectedMatchIds: LongArray
        get() = selectedIds.toLongArray()

    fun loadMatches(wardrobeId: Long, preSelectedIds: List<Long>, excludeIds: List<Long>) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val excluded = excludeIds.toSet()
                // Excluded matches never appear in the list and can never be selected.
                allMatches = matchItemDao.getByWardrobeID(wardrobeId).filter { it.ID !in excluded }
                _occasions.value = occasionDao.getByWardrobeID(wardrobeId)
                selectedIds.clear()
                // Pre-selected IDs that are not among the remaining matches are dropped. For
                // example, [3, 9] with 9 excluded keeps only 3.
                selectedIds.addAll(preSelectedIds.filter { id -> allMatches.any { it.ID == id } })
                publish()
            } catch (e: Exception) {
                Logger.e("MatchSelectionViewModel", "加载搭配失败", e)
                _errorMessage.value = context.localizedString(R.string.ui_load_failed)
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun toggleMatchSelection(match: MatchItemModel, isSelected: Boolean) {
        if (isSelected) selectedIds.add(match.ID) else selectedIds.remove(match.ID)
        publish()
    }

    /** null 表示全部场合。 */
    fun filterByOccasion(occasion: OccassionModel?) {
        _currentOccasion.value = occasion
        publish()
    }

    fun clearError() {
        _errorMessage.value = null
    }

    private fun publish() {
        val occasionId = _currentOccasion.value?.id
        // occassionIDs is a comma-separated ID list. A null value counts as empty, and entries
        // that are not numbers never match.
        val visible = if (occasionId == null) allMatches else allMatches.filter { match ->
            match.occassionIDs.orEmpty().split(",").any { it.trim().toLongOrNull() == occasionId }
        }
        _matchesWithSelection.value = visible.map { MatchWithSelection(it, it.ID in selectedIds) }
        // This ignores the occasion filter, so picks hidden by the current filter stay selected.
        _selectedMatches.value = selectedIds.mapNotNull { id -> allMatches.firstOrNull { it.ID == id } }
    }
}
