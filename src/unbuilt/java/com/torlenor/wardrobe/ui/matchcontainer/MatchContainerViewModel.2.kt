package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaGate
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaPrompt
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.MatchDataConverter
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

@HiltViewModel
class MatchContainerViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val matchItemDao: MatchItemDao,
    private val wearLogDao: WearLogDao,
    private val occassionDao: OccassionDao,
    private val matchDataConverter: MatchDataConverter,
    private val wardrobeManager: WardrobeManager,
    private val refreshEventManager: RefreshEventManager,
    private val preferenceManager: PreferenceManager,
    private val wearLogRepository: WearLogRepository,
    private val matchItemRepository: MatchItemRepository,
    private val membershipQuotaGate: MembershipQuotaGate
) : ViewModel() {

    // 临时更新的匹配数据
    private var tempUpdatedMatches: List<com.torlenor.wardrobe.data.model.MatchItemModel>? = null
    // 暂存的图片路径
    private val tempImagePaths: MutableList<String> = mutableListOf()
    // 编辑保存互斥锁
    private val editSaveMutex = Mutex()
    // 评分更新版本号
    private val ratingUpdateVersion = AtomicLong(0)
    // 已保存的匹配图文件名列表
    private val savedMatchImageNames: MutableList<String> = mutableListOf()

    // 状态管理
    private val _isAddNew = MutableLiveData<Boolean>()
    val isAddNew: LiveData<Boolean> = _isAddNew

    private val _isAddMulti = MutableLiveData<Boolean>()
    val isAddMulti: LiveData<Boolean> = _isAddMulti

    private val _batchImageNames = MutableLiveData<List<String>>(emptyList())
    val batchImageNames: LiveData<List<String>> = _batchImageNames

    private val _selectedBatchImageIndex = MutableLiveData<Int>(0)
    val selectedBatchImageIndex: LiveData<Int> = _selectedBatchImageIndex

    private val _images = MutableLiveData<List<Bitmap>>()
    val images: LiveData<List<Bitmap>> = _images

    // 原始图片数据
    private val _originImages = MutableLiveData<List<Bitmap>>()
    val originImages: LiveData<List<Bitmap>> = _originImages

    private val _matchModels = MutableLiveData<List<MatchItemModel>>()
    val matchModels: LiveData<List<MatchItemModel>> = _matchModels

    private val _matchDisplayDataList = MutableLiveData<List<MatchDisplayData>>()
    val matchDisplayDataList: LiveData<List<MatchDisplayData>> = _matchDisplayDataList

    // 当前显示的索引
    private val _currentIndex = MutableLiveData<Int>()
    val currentIndex: LiveData<Int> = _currentIndex

    private val _currentMatch = MutableLiveData<MatchItemModel?>()
    val currentMatch: LiveData<MatchItemModel?> = _currentMatch

    private val _currentDisplayData = MutableLiveData<MatchDisplayData?>()
    val currentDisplayData: LiveData<MatchDisplayData?> = _currentDisplayData

    // 其他状态
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _loadingText = MutableLiveData<String>()
    val loadingText: LiveData<String> = _loadingText

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    private val _membershipQuotaPrompt = MutableLiveData<MembershipQuotaPrompt>()
    val membershipQuotaPrompt: LiveData<MembershipQuotaPrompt> = _membershipQuotaPrompt

    private val _saveSuccess = MutableLiveData<Boolean>()
    val saveSuccess: LiveData<Boolean> = _saveSuccess

    // MatchContainer特有的状态
    private val _titleText = MutableLiveData<String>()
    val titleText: LiveData<String> = _titleText

    private val _showSaveButton = MutableLiveData<Boolean>()
    val showSaveButton: LiveData<Boolean> = _showSaveButton

    private val _showMoreButton = MutableLiveData<Boolean>()
    val showMoreButton: LiveData<Boolean> = _showMoreButton

    private val _bottomToolbarVisible = MutableLiveData<Boolean>()
    val bottomToolbarVisible: LiveData<Boolean> = _bottomToolbarVisible

    // 复制匹配导航
    private val _copyMatchNavigation = MutableLiveData<Bundle?>()
    val copyMatchNavigation: LiveData<Bundle?> = _copyMatchNavigation

    /** 按键保存的列表状态 */
    private val detailListStates = mutableMapOf<String, Parcelable?>()

    // 删除成功事件
    private val _deleteSuccess = MutableLiveData<Boolean>()
    val deleteSuccess: LiveData<Boolean> = _deleteSuccess

    // 删除确认对话框事件（携带待删除的匹配实体）
    private val _showDeleteConfirmDialog = MutableLiveData<MatchItemModel?>()
    val showDeleteConfirmDialog: LiveData<MatchItemModel?> = _showDeleteConfirmDialog

    /**
     * This holds the latest path-based initialization job, so a new call can cancel and wait for
     * it.
     */
    private var addNewInitializationJob: Job? = null
    private var batchImageMutationJob: Job? = null
    private var currentMessageIsSuccess: Boolean = false

    /**
     * Starting values are set here so observers get a defined index, hidden buttons and empty
     * display data before any init method runs.
     */
    init {
        _currentIndex.setValue(0)
        _isLoading.setValue(false)
        _showSaveButton.setValue(false)
        _showMoreButton.setValue(false)
        _bottomToolbarVisible.setValue(false)
        _currentDisplayData.setValue(MatchDisplayData.empty())
        _matchDisplayDataList.setValue(emptyList())
    }

    /**
     * 初始化匹配容器
     *
     * @param processedImages 裁剪+圆角处理之后的图片列表
     * @param originalImages 原始图片列表
     * @param isMulti 是否为多图模式
     */
    fun initForAddNew(
        processedImages: List<Bitmap>,
        originalImages: List<Bitmap>,
        isMulti: Boolean = false
    ) {
        _isAddNew.setValue(true)
        _isAddMulti.setValue(isMulti)
        _images.setValue(processedImages)
        // 承载原图数据
        _originImages.setValue(originalImages)

        // 1. 构造空的 MatchItemModel
        val emptyModels = ArrayList<com.torlenor.wardrobe.data.model.MatchItemModel>(processedImages.size)
        // There is one empty model per processed image, so later code can rely on model index i
        // matching image index i. An empty image list gives an empty model list and a null current
        // match.
        processedImages.forEach { _ ->
            emptyModels.add(com.torlenor.wardrobe.data.model.MatchItemModel())
        }
        _matchModels.setValue(emptyModels)
        _currentMatch.setValue(emptyModels.firstOrNull())

        // 2. 将空数据转换为显示数据
        viewModelScope.launch {
            try {
                val displayDataList = convertMatchesToDisplayData(emptyModels)
                _matchDisplayDataList.setValue(displayDataList)
                _currentDisplayData.setValue(displayDataList.firstOrNull() ?: MatchDisplayData.empty())
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "初始化显示数据失败", e)
                _matchDisplayDataList.setValue(emptyList())
                _currentDisplayData.setValue(MatchDisplayData.empty())
                // 重置多图状态为初始值
                _batchImageNames.setValue(emptyList())
                _selectedBatchImageIndex.setValue(0)
            }
        }

        // 3. 初始化UI状态
        updateUIForAddMode(isMulti)
        updateTitleText()
    }

    /**
     * PIN 模式初始化
     */
    fun initForPinMode(pinResultData: PinResultData, context: Context) {
        // PIN-mode setup runs as an extension on the result data inside viewModelScope, so it is
        // cancelled when this ViewModel is cleared.
        viewModelScope.launch {
            pinResultData.runPinMode(this@MatchContainerViewModel, context)
        }
    }

    /**
     * 通过本地路径列表初始化新增模式
     *
     */
    fun initForAddNewWithPaths(
        imagePaths: List<String>,
        context: Context,
        isMulti: Boolean = false,
        initialRelatedItemId: Long? = null,
        initialOccasionId: Long? = null
    ) {
        // Blank paths are dropped here, so an input with only blank entries reaches the loader as
        // an empty list rather than failing.
        val normalizedPaths = imagePaths
            .mapNotNull { it.takeIf(String::isNotBlank) }

        // 上一次的初始化任务，在新任务中先取消
        val previousJob = addNewInitializationJob
        // These flags are set synchronously, before the coroutine runs, so observers see add mode
        // and multi-image mode straight away, even while the previous job is still being
        // cancelled.
        _isAddNew.setValue(true)
        _isAddMulti.setValue(isMulti)

        // The new job waits for the previous initialization to finish cancelling before it starts,
        // so two path loads never write the LiveData fields at the same time and an older load
        // cannot overwrite a newer one. The reference is captured before the field is reassigned;
        // otherwise the job would wait on itself.
        addNewInitializationJob = viewModelScope.launch {
            previousJob?.cancelAndJoin()
            normalizedPaths.runAddNewWithPaths(
                owner = this@MatchContainerViewModel,
                context = context,
                initialOccasionId = initialOccasionId,
                isMulti = isMulti,
                initialRelatedItemId = initialRelatedItemId
            )
        }
    }

    /**
     * 删除给定的匹配图文件名列表
     */
    private suspend fun deleteMatchImages(imageNames: List<String>) {
        // Files are deleted one at a time, in the order given. An empty list deletes nothing.
        imageNames.forEach { matchImageName ->
            ImageStorageUtils.deleteImageWithName(context, matchImageName)
        }
    }

    /**
     * 选择指定索引的图片
     */
    fun selectBatchImage(index: Int) {
        // Selection only applies in multi-image mode. In any other mode the call does nothing.
        if (_isAddMulti.value != true) return
        val names = _batchImageNames.value ?: emptyList()
        // An index outside the current name list is ignored, so the selected index never points
        // past the end of the list. If the list is empty, no index is accepted.
        if (index in names.indices) {
            _selectedBatchImageIndex.setValue(index)
        }
    }

}
