/*
 * Holds the editable state of one random-match rule. load either fills the LiveData and private
 * selection fields from the repository or prepares a blank rule for the current wardrobe. The item
 * and category methods then change that state, and saveRule or deleteRule write it back and report
 * success through finishEvent. Categories are kept in two forms that must stay in step: the model
 * lists, used for chips and saving, and a selection string handed out through
 * getCategorySelectionString. Every category change rebuilds the chips, and finishEvent stays set
 * until consumeFinishEvent clears it.
 */
package com.torlenor.wardrobe.ui.randommatch

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.MatchRuleRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.dialogs.model.CategoryMultipleSelectionResult
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class RandomMatchRuleEditViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val wardrobeManager: WardrobeManager,
    private val matchRuleRepository: MatchRuleRepository
) : ViewModel() {

    companion object {
        /**
         * Means "unset". Any id at or below zero counts as unset in load, saveRule and deleteRule.
         */
        private const val NO_ID: Long = 0
    }

    /**
     * Starts with the new-rule title so the screen has a title before load finishes. load switches
     * it to the edit title only when a rule is actually found.
     */
    private val _screenTitle = MutableLiveData(context.localizedString(R.string.remaining_new_rule))
    val screenTitle: LiveData<String> = _screenTitle

    private val _ruleName = MutableLiveData("")
    val ruleName: LiveData<String> = _ruleName

    private val _selectedItems = MutableLiveData<List<ItemModel>>(emptyList())
    val selectedItems: LiveData<List<ItemModel>> = _selectedItems

    private val _categoryChips = MutableLiveData<List<CategoryChipItem>>(emptyList())
    val categoryChips: LiveData<List<CategoryChipItem>> = _categoryChips

    private val _canDelete = MutableLiveData(false)
    val canDelete: LiveData<Boolean> = _canDelete

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    private val _finishEvent = MutableLiveData<RuleEditFinishEvent?>()
    val finishEvent: LiveData<RuleEditFinishEvent?> = _finishEvent

    /**
     * Stays NO_ID for a new rule and is passed that way to saveRule. After a successful save it
     * becomes the returned id, so a second save targets the rule just created.
     */
    private var editingRuleId: Long = NO_ID
    private var activeWardrobeId: Long = NO_ID
    private var selectedMainClasses: List<ClassModel> = emptyList()
    private var selectedSubClasses: List<SubClassModel> = emptyList()
    /**
     * Comes from the loaded rule or the dialog result as given, but is rebuilt locally when a
     * single chip is removed.
     */
    private var categorySelectionString: String = ""
    private var categoryClassMap: Map<Long, ClassModel> = emptyMap()

    /**
     * For a new rule only the wardrobe, title and delete flag are reset. The name, items and
     * categories keep whatever they already held.
     */
    fun load(ruleId: Long?) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            // load(0) and load(-5) behave like load(null). This branch clears isLoading itself
            // because the return skips the final reset.
            if (ruleId == null || ruleId <= 0) {
                editingRuleId = NO_ID
                activeWardrobeId = wardrobeManager.getCurrentWardrobeID()
                _screenTitle.value = context.localizedString(R.string.remaining_new_rule)
                _canDelete.value = false
                _isLoading.value = false
                return@launch
            }
            when (val result = matchRuleRepository.getResolvedRule(ruleId)) {
                is DataResult.Success -> {
                    val resolvedRule = result.data
                    // Success with null data means the rule does not exist. Only the error is set,
                    // and all earlier state, including canDelete, is left as it was.
                    if (resolvedRule == null) {
                        _errorMessage.value = context.localizedString(R.string.remaining_rule_not_found)
                    } else {
                        editingRuleId = resolvedRule.rule.ID
                        activeWardrobeId = resolvedRule.rule.wardrobeID
                        _screenTitle.value = context.localizedString(R.string.remaining_edit_rule)
                        _ruleName.value = resolvedRule.rule.name ?: ""
                        _selectedItems.value = resolvedRule.fixedItems
                        selectedMainClasses = resolvedRule.classModels
                        selectedSubClasses = resolvedRule.subClassModels
                        categorySelectionString = resolvedRule.toCategorySelectionString()
                        categoryClassMap = resolvedRule.allRelatedClassModels.associateBy { it.ID }
                        rebuildCategoryChips()
                        _canDelete.value = true
                    }
                }
                is DataResult.Error -> _errorMessage.value = context.localizedString(R.string.remaining_rules_load_failed)
                is DataResult.Loading -> Unit
            }
            // Reached after Success, Error and Loading alike, so the loading flag is cleared on
            // every path except the new-rule return.
            _isLoading.value = false
        }
    }

    fun getCurrentWardrobeId(): Long = activeWardrobeId

    fun getEditingRuleId(): Long = editingRuleId

    /**
     * Returns an empty array when nothing is selected or the value is null.
     */
    fun getSelectedItemIds(): LongArray = _selectedItems.value.orEmpty().map { it.ID }.toLongArray()

    fun getCategorySelectionString(): String = categorySelectionString

    fun updateRuleName(value: String) {
        _ruleName.value = value
    }

    fun replaceSelectedItems(items: List<ItemModel>) {
        // Keeps the first item for each ID, so duplicate picker results cannot produce repeated
        // IDs when saving.
        _selectedItems.value = items.distinctBy { it.ID }
    }

    fun removeItem(itemId: Long) {
        val current = _selectedItems.value.orEmpty()
        _selectedItems.value = current.filterNot { it.ID == itemId }
    }

    /**
     * Replaces both lists wholesale and takes the dialog's selection string as it is instead of
     * rebuilding it.
     */
    fun replaceSelectedCategories(result: CategoryMultipleSelectionResult) {
        selectedMainClasses = result.selectedMainClassModels.distinctBy { it.ID }
        selectedSubClasses = result.selectedSubClassModels.distinctBy { it.ID }
        categoryClassMap = result.allRelatedClassModels.associateBy { it.ID }
        categorySelectionString = result.selectionString
        rebuildCategoryChips()
    }

    fun removeCategoryChip(chipItem: CategoryChipItem) {
        // Subcategory chips also carry their parent's classId, so subClassId decides which list to
        // filter. Removing a subcategory leaves its parent main class selected.
        if (chipItem.subClassId != null) {
            selectedSubClasses = selectedSubClasses.filterNot { it.ID == chipItem.subClassId }
        } else {
            selectedMainClasses = selectedMainClasses.filterNot { it.ID == chipItem.classId }
        }
        // The format is main class IDs first, then "classID-subID" pairs. For example, main class
        // 3 plus subclass 7 under class 2 gives "3,2-7".
        categorySelectionString = buildCategorySelectionString()
        rebuildCategoryChips()
    }

    fun saveRule() {
        viewModelScope.launch {
            val itemIds = _selectedItems.value.orEmpty().map { it.ID }
            // Worked cases: 1 item and 1 subclass passes; 2 items and no categories hit the first
            // message; no items and 1 main class hit the second. Validation returns before
            // isLoading is set, so no reset is needed.
            val categoryCount = selectedMainClasses.size + selectedSubClasses.size
            if (itemIds.isNotEmpty() && categoryCount == 0) {
                _errorMessage.value = context.localizedString(R.string.remaining_select_one_more_category)
                return@launch
            }
            if (itemIds.isEmpty() && categoryCount < 2) {
                _errorMessage.value = context.localizedString(R.string.remaining_select_two_items_or_categories)
                return@launch
            }
            // A rule that never got a wardrobe id, for example when load was not called, tries the
            // current wardrobe here. If it is still unset, the save aborts.
            if (activeWardrobeId <= 0) {
                activeWardrobeId = wardrobeManager.getCurrentWardrobeID()
            }
            if (activeWardrobeId <= 0) {
                _errorMessage.value = context.localizedString(R.string.remaining_wardrobe_not_found)
                return@launch
            }

            _isLoading.value = true
            _errorMessage.value = null
            when (
                val result = matchRuleRepository.saveRule(
                    activeWardrobeId,
                    editingRuleId,
                    _ruleName.value,
                    itemIds,
                    selectedMainClasses.map { it.ID },
                    selectedSubClasses.map { it.ID }
                )
            ) {
                is DataResult.Success -> {
                    val savedRuleId = result.data
                    // Saved is sent with the same id that is stored here, so any later save
                    // updates this rule instead of creating another.
                    editingRuleId = savedRuleId
                    _finishEvent.value = RuleEditFinishEvent.Saved(savedRuleId)
                }
                is DataResult.Error -> _errorMessage.value = context.localizedString(R.string.remaining_rule_save_failed)
                is DataResult.Loading -> Unit
            }
            _isLoading.value = false
        }
    }

    fun deleteRule() {
        // Checked before launching, so for a new rule the call does nothing and shows no error.
        if (editingRuleId <= 0) return
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            when (val result = matchRuleRepository.deleteRule(editingRuleId)) {
                is DataResult.Success -> _finishEvent.value = RuleEditFinishEvent.Deleted
                is DataResult.Error -> _errorMessage.value = context.localizedString(R.string.remaining_rule_delete_failed)
                is DataResult.Loading -> Unit
            }
            _isLoading.value = false
        }
    }

    /**
     * LiveData gives its last value to new observers, so the screen should call this after acting
     * on a finish event to stop it from replaying.
     */
    fun consumeFinishEvent() {
        _finishEvent.value = null
    }

    /**
     * Chips for main classes come first, then chips for subclasses, each in selection order. The
     * "class:" and "sub:" key prefixes keep a class and a subclass with the same numeric ID
     * distinct. A blank localized name falls back to a placeholder label.
     */
    private fun rebuildCategoryChips() {
        val chips = mutableListOf<CategoryChipItem>()
        selectedMainClasses.forEach { classModel ->
            chips.add(
                CategoryChipItem(
                    key = "class:${classModel.ID}",
                    label = context.localizedSystemName(classModel).ifBlank {
                        context.localizedString(R.string.ui_unnamed_category)
                    },
                    classId = classModel.ID,
                    systemKey = classModel.systemKey
                )
            )
        }
        selectedSubClasses.forEach { subClassModel ->
            chips.add(
                CategoryChipItem(
                    key = "sub:${subClassModel.ID}",
                    label = context.localizedSystemName(subClassModel).ifBlank {
                        context.localizedString(R.string.remaining_unnamed_subcategory)
                    },
                    classId = subClassModel.classID,
                    subClassId = subClassModel.ID,
                    systemKey = subClassModel.systemKey
                )
            )
        }
        // The whole list is replaced in one assignment, so observers see each rebuild as a single
        // update.
        _categoryChips.value = chips
    }

    private fun buildCategorySelectionString(): String {
        val values = mutableListOf<String>()
        values.addAll(selectedMainClasses.map { it.ID.toString() })
        values.addAll(selectedSubClasses.map { "${it.classID}-${it.ID}" })
        return values.joinToString(",")
    }
}
