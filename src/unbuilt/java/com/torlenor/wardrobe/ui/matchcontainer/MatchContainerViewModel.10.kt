package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaPrompt
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.RatingUtils
import com.torlenor.wardrobe.utils.TimeUtils
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MatchContainerViewModel : ViewModel() {
    companion object {
        private const val TAG = "MatchContainerViewModel"
    }

    // 应用上下文
    private lateinit var context: Context

    // 管理器实例
    private lateinit var wardrobeManager: WardrobeManager

    private lateinit var _isAddNew: MutableLiveData<Boolean>
    private lateinit var _isAddMulti: MutableLiveData<Boolean>
    private lateinit var _matchModels: MutableLiveData<List<MatchItemModel>>
    private lateinit var _currentIndex: MutableLiveData<Int>
    private lateinit var _currentMatch: MutableLiveData<MatchItemModel?>
    private lateinit var _isLoading: MutableLiveData<Boolean>
    private lateinit var _loadingText: MutableLiveData<String?>
    private lateinit var _errorMessage: MutableLiveData<String?>
    private lateinit var _membershipQuotaPrompt: MutableLiveData<MembershipQuotaPrompt?>
    private lateinit var _saveSuccess: MutableLiveData<Boolean?>
    private lateinit var _titleText: MutableLiveData<String?>
    private lateinit var _showSaveButton: MutableLiveData<Boolean?>
    private lateinit var _showMoreButton: MutableLiveData<Boolean?>
    private lateinit var _bottomToolbarVisible: MutableLiveData<Boolean?>
    private lateinit var _copyMatchNavigation: MutableLiveData<Bundle?>
    private var currentMessageIsSuccess = false
    private var addNewInitializationJob: Job? = null
    private lateinit var detailListStates: MutableMap<String, Parcelable>
    /**
     * Only add mode hides the toolbar. A null _isAddNew counts as not adding, so the toolbar
     * shows.
     */
    fun updateBottomToolbarVisibility() {
        // 如果是添加模式，不显示底部工具栏
        val shouldShow = _isAddNew.value != true
        _bottomToolbarVisible.setValue(shouldShow)
    }

    private fun updateUIForAddMode(isMulti: Boolean) {
        _showSaveButton.setValue(true)    // 显示保存按钮
        _showMoreButton.setValue(false)   // 隐藏更多按钮

        // 添加模式不显示底部工具栏
        updateBottomToolbarVisibility()
    }

    private fun updateUIForEditMode(
        currentIndex: Int,
        totalCount: Int
    ) {
        _showSaveButton.setValue(false)   // 隐藏保存按钮
        _showMoreButton.setValue(true)    // 显示更多按钮

        // 更新底部工具栏可见性
        updateBottomToolbarVisibility()
    }

    /**
     * 更新标题文本
     * 根据当前模式和匹配数量生成相应的标题
     */
    private fun updateTitleText() {
        val titleText = generateTitle()
        _titleText.setValue(titleText)
    }

    /**
     * 生成标题文本
     * 根据当前模式、匹配数量和当前索引生成相应的标题
     *
     */
    private fun generateTitle(): String {
        val isAdd = isAddNewMode()  // 是否添加新模式
        val isMulti = _isAddMulti.value == true  // 是否多搭配模式
        val matchCount = totalMatchCount  // 获取匹配总数

        // The add modes take priority over the count. An add screen never shows a position, even
        // when several models are loaded.
        return if (isAdd && isMulti) {
            // 添加多个搭配的标题
            localizedString(context,com.torlenor.wardrobe.R.string.leftovers_create_matches)
        } else if (isAdd) {
            // 添加单个搭配的标题
            localizedString(context,com.torlenor.wardrobe.R.string.leftovers_create_match)
        } else if (matchCount <= 1) {
            // 编辑单个搭配时显示简单标题
            localizedString(context,com.torlenor.wardrobe.R.string.leftovers_match_title)
        } else {
            // 编辑多个搭配时显示当前索引和总数
            val currentIndex = _currentIndex.value ?: 0
            // The index is zero-based, so one is added for display; for example, index 2 of 5
            // matches shows position 3 of 5.
            localizedString(context,com.torlenor.wardrobe.R.string.leftovers_match_position, currentIndex + 1, matchCount)
        }
    }

    /**
     * 清除错误消息
     */
    fun clearErrorMessage() {
        _errorMessage.setValue(null)
        // Clearing the message also resets the success flag, so a later error is not shown styled
        // as a success.
        this.currentMessageIsSuccess = false
    }

    val isCurrentMessageSuccess: Boolean
        /**
         * @return true if the current message is a success message, false otherwise
         */
        get() {
            return currentMessageIsSuccess
        }

    fun clearMembershipQuotaPrompt() {
        _membershipQuotaPrompt.setValue(null)
    }

    /**
     * 清除保存成功状态
     */
    fun clearSaveSuccess() {
        // This is reset to false rather than null, unlike the other clear methods, so observers
        // see an explicit not-saved state.
        _saveSuccess.setValue(false)
    }

    /**
     * 清除复制搭配导航信号。
     */
    fun clearCopyMatchNavigation() {
        _copyMatchNavigation.setValue(null)
    }

    val totalMatchCount: Int
        /**
         * 获取总搭配数量
         *
         * @return 搭配数量 搭配总数
         */
        get() {
            val matchModelsValue: List<MatchItemModel>? = _matchModels.value
            // Reads as 0 before any models are loaded, so generateTitle falls back to the
            // single-match title.
            return if (matchModelsValue != null) matchModelsValue.size else 0
        }

    /**
     * 是否已有初始化内容
     * 包括正在执行的初始化请求。
     *
     * @return true表示已有内容 已有内容标记
     */
    fun hasInitializedContent(): Boolean {
        // A running add-new init counts as content, so callers do not start a second
        // initialization while the first is still in flight.
        val job = addNewInitializationJob
        if (job != null && job.isActive) {
            return true
        }
        val matchModels = _matchModels.value
        // An empty list counts as no content, the same as a list that was never set.
        return matchModels != null && !matchModels.isEmpty()
    }

    /**
     * 保存指定详情列表的滚动状态。
     * 状态保存在 ViewModel 中。
     *
     * @param key 列表标识
     */
    fun saveDetailListState(key: String, state: Parcelable) {
        detailListStates.put(key, state)
    }

    /**
     * 获取指定详情列表的已保存滚动状态。
     *
     * @param key 列表标识
     * @return 已保存列表状态，或 null （如果不存在）
     */
    fun getDetailListState(key: String): Parcelable? {
        return detailListStates.get(key)
    }

    /**
     * 清除指定详情列表的已保存滚动状态。
     */
    fun clearDetailListState(key: String) {
        detailListStates.remove(key)
    }

    /**
     * 是否为添加新搭配模式。
     */
    fun isAddNewMode(): Boolean {
        return _isAddNew.value == true
    }

    /**
     * 复制此搭配
     * 创建当前搭配的副本，包括图片复制
     */
    fun copyCurrentMatch() {
        val currentMatch = _currentMatch.value
        if (currentMatch == null) {
            Logger.w(TAG, "⚠️ 当前搭配为空，无法复制")
            _errorMessage.setValue(localizedString(context,com.torlenor.wardrobe.R.string.leftovers_current_match_cannot_copy_short))
            return
        }

        viewModelScope.launch {
            // Loading is switched on before the image copy so the overlay covers the whole copy;
            // the finally block always clears it, even on an early return@launch.
            try {
                _isLoading.setValue(true)
                _loadingText.setValue(localizedString(context,com.torlenor.wardrobe.R.string.leftovers_copying_match))

                // 1. 复制图片文件
                var newImageName: String? = null
                val originalImageName = currentMatch.imgName
                // A match with a null or empty imgName is copied without an image, and
                // newImageName stays null. Only a non-empty name that fails to copy aborts the
                // whole copy.
                if (!originalImageName.isNullOrEmpty()) {
                    newImageName = copyMatchImage(originalImageName)
                    if (newImageName == null) {
                        Logger.e(TAG, "图片复制失败")
                        _errorMessage.setValue(localizedString(context,com.torlenor.wardrobe.R.string.leftovers_image_copy_failed))
                        // return@launch still runs the finally block, so the loading state and
                        // loading text are reset on this path too.
                        return@launch
                    }
                }

                // 2. 生成新的搭配名称
                val originalName = currentMatch.name
                val newName: String?
                if (originalName != null && !originalName.isBlank()) {
                    newName = localizedString(context,com.torlenor.wardrobe.R.string.leftovers_copy_name, originalName)
                } else {
                    newName = localizedString(context,com.torlenor.wardrobe.R.string.leftovers_copy_unnamed_match)
                }

                // 3. 创建新的搭配对象
                val currentWardrobeID = wardrobeManager.currentWardrobeID
                val currentTime = System.currentTimeMillis()

                // This builds a new model instead of reusing currentMatch, so the copy is saved as
                // a separate record. The list and object fields are assigned by reference, so no
                // deep copy is made here.
                val newMatch =
                    MatchItemModel()
                newMatch.userID = currentMatch.userID
                newMatch.createDate = TimeUtils.getCurrentTimestampMillis()
                newMatch.wardrobeID = currentWardrobeID
                newMatch.name = newName
                newMatch.type = currentMatch.type
                // globalOrder takes the wall-clock time at copy, so the copy sorts by when it was
                // made, not by the source match's position.
                newMatch.globalOrder = currentTime // 设置新的排序时间
                newMatch.occassionIDs = currentMatch.occassionIDs
                newMatch.occassionBitMask = currentMatch.occassionBitMask
                newMatch.imgName = newImageName
                newMatch.itemsInfo = currentMatch.itemsInfo
                newMatch.contentBgInfo = currentMatch.contentBgInfo
                newMatch.season = currentMatch.season
                newMatch.season_int = currentMatch.season_int
                newMatch.tags = currentMatch.tags
                newMatch.remark = currentMatch.remark
                newMatch.remarkImgs = currentMatch.remarkImgs
                newMatch.suitableTempEnabled = currentMatch.suitableTempEnabled
                newMatch.suitableTempMin = currentMatch.suitableTempMin
                newMatch.suitableTempMax = currentMatch.suitableTempMax
                // The rating passes through RatingUtils.normalize and is not copied raw, so an
                // out-of-range stored value is not carried into the new match.
                newMatch.rating = RatingUtils.normalize(currentMatch.rating)
                newMatch.relatedItemIDs = currentMatch.relatedItemIDs
                newMatch.memory = currentMatch.memory
                newMatch.trash = currentMatch.trash

                // 4. 构建PinResultData并导航到添加页面
                val pinResultData = PinResultData(newMatch, newImageName, false)

                // These keys are what the add screen reads. isAddNew is true and isMulti is false,
                // so the copy opens as a single new match in pin mode, not as an edit of the
                // source.
                val args = Bundle().apply {
                    putBoolean("isPinMode", true)
                    putBoolean("isAddNew", true)
                    putBoolean("isMulti", false)
                    putParcelable("pinResultData", pinResultData)
                    putSerializable("matchModels", ArrayList(listOf(newMatch)))
                }
                // This is a one-shot navigation signal. The observer is expected to call
                // clearCopyMatchNavigation after navigating, or the same Bundle would fire again
                // on re-subscribe.
                _copyMatchNavigation.setValue(args)
            } catch (e: Exception) {
                Logger.e(TAG, "复制搭配失败", e)
                _errorMessage.setValue(localizedString(context,com.torlenor.wardrobe.R.string.ui_operation_failed))
            } finally {
                _isLoading.setValue(false)
                _loadingText.setValue(null)
            }
        }
    }

    /**
     * 复制搭配的图片文件
     */
    private suspend fun copyMatchImage(originalImageName: String): String? {
        try {
            // The application context is used here, not the ViewModel's context field, so image IO
            // does not depend on that lateinit having been set.
            val application = WardrobeApplication.getInstance()

            // 检查原始图片是否存在
            if (!ImageStorageUtils.imageExists(application, originalImageName)) {
                Logger.w(TAG, "原始图片不存在: $originalImageName")
                return null
            }

            // 读取原始图片
            val originalBitmap =
                ImageStorageUtils.getImageWithName(application, originalImageName)
            if (originalBitmap == null) {
                Logger.w(TAG, "无法读取原始图片: $originalImageName")
                return null
            }

            // 生成新的图片文件名
            val newImageName =
                ImageStorageUtils.generateImageFileName()

            // 保存新图片
            val savedImageName = ImageStorageUtils.saveImageToDocumentsDirectory(
                application,
                originalBitmap,
                newImageName
            )
            // A failed save is only logged. The null still goes back to the caller, which treats
            // it as a failure and stops the copy.
            if (savedImageName == null) {
                Logger.e(TAG, "保存图片失败: $newImageName")
            }

            return savedImageName
        } catch (e: Exception) {
            Logger.e(TAG, "复制图片时发生错误: $originalImageName", e)
            return null
        }
    }
}
