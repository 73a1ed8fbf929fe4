/*
 * Runs a batch edit of several wardrobe items. load records the selected ids, builds the editable
 * field list from the item-detail configuration and fetches the items, while every setter stores a
 * per-field BatchEditValue and re-renders the rows. requestSave checks that something changed,
 * that items were loaded and that typed fields parsed, then publishes a confirmation. confirmSave
 * turns the stored values into attribute updates plus an optional status change and sends them in
 * one repository call. fieldOrder decides which fields are shown and counted as changed, while
 * buildUpdates reads fieldValues for every field whether listed or not.
 */
package com.torlenor.wardrobe.ui.batchedit

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.BatchCategoryUpdate
import com.torlenor.wardrobe.data.model.BatchFieldUpdate
import com.torlenor.wardrobe.data.model.BatchItemAttributeUpdates
import com.torlenor.wardrobe.data.model.BatchSeasonUpdate
import com.torlenor.wardrobe.data.model.BatchTemperatureUpdate
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.batchedit.smartinput.BatchSmartInputSuggestion
import com.torlenor.wardrobe.ui.common.UiText
import com.torlenor.wardrobe.ui.itemdetail.config.BasicInfoAttribute
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailAttributeConfigManager
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailDisplayMode
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailSectionType
import com.torlenor.wardrobe.ui.itemdetail.config.ProductInfoAttribute
import com.torlenor.wardrobe.utils.DateUtils
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.TimeUtils

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class BatchItemEditViewModel @Inject constructor(
    private val itemRepository: ItemRepository,
    private val configManager: ItemDetailAttributeConfigManager,
    private val wardrobeManager: WardrobeManager,
    private val refreshEventManager: RefreshEventManager
) : ViewModel() {

    /**
     * Empty until the coroutine in load succeeds; requestSave uses its size as the item count, so
     * saving is blocked until the items arrive.
     */
    private val _items = MutableLiveData<List<ItemModel>>(emptyList())
    val items: LiveData<List<ItemModel>> = _items

    /**
     * One row per fieldOrder entry, replaced as a whole by renderRows after every value change.
     */
    private val _rows = MutableLiveData<List<BatchEditRow>>(emptyList())
    val rows: LiveData<List<BatchEditRow>> = _rows

    /**
     * True from the moment confirmSave launches its repository call until a result comes back.
     */
    private val _isSaving = MutableLiveData(false)
    val isSaving: LiveData<Boolean> = _isSaving

    /**
     * One-shot message; the screen calls clearToast after showing it so the same text is not shown
     * again when observers re-attach.
     */
    private val _toastMessage = MutableLiveData<UiText?>()
    val toastMessage: LiveData<UiText?> = _toastMessage

    /**
     * Set by requestSave once all checks pass and reset to null by clearSaveConfirmation.
     */
    private val _saveConfirmation = MutableLiveData<BatchSaveConfirmation?>()
    val saveConfirmation: LiveData<BatchSaveConfirmation?> = _saveConfirmation

    /**
     * Set to true only when the repository reports at least one updated item.
     */
    private val _saveSuccess = MutableLiveData<Boolean>()
    val saveSuccess: LiveData<Boolean> = _saveSuccess

    /**
     * Ordered list of editable fields, rebuilt by buildFieldOrder; it drives rows, changedFieldIds
     * and validation order.
     */
    private val fieldOrder = mutableListOf<BatchEditFieldId>()
    /**
     * A field with no entry reads as the default value through getValue.
     */
    private val fieldValues = mutableMapOf<BatchEditFieldId, BatchEditValue>()
    /**
     * Ids passed to load; these, not the loaded items, are what confirmSave sends, even if fewer
     * items were found.
     */
    private var selectedItemIds: List<Long> = emptyList()

    val currentWardrobeId: Long
        get() = wardrobeManager.currentWardrobeID

    /**
     * Rows are rendered from the configuration before the fetch finishes, so fields show while
     * loading; fieldValues is not reset, so edits made before a repeated load are kept.
     */
    fun load(itemIds: LongArray) {
        selectedItemIds = itemIds.toList()
        buildFieldOrder()
        renderRows()

        viewModelScope.launch {
            when (val result = itemRepository.getItemsByIds(selectedItemIds)) {
                is DataResult.Success -> {
                    _items.value = result.data
                    // A successful but empty result means none of the ids were found; items stays
                    // empty, so requestSave will refuse to continue.
                    if (result.data.isEmpty()) {
                        _toastMessage.value = UiText.StringResource(R.string.item_flow_selected_items_missing)
                    }
                }

                is DataResult.Error -> {
                    _toastMessage.value = UiText.StringResource(R.string.item_flow_load_items_failed)
                }

                DataResult.Loading -> Unit
            }
        }
    }

    /**
     * Missing entries yield the same default value that setNoChange stores.
     */
    fun getValue(fieldId: BatchEditFieldId): BatchEditValue = fieldValues[fieldId] ?: BatchEditValue()

    fun setNoChange(fieldId: BatchEditFieldId) {
        fieldValues[fieldId] = BatchEditValue()
        renderRows()
    }

    fun setClear(fieldId: BatchEditFieldId) {
        fieldValues[fieldId] = BatchEditValue(state = BatchEditValueState.CLEAR)
        renderRows()
    }

    /**
     * Input is trimmed first, so blank or whitespace-only text such as "   " marks the field CLEAR
     * rather than leaving it unchanged.
     */
    fun setInputText(fieldId: BatchEditFieldId, text: String) {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) {
            setClear(fieldId)
            return
        }

        when (fieldId.inputKind) {
            BatchEditInputKind.INTEGER -> {
                // Parsed numbers are raised to at least 1, so "0" or "-5" become 1; unparsable
                // text like "12x" is kept as a String, which validateChangedFields rejects for
                // QUANTITY.
                val value = trimmed.toLongOrNull()?.coerceAtLeast(1L)
                fieldValues[fieldId] = BatchEditValue(
                    state = BatchEditValueState.SET,
                    rawValue = value ?: trimmed,
                    displayText = value?.toString() ?: trimmed
                )
            }

            // "3.456" stores the float 3.456 but shows "3.46"; unparsable text stays a String and
            // fails the PRICE check in validateChangedFields.
            BatchEditInputKind.DECIMAL -> {
                val value = trimmed.toFloatOrNull()
                fieldValues[fieldId] = BatchEditValue(
                    state = BatchEditValueState.SET,
                    rawValue = value ?: trimmed,
                    displayText = value?.let { "%.2f".format(it) } ?: trimmed
                )
            }

            else -> {
                fieldValues[fieldId] = BatchEditValue(
                    state = BatchEditValueState.SET,
                    rawValue = trimmed,
                    displayText = trimmed
                )
            }
        }
        renderRows()
    }

    /**
     * Used for picker fields. rawValue must have the type the update builders cast to, for example
     * BatchCategoryRaw for CATEGORY, Int for STATUS and Long for LOCATION, BRAND or PURCHASE_DATE,
     * or the update ends up without a value or is dropped.
     */
    fun setFieldValue(
        fieldId: BatchEditFieldId,
        rawValue: Any?,
        displayText: String
    ) {
        fieldValues[fieldId] = BatchEditValue(
            state = BatchEditValueState.SET,
            rawValue = rawValue,
            displayText = displayText
        )
        renderRows()
    }

    fun availableFieldIds(): Set<BatchEditFieldId> = fieldOrder.toSet()

    /**
     * Only fields in fieldOrder are considered, and CLEAR counts as a change just like SET.
     */
    fun changedFieldIds(): Set<BatchEditFieldId> =
        fieldOrder
            .filter { getValue(it).state != BatchEditValueState.NO_CHANGE }
            .toSet()

    /**
     * Each suggestion overwrites any earlier value for its field, is not checked against
     * fieldOrder, and a later suggestion for the same field wins.
     */
    fun applySmartInputSuggestions(suggestions: List<BatchSmartInputSuggestion>) {
        suggestions.forEach { suggestion ->
            fieldValues[suggestion.fieldId] = BatchEditValue(
                state = BatchEditValueState.SET,
                rawValue = suggestion.rawValue,
                displayText = suggestion.displayText
            )
        }
        renderRows()
    }

    fun requestSave() {
        // Checks run in a fixed order: nothing changed, then no items, then invalid values; each
        // failure shows a toast and stops.
        val changedIds = fieldOrder.filter { getValue(it).state != BatchEditValueState.NO_CHANGE }
        if (changedIds.isEmpty()) {
            _toastMessage.value = UiText.StringResource(R.string.item_flow_no_changes_to_save)
            return
        }

        // The count comes from loaded items: with 5 ids selected and 3 found, the confirmation
        // reports 3.
        val itemCount = _items.value?.size ?: 0
        if (selectedItemIds.isEmpty() || itemCount == 0) {
            _toastMessage.value = UiText.StringResource(R.string.item_flow_select_items_to_edit)
            return
        }

        // Only the first invalid field, in display order, is reported.
        validateChangedFields(changedIds)?.let {
            _toastMessage.value = it
            return
        }

        // Carries the item count and the titles of the changed fields in display order for the
        // confirmation dialog.
        _saveConfirmation.value = BatchSaveConfirmation(
            itemCount,
            changedIds.map { it.titleRes }
        )
    }

    /**
     * Does not validate again, so it relies on requestSave having run first. The two flags are
     * passed straight to the repository and are meant to come from the shouldPrompt methods below.
     */
    fun confirmSave(
        archiveWhenSold: Boolean = false,
        restoreWhenLeavingSoldArchive: Boolean = false
    ) {
        // Status is built separately because BatchItemAttributeUpdates has no status field;
        // updates is null when no attribute field changed.
        val updates = buildUpdates()
        val statusUpdate = statusUpdate()
        // Clearing only STATUS gives two nulls here and ends at this toast.
        if (updates == null && statusUpdate == null) {
            _toastMessage.value = UiText.StringResource(R.string.item_flow_no_changes_to_save)
            return
        }

        _isSaving.value = true
        viewModelScope.launch {
            // If the stored status raw value is not an Int, the update value is null and WEARING
            // is used instead.
            val newStatus = statusUpdate?.let { ItemStatus.fromValue(it.value ?: ItemStatus.WEARING.value) }
            when (val result = itemRepository.batchUpdateItemAttributesAndStatus(
                selectedItemIds,
                updates ?: BatchItemAttributeUpdates(),
                newStatus,
                archiveWhenSold,
                restoreWhenLeavingSoldArchive
            )) {
                is DataResult.Success -> {
                    // result.data is the number of items updated; zero is treated as a failure,
                    // with no refresh and no success flag.
                    if (result.data > 0) {
                        refreshEventManager.onDataChanged(
                            "item_batch_update",
                            "批量修改 ${result.data} 件单品"
                        )
                        _toastMessage.value = UiText.StringResource(R.string.ui_save_succeeded)
                        _saveSuccess.value = true
                    } else {
                        _toastMessage.value = UiText.StringResource(R.string.ui_operation_failed)
                    }
                }

                is DataResult.Error -> {
                    _toastMessage.value = UiText.StringResource(R.string.ui_operation_failed)
                }

                DataResult.Loading -> Unit
            }
            // Reached after every result branch, so the saving indicator is turned off whether the
            // save succeeded or failed.
            _isSaving.value = false
        }
    }

    fun clearToast() {
        _toastMessage.value = null
    }

    fun clearSaveConfirmation() {
        _saveConfirmation.value = null
    }

    fun formatPurchaseDate(millis: Long): String = DateUtils.formatTimestamp(millis, "yyyy-MM-dd")

    /**
     * Values stored for PURCHASE_DATE should come from here so that longUpdate finds a Long.
     */
    fun purchaseDateRawValue(millis: Long): Long = TimeUtils.ensureSeconds(millis)

    fun formatTemperature(raw: BatchTemperatureRaw): String =
        SuitableTemperatureHelper.formatRange(raw.min, raw.max)

    /**
     * Only SET values are checked, so CLEAR always passes; other fields are not type-checked here,
     * and their builders drop or null out mismatched raw values.
     */
    private fun validateChangedFields(changedIds: List<BatchEditFieldId>): UiText? {
        changedIds.forEach { fieldId ->
            val value = getValue(fieldId)
            if (value.state != BatchEditValueState.SET) return@forEach
            when (fieldId) {
                BatchEditFieldId.PRICE -> if (value.rawValue !is Float) {
                    return UiText.StringResource(R.string.item_flow_invalid_price)
                }
                BatchEditFieldId.QUANTITY -> if (value.rawValue !is Long) {
                    return UiText.StringResource(R.string.item_flow_invalid_quantity)
                }
                BatchEditFieldId.STATUS -> if (value.rawValue !is Int) {
                    return UiText.StringResource(R.string.item_flow_invalid_status)
                }
                else -> Unit
            }
        }
        return null
    }

    /**
     * Every field is read regardless of fieldOrder, so values set through suggestions for unlisted
     * fields are still sent.
     */
    private fun buildUpdates(): BatchItemAttributeUpdates? {
        val updates = BatchItemAttributeUpdates(
            name = stringUpdate(BatchEditFieldId.NAME),
            category = categoryUpdate(),
            color = stringUpdate(BatchEditFieldId.COLOR),
            season = seasonUpdate(),
            suitableTemperature = temperatureUpdate(),
            location = longUpdate(BatchEditFieldId.LOCATION),
            brand = longUpdate(BatchEditFieldId.BRAND),
            price = floatUpdate(BatchEditFieldId.PRICE),
            size = stringUpdate(BatchEditFieldId.SIZE),
            sizeDetails = stringUpdate(BatchEditFieldId.SIZE_DETAILS),
            link = stringUpdate(BatchEditFieldId.LINK),
            purchaseDate = longUpdate(BatchEditFieldId.PURCHASE_DATE),
            quantity = longUpdate(BatchEditFieldId.QUANTITY),
            tags = stringUpdate(BatchEditFieldId.TAGS),
            remark = stringUpdate(BatchEditFieldId.REMARK)
        )
        // Returns null when the update has no changes, which lets confirmSave tell a status-only
        // edit from no edit at all.
        return updates.takeIf { it.hasChanges }
    }

    private fun stringUpdate(fieldId: BatchEditFieldId): BatchFieldUpdate<String>? {
        val value = getValue(fieldId)
        return when (value.state) {
            BatchEditValueState.NO_CHANGE -> null
            BatchEditValueState.CLEAR -> BatchFieldUpdate(shouldClear = true)
            // Falls back to displayText when rawValue is not a String.
            BatchEditValueState.SET -> BatchFieldUpdate(shouldClear = false, value = value.rawValue as? String ?: value.displayText)
        }
    }

    private fun longUpdate(fieldId: BatchEditFieldId): BatchFieldUpdate<Long>? {
        val value = getValue(fieldId)
        return when (value.state) {
            BatchEditValueState.NO_CHANGE -> null
            BatchEditValueState.CLEAR -> BatchFieldUpdate(shouldClear = true)
            // A non-Long raw value gives a SET update whose value is null with shouldClear false.
            BatchEditValueState.SET -> BatchFieldUpdate(shouldClear = false, value = value.rawValue as? Long)
        }
    }

    private fun floatUpdate(fieldId: BatchEditFieldId): BatchFieldUpdate<Float>? {
        val value = getValue(fieldId)
        return when (value.state) {
            BatchEditValueState.NO_CHANGE -> null
            BatchEditValueState.CLEAR -> BatchFieldUpdate(shouldClear = true)
            BatchEditValueState.SET -> BatchFieldUpdate(shouldClear = false, value = value.rawValue as? Float)
        }
    }

    private fun categoryUpdate(): BatchCategoryUpdate? {
        val value = getValue(BatchEditFieldId.CATEGORY)
        return when (value.state) {
            BatchEditValueState.NO_CHANGE -> null
            BatchEditValueState.CLEAR -> BatchCategoryUpdate(shouldClear = true)
            BatchEditValueState.SET -> {
                // A raw value of the wrong type returns null, so the category counts as unchanged
                // instead of cleared.
                val raw = value.rawValue as? BatchCategoryRaw ?: return null
                BatchCategoryUpdate(shouldClear = false, classId = raw.classId, subClassId = raw.subClassId)
            }
        }
    }

    private fun seasonUpdate(): BatchSeasonUpdate? {
        val value = getValue(BatchEditFieldId.SEASON)
        return when (value.state) {
            BatchEditValueState.NO_CHANGE -> null
            BatchEditValueState.CLEAR -> BatchSeasonUpdate(shouldClear = true)
            BatchEditValueState.SET -> {
                val raw = value.rawValue as? BatchSeasonRaw ?: return null
                BatchSeasonUpdate(shouldClear = false, season = raw.seasonText, seasonInt = raw.bitMask.toLong())
            }
        }
    }

    private fun temperatureUpdate(): BatchTemperatureUpdate? {
        val value = getValue(BatchEditFieldId.SUITABLE_TEMPERATURE)
        return when (value.state) {
            BatchEditValueState.NO_CHANGE -> null
            BatchEditValueState.CLEAR -> BatchTemperatureUpdate(shouldClear = true)
            BatchEditValueState.SET -> {
                val raw = value.rawValue as? BatchTemperatureRaw ?: return null
                BatchTemperatureUpdate(shouldClear = false, min = raw.min, max = raw.max)
            }
        }
    }

    /**
     * CLEAR is treated like NO_CHANGE: status is only ever replaced, never emptied.
     */
    private fun statusUpdate(): BatchFieldUpdate<Int>? {
        val value = getValue(BatchEditFieldId.STATUS)
        return when (value.state) {
            BatchEditValueState.NO_CHANGE, BatchEditValueState.CLEAR -> null
            BatchEditValueState.SET -> BatchFieldUpdate(shouldClear = false, value = value.rawValue as? Int)
        }
    }

    fun selectedStatusForBatch(): ItemStatus? {
        val value = getValue(BatchEditFieldId.STATUS)
        if (value.state != BatchEditValueState.SET) return null
        return (value.rawValue as? Int)?.let(ItemStatus::fromValue)
    }

    /**
     * True only when the target status is SOLD and at least one loaded item is neither in trash
     * nor in memory; with no loaded items it is false.
     */
    fun shouldPromptArchiveWhenBatchSold(): Boolean {
        if (selectedStatusForBatch() != ItemStatus.SOLD) return false
        val list = _items.value.orEmpty()
        if (list.isEmpty()) return false
        return list.any { !it.trash && !it.memory }
    }

    /**
     * True when a non-SOLD status is chosen and some loaded item is currently SOLD, was archived
     * because of that status, sits in memory and is not trashed.
     */
    fun shouldPromptRestoreWhenLeavingBatchSoldArchive(): Boolean {
        val target = selectedStatusForBatch() ?: return false
        if (target == ItemStatus.SOLD) return false
        val list = _items.value.orEmpty()
        if (list.isEmpty()) return false
        return list.any { item ->
            ItemStatus.fromValue(item.itemStatus) == ItemStatus.SOLD &&
                item.archivedBySoldStatus &&
                item.memory &&
                !item.trash
        }
    }

    /**
     * Sections and their items are walked in displayOrder, so fieldOrder follows the detail page
     * layout. Attributes hidden with NEVER are skipped, and unmapped or unknown ids add nothing.
     */
    private fun buildFieldOrder() {
        fieldOrder.clear()
        val configs = configManager.getConfigs().sortedBy { it.displayOrder }
        configs.forEach { section ->
            when (section.sectionType) {
                ItemDetailSectionType.BASIC_INFO -> {
                    section.itemConfigs.sortedBy { it.displayOrder }.forEach { item ->
                        if (item.displayMode == ItemDetailDisplayMode.NEVER) return@forEach
                        // A null from fromId falls through to else, so unknown basic-info ids are
                        // ignored.
                        when (BasicInfoAttribute.fromId(item.itemId)) {
                            BasicInfoAttribute.NAME -> fieldOrder += BatchEditFieldId.NAME
                            BasicInfoAttribute.CATEGORY -> fieldOrder += BatchEditFieldId.CATEGORY
                            BasicInfoAttribute.COLOR -> fieldOrder += BatchEditFieldId.COLOR
                            BasicInfoAttribute.SEASON -> fieldOrder += BatchEditFieldId.SEASON
                            BasicInfoAttribute.SUITABLE_TEMPERATURE -> fieldOrder += BatchEditFieldId.SUITABLE_TEMPERATURE
                            BasicInfoAttribute.LOCATION -> fieldOrder += BatchEditFieldId.LOCATION
                            BasicInfoAttribute.STATUS -> fieldOrder += BatchEditFieldId.STATUS
                            else -> Unit
                        }
                    }
                }

                ItemDetailSectionType.PRODUCT_INFO -> {
                    // Unknown product-info ids return early before the visibility check.
                    section.itemConfigs.sortedBy { it.displayOrder }.forEach { item ->
                        val attr = ProductInfoAttribute.fromId(item.itemId) ?: return@forEach
                        // Quantity stays editable even when hidden in the detail page
                        if (item.displayMode == ItemDetailDisplayMode.NEVER &&
                            attr != ProductInfoAttribute.QUANTITY
                        ) {
                            return@forEach
                        }
                        when (attr) {
                            ProductInfoAttribute.BRAND -> fieldOrder += BatchEditFieldId.BRAND
                            ProductInfoAttribute.PRICE -> fieldOrder += BatchEditFieldId.PRICE
                            ProductInfoAttribute.SIZE -> fieldOrder += BatchEditFieldId.SIZE
                            ProductInfoAttribute.SIZE_DETAILS -> fieldOrder += BatchEditFieldId.SIZE_DETAILS
                            ProductInfoAttribute.LINK -> fieldOrder += BatchEditFieldId.LINK
                            ProductInfoAttribute.PURCHASE_DATE -> fieldOrder += BatchEditFieldId.PURCHASE_DATE
                            ProductInfoAttribute.QUANTITY -> fieldOrder += BatchEditFieldId.QUANTITY
                            else -> Unit
                        }
                    }
                }

                // TAGS and REMARK are controlled by the section's own display mode, not by item
                // configs.
                ItemDetailSectionType.TAGS -> {
                    if (section.displayMode != ItemDetailDisplayMode.NEVER) {
                        fieldOrder += BatchEditFieldId.TAGS
                    }
                }

                ItemDetailSectionType.REMARK -> {
                    if (section.displayMode != ItemDetailDisplayMode.NEVER) {
                        fieldOrder += BatchEditFieldId.REMARK
                    }
                }

                else -> Unit
            }
        }
        // If the configuration yields no field, every BatchEditFieldId is offered so the screen is
        // never empty.
        if (fieldOrder.isEmpty()) {
            fieldOrder += BatchEditFieldId.entries
        }
    }

    /**
     * The set records which section types have already been seen while walking fieldOrder.
     */
    private fun renderRows() {
        val renderedSections = mutableSetOf<ItemDetailSectionType>()
        _rows.value = fieldOrder.map { fieldId ->
            // Section title is shown at the start of each section except the first one
            val showSectionTitle = renderedSections.add(fieldId.sectionType) && renderedSections.size > 1
            BatchEditRow(
                fieldId = fieldId,
                value = getValue(fieldId),
                startsSection = showSectionTitle
            )
        }
    }
}
