package com.torlenor.wardrobe.ui.matchcontainer

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.MatchDataConverter
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MatchContainerViewModel(application: Application) : ViewModel() {
    
    // 数据源
    private val matchItemDao = MatchItemDao(application)
    private val matchDataConverter = MatchDataConverter.getInstance()
    private val refreshEventManager = RefreshEventManager(application)
    private val editSaveMutex = Mutex()
    
    // 新增搭配标识
    private val _isAddNew = MutableLiveData<Boolean?>()
    private val _matchModels = MutableLiveData<MutableList<MatchItemModel>?>()
    
    // 当前显示的搭配索引
    private val _currentIndex = MutableLiveData<Int?>()
    
    // 加载状态
    private val _isLoading = MutableLiveData<Boolean?>()
    private val _loadingText = MutableLiveData<String?>()
    
    // 错误消息
    private val _errorMessage = MutableLiveData<String?>()

    
    /**
     * 更新搭配图片
     */
    fun updateMatchImage(context: Context, newImagePath: String) {
        // 获取当前搭配数据
        val currentIndex: Int? = this._currentIndex.value
        if (currentIndex == null) return
        
        val models: List<MatchItemModel> = this._matchModels.value ?: emptyList()
        
        // 边界检查
        if (currentIndex >= models.size) {
            Logger.e("MatchContainerViewModel", "currentIndex (" + currentIndex + ") 超出范围 (" + models.size + ")")
            _errorMessage.setValue(localizedString(context, R.string.leftovers_index_out_of_bounds))
            return
        }
        
        // The index and model count are checked on the caller's thread before launch; the model
        // itself is looked up again under the lock, which throws if it is gone by then.
        viewModelScope.launch {
            _isLoading.setValue(true)
            _loadingText.setValue(localizedString(context, R.string.leftovers_updating_image))
            
            // Stays null until the saved image's path is known, so a failure before that point has
            // no file to roll back.
            var originalImagePath: String? = null
            // 数据是否已写入（写入后出错不再回滚新图片）
            var dataCommitted = false
            
            try {
                // 验证新图片文件
                val tempFile = File(newImagePath)
                if (!tempFile.exists()) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_new_image_file_missing))
                    return@launch
                }
                
                if (!tempFile.canRead()) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_cannot_read_image))
                    return@launch
                }
                
                if (tempFile.length() == 0L) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_empty_image_file))
                    return@launch
                }
                
                // 直接从文件路径解码Bitmap
                val sourceBitmap = BitmapFactory.decodeFile(newImagePath)
                if (sourceBitmap == null) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_cannot_decode_image))
                    return@launch
                }
                
                // 验证Bitmap
                if (sourceBitmap.width <= 0 || sourceBitmap.height <= 0) {
                    sourceBitmap.recycle()
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_invalid_image_size))
                    return@launch
                }
                
                // 保存到目标目录
                val newImageFileName = ImageStorageUtils.saveImageToDocumentsDirectory(
                    context, sourceBitmap, ImageStorageUtils.generateImageFileName()
                )
                
                // The bitmap is recycled right after saving, whether or not the save worked,
                // because nothing later needs it.
                sourceBitmap.recycle()
                
                if (newImageFileName == null || newImageFileName.isEmpty()) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_image_save_failed))
                    return@launch
                }
                
                // 获取原始图片路径
                val dstDir = ImagePathManager.getOriginalImagePath(context, newImageFileName)
                if (dstDir == null || dstDir.isBlank()) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_image_path_unavailable))
                    return@launch
                }
                originalImagePath = dstDir
                
                // 验证保存的文件
                val savedFile = File(originalImagePath)
                // A missing or zero-length saved file counts as a failed save even when a file
                // name was returned.
                if (!savedFile.exists() || savedFile.length() == 0L) {
                    _errorMessage.setValue(localizedString(context, R.string.leftovers_image_verification_failed))
                    return@launch
                }
                
                // The mutex serialises edits, so the model is re-read inside the lock via
                // latestMatchAt rather than taken from the list captured before launch; a
                // concurrent edit at the same index is then not overwritten with stale fields.
                editSaveMutex.withLock {
                    val oldImageFileName: String?
                    val currentModel = latestMatchAt(currentIndex)
                        ?: throw IllegalStateException("当前搭配不存在")
                    oldImageFileName = currentModel.imgName
                    val updatedModel = currentModel.copy()
                    updatedModel.imgName = newImageFileName
                    
                    // A false value means an existing record: it is updated in the database, the
                    // converter cache is cleared and a refresh is announced. A true or unset value
                    // only changes the in-memory list, since there is no row to update yet.
                    if (_isAddNew.value == false) {
                        // An existing record needs a positive ID; a value of zero or below throws
                        // before any write, which sends control to the catch block and removes the
                        // new file.
                        if (updatedModel.ID <= 0) {
                            throw IllegalStateException("无效的记录ID")
                        }
                        matchItemDao.update(updatedModel)
                        dataCommitted = true
                    }
                    
                    syncMatchAndDisplayData(updatedModel, currentIndex, originalImagePath, "imgName", false)
                    // Once the display data is synced, the new file is referenced by the in-memory
                    // model even when nothing was written to the database, so a later failure must
                    // not delete it in the catch block.
                    dataCommitted = true

                    // 删除被替换的旧图片
                    if (oldImageFileName != null && !oldImageFileName.isBlank() && oldImageFileName != newImageFileName) {
                        // The old image is deleted only after the new name is stored, and never
                        // when the names match, because deleting first would leave the record
                        // pointing at a missing file if the update failed.
                        ImageStorageUtils.deleteImageWithName(context, oldImageFileName)
                    }

                    if (_isAddNew.value == false) {
                        matchDataConverter.clearCache()
                        refreshEventManager.onDataChanged("match_updated", "搭配主图已更新")
                    }
                }

                // 只有在图片成功保存和数据库更新后才清理临时文件
                if (tempFile.exists()) {
                    // 如果临时文件就是保存的文件（同一个路径），不应该删除
                    if (newImagePath != savedFile.absolutePath) {
                        try {
                            tempFile.delete()
                        } catch (e: Exception) {
                            Logger.w("MatchContainerViewModel", "清理临时图片失败: $newImagePath", e)
                        }
                    }
                }

            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "更新搭配图片失败", e)
                
                // 清理已创建的文件（如果数据尚未保存）
                if (!dataCommitted && originalImagePath != null) {
                    try {
                        val fileToDelete = File(originalImagePath)
                        if (fileToDelete.exists()) {
                            fileToDelete.delete()
                        }
                    } catch (cleanupException: Exception) {
                        Logger.w("MatchContainerViewModel", "回滚删除新图片失败", cleanupException)
                    }
                }
                
                _errorMessage.setValue(localizedString(context, R.string.leftovers_image_processing_failed))
                
                // 注意：当发生异常时，我们不删除临时文件
            } finally {
                // The loading flag and text are reset in finally, so every early return and every
                // exception also clears the loading state.
                _isLoading.setValue(false)
                _loadingText.setValue("")
            }
        }
    }
    
}
