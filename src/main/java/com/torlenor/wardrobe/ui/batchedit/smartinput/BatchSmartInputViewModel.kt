/*
 * Backs a batch-edit smart-input screen: the user types or dictates text, recognize() sends it to
 * the recognition repository, maps the result against the current wardrobe's local classes,
 * sub-classes, brands, colors, locations and tags, then narrows it to the batch-edit fields given
 * through setAvailableFieldIds. All screen data sits in one LiveData state, and each method
 * replaces it with a modified copy. A request counter plus a single active job make sure only the
 * newest request writes results: a text change, a clear or a new recognize() bumps the counter and
 * cancels the running job. After the user toggles suggestions, callers read the chosen ones
 * through selectedSuggestions().
 */
package com.torlenor.wardrobe.ui.batchedit.smartinput

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.SmartRecognitionRepository
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.batchedit.BatchEditFieldId
import com.torlenor.wardrobe.ui.common.UiText
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.smartinput.SmartInputLocalOptions
import com.torlenor.wardrobe.utils.smartinput.SmartInputMapper
import com.torlenor.wardrobe.utils.smartinput.SmartInputTagGroup
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class BatchSmartInputViewModel @Inject constructor(
    private val recognitionRepository: SmartRecognitionRepository,
    private val smartInputMapper: SmartInputMapper,
    private val batchMapper: BatchSmartInputMapper,
    private val wardrobeManager: WardrobeManager,
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao,
    private val brandDao: ItemBrandDao,
    private val colorDao: ColorDao,
    private val locationDao: ItemLocationDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao,
    private val preferenceManager: PreferenceManager
) : ViewModel() {

    companion object {
        /**
         * The comparison is strictly greater, so a suggestion at exactly 0.5 starts unselected
         * while one at 0.51 starts selected.
         */
        private const val DEFAULT_SELECTION_CONFIDENCE_THRESHOLD = 0.5f
    }

    private val _state = MutableLiveData(BatchSmartInputUiState())
    val state: LiveData<BatchSmartInputUiState> = _state

    private var activeJob: Job? = null
    // Bumped on every text change or new request so results of stale requests are dropped.
    private var requestId: Long = 0L
    /**
     * This is read inside the recognize coroutine after the remote call returns, so a change made
     * while a request is in flight still applies to that request.
     */
    private var availableFieldIds: Set<BatchEditFieldId> = emptySet()

    fun setAvailableFieldIds(fieldIds: Set<BatchEditFieldId>) {
        availableFieldIds = fieldIds
    }

    fun setInputText(text: String) {
        val current = currentState()
        // Identical text returns early, so re-sending the same text neither cancels a running
        // recognition nor wipes its suggestions.
        if (current.inputText == text) return
        // The counter is bumped before the cancel, so even a job that gets past cancellation fails
        // the id check and its results are dropped.
        requestId++
        activeJob?.cancel()
        activeJob = null
        _state.value = current.copy(
            inputText = text,
            statusText = if (text.isBlank()) {
                UiText.StringResource(R.string.item_flow_voice_or_manual_input)
            } else {
                UiText.StringResource(R.string.item_flow_text_updated_recognize)
            },
            isLoading = false,
            suggestions = emptyList(),
            selectedSuggestionKeys = emptySet(),
            errorText = null
        )
    }

    fun appendSpeechText(text: String) {
        val trimmed = text.trim()
        if (trimmed.isBlank()) return
        val existing = currentState().inputText.trimEnd()
        // Example: existing "red shirt" plus dictated "blue" gives "red shirt，blue". If existing
        // ends in "." or the new text starts with punctuation, the two are joined with no
        // separator.
        val separator = when {
            existing.isBlank() -> ""
            trimmed.first().isLetterOrDigit() && existing.lastOrNull()?.let { it !in "，。！？、,.!? \n\t" } == true -> "，"
            else -> ""
        }
        setInputText(existing + separator + trimmed)
    }

    /**
     * Unlike setInputText, this always invalidates the pending request and resets the state, even
     * when the text is already empty.
     */
    fun clearText() {
        requestId++
        activeJob?.cancel()
        activeJob = null
        _state.value = currentState().copy(
            inputText = "",
            statusText = UiText.StringResource(R.string.item_flow_voice_or_manual_input),
            isLoading = false,
            suggestions = emptyList(),
            selectedSuggestionKeys = emptySet(),
            errorText = null
        )
    }

    fun recognize() {
        val normalized = currentState().inputText.trim()
        // The validation failures set only errorText and leave the status and suggestions as they
        // were.
        if (normalized.isBlank()) {
            _state.value = currentState().copy(errorText = UiText.StringResource(R.string.item_flow_enter_recognizable_text))
            return
        }
        if (!preferenceManager.isLoggedIn) {
            _state.value = currentState().copy(errorText = UiText.StringResource(R.string.item_flow_login_for_smart_recognition))
            return
        }

        // The captured id is compared with the live counter after the suspending work to tell
        // whether this request is still the newest.
        val currentRequestId = ++requestId
        activeJob?.cancel()
        activeJob = viewModelScope.launch {
            _state.value = currentState().copy(
                statusText = UiText.StringResource(R.string.item_flow_recognizing),
                isLoading = true,
                suggestions = emptyList(),
                selectedSuggestionKeys = emptySet(),
                errorText = null
            )
            try {
                val result = recognitionRepository.recognize(normalized)
                // A wardrobe id of zero or below falls back to wardrobe 1 for both the option
                // lookup and the item.
                val wardrobeId = wardrobeManager.currentWardrobeID.takeIf { it > 0 } ?: 1L
                val options = loadLocalOptions(wardrobeId)
                val mappedFields = smartInputMapper.map(
                    recognition = result,
                    currentItem = ItemModel().apply {
                        this.wardrobeID = wardrobeId
                        size = null
                        tags = null
                    },
                    options = options
                )
                val suggestions = batchMapper.map(mappedFields, availableFieldIds)
                // This check follows every suspending call and comes before any state write, so a
                // superseded request never shows its suggestions.
                if (currentRequestId != requestId) return@launch

                val statusText = if (suggestions.isEmpty()) {
                    UiText.StringResource(R.string.item_flow_no_applicable_fields)
                } else {
                    UiText.StringResource(R.string.item_flow_recognition_complete)
                }
                val defaultSelected = suggestions
                    .filter { it.confidence > DEFAULT_SELECTION_CONFIDENCE_THRESHOLD }
                    .map { it.selectionKey() }
                    .toSet()
                // errorText is not set here because the loading update above already cleared it.
                _state.value = currentState().copy(
                    statusText = statusText,
                    isLoading = false,
                    suggestions = suggestions,
                    selectedSuggestionKeys = defaultSelected
                )
            } catch (exception: Exception) {
                // Every cancel in this class follows a counter bump, so a job cancelled that way
                // fails this check and exits without logging or showing an error.
                if (currentRequestId != requestId) return@launch
                Logger.e("BatchSmartInputViewModel", "批量智能识别失败: ${exception.message}", exception)
                // Suggestions stay empty as set when loading began, and the same message goes to
                // both status and error.
                _state.value = currentState().copy(
                    statusText = UiText.StringResource(R.string.item_flow_recognition_failed_retry),
                    isLoading = false,
                    errorText = UiText.StringResource(R.string.item_flow_recognition_failed_retry)
                )
            }
        }
    }

    /**
     * Selection is keyed by selectionKey(), so two suggestions with the same key toggle together.
     * A no-op add or remove returns without emitting state.
     */
    fun toggleSuggestion(suggestion: BatchSmartInputSuggestion, selected: Boolean) {
        val key = suggestion.selectionKey()
        val selectedKeys = currentState().selectedSuggestionKeys.toMutableSet()
        val changed = if (selected) selectedKeys.add(key) else selectedKeys.remove(key)
        if (!changed) return
        _state.value = currentState().copy(selectedSuggestionKeys = selectedKeys)
    }

    /**
     * The result keeps the order of the suggestions list, and selected keys with no matching
     * suggestion are ignored.
     */
    fun selectedSuggestions(): List<BatchSmartInputSuggestion> {
        val selectedKeys = currentState().selectedSuggestionKeys
        return currentState().suggestions.filter { it.selectionKey() in selectedKeys }
    }

    fun consumeError() {
        _state.value = currentState().copy(errorText = null)
    }

    private suspend fun loadLocalOptions(wardrobeId: Long): SmartInputLocalOptions {
        // Only tag types of this wardrobe or of wardrobe 0 with type code 0 or 1 are kept. Each
        // one then costs a separate tag query.
        val tagTypes = tagTypeDao.getAll().filter { type ->
            (type.wardrobeID == wardrobeId || type.wardrobeID == 0L) &&
                (type.type == 0 || type.type == 1)
        }
        return SmartInputLocalOptions(
            classes = classDao.getByWardrobeID(wardrobeId),
            subClasses = subClassDao.getByWardrobeID(wardrobeId),
            brands = brandDao.getByWardrobeID(wardrobeId),
            colors = colorDao.getByWardrobeID(wardrobeId),
            locations = locationDao.getByWardrobeID(wardrobeId),
            tagGroups = tagTypes.map { type ->
                SmartInputTagGroup(type, tagDao.getByTypeAndWardrobe(type.id, wardrobeId))
            }
        )
    }

    /**
     * If the LiveData holds null, a default state is returned, so callers always copy from a
     * non-null value.
     */
    private fun currentState(): BatchSmartInputUiState = _state.value ?: BatchSmartInputUiState()
}
