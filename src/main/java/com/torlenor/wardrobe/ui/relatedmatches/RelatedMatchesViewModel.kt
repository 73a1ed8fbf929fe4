/*
 * Holds the related matches for one item, plus loading and error state, as read-only flows that a
 * screen can observe. loadRelatedMatches checks the id and stores it for retry. It then fetches
 * from the repository on the view model's scope and publishes the outcome. isLoading stays true
 * until that coroutine ends, whatever the result. The count and lookup helpers read the current
 * list snapshot directly, so they reflect only the last successful load.
 */
package com.torlenor.wardrobe.ui.relatedmatches

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RelatedMatchesViewModel @Inject constructor(
    private val itemRepository: ItemRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _relatedMatches = MutableStateFlow<List<MatchItemModel>>(emptyList())
    val relatedMatches: StateFlow<List<MatchItemModel>> = _relatedMatches.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String>("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    /**
     * Zero means no valid id has been requested yet, so retry does nothing until a positive id is
     * stored here.
     */
    private var currentItemId: Long = 0

    fun loadRelatedMatches(itemId: Long) {
        // Zero or negative ids only set the error and return, leaving the current list and loading
        // flag as they were.
        if (itemId <= 0) {
            _errorMessage.value = context.localizedString(R.string.ui_invalid_item_id)
            return
        }

        currentItemId = itemId
        // The flag is set before launching so observers see loading at once, and any earlier error
        // is cleared together with it.
        _isLoading.value = true
        _errorMessage.value = ""

        viewModelScope.launch {
            try {
                val result = itemRepository.getRelatedMatches(itemId)
                when (result) {
                    is DataResult.Success -> {
                        // Success replaces the whole list; Error and Loading results leave the
                        // previously shown list in place.
                        _relatedMatches.value = result.data
                    }
                    is DataResult.Error -> {
                        _errorMessage.value = context.localizedString(R.string.review_load_related_matches_failed)
                    }
                    is DataResult.Loading -> {
                    }
                }
            } catch (e: Exception) {
                // An exception from the repository produces the same message as an Error result,
                // so the screen sees a single failure case.
                _errorMessage.value = context.localizedString(R.string.review_load_related_matches_failed)
            } finally {
                // Running in finally resets the flag after success, error, exception or
                // cancellation alike.
                _isLoading.value = false
            }
        }
    }

    fun retry() {
        if (currentItemId > 0) {
            // Reloads with the last valid id, which also clears the current error before the new
            // request.
            loadRelatedMatches(currentItemId)
        }
    }

    fun clearError() {
        _errorMessage.value = ""
    }

    fun getMatchCount(): Int {
        return _relatedMatches.value.size
    }

    fun hasRelatedMatches(): Boolean {
        return _relatedMatches.value.isNotEmpty()
    }

    fun getMatchAt(position: Int): MatchItemModel? {
        // getOrNull returns null for any out-of-range position, including negative ones, instead
        // of throwing.
        return _relatedMatches.value.getOrNull(position)
    }
}
