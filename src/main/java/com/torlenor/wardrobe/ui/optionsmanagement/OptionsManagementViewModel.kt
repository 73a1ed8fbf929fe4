/*
 * Holds the option entries shown by the options management screen and publishes them through
 * read-only LiveData. loadOptionsData starts a coroutine in viewModelScope that builds a fixed
 * list of seven entries and sets it as the LiveData value, replacing any earlier list.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.optionsmanagement.model.OptionsManagementItem
import com.torlenor.wardrobe.ui.optionsmanagement.model.OptionsType
import com.torlenor.wardrobe.ui.profile.model.BackgroundType
import kotlinx.coroutines.launch

/**
 * 选项管理器ViewModel
 */
class OptionsManagementViewModel : ViewModel() {

    // 选项管理器项目列表
    private val _optionsItems = MutableLiveData<List<OptionsManagementItem>>()
    /**
     * Exposed as LiveData so only this class can change the list; an observer gets the latest list
     * as soon as it starts observing.
     */
    val optionsItems: LiveData<List<OptionsManagementItem>> = _optionsItems

    /**
     * 加载选项数据
     */
    fun loadOptionsData() {
        // viewModelScope runs on the main dispatcher, so the plain value assignment in
        // loadDefaultData happens on the main thread as LiveData requires.
        viewModelScope.launch {
            loadDefaultData()
        }
    }

    /**
     * 加载默认数据
     */
    private fun loadDefaultData() {
        // Entry order is display order: the first entry is marked TOP, the last BOTTOM and the
        // five between MIDDLE, so adding, removing or moving an entry means updating these markers
        // too. Ids and counts are fixed literals here.
        val defaultItems = listOf(
            OptionsManagementItem(
                id = "category",
                titleRes = R.string.leftovers_category,
                count = 8,
                0,
                type = OptionsType.CATEGORY,
                backgroundType = BackgroundType.TOP
            ),
            OptionsManagementItem(
                id = "color",
                titleRes = R.string.leftovers_color,
                count = 12,
                0,
                type = OptionsType.COLOR,
                backgroundType = BackgroundType.MIDDLE
            ),
            OptionsManagementItem(
                id = "brand",
                titleRes = R.string.leftovers_brand,
                count = 15,
                0,
                type = OptionsType.BRAND,
                backgroundType = BackgroundType.MIDDLE
            ),
            OptionsManagementItem(
                id = "size",
                titleRes = R.string.leftovers_size,
                count = 6,
                0,
                type = OptionsType.SIZE,
                backgroundType = BackgroundType.MIDDLE
            ),
            OptionsManagementItem(
                id = "location",
                titleRes = R.string.leftovers_location,
                count = 4,
                0,
                type = OptionsType.LOCATION,
                backgroundType = BackgroundType.MIDDLE
            ),
            OptionsManagementItem(
                id = "occasion",
                titleRes = R.string.leftovers_occasion,
                count = 7,
                0,
                type = OptionsType.OCCASION,
                backgroundType = BackgroundType.MIDDLE
            ),
            OptionsManagementItem(
                id = "tag",
                titleRes = R.string.leftovers_tag,
                count = 23,
                0,
                type = OptionsType.TAG,
                backgroundType = BackgroundType.BOTTOM
            )
        )
        
        // Assigning value rather than posting works only because this runs on the main thread;
        // each call replaces the whole list.
        _optionsItems.value = defaultItems
    }
}
