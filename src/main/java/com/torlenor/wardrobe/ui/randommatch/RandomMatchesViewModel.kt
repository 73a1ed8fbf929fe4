/*
 * Loads a match rule by id from the repository and turns it into random match candidates,
 * publishing the rule, the candidates, a loading flag and a localized error message as LiveData.
 * loadRule fetches the rule and then calls generateMatches. refreshMatches reuses the held rule,
 * or falls back to loadRule with the remembered id when none is held. Both clear the error and set
 * the loading flag around their work in viewModelScope.
 */
package com.torlenor.wardrobe.ui.randommatch

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.MatchRuleRepository
import com.torlenor.wardrobe.data.repository.RandomMatchCandidate
import com.torlenor.wardrobe.data.repository.ResolvedMatchRule
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class RandomMatchesViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val matchRuleRepository: MatchRuleRepository
) : ViewModel() {

    private val _rule = MutableLiveData<ResolvedMatchRule?>()
    val rule: LiveData<ResolvedMatchRule?> = _rule

    private val _matches = MutableLiveData<List<RandomMatchCandidate>>(emptyList())
    val matches: LiveData<List<RandomMatchCandidate>> = _matches

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    /**
     * Remembered so refreshMatches can retry after a failed or empty load; zero means no rule has
     * been requested yet.
     */
    private var currentRuleId: Long = 0L

    fun loadRule(ruleId: Long) {
        currentRuleId = ruleId
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            // A Loading result changes nothing here, so only the flag reset below ends the call.
            when (val result = matchRuleRepository.getResolvedRule(ruleId)) {
                is DataResult.Success -> {
                    val resolved = result.data
                    // A successful lookup can still return no rule; clearing the rule and matches
                    // keeps the screen from showing stale data from an earlier id.
                    if (resolved == null) {
                        _rule.value = null
                        _matches.value = emptyList()
                        _errorMessage.value = context.localizedString(R.string.remaining_rule_not_found)
                    } else {
                        _rule.value = resolved
                        generateMatches(resolved)
                    }
                }

                is DataResult.Error -> {
                    _rule.value = null
                    _matches.value = emptyList()
                    _errorMessage.value = context.localizedString(R.string.remaining_rules_load_failed)
                }
                is DataResult.Loading -> Unit
            }
            _isLoading.value = false
        }
    }

    fun refreshMatches() {
        val resolved = _rule.value
        if (resolved == null) {
            // With no rule held, an id of zero or below is never reloaded, so calling this before
            // loadRule does nothing.
            if (currentRuleId > 0L) {
                loadRule(currentRuleId)
            }
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            generateMatches(resolved)
            _isLoading.value = false
        }
    }

    /**
     * On failure the list is emptied but the rule is kept, so a later refreshMatches retries
     * generation without reloading. It runs in the caller's coroutine, so isLoading stays true
     * until it returns.
     */
    private suspend fun generateMatches(resolvedRule: ResolvedMatchRule) {
        when (val result = matchRuleRepository.generateRandomMatches(resolvedRule)) {
            is DataResult.Success -> _matches.value = result.data
            is DataResult.Error -> {
                _matches.value = emptyList()
                _errorMessage.value = context.localizedString(R.string.remaining_random_match_generation_failed)
            }
            is DataResult.Loading -> Unit
        }
    }
}
