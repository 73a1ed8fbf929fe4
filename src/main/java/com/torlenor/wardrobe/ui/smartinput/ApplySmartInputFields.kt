package com.torlenor.wardrobe.ui.smartinput

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.ui.itemcontainer.ItemContainerViewModel
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.smartinput.MappedField
import com.torlenor.wardrobe.utils.smartinput.SmartMappedValue
import kotlinx.coroutines.launch

/** The item the container shows, for the smart-input dialog. */
internal val ItemContainerViewModel.currentItem: LiveData<ItemModel?>
    get() = _currentItem

/**
 * Writes the ticked smart-input fields into the item the container shows: the model and its display
 * data at once, the database only when an existing item is edited. False when no item is shown.
 */
internal fun ItemContainerViewModel.applySmartInputFields(fields: List<MappedField>): Boolean {
    val index = currentIndex
    val item = _itemModels.value?.getOrNull(index) ?: return false
    val updated = createItemCopyWithParentFields(item)
    fields.forEach { field ->
        when (val value = field.typedValue) {
            is SmartMappedValue.Text -> if (field.propertyId == "name") updated.name = value.value
            is SmartMappedValue.Id -> if (field.propertyId == "brand") updated.brand = value.value else updated.location = value.value
            is SmartMappedValue.IdString -> updated.color = value.value
            is SmartMappedValue.PairString -> when (field.propertyId) {
                "size" -> updated.size = value.value
                "material" -> updated.material = value.value
                else -> updated.tags = value.value
            }
            is SmartMappedValue.DecimalNumber -> updated.price = value.value.toFloat()
            is SmartMappedValue.LongNumber -> updated.quantity = value.value
            is SmartMappedValue.TimestampSeconds -> updated.dateOfPurchase = value.value * 1000L
            is SmartMappedValue.Season -> {
                updated.season = value.season
                updated.season_int = value.seasonInt
            }
            is SmartMappedValue.Category -> {
                updated.classID = value.classId
                updated.subClassID = value.subClassId ?: 0L
            }
            is SmartMappedValue.Temperature -> {
                updated.suitableTempEnabled = true
                updated.suitableTempMin = value.min
                updated.suitableTempMax = value.max
            }
        }
    }
    viewModelScope.launch {
        fields.forEach { syncItemAndDisplayData(updated, index, it.displayText, it.propertyId) }
        if (_isAddNew.value == false && updated.ID > 0L) {
            try {
                itemDao.update(updated)
                refreshEventManager.onDataChanged("智能填写", "${fields.size} 项: ${updated.name}")
            } catch (e: Exception) {
                Logger.e("ItemContainerViewModel", "智能填写保存失败", e)
                _errorMessage.value = localizedString(context, R.string.ui_update_failed)
            }
        }
    }
    return true
}
