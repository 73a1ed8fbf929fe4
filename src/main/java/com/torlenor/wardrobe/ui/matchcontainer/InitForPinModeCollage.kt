/*
 * Sets up the view model to show one collage result as a single new match. It first checks that
 * the result names an image file that exists on disk. It then records that name, converts the
 * match model to display data, and publishes it as the only entry at index 0. A failed check sets
 * a localized error message and returns before any view model state changes.
 */
package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import java.io.File

/**
 * 剩余图拼图模式初始化函数
 */
internal suspend fun initForPinModeCollage(
    pinResultData: PinResultData,
    viewModel: MatchContainerViewModel,
    context: Context
) {
    try {
        val standardMatch = pinResultData.matchModel
        val imageName = pinResultData.imageName
        
        // 验证图片文件名是否存在
        if (imageName.isNullOrEmpty()) {
            Logger.w("MatchContainerViewModel", "⚠️ 拼图数据中没有图片文件名")
            viewModel._errorMessage.value = localizedString(context, R.string.leftovers_collage_data_empty)
            return
        }
        
        // 验证图片文件是否存在（用于验证）
        val imagePath = pinResultData.getImagePath(context)
        // A null path and a path to a missing file are handled the same way.
        if (imagePath == null || !File(imagePath).exists()) {
            Logger.w("MatchContainerViewModel", "⚠️ 拼图图片文件不存在: $imagePath")
            viewModel._errorMessage.value = localizedString(context, R.string.leftovers_image_not_found)
            return
        }
        
        // The list is emptied first, so afterwards it holds only this collage's image name.
        viewModel.savedMatchImageNames.clear()
        pinResultData.imageName?.let { viewModel.savedMatchImageNames.add(it) }
        
        // 转换为显示数据
        val displayDataList = mutableListOf<MatchDisplayData>()
        val displayData = viewModel.matchDataConverter.convertToDisplayData(standardMatch)
        displayDataList.add(displayData)
        
        // 更新LiveData
        viewModel._matchDisplayDataList.value = displayDataList
        viewModel._matchModels.value = listOf(standardMatch)
        
        // 设置当前索引为0，使用拼图数据
        viewModel._currentIndex.value = 0
        viewModel._currentDisplayData.value = displayData
        viewModel._currentMatch.value = standardMatch
        // These flags mark the screen as adding one new match rather than several.
        viewModel._isAddNew.value = true
        viewModel._isAddMulti.value = false
        
        viewModel.updateUIForAddMode(false)
        
        // 更新标题
        viewModel.updateTitleText()
        
    } catch (e: Exception) {
        // An exception after the checks can leave savedMatchImageNames already replaced while the
        // display lists still hold their old values.
        Logger.e("MatchContainerViewModel", "拼图模式初始化失败", e)
        viewModel._errorMessage.value = localizedString(context, R.string.ui_operation_failed)
    }
}
