package com.torlenor.wardrobe.ui.wardrobe

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.repository.NetworkRepository
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.ui.navigation.navigateFromCurrent
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.NetworkUtils
import com.torlenor.wardrobe.utils.TempFileManager
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.Collections
import java.util.IdentityHashMap
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 衣橱页面Fragment
 *
 * <p>导航失败时自动清理已创建的临时文件，防止临时文件残留占用磁盘空间。
 */
@AndroidEntryPoint
class WardrobeFragment : Fragment(), CategoryCardView.OnCategoryCardListener {

    @Inject
    lateinit var networkRepository: NetworkRepository

    /**
     * The result callback is empty, so the editor's result is not read here; registration happens
     * at construction, as the Activity Result API requires before the fragment is started.
     */
    private val cutoutResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    /**
     * 跳转到单品详情页；参数不一致或导航失败时清理临时文件
     */
    private fun navigateToItemDetail(
        originalImagePaths: ArrayList<String>,
        processedImagePaths: ArrayList<String>,
        isMulti: Boolean,
        classID: Long,
        subClassID: Long
    ) {
        try {
            // Original and processed paths are paired by position in the detail page, so a count
            // mismatch abandons the navigation and deletes both lists instead of passing unmatched
            // paths on.
            if (originalImagePaths.size != processedImagePaths.size) {
                Logger.e(
                    "WardrobeFragment",
                    "临时文件数量不一致: original=" + originalImagePaths.size + ", processed=" + processedImagePaths.size
                )
                TempFileManager.deleteTempFiles(originalImagePaths)
                TempFileManager.deleteTempFiles(processedImagePaths)
                showToast(getString(R.string.remaining_item_creation_image_error))
                return
            }
            // Paths are sent as one comma-joined string per list, so an individual path containing
            // a comma would be split into two entries on the receiving side.
            val bundle = bundleOf(
                "isAddNew" to true,
                "isMulti" to isMulti,
                "classID" to classID,
                "subClassID" to subClassID,
                "originalImagePaths" to originalImagePaths.joinToString(","),
                "processedImagePaths" to processedImagePaths.joinToString(",")
            )
            val navigated = findNavController().navigateFromCurrent(
                R.id.navigation_wardrobe,
                R.id.action_wardrobe_to_item_container,
                bundle
            ) { }
            // When navigation is not performed, no destination takes over the temp files, so they
            // are deleted here to avoid leaving them on disk.
            if (!navigated) {
                TempFileManager.deleteTempFiles(originalImagePaths)
                TempFileManager.deleteTempFiles(processedImagePaths)
            }
        } catch (e: Exception) {
            Logger.e("WardrobeFragment", "跳转到详情页失败", e)
            // Any exception before or during navigation also deletes both lists, which means a
            // failure after the destination has started can remove files it expected.
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            showToast(getString(R.string.remaining_navigation_failed_retry))
        }
    }

    private fun setBottomNavigationInteractionEnabled(enabled: Boolean) {
        (activity as? MainActivity)?.setBottomNavigationInteractionEnabled(enabled)
    }

    /**
     * The skipped message is logged only when navigation is skipped because the current
     * destination is not the wardrobe page.
     */
    private fun navigateFromWardrobe(actionId: Int, args: Bundle? = null, skippedMessage: String): Boolean {
        return findNavController().navigateFromCurrent(
            R.id.navigation_wardrobe,
            actionId,
            args
        ) { Logger.w("WardrobeFragment", skippedMessage) }
    }

    /**
     * 回收多个列表中的位图，同一位图只回收一次
     */
    internal fun recycleBitmapsOnce(vararg bitmapLists: List<Bitmap>) {
        // Identity-based set, so two distinct Bitmap objects that compare equal are both recycled,
        // while the same instance appearing in several lists is recycled only once.
        val recycled = Collections.newSetFromMap(IdentityHashMap<Bitmap, Boolean>())
        for (bitmapList in bitmapLists) {
            for (bitmap in bitmapList) {
                // The set entry is recorded even for an already recycled bitmap, so later
                // occurrences of it are skipped without a second isRecycled check.
                if (recycled.add(bitmap) && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }
    }

    /**
     * 打开抠图编辑器
     *
     * 启动单图片选择器，选择图片后移除背景。
     */
    private fun openCutoutEditor() {
        ImagePickerHelper.launchSingleImagePickerNew(this) { uri ->
            uri?.let { removeBackground(it) }
        }
    }

    /**
     * 打开单个图片抠图
     *
     * @param imageUri 图片URI
     */
    private fun openCutoutEditor(imageUri: Uri) {
        val intent = Intent(context, CutoutEditorActivity::class.java).apply {
            putExtra("extra_image_uri", imageUri.toString())
            putExtra("extra_save_result_to_temp", true)
        }
        cutoutResultLauncher.launch(intent)
    }

    /**
     * 移除背景（使用网络服务）
     *
     * @param imageUri 图片URI
     */
    private fun removeBackground(imageUri: Uri) {
        lifecycleScope.launch {
            // Declared outside the try so the finally block can delete the upload file on every
            // exit path, including early returns and exceptions.
            var tempFile: File? = null
            try {
                // 显示进度条
                showProgressDialog(getString(R.string.remaining_processing_images))

                // 检查网络连接
                if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                    hideProgressDialog()
                    showToast(getString(R.string.remaining_network_unavailable))
                    return@launch
                }

                // 创建临时文件
                tempFile = createTempImageFile(imageUri)
                // A null temp file means the picked URI could not be copied, so the request is
                // never sent.
                if (tempFile == null) {
                    hideProgressDialog()
                    showToast(getString(R.string.remaining_image_file_invalid))
                    return@launch
                }

                // 调用背景移除API
                val result = networkRepository.removeBackground(tempFile)

                when (result) {
                    is NetworkResult.Success -> {
                        // The progress dialog is hidden before saving, so the gallery write runs
                        // with no progress indicator.
                        hideProgressDialog()

                        // 保存抠图后的图片到相册
                        val fileName = "wardrobe_cutout_${System.currentTimeMillis()}"
                        val saveSuccess = ImageUtils.saveBitmapToGallery(requireContext(), result.data, fileName)

                        if (saveSuccess) {
                            showToast(getString(R.string.remaining_cutout_saved))
                        } else {
                            showToast(getString(R.string.remaining_cutout_save_failed))
                            Logger.w("WardrobeFragment", "图片保存失败")
                        }
                    }

                    is NetworkResult.Error -> {
                        hideProgressDialog()
                        showToast(getString(R.string.item_flow_auto_cutout_failed))
                        Logger.e("WardrobeFragment", "背景移除失败: ${result.message}", result.exception)
                    }

                    is NetworkResult.Loading -> {
                        // 加载状态无需处理
                    }
                }
            } catch (e: Exception) {
                // Covers failures in the network check, temp file creation, the request and the
                // gallery save alike, with the same cutout-failed message.
                hideProgressDialog()
                showToast(getString(R.string.item_flow_auto_cutout_failed))
                Logger.e("WardrobeFragment", "背景移除异常", e)
            } finally {
                // 清理临时文件
                try {
                    // Deletion failures are only logged so they never replace the result already
                    // shown to the user.
                    tempFile?.takeIf { it.exists() }?.delete()
                } catch (e: Exception) {
                    Logger.w("WardrobeFragment", "删除临时文件时出错", e)
                }
            }
        }
    }
}
