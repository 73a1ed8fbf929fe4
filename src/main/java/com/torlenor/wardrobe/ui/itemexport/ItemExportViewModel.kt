/*
 * Holds the item export screen's settings (chosen wardrobes, property codes, sort order and image
 * quality) and hands them to ItemExcelExporter when an export is requested. Construction triggers
 * loadConfig, which reads non-deleted wardrobes from WardrobeDao and saved choices from
 * PreferenceManager, then publishes one complete ItemExportUiState. Each update method writes its
 * preference before changing the state, so a later loadConfig rebuilds the same selection.
 * exportSelectedItems reads whatever state is current at call time.
 */
package com.torlenor.wardrobe.ui.itemexport

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.dao.WardrobeDao
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ItemExportViewModel @Inject constructor(
    private val wardrobeDao: WardrobeDao,
    private val preferenceManager: PreferenceManager,
    private val itemExcelExporter: ItemExcelExporter
) : ViewModel() {

    /**
     * Starts as a default ItemExportUiState, so the copy calls below have a value to copy before
     * loading finishes.
     */
    private val _uiState = MutableLiveData(ItemExportUiState())
    val uiState: LiveData<ItemExportUiState> = _uiState

    init {
        loadConfig()
    }

    fun loadConfig() {
        viewModelScope.launch {
            // Deleted wardrobes are dropped here, so they can never be offered or exported.
            val wardrobes = wardrobeDao.getAll().filterNot { it.deleted }
            val selectedWardrobeIds = readSelectedWardrobes(wardrobes)
            val selectedPropertyCodes = readSelectedProperties()
            val sortType = readSortType()
            val imageQuality = readImageQuality()

            // Replaces the whole state rather than copying it; viewModelScope runs on the main
            // dispatcher, which lets value be assigned directly.
            _uiState.value = ItemExportUiState(
                wardrobes = wardrobes,
                selectedWardrobeIds = selectedWardrobeIds,
                selectedPropertyCodes = selectedPropertyCodes,
                sortType = sortType,
                imageQuality = imageQuality,
                isLoading = false
            )
        }
    }

    fun updateSelectedWardrobes(ids: List<Long>) {
        preferenceManager.putString(KEY_SELECTED_WARDROBES, ids.joinToString(","))
        _uiState.value = _uiState.value?.copy(selectedWardrobeIds = ids)
    }

    fun updateSelectedProperties(codes: List<String>) {
        // Unknown codes are dropped before saving, e.g. ["name", "bogus"] keeps only "name" if
        // only that code is selectable.
        val validCodes = codes.filter { code -> ItemExportProperty.selectableProperties.any { it.code == code } }
        preferenceManager.putString(KEY_SELECTED_PROPERTIES, validCodes.joinToString(","))
        _uiState.value = _uiState.value?.copy(selectedPropertyCodes = validCodes)
    }

    fun updateSortType(sortType: SortType) {
        preferenceManager.putString(KEY_SORT_TYPE, sortType.value)
        _uiState.value = _uiState.value?.copy(sortType = sortType)
    }

    fun updateImageQuality(imageQuality: ItemExportImageQuality) {
        preferenceManager.putString(KEY_IMAGE_QUALITY, imageQuality.code)
        _uiState.value = _uiState.value?.copy(imageQuality = imageQuality)
    }

    suspend fun exportSelectedItems(): File {
        // Selected ids with no matching loaded wardrobe are silently ignored by the filter below.
        val state = _uiState.value ?: ItemExportUiState()
        val selectedWardrobes = state.wardrobes.filter { it.ID in state.selectedWardrobeIds }

        return itemExcelExporter.exportItems(
            selectedWardrobes,
            state.selectedPropertyCodes,
            state.sortType,
            state.imageQuality
        )
    }

    private fun readSelectedWardrobes(wardrobes: List<WardrobeModel>): List<Long> {
        // A saved "3, x,5" parses to [3, 5]; entries that are not numbers are skipped.
        val saved = preferenceManager.getString(KEY_SELECTED_WARDROBES)
            ?.split(",")
            ?.mapNotNull { it.trim().toLongOrNull() }
            ?: emptyList()
        // Ids of wardrobes that no longer exist or are deleted are filtered out against this set.
        val validIds = wardrobes.map { it.ID }.toSet()
        // Nothing valid saved: select every wardrobe
        return saved.filter { it in validIds }.ifEmpty { wardrobes.map { it.ID } }
    }

    private fun readSelectedProperties(): List<String> {
        val saved = preferenceManager.getString(KEY_SELECTED_PROPERTIES)
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?: emptyList()
        val validCodes = ItemExportProperty.selectableProperties.map { it.code }.toSet()
        // An empty or fully invalid saved list falls back to
        // ItemExportProperty.defaultSelectedCodes.
        return saved.filter { it in validCodes }.ifEmpty { ItemExportProperty.defaultSelectedCodes }
    }

    /**
     * A missing preference falls back to RECENT_ADDED.
     */
    private fun readSortType(): SortType =
        preferenceManager.getString(KEY_SORT_TYPE)?.let { SortType.fromValue(it) } ?: SortType.RECENT_ADDED

    /**
     * The raw saved string, possibly null, is passed straight to fromCode.
     */
    private fun readImageQuality(): ItemExportImageQuality =
        ItemExportImageQuality.fromCode(preferenceManager.getString(KEY_IMAGE_QUALITY))

    /**
     * Preference keys; renaming one loses the user's saved export choices.
     */
    companion object {
        private const val KEY_SELECTED_WARDROBES = "item_export_selected_wardrobes"
        private const val KEY_SELECTED_PROPERTIES = "item_export_selected_properties"
        private const val KEY_SORT_TYPE = "item_export_sort_type"
        private const val KEY_IMAGE_QUALITY = "item_export_image_quality"
    }
}
