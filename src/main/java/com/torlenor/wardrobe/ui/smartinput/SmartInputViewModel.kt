/*
 * Backs the smart input screen, which gathers text by typing, by appended speech or by OCR of an
 * image URI, and then turns that text into mapped item fields. The current UI state lives in one
 * LiveData, and `currentState` reads it afresh each time, so coroutines always copy the latest
 * value. Each new request or input change increments `requestId` and cancels `activeJob`. A
 * finished coroutine writes its result only if its captured id still matches. The expected order
 * is to set the text, call `recognize`, adjust the choices with `toggleField`, and then read
 * `selectedFields`.
 */
package com.torlenor.wardrobe.ui.smartinput

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import android.net.Uri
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
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.smartinput.MappedField
import com.torlenor.wardrobe.utils.smartinput.MappedFieldStatus
import com.torlenor.wardrobe.utils.smartinput.ScreenshotOcrService
import com.torlenor.wardrobe.utils.smartinput.SmartInputLocalOptions
import com.torlenor.wardrobe.utils.smartinput.SmartInputMapper
import com.torlenor.wardrobe.utils.smartinput.SmartInputTagGroup
import com.torlenor.wardrobe.utils.smartinput.selectionKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class SmartInputViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val recognitionRepository: SmartRecognitionRepository,
    private val ocrService: ScreenshotOcrService,
    private val mapper: SmartInputMapper,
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

    private val _state = MutableLiveData(
        SmartInputUiState(
            statusText = localizedString(context, R.string.core_remaining_smart_input_initial_status)
        )
    )
    val state: LiveData<SmartInputUiState> = _state

    // Bumped on every new request or input change so results of outdated jobs are ignored.
    private var requestId = 0L
    private var activeJob: Job? = null

    /**
     * If the LiveData holds no value yet, this rebuilds the initial state rather than returning
     * null, so every `copy` below has a base to start from.
     */
    private val currentState: SmartInputUiState
        get() = _state.value ?: SmartInputUiState(
            statusText = localizedString(context, R.string.core_remaining_smart_input_initial_status)
        )

    /**
     * Changes only the mode. It leaves the request id, the running job and any results untouched.
     */
    fun setMode(mode: SmartInputMode) {
        _state.value = currentState.copy(mode = mode)
    }

    fun setInputText(text: String) {
        val state = currentState
        // Returning early when the text is unchanged means a repeated identical value does not
        // invalidate an in-flight job or clear the mapped fields.
        if (state.inputText == text) return
        requestId++
        activeJob?.cancel()
        activeJob = null
        // Mapped fields and selections belong to the old text, so they are dropped along with any
        // loading flag or error.
        _state.value = state.copy(
            inputText = text,
            statusText = if (text.isBlank()) {
                localizedString(context, R.string.core_remaining_smart_input_initial_status)
            } else {
                localizedString(context, R.string.core_remaining_smart_input_text_updated)
            },
            mappedFields = emptyList(),
            selectedFieldKeys = emptySet(),
            isLoading = false,
            errorText = null
        )
    }

    /**
     * Adds recognized speech to the end of the existing text. For example, "white shirt" plus
     * "cotton" gets the localized separator between them, because 't' is not in
     * `SPEECH_PUNCTUATION` and 'c' is a letter. "red," plus "blue" gets no separator. An empty
     * prefix also gets none.
     */
    fun appendSpeechText(text: String) {
        val normalized = text.trim()
        if (normalized.isBlank()) return
        // Trailing whitespace is trimmed so that the punctuation check sees the last visible
        // character.
        val prefix = currentState.inputText.trimEnd()
        val separator = if (
            prefix.isNotBlank() &&
            normalized.firstOrNull()?.isLetterOrDigit() == true &&
            prefix.lastOrNull()?.let { it !in SPEECH_PUNCTUATION } == true
        ) {
            localizedString(context, R.string.core_remaining_speech_text_separator)
        } else {
            ""
        }
        // Going through `setInputText` gives appended speech the same invalidation and reset as
        // typed text.
        setInputText("$prefix$separator$normalized")
    }

    fun clearText() {
        // Unlike `setInputText`, this always bumps the id and cancels the job, even when the text
        // is already empty.
        requestId++
        activeJob?.cancel()
        activeJob = null
        _state.value = currentState.copy(
            inputText = "",
            statusText = localizedString(context, R.string.core_remaining_smart_input_initial_status),
            mappedFields = emptyList(),
            selectedFieldKeys = emptySet(),
            isLoading = false,
            errorText = null
        )
    }

    fun extractOcr(uri: Uri) {
        // The pre-increment captures this request's own id. The checks after the suspend points
        // compare it against the shared counter.
        val currentRequestId = ++requestId
        activeJob?.cancel()
        activeJob = viewModelScope.launch {
            _state.value = currentState.copy(
                statusText = localizedString(context, R.string.core_remaining_extracting_image_text),
                mappedFields = emptyList(),
                selectedFieldKeys = emptySet(),
                isLoading = true,
                errorText = null
            )
            try {
                // A cancellation caused by a newer call reaches the catch below. There the id
                // check returns silently, because each cancel in this class comes after a
                // `requestId` bump.
                val text = ocrService.extractText(uri)
                if (currentRequestId != requestId) return@launch
                // Extracted text is written straight into the state rather than through
                // `setInputText`, so it does not bump the id. Blank text gets the "no text
                // recognized" status.
                _state.value = currentState.copy(
                    inputText = text,
                    statusText = localizedString(
                        context,
                        if (text.isBlank()) {
                            R.string.core_remaining_no_text_recognized
                        } else {
                            R.string.core_remaining_image_text_extracted
                        }
                    ),
                    mappedFields = emptyList(),
                    selectedFieldKeys = emptySet(),
                    isLoading = false
                )
            } catch (e: Exception) {
                if (currentRequestId != requestId) return@launch
                Logger.e(TAG, "OCR 失败", e)
                val message = localizedString(context, R.string.core_remaining_recognition_retry)
                _state.value = currentState.copy(
                    statusText = message,
                    isLoading = false,
                    errorText = message
                )
            }
        }
    }

    /**
     * The preconditions are checked in order: an item, non-blank trimmed text, then a login. Each
     * failure sets only `errorText`. It does not bump the id, cancel a running job or clear
     * earlier results.
     */
    fun recognize(currentItem: ItemModel?) {
        val item = currentItem ?: run {
            _state.value = currentState.copy(
                errorText = localizedString(context, R.string.core_remaining_current_item_unavailable)
            )
            return
        }
        val payload = currentState.inputText.trim()
        if (payload.isBlank()) {
            _state.value = currentState.copy(
                errorText = localizedString(context, R.string.core_remaining_enter_recognizable_text)
            )
            return
        }
        if (!preferenceManager.isLoggedIn) {
            _state.value = currentState.copy(
                errorText = localizedString(context, R.string.core_remaining_login_for_smart_recognition)
            )
            return
        }

        val currentRequestId = ++requestId
        activeJob?.cancel()
        activeJob = viewModelScope.launch {
            _state.value = currentState.copy(
                statusText = localizedString(context, R.string.core_remaining_recognizing),
                isLoading = true,
                mappedFields = emptyList(),
                selectedFieldKeys = emptySet(),
                errorText = null
            )
            try {
                // The remote call, the local option loading and the mapping all run before the
                // staleness check. An outdated request therefore still does this work, but its
                // output is discarded.
                val result = recognitionRepository.recognize(payload)
                val options = loadLocalOptions(item)
                val mapped = mapper.map(result, item, options)
                if (currentRequestId != requestId) return@launch
                // The status is "complete" if at least one field is Matched. Initial selection
                // includes only fields that are both Matched and `selectedByDefault`.
                _state.value = currentState.copy(
                    statusText = if (mapped.any { it.status == MappedFieldStatus.Matched }) {
                        localizedString(context, R.string.core_remaining_recognition_complete)
                    } else {
                        localizedString(context, R.string.core_remaining_no_applicable_fields)
                    },
                    mappedFields = mapped,
                    selectedFieldKeys = mapped
                        .filter { it.status == MappedFieldStatus.Matched && it.selectedByDefault }
                        .map { it.selectionKey() }
                        .toSet(),
                    isLoading = false
                )
            } catch (e: Exception) {
                if (currentRequestId != requestId) return@launch
                Logger.e(TAG, "智能识别失败: ${e.message}", e)
                val message = localizedString(context, R.string.core_remaining_recognition_retry)
                _state.value = currentState.copy(
                    statusText = message,
                    isLoading = false,
                    errorText = message
                )
            }
        }
    }

    /**
     * The key comes from `selectionKey()`, so fields that share a key are toggled together.
     */
    fun toggleField(field: MappedField, selected: Boolean) {
        val key = field.selectionKey()
        val keys = currentState.selectedFieldKeys.toMutableSet()
        if (selected) {
            keys.add(key)
        } else {
            keys.remove(key)
        }
        // This compares with the current set so that adding a key that is already present, or
        // removing an absent one, emits no new state.
        if (currentState.selectedFieldKeys == keys) return
        _state.value = currentState.copy(selectedFieldKeys = keys)
    }

    /**
     * Status is filtered again here because `toggleField` accepts any field. A key added for a
     * non-Matched field is never returned.
     */
    fun selectedFields(): List<MappedField> {
        val selectedKeys = currentState.selectedFieldKeys
        return currentState.mappedFields.filter {
            it.status == MappedFieldStatus.Matched && selectedKeys.contains(it.selectionKey())
        }
    }

    /**
     * Clears only `errorText`. A failure message stored in `statusText` stays visible.
     */
    fun consumeError() {
        _state.value = currentState.copy(errorText = null)
    }

    private suspend fun loadLocalOptions(currentItem: ItemModel): SmartInputLocalOptions {
        // Prefer the item's wardrobe, then the current one, then the default wardrobe.
        val wardrobeId = currentItem.wardrobeID.takeIf { it > 0 }
            ?: wardrobeManager.currentWardrobeID.takeIf { it > 0 }
            ?: 1L

        // Tag types are kept when their wardrobe id equals the resolved id or 0, and only when
        // their `type` is 0 or 1.
        val allowedTypes = tagTypeDao.getAll().filter { tagType ->
            (tagType.wardrobeID == wardrobeId || tagType.wardrobeID == 0L) &&
                (tagType.type == 0 || tagType.type == 1)
        }

        // The tags are fetched with one query per allowed tag type. All other option lists come
        // from the same resolved wardrobe id.
        return SmartInputLocalOptions(
            classes = classDao.getByWardrobeID(wardrobeId),
            subClasses = subClassDao.getByWardrobeID(wardrobeId),
            brands = brandDao.getByWardrobeID(wardrobeId),
            colors = colorDao.getByWardrobeID(wardrobeId),
            locations = locationDao.getByWardrobeID(wardrobeId),
            tagGroups = allowedTypes.map { tagType ->
                SmartInputTagGroup(
                    tagType = tagType,
                    tags = tagDao.getByTypeAndWardrobe(tagType.ID, wardrobeId)
                )
            }
        )
    }

    companion object {
        private const val TAG = "SmartInputViewModel"
        /**
         * `appendSpeechText` adds no separator after these characters, which include both
         * full-width and ASCII punctuation.
         */
        private val SPEECH_PUNCTUATION = "，。！？、,.!? \n\t"
    }
}
