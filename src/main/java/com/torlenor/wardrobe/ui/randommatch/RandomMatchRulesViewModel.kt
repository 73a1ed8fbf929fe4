/*
 * Loads the resolved match rules for the current wardrobe and exposes them to the screen, together
 * with loading and error state, as LiveData. loadRules runs in viewModelScope. It turns loading
 * on, clears the error, checks the wardrobe id, queries the repository, and then publishes either
 * the rules or an error message. Loading is switched off on both the early-return path and the
 * normal path.
 */
package com.torlenor.wardrobe.ui.randommatch

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.MatchRuleRepository
import com.torlenor.wardrobe.data.repository.ResolvedMatchRule
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class RandomMatchRulesViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val wardrobeManager: WardrobeManager,
    private val matchRuleRepository: MatchRuleRepository
) : ViewModel() {

    private val _rules = MutableLiveData<List<ResolvedMatchRule>>(emptyList())
    val rules: LiveData<List<ResolvedMatchRule>> = _rules

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    /**
     * Each call launches a separate coroutine, and nothing cancels or skips an earlier one.
     * Overlapping calls therefore write their results in the order they finish.
     */
    fun loadRules() {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            val wardrobeID = wardrobeManager.getCurrentWardrobeID()
            // An id of 0 or below is treated as no wardrobe. The list is emptied so rules from a
            // previous wardrobe are not shown beside the error.
            if (wardrobeID <= 0L) {
                _rules.value = emptyList()
                _errorMessage.value = context.localizedString(R.string.remaining_wardrobe_not_found)
                _isLoading.value = false
                return@launch
            }

            // On an error the list is emptied rather than left stale. A Loading result changes
            // nothing, and loading is still reset to false below.
            when (val result = matchRuleRepository.getResolvedRules(wardrobeID)) {
                is DataResult.Success -> _rules.value = result.data
                is DataResult.Error -> {
                    _rules.value = emptyList()
                    _errorMessage.value = context.localizedString(R.string.remaining_rules_load_failed)
                }
                is DataResult.Loading -> Unit
            }

            _isLoading.value = false
        }
    }
}
