/*
 * Loads the current wardrobe's inspiration collections and inspirations, groups them into display
 * sections, and exposes the result as LiveData. Each load runs in viewModelScope. It fetches
 * collections first and then inspirations for the same wardrobe ID, and the whole load fails if
 * either fetch returns an error. The grouped result drives both sections and uiState, while
 * isRefreshing stays true from the start of a load until its finally block. Loading starts once on
 * construction, and refresh and retry start the same load again.
 */
package com.torlenor.wardrobe.ui.inspiration

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.InspirationRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.inspiration.model.InspirationSectionUiModel
import com.torlenor.wardrobe.utils.Logger

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * 灵感Tab的数据视图模型
 * 管理灵感展示列表及分组
 */
@HiltViewModel
class InspirationViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val inspirationRepository: InspirationRepository,
    private val wardrobeManager: WardrobeManager
) : ViewModel() {
    
    private val _uiState = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> = _uiState
    
    private val _sections = MutableLiveData<List<InspirationSectionUiModel>>()
    val sections: LiveData<List<InspirationSectionUiModel>> = _sections
    
    /**
     * Set to true for the whole of each load, failures included, and reset in the finally block.
     */
    private val _isRefreshing = MutableLiveData<Boolean>(false)
    val isRefreshing: LiveData<Boolean> = _isRefreshing
    
    /**
     * Written only on failure; a later successful load leaves the previous message in place.
     */
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage
    
    /**
     * UI状态枚举
     */
    enum class UiState {
        LOADING,    // 正在加载
        SUCCESS,    // 加载成功，有数据
        EMPTY,      // 加载成功，无数据
        ERROR       // 加载失败
    }
    
    init {
        // Loads immediately, so observers receive state without an explicit call.
        loadInspirations()
    }
    
    /**
     * 刷新数据
     */
    fun refresh() {
        loadInspirations()
    }
    
    /**
     * 重试加载
     */
    fun retry() {
        loadInspirations()
    }
    
    /**
     * 加载灵感列表
     */
    fun loadInspirations() {
        // Each call launches its own coroutine; LOADING is set before any repository work, so the
        // UI shows progress first.
        viewModelScope.launch {
            _uiState.value = UiState.LOADING
            _isRefreshing.value = true
            
            try {
                val wardrobeId = wardrobeManager.getCurrentWardrobeID()
                
                // 先获取灵感集合
                val collectionsResult = inspirationRepository.getCollections(wardrobeID = wardrobeId)
                // A Loading result counts as no data rather than as an error, so it yields an
                // empty list here.
                val collections = when (collectionsResult) {
                    is DataResult.Success -> collectionsResult.data
                    is DataResult.Error -> throw collectionsResult.exception
                    is DataResult.Loading -> emptyList()
                }
                
                // 再获取灵感列表
                val inspirationsResult = inspirationRepository.getInspirations(wardrobeID = wardrobeId)
                val inspirations = when (inspirationsResult) {
                    is DataResult.Success -> inspirationsResult.data
                    is DataResult.Error -> throw inspirationsResult.exception
                    is DataResult.Loading -> emptyList()
                }
                
                val sections = buildSections(collections, inspirations)
                _sections.value = sections

                // EMPTY only when no section was built, for example with no collections and every
                // inspiration pointing at a positive collection ID; a collection with no
                // inspirations still forms a section and gives SUCCESS.
                _uiState.value = if (sections.isEmpty()) {
                    UiState.EMPTY
                } else {
                    UiState.SUCCESS
                }

            } catch (e: Exception) {
                Logger.e(TAG, "加载灵感失败", e)
                _errorMessage.value = localizedString(context, R.string.remaining_inspiration_load_failed)
                // Clears any list from an earlier load, so observers see no sections while in the
                // ERROR state.
                _sections.value = emptyList()
                _uiState.value = UiState.ERROR
            } finally {
                // Runs after both success and failure, ending the refresh indicator.
                _isRefreshing.value = false
            }
        }
    }

    /**
     * Puts the uncategorized section first when there is one, then one section per collection in
     * repository order. For example, collection 3 and inspirations with collection IDs 0, 3 and 9
     * give an uncategorized section holding the first and a section for 3 holding the second. The
     * one with ID 9 matches no collection and appears in no section.
     */
    private fun buildSections(
        collections: List<InspirationCollectionModel>,
        inspirations: List<InspirationModel>
    ): List<InspirationSectionUiModel> {
        if (collections.isEmpty() && inspirations.isEmpty()) {
            return emptyList()
        }

        val sections = mutableListOf<InspirationSectionUiModel>()
        // Any ID of zero or below counts as no collection, so both 0 and -1 land in the
        // uncategorized section.
        val standaloneItems = inspirations.filter { it.collectionID <= 0L }
        if (standaloneItems.isNotEmpty()) {
            sections += InspirationSectionUiModel(
                collectionId = 0L,
                title = localizedString(context, R.string.remaining_uncategorized),
                inspirations = standaloneItems,
                isUncategorized = true
            )
        }

        // A null or blank name falls back to the localized unnamed-collection title, and each
        // collection gets a section even when no inspiration matches it.
        collections.forEach { collection ->
            sections += InspirationSectionUiModel(
                collectionId = collection.ID,
                title = collection.name.takeUnless { it.isNullOrBlank() }
                    ?: localizedString(context, R.string.remaining_unnamed_inspiration_collection),
                inspirations = inspirations.filter { it.collectionID == collection.ID }
            )
        }
        return sections
    }
    
    companion object {
        private const val TAG = "InspirationViewModel"
    }
}
