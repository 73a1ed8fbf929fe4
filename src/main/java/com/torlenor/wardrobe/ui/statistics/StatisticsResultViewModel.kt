/*
 * Loads the wardrobe items that belong to one statistics bucket and publishes them through
 * LiveData for a result screen. loadItemsByStatistics stores the request, then runs a coroutine in
 * viewModelScope. That coroutine either fetches the whole wardrobe in a given sort order or
 * dispatches on statisticsType to a private loader, which decodes filterId or filterValue into one
 * repository query. A Success result fills items, while an Error result or a thrown exception
 * empties items and sets a localized message; isLoading is true for the duration. toggleSortOrder
 * flips an ascending/descending key and reloads from the stored request, so it has no effect
 * before the first load.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Hilt supplies the dependencies; the context is the application context, so keeping it in the
 * ViewModel holds no Activity.
 */
@HiltViewModel
class StatisticsResultViewModel @Inject constructor(
    private val itemRepository: ItemRepository,

    private val wardrobeManager: WardrobeManager,

    @ApplicationContext private val context: Context
) : ViewModel() {

    companion object {
        private const val TAG = "StatisticsResultViewModel"
    }

    /**
     * Holds the result of the latest finished load and stays null until the first one completes; a
     * failure sets it to an empty list rather than leaving old results.
     */
    private val _items = MutableLiveData<List<ItemModel>>()
    val items: LiveData<List<ItemModel>> = _items

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * An empty string means "no error"; every load resets it to empty before starting.
     */
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    /**
     * Holds the sort key of the latest request; toggleSortOrder reads and flips it.
     */
    private val _currentSortType = MutableLiveData<String>()
    val currentSortType: LiveData<String> = _currentSortType

    /**
     * Keeps the last request in memory so toggleSortOrder can repeat it with a different sortType.
     */
    private var currentParams: StatisticsFilterParams? = null

    /**
     * Describes one statistics bucket. For category, size, location and tag, filterId -1 selects
     * items with no value set. Range types pack two numbers into filterValue as "a,b", for example
     * "10,50". When isFullRange is true, statisticsType is ignored and the whole wardrobe is
     * loaded.
     */
    data class StatisticsFilterParams(
        val wardrobeId: Long,
        val statisticsType: String,
        val filterId: Long,
        val tagTypeId: Long,
        val sizeTypeId: Long,
        val filterValue: String,
        val filterName: String,
        val isFullRange: Boolean = false,
        val sortType: String = "RECENT_ADDED"
    )

    fun loadItemsByStatistics(params: StatisticsFilterParams) {
        currentParams = params
        /**
         * Set synchronously, before the coroutine starts, so a toggle right after this call
         * already sees the new key.
         */
        _currentSortType.value = params.sortType

        viewModelScope.launch {
            _isLoading.value = true
            // Cleared so that the Error branch below can tell whether this load already set a more
            // specific message.
            _errorMessage.value = ""

            try {
                val result = if (params.isFullRange) {

                    // Because _currentSortType was just set from params.sortType, this normally
                    // equals params.sortType. sortType reaches the repository only on this
                    // full-range path.
                    val sortType = _currentSortType.value ?: params.sortType
                    loadFullRangeItems(params.wardrobeId, sortType)
                } else {

                    // Keys are matched exactly and are case-sensitive; any other string falls to
                    // the else branch.
                    when (params.statisticsType) {
                        "CATEGORY" -> loadItemsByCategory(params)
                        "SUB_CATEGORY" -> loadItemsBySubCategory(params)
                        "COLOR" -> loadItemsByColor(params)
                        "BRAND" -> loadItemsByBrand(params)
                        "SIZE" -> loadItemsBySize(params)
                        "LOCATION" -> loadItemsByLocation(params)
                        "PURCHASE_DATE" -> loadItemsByPurchaseDate(params)
                        "PURCHASE_DATE_RANGE" -> loadItemsByPurchaseDateRange(params)
                        "PRICE_RANGE" -> loadItemsByPriceRange(params)
                        "TAG" -> loadItemsByTag(params)
                        "SEASON" -> loadItemsBySeason(params)
                        "RATING" -> loadItemsByRating(params)
                        "AVG_PRICE" -> loadItemsByAvgPrice(params)
                        "WEAR_FREQUENCY" -> loadItemsByWearFrequency(params)
                        "MATCH_COUNT" -> loadItemsByMatchCount(params)
                        "SUITABLE_TEMPERATURE" -> loadItemsBySuitableTemperature(params)
                        else -> {
                            // Sets the specific message first, so the check in the Error branch
                            // keeps it instead of the generic text.
                            _errorMessage.value = localizedString(context, R.string.review_unsupported_statistics_type, params.statisticsType)
                            DataResult.Error(Exception("Unsupported statistics type"))
                        }
                    }
                }

                // A Loading result leaves both items and errorMessage as they are.
                when (result) {
                    is DataResult.Success -> {
                        _items.value = result.data
                    }
                    is DataResult.Error -> {

                        // The exception messages built by the loaders are never shown; each of
                        // those failures surfaces as the generic load-failed text.
                        if (_errorMessage.value.isNullOrEmpty()) {
                            _errorMessage.value = localizedString(context, R.string.review_load_data_failed)
                        }

                        _items.value = emptyList()
                    }
                    is DataResult.Loading -> {

                    }
                }

            } catch (e: Exception) {

                // An exception from a loader or the repository is handled like an Error result:
                // generic message, empty list.
                _errorMessage.value = localizedString(context, R.string.review_load_data_failed)
                _items.value = emptyList()
            } finally {
                // Runs on every path, so isLoading never stays true after a load ends.
                _isLoading.value = false
            }
        }
    }

    /**
     * Only the three keys MATCH_COUNT, WEAR_COUNT and AVG_PRICE flip, each between its _DESC and
     * _ASC form; for example "WEAR_COUNT_DESC" becomes "WEAR_COUNT_ASC" and a reload starts. Any
     * other key, such as the default "RECENT_ADDED", maps to itself, so nothing happens.
     */
    fun toggleSortOrder() {
        val currentSort = _currentSortType.value ?: return
        val newSortType = when (currentSort) {
            "MATCH_COUNT_DESC" -> "MATCH_COUNT_ASC"
            "MATCH_COUNT_ASC" -> "MATCH_COUNT_DESC"

            "WEAR_COUNT_DESC" -> "WEAR_COUNT_ASC"
            "WEAR_COUNT_ASC" -> "WEAR_COUNT_DESC"

            "AVG_PRICE_DESC" -> "AVG_PRICE_ASC"
            "AVG_PRICE_ASC" -> "AVG_PRICE_DESC"
            else -> currentSort
        }

        if (newSortType != currentSort) {

            // Published immediately; loadItemsByStatistics then writes the same value again.
            _currentSortType.value = newSortType

            currentParams?.let { params ->
                val updatedParams = params.copy(sortType = newSortType)
                loadItemsByStatistics(updatedParams)
            }
        }
    }

    private suspend fun loadFullRangeItems(wardrobeId: Long, sortType: String): DataResult<List<ItemModel>> {
        return itemRepository.getAllItems(wardrobeId, sortType)
    }

    private suspend fun loadItemsByCategory(params: StatisticsFilterParams): DataResult<List<ItemModel>> {

        // -1 selects items that have no category.
        if (params.filterId == -1L) {

            return itemRepository.getUncategorizedItems(params.wardrobeId)
        } else {

            // Passes -1L in the subcategory slot. loadItemsBySubCategory sends that same value to
            // getItemsWithoutSubCategory instead of to this call.
            return itemRepository.getItemsWithCategoryFilter(
                params.wardrobeId,
                params.filterId,
                -1L
            )
        }
    }

    private suspend fun loadItemsBySubCategory(params: StatisticsFilterParams): DataResult<List<ItemModel>> {

        // Expects "classId,subClassId". For example, "3,-1" lists class 3 items that have no
        // subcategory, and "3,7" filters by class 3 and subclass 7. The parts are not trimmed, so
        // "3, 7" fails to parse and returns an Error.
        val parts = params.filterValue.split(",")
        if (parts.size != 2) {
            return DataResult.Error(Exception("Invalid sub category filter format"))
        }

        val classId = parts[0].toLongOrNull()
        val subClassId = parts[1].toLongOrNull()

        if (classId == null) {
            return DataResult.Error(Exception("Invalid classID"))
        }

        if (subClassId == null) {
            return DataResult.Error(Exception("Invalid subClassID"))
        }

        if (subClassId == -1L) {
            return itemRepository.getItemsWithoutSubCategory(params.wardrobeId, classId)
        } else {
            return itemRepository.getItemsWithCategoryFilter(
                params.wardrobeId,
                classId,
                subClassId
            )
        }
    }

    private suspend fun loadItemsByColor(params: StatisticsFilterParams): DataResult<List<ItemModel>> {
        // The color id is passed as its decimal string, so 12 becomes "12".
        return itemRepository.getItemsByColor(params.wardrobeId, params.filterId.toString())
    }

    private suspend fun loadItemsByBrand(params: StatisticsFilterParams): DataResult<List<ItemModel>> {

        // The variable holds the numeric filterId, which is passed to the repository unchanged.
        val brandName = params.filterId

        return itemRepository.getItemsByBrand(params.wardrobeId, brandName)
    }

    private suspend fun loadItemsByRating(params: StatisticsFilterParams): DataResult<List<ItemModel>> {
        // toInt keeps only the low 32 bits of the Long.
        val rating = params.filterId.toInt()
        return itemRepository.getItemsByRating(params.wardrobeId, rating)
    }

    private suspend fun loadItemsBySize(params: StatisticsFilterParams): DataResult<List<ItemModel>> {
        // A filterId of -1 selects items that have no size. Otherwise, a positive sizeTypeId
        // restricts the query to that size type, and zero or a negative value uses the overload
        // without a type.
        if (params.filterId == -1L) {
            return itemRepository.getItemsWithoutSizes(params.wardrobeId)
        }

        return if (params.sizeTypeId > 0) {
            itemRepository.getItemsBySize(
                params.wardrobeId,
                params.sizeTypeId,
                params.filterId
            )
        } else {
            itemRepository.getItemsBySize(
                params.wardrobeId,
                params.filterId
            )
        }
    }

    private suspend fun loadItemsBySeason(params: StatisticsFilterParams): DataResult<List<ItemModel>> {
        // The season id in filterId is passed through as is.
        return itemRepository.getItemsBySeason(params.wardrobeId, params.filterId)
    }

    private suspend fun loadItemsByPriceRange(params: StatisticsFilterParams): DataResult<List<ItemModel>> {
        // filterId carries the price-range bucket code, narrowed to Int.
        return itemRepository.getItemsByPriceRange(params.wardrobeId, params.filterId.toInt())
    }

    private suspend fun loadItemsByPurchaseDate(params: StatisticsFilterParams): DataResult<List<ItemModel>> {
        // filterId carries the purchase period code, narrowed to Int.
        return itemRepository.getItemsByPurchaseDatePeriod(
            wardrobeID = params.wardrobeId,
            periodId = params.filterId.toInt()
        )
    }

    private suspend fun loadItemsByPurchaseDateRange(params: StatisticsFilterParams): DataResult<List<ItemModel>> {

        // Expects "start,end" as two Longs, for example "1000,2000". Both values go to the
        // repository exactly as parsed, with no reordering.
        val parts = params.filterValue.split(",")
        if (parts.size != 2) {

            return DataResult.Error(Exception("Invalid purchase date range format"))
        }

        val startTime = parts[0].toLongOrNull()
        val endTime = parts[1].toLongOrNull()

        if (startTime == null) {

            return DataResult.Error(Exception("Invalid purchase date range start"))
        }

        if (endTime == null) {

            return DataResult.Error(Exception("Invalid purchase date range end"))
        }

        return itemRepository.getItemsByPurchaseDateRange(
            wardrobeID = params.wardrobeId,
            startDate = startTime,
            endDate = endTime
        )
    }

    private suspend fun loadItemsByLocation(params: StatisticsFilterParams): DataResult<List<ItemModel>> {
        return if (params.filterId == -1L) {

            itemRepository.getItemsWithoutLocation(params.wardrobeId)
        } else {

            // Parses a comma list of location ids. For example, "4, 9,x,0" yields {4, 9}: parts
            // are trimmed, non-numeric parts and values of 0 or less are dropped, and duplicates
            // merge in the set.
            val locationIds = params.filterValue.split(",")
                .mapNotNull { it.trim().toLongOrNull() }
                .filter { it > 0 }
                .toSet()

            // If no usable id survives parsing, for example because filterValue is empty, filterId
            // alone is queried.
            val finalLocationIds = if (locationIds.isEmpty()) {
                setOf(params.filterId)
            } else {
                locationIds
            }

            itemRepository.getItemsByLocations(params.wardrobeId, finalLocationIds)
        }
    }

    private suspend fun loadItemsByTag(params: StatisticsFilterParams): DataResult<List<ItemModel>> {
        // Same pattern as size: -1 selects untagged items, and a positive tagTypeId narrows the
        // query to that tag type.
        if (params.filterId == -1L) {
            return itemRepository.getItemsWithoutTags(params.wardrobeId)
        }

        return if (params.tagTypeId > 0) {
            itemRepository.getItemsByTag(
                wardrobeID = params.wardrobeId,
                tagTypeId = params.tagTypeId,
                tagID = params.filterId
            )
        } else {
            itemRepository.getItemsByTag(
                wardrobeID = params.wardrobeId,
                tagID = params.filterId
            )
        }
    }

    private suspend fun loadItemsByAvgPrice(params: StatisticsFilterParams): DataResult<List<ItemModel>> {

        // Expects "min,max" as floats, for example "10.5,40". A part that fails toFloatOrNull
        // returns an Error.
        val parts = params.filterValue.split(",")
        if (parts.size != 2) {
            return DataResult.Error(Exception("Invalid avg price range format"))
        }

        val min = parts[0].toFloatOrNull()
        val max = parts[1].toFloatOrNull()

        if (min == null) {
            return DataResult.Error(Exception("Invalid min price"))
        }

        if (max == null) {
            return DataResult.Error(Exception("Invalid max price"))
        }

        return itemRepository.getItemsByAvgPrice(
            wardrobeID = params.wardrobeId,
            minPrice = min,
            maxPrice = max
        )
    }

    private suspend fun loadItemsByWearFrequency(params: StatisticsFilterParams): DataResult<List<ItemModel>> {

        // Expects "min,max" as Ints, for example "0,3"; the error texts match those of the
        // match-count loader.
        val parts = params.filterValue.split(",")
        if (parts.size != 2) {
            return DataResult.Error(Exception("Invalid wear frequency range format"))
        }

        val min = parts[0].toIntOrNull()
        val max = parts[1].toIntOrNull()

        if (min == null) {
            return DataResult.Error(Exception("Invalid min count"))
        }

        if (max == null) {
            return DataResult.Error(Exception("Invalid max count"))
        }

        return itemRepository.getItemsByWearFrequency(
            wardrobeID = params.wardrobeId,
            minCount = min,
            maxCount = max
        )
    }

    private suspend fun loadItemsByMatchCount(params: StatisticsFilterParams): DataResult<List<ItemModel>> {

        // Parsed the same way as wear frequency: two Ints separated by one comma.
        val parts = params.filterValue.split(",")
        if (parts.size != 2) {

            return DataResult.Error(Exception("Invalid match count range format"))
        }

        val min = parts[0].toIntOrNull()
        val max = parts[1].toIntOrNull()

        if (min == null) {

            return DataResult.Error(Exception("Invalid min count"))
        }

        if (max == null) {

            return DataResult.Error(Exception("Invalid max count"))
        }

        return itemRepository.getItemsByMatchCount(
            wardrobeID = params.wardrobeId,
            minCount = min,
            maxCount = max
        )
    }

    private suspend fun loadItemsBySuitableTemperature(params: StatisticsFilterParams): DataResult<List<ItemModel>> {

        // The exact string "UNSET" is checked before splitting, because it contains no comma and
        // would otherwise fail the format check.
        if (params.filterValue == "UNSET") {

            return itemRepository.getItemsWithoutSuitableTemperature(params.wardrobeId)
        }

        // Negative bounds parse, so "-5,15" yields min -5 and max 15.
        val parts = params.filterValue.split(",")
        if (parts.size != 2) {

            return DataResult.Error(Exception("Invalid suitable temperature range format"))
        }

        val min = parts[0].toIntOrNull()
        val max = parts[1].toIntOrNull()

        if (min == null) {

            return DataResult.Error(Exception("Invalid suitable temperature min"))
        }

        if (max == null) {

            return DataResult.Error(Exception("Invalid suitable temperature max"))
        }

        return itemRepository.getItemsBySuitableTemperature(
            wardrobeID = params.wardrobeId,
            minTemp = min,
            maxTemp = max
        )
    }

    /**
     * Returns a snapshot of the current items, or an empty list before the first load completes.
     */
    fun getCurrentResultItems(): List<ItemModel> {
        return _items.value ?: emptyList()
    }

    /**
     * Resets the message to the same empty "no error" value that each load starts with.
     */
    fun clearError() {
        _errorMessage.value = ""
    }

}
