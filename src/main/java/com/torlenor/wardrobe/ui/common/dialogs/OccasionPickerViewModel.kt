/*
 * Keeps one wardrobe's occasions and a set of selected ids, and republishes two LiveData lists
 * after each load or selection change. Both lists are rebuilt from allOccasions in DAO order, one
 * marking every occasion and one holding only the selected ones. Loading runs on viewModelScope
 * with a loading flag and a localized error message on failure.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class OccasionPickerViewModel @Inject constructor(
    @param:ApplicationContext
    private val context: Context,
    private val occasionDao: OccassionDao
) : ViewModel() {
    private val _occasionsWithSelection = MutableLiveData<List<OccasionWithSelection>>()
    val occasionsWithSelection: LiveData<List<OccasionWithSelection>> = _occasionsWithSelection

    private val _selectedOccasions = MutableLiveData<List<OccassionModel>>()
    val selectedOccasions: LiveData<List<OccassionModel>> = _selectedOccasions

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    /**
     * Empty until loadOccasions succeeds; changes made before then only touch the id set.
     */
    private var allOccasions = listOf<OccassionModel>()

    /**
     * Replaced on each load; it may hold ids that are not in allOccasions, which count but never
     * appear in either list.
     */
    private var selectedOccasionIds = mutableSetOf<Long>()

    fun loadOccasions(wardrobeId: Long, initialSelectedIds: List<Long>) {
        viewModelScope.launch {
            try {
                // The flag is cleared in finally, so it drops even when the query fails.
                _isLoading.value = true

                allOccasions = occasionDao.getByWardrobeID(wardrobeId)

                selectedOccasionIds = initialSelectedIds.toMutableSet()

                updateOccasionsWithSelection()

                updateSelectedOccasions()

            } catch (e: Exception) {
                // On failure the previous occasions and selection stay as they were.
                Logger.e("OccasionPickerViewModel", "加载场合数据失败", e)
                _errorMessage.value = context.localizedString(R.string.remaining_occasion_load_failed)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Adding an id that is already selected or removing an absent one changes nothing, but both
     * lists are still published again.
     */
    fun toggleOccasionSelection(occasionModel: OccassionModel, isSelected: Boolean) {
        val occasionId = occasionModel.id

        if (isSelected) {
            selectedOccasionIds.add(occasionId)
        } else {
            selectedOccasionIds.remove(occasionId)
        }

        updateOccasionsWithSelection()

        updateSelectedOccasions()
    }

    private fun updateOccasionsWithSelection() {
        val updatedList = allOccasions.map { occasion ->
            OccasionWithSelection(
                occasion = occasion,
                isSelected = selectedOccasionIds.contains(occasion.id)
            )
        }
        _occasionsWithSelection.value = updatedList
    }

    private fun updateSelectedOccasions() {
        val selectedList = allOccasions.filter { occasion ->
            selectedOccasionIds.contains(occasion.id)
        }
        _selectedOccasions.value = selectedList
    }

    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * Counts the id set, so ids missing from the loaded occasions are included.
     */
    fun getSelectedCount(): Int {
        return selectedOccasionIds.size
    }

    fun isOccasionSelected(occasionId: Long): Boolean {
        return selectedOccasionIds.contains(occasionId)
    }

    fun clearAllSelections() {
        selectedOccasionIds.clear()
        updateOccasionsWithSelection()
        updateSelectedOccasions()
    }

    /**
     * Replaces the set with the loaded ids, dropping any id outside allOccasions.
     */
    fun selectAllOccasions() {
        selectedOccasionIds.clear()
        selectedOccasionIds.addAll(allOccasions.map { it.id })
        updateOccasionsWithSelection()
        updateSelectedOccasions()
    }
}
