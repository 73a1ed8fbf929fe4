/*
 * Manages the color list of the current wardrobe: it loads per-color usage statistics, previews
 * and performs deletions, adds default colors and saves a new order. Each operation runs in
 * viewModelScope and publishes its outcome to its own LiveData, which the screen observes. The
 * result fields hold null while no result is pending, and the matching clear method resets them
 * once the screen has handled a result. Deletion is meant to run in two steps:
 * prepareColorDeletion reports how many items use a color, then deleteColor removes it and passes
 * a replacement id.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ColorStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.base.BaseViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 颜色管理 ViewModel
 * 展示颜色列表、缺省补齐建议、删除影响预览和颜色排序入口。
 */
@HiltViewModel
class ColorManagementViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val optionsRepository: OptionsRepository,
    private val wardrobeManager: WardrobeManager
) : BaseViewModel() {

    private val _colorStatistics = MutableLiveData<List<ColorStatistics>>()
    val colorStatistics: LiveData<List<ColorStatistics>> = _colorStatistics

    /**
     * Set only by deleteColor and reset by clearDeleteResult, so a non-null value is an outcome
     * the screen has not handled yet.
     */
    private val _deleteResult = MutableLiveData<DataResult<ColorDeletionResult>?>(null)
    val deleteResult: LiveData<DataResult<ColorDeletionResult>?> = _deleteResult

    private val _deletionPreparationResult =
        MutableLiveData<DataResult<ColorDeletionPreparation>?>(null)
    val deletionPreparationResult: LiveData<DataResult<ColorDeletionPreparation>?> =
        _deletionPreparationResult

    /**
     * Starts false so the supplement prompt stays hidden until a load reports otherwise.
     */
    private val _needsDefaultColorSupplement = MutableLiveData(false)
    val needsDefaultColorSupplement: LiveData<Boolean> = _needsDefaultColorSupplement

    private val _supplementResult = MutableLiveData<DataResult<Unit>?>(null)
    val supplementResult: LiveData<DataResult<Unit>?> = _supplementResult

    /**
     * Keeps the latest preparation coroutine so a newer request can cancel an older one.
     */
    private var deletionPreparationJob: Job? = null

    /**
     * 加载颜色列表（包含使用统计）
     */
    fun loadColorManagementList() {
        // The supplement check below still runs after the list fetch returns Error; only a thrown
        // exception skips it. The loading indicator wraps both calls.
        viewModelScope.launch {
            showLoading()
            try {
                val wardrobeId = wardrobeManager.getCurrentWardrobeID()
                val result = optionsRepository.getColorManagementList(wardrobeId)

                when (result) {
                    is DataResult.Success -> {
                        _colorStatistics.value = result.data
                    }

                    is DataResult.Error -> {
                        showError(localizedString(context, R.string.leftovers_load_colors_failed))
                    }

                    else -> {}
                }

                // 检查是否需要补充缺省颜色
                val supplementResult = optionsRepository.needsDefaultColorSupplement(wardrobeId)
                // Any result other than Success or Error leaves the previous flag in place.
                if (supplementResult is DataResult.Success) {
                    _needsDefaultColorSupplement.value = supplementResult.data
                } else if (supplementResult is DataResult.Error) {
                    _needsDefaultColorSupplement.value = false
                }
            } catch (e: Exception) {
                showError(localizedString(context, R.string.leftovers_load_colors_failed))
            } finally {
                hideLoading()
            }
        }
    }

    /**
     * 刷新颜色列表
     */
    fun refreshColorList() {
        loadColorManagementList()
    }

    /**
     * 准备删除颜色（获取影响信息）
     * @param colorId 要删除的颜色ID
     */
    fun prepareColorDeletion(colorId: Long) {
        // Cancelling first stops a slow lookup for a previously chosen color from overwriting the
        // preview for the current one. Clearing the value hides that stale preview while the new
        // lookup runs.
        deletionPreparationJob?.cancel()
        _deletionPreparationResult.value = null

        deletionPreparationJob = viewModelScope.launch {
            val result = optionsRepository.getColorReferenceCount(colorId)

            // Wraps the reference count with the color id, e.g. count 3 for color 7 becomes
            // Success(ColorDeletionPreparation(7, 3)); a result other than Success or Error maps
            // to Loading.
            val preparationResult = when (result) {
                is DataResult.Success -> {
                    DataResult.Success(
                        ColorDeletionPreparation(
                            sourceColorId = colorId,
                            itemCount = result.data
                        )
                    )
                }

                is DataResult.Error -> {
                    DataResult.Error(result.exception)
                }

                else -> DataResult.Loading
            }
            _deletionPreparationResult.value = preparationResult
        }
    }

    /**
     * 删除颜色
     * @param colorId 要删除的颜色ID
     * @param replacementColorId 替换颜色ID
     */
    fun deleteColor(colorId: Long, replacementColorId: Long = 0) {
        // replacementColorId goes to the repository unchanged, 0 included. On success the
        // published result repeats both ids so observers know which deletion finished.
        viewModelScope.launch {
            try {
                val result = optionsRepository.deleteColor(
                    colorId = colorId,
                    replacementColorId = replacementColorId
                )

                val resultModel = when (result) {
                    is DataResult.Success -> {
                        DataResult.Success(
                            ColorDeletionResult(
                                sourceColorId = colorId,
                                replacementColorId = replacementColorId
                            )
                        )
                    }

                    is DataResult.Error -> {
                        DataResult.Error(result.exception)
                    }

                    else -> DataResult.Loading
                }

                _deleteResult.value = resultModel
            } catch (e: Exception) {
                // A thrown exception becomes an Error result, so observers still get an outcome.
                _deleteResult.value = DataResult.Error(e)
            }
        }
    }

    /**
     * 补充缺省颜色
     */
    fun supplementDefaultColors() {
        viewModelScope.launch {
            // The wardrobe id is read each time this runs, so the supplement targets whichever
            // wardrobe is current at that moment.
            val wardrobeId = wardrobeManager.getCurrentWardrobeID()
            val result = optionsRepository.supplementDefaultColors(wardrobeId)
            // The repository result is published unchanged, and nothing here reloads the list or
            // resets needsDefaultColorSupplement.
            _supplementResult.value = result
        }
    }

    /**
     * 获取当前衣橱ID
     */
    fun getCurrentWardrobeId(): Long {
        // Reads the id synchronously, unlike the other operations, which read it inside a
        // coroutine.
        return wardrobeManager.getCurrentWardrobeID()
    }

    /**
     * 更新颜色排序
     * @param reorderedList 重新排序后的颜色列表
     */
    suspend fun updateColorOrder(reorderedList: List<ColorStatistics>): DataResult<Unit> {
        // Only the ids are kept, in list order, e.g. items with colorId 5, 2, 9 become [5, 2, 9].
        // The caller must call this from a coroutine and handle the returned result itself.
        val colorIds = reorderedList.map { it.colorId }
        return optionsRepository.updateColorOrder(colorIds)
    }

    /**
     * 清除删除结果
     */
    fun clearDeleteResult() {
        // LiveData hands its last value to each new observer, so resetting to null stops a handled
        // outcome from being delivered again.
        _deleteResult.value = null
    }

    /**
     * 清除删除准备结果
     */
    fun clearDeletionPreparationResult() {
        _deletionPreparationResult.value = null
    }

    /**
     * 清除补充结果
     */
    fun clearSupplementResult() {
        _supplementResult.value = null
    }

    /**
     * 清除错误消息
     */
    fun clearErrorMessage() {
        showError("")
    }
}
