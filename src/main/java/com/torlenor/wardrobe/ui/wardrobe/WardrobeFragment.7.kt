package com.torlenor.wardrobe.ui.wardrobe

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 衣橱模块主Fragment
 */
@AndroidEntryPoint
class WardrobeFragment : BaseFragment(), CategoryCardView.OnCategoryCardListener {

    // 处理选中的图片URI
    private fun handleSelectedImageUris(
        imageUris: List<Uri>,
        classID: Long,
        subClassID: Long,
        skipAutomaticCutout: Boolean
    ) {
        if (imageUris.isEmpty()) {
            Logger.w("WardrobeFragment", "图片URI列表为空，终止处理")
            setBottomNavigationInteractionEnabled(true)
            return
        }
        val progressMessage = getString(R.string.remaining_processing_images)
        // The progress dialog is shown before the launch, and every exit path inside the coroutine
        // hides it again.
        showProgressDialog(progressMessage)

        lifecycleScope.launch {
            try {
                val (originalImagePaths, processedImagePaths) = createTempImagePathsForSelectedImageUris(
                    imageUris,
                    skipAutomaticCutout
                )
                // The dialog is hidden before navigating so that it does not stay on screen over
                // the detail page.
                hideProgressDialog()
                navigateToItemDetail(
                    originalImagePaths,
                    processedImagePaths,
                    true,
                    classID,
                    subClassID
                )
            } catch (e: Exception) {
                Logger.e("WardrobeFragment", "处理图片URI时发生异常", e)
                hideProgressDialog()
                val errorMessage = getString(R.string.item_flow_image_processing_failed)
                showToast(errorMessage)
            } catch (e: OutOfMemoryError) {
                Logger.e("WardrobeFragment", "处理图片URI时内存不足", e)
                hideProgressDialog()
                val errorMessage = getString(R.string.remaining_image_too_large)
                showToast(errorMessage)
            } finally {
                // The local engine is released only for batches of more than one image, on success
                // and on failure alike.
                if (imageUris.size > 1) {
                    BackgroundRemovalUtil.releaseLocalEngine()
                }
                // This re-enables bottom navigation on every outcome, including cancellation; the
                // empty-list return above does the same because it never reaches this block.
                setBottomNavigationInteractionEnabled(true)
            }
        }
    }

    // 为选中的图片创建临时路径
    private suspend fun createTempImagePathsForSelectedImages(
        originalImages: List<Bitmap>,
        skipAutomaticCutout: Boolean
    ): Pair<ArrayList<String>, ArrayList<String>> {
        val context = requireContext()
        val applicationContext = requireContext().applicationContext
        val originalImagePaths = ArrayList<String>()
        val processedImagePaths = ArrayList<String>()
        try {
            return withContext(Dispatchers.IO) {
                collectTempImagePathsForImages(
                    context = applicationContext,
                    originalImages = originalImages,
                    originalImagePaths = originalImagePaths,
                    processedImagePaths = processedImagePaths,
                    skipAutomaticCutout = skipAutomaticCutout,
                    caller = this@WardrobeFragment,
                    owner = context
                )
            }
        } catch (e: Exception) {
            // Deletes the partial temp files, then recycles the source bitmaps before rethrowing,
            // so a failed run leaves no files and holds no bitmap memory.
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            recycleBitmapsOnce(originalImages)
            throw e
        } catch (e: OutOfMemoryError) {
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            recycleBitmapsOnce(originalImages)
            throw e
        }
    }

    // 为选中的图片URI创建临时路径
    private suspend fun createTempImagePathsForSelectedImageUris(
        imageUris: List<Uri>,
        skipAutomaticCutout: Boolean
    ): Pair<ArrayList<String>, ArrayList<String>> {
        val context = requireContext()
        val applicationContext = requireContext().applicationContext
        val originalImagePaths = ArrayList<String>()
        val processedImagePaths = ArrayList<String>()
        // The two lists are created here, outside withContext, so the catch blocks can delete
        // whatever paths were already added before the failure.
        try {
            return withContext(Dispatchers.IO) {
                collectTempImagePathsForUris(
                    context = applicationContext,
                    imageUris = imageUris,
                    originalImagePaths = originalImagePaths,
                    processedImagePaths = processedImagePaths,
                    skipAutomaticCutout = skipAutomaticCutout,
                    caller = this@WardrobeFragment,
                    owner = context
                )
            }
        } catch (e: Exception) {
            // Unlike the Bitmap overload, there are no caller-owned bitmaps to recycle here; only
            // the temp files are removed.
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            throw e
        } catch (e: OutOfMemoryError) {
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            throw e
        }
    }
}
