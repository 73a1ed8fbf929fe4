/*
 * Each operation runs in a coroutine on viewModelScope, calls OptionsRepository and publishes its
 * outcome on its own LiveData stream: the tag list, single edits, batch adds and deletes. Rename,
 * reorder and single add all report through editResult, so that stream alone does not tell which
 * of them finished. The result streams are nullable so the clear methods can reset them once the
 * screen has handled an outcome. This keeps a returning observer from receiving the same outcome
 * again.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.TagStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.ui.base.BaseViewModel
import com.torlenor.wardrobe.ui.optionsmanagement.batch.BatchOptionSaveFailure
import com.torlenor.wardrobe.ui.optionsmanagement.batch.BatchOptionSaveResult
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Loads, creates, renames, reorders and deletes the tags of one tag type.
 */
@HiltViewModel
class TagManagementViewModel @Inject constructor(
    private val optionsRepository: OptionsRepository
) : BaseViewModel() {

    private val _tagStatistics = MutableLiveData<DataResult<List<TagStatistics>>>()
    val tagStatistics: LiveData<DataResult<List<TagStatistics>>> = _tagStatistics

    /**
     * Shared by updateTagName, updateTagOrder and addNewTag; null means no outcome is waiting to
     * be handled.
     */
    private val _editResult = MutableLiveData<DataResult<Unit>?>()
    val editResult: LiveData<DataResult<Unit>?> = _editResult

    private val _batchAddResult = MutableLiveData<DataResult<BatchOptionSaveResult>?>()
    val batchAddResult: LiveData<DataResult<BatchOptionSaveResult>?> = _batchAddResult

    private val _deleteResult = MutableLiveData<DataResult<Unit>?>()
    val deleteResult: LiveData<DataResult<Unit>?> = _deleteResult

    /**
     * Loads the tag list with its statistics for the given tag type and wardrobe.
     */
    fun loadTagManagementData(tagTypeId: Long, wardrobeId: Long) {
        viewModelScope.launch {
            // Loading is posted before the repository call so observers can show progress; the
            // other operations post only their final result.
            _tagStatistics.value = DataResult.Loading
            val result = optionsRepository.getTagManagementList(tagTypeId, wardrobeId)
            _tagStatistics.value = result
        }
    }

    /**
     * Renames a tag; the outcome is posted to [editResult].
     */
    fun updateTagName(tagId: Long, newName: String) {
        viewModelScope.launch {
            val result = optionsRepository.updateTagName(tagId, newName)
            _editResult.value = result
        }
    }

    /**
     * Saves the tag order given by [tagIds]; the outcome is posted to [editResult].
     */
    fun updateTagOrder(tagIds: List<Long>) {
        viewModelScope.launch {
            val result = optionsRepository.updateTagOrder(tagIds)
            _editResult.value = result
        }
    }

    /**
     * Creates a tag in the given wardrobe; the outcome is posted to [editResult].
     */
    fun addNewTag(name: String, wardrobeId: Long, tagTypeId: Long) {
        viewModelScope.launch {
            val result = optionsRepository.createTag(
                tagTypeId = tagTypeId,
                name = name,
                wardrobeID = wardrobeId
            )
            // The created tag's data is dropped and mapped to Unit so a single add reports through
            // the same Unit-typed stream as rename and reorder.
            _editResult.value = when (result) {
                is DataResult.Success -> DataResult.Success(Unit)
                is DataResult.Error -> DataResult.Error(result.exception)
                is DataResult.Loading -> DataResult.Loading
            }
        }
    }

    /**
     * Creates the tags one after another and posts the collected outcome to [batchAddResult].
     */
    fun batchAddTags(names: List<String>, skippedNames: List<String>, wardrobeId: Long, tagTypeId: Long) {
        viewModelScope.launch {
            try {
                val successNames = mutableListOf<String>()
                val failures = mutableListOf<BatchOptionSaveFailure>()
                // Names are created one at a time, and an Error for one name does not stop the
                // rest. A Loading result is ignored, so that name lands in neither list. For
                // example, with names a, b and c where b fails, successNames is a and c, and
                // failures holds b with "save_failed".
                names.forEach { name ->
                    when (val result = optionsRepository.createTag(tagTypeId, name, wardrobeId)) {
                        is DataResult.Success -> successNames.add(name)
                        is DataResult.Error -> failures.add(BatchOptionSaveFailure(name, "save_failed"))
                        is DataResult.Loading -> Unit
                    }
                }
                // skippedNames is passed through unchanged, and the batch is reported as Success
                // even when some items failed.
                _batchAddResult.value = DataResult.Success(
                    BatchOptionSaveResult(
                        successNames = successNames,
                        skippedNames = skippedNames,
                        failedItems = failures
                    )
                )
            } catch (e: Exception) {
                // A thrown exception drops the collected lists, but tags already created before it
                // stay created.
                _batchAddResult.value = DataResult.Error(e)
            }
        }
    }

    /**
     * Deletes a tag; the outcome is posted to [deleteResult].
     */
    fun deleteTag(tagId: Long) {
        viewModelScope.launch {
            val result = optionsRepository.deleteTag(tagId)
            _deleteResult.value = result
        }
    }

    /**
     * Called after the screen has handled editResult, so the same outcome is not handled twice.
     */
    fun clearEditResult() {
        _editResult.value = null
    }

    fun clearDeleteResult() {
        _deleteResult.value = null
    }

    fun clearBatchAddResult() {
        _batchAddResult.value = null
    }
}
