package com.torlenor.wardrobe.ui.wardrobe

import android.graphics.Bitmap
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.ui.navigation.navigateFromCurrent
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class WardrobeFragment : Fragment(),
        CategoryCardView.OnCategoryCardListener {

        /**
         * Stays null until set up; a launch attempted before then only shows a "not ready" toast.
         */
        private var imagePickerHelper: ImagePickerHelper? = null
                private var isMultiMode: Boolean = false
        private var skipAutomaticCutoutForNextAdd = false

        private var tempClassID: Long = 0L
                private var tempSubClassID: Long = 0L

        /**
         * The IDs are kept in fields because the image picker returns its result later, and these
         * arguments are no longer in scope by then.
         */
        private fun showAddItemActionSheet(classID: Long, subClassID: Long) {
                // 保存参数
                tempClassID = classID
                tempSubClassID = subClassID
                ActionSheetUtils.showAddItemActionSheet(
                        context = requireContext(),
                        onCameraSelected = { skipAutomaticCutout ->
                                launchAddItemImageSelection(
                                        isMulti = false,
                                        skipAutomaticCutout = skipAutomaticCutout
                                ) { imagePickerHelper ->
                                        imagePickerHelper.pickSingleImage()
                                }
                        },
                        onGallerySingleSelected = { skipAutomaticCutout ->
                                launchAddItemImageSelection(
                                        isMulti = false,
                                        skipAutomaticCutout = skipAutomaticCutout
                                ) { imagePickerHelper ->
                                        imagePickerHelper.pickSingleImageFromGallery()
                                }
                        },
                        onGalleryMultiSelected = { skipAutomaticCutout ->
                                launchAddItemImageSelection(
                                        isMulti = true,
                                        skipAutomaticCutout = skipAutomaticCutout
                                ) { imagePickerHelper ->
                                        imagePickerHelper.pickMultipleImages()
                                }
                        },
                        onWebImportSelected = { skipAutomaticCutout ->
                                navigateToWebProductImport(classID, subClassID, skipAutomaticCutout)
                        }
                )
        }

        /**
         * Web import skips the picker, so the flags here are not set; the skip choice travels to
         * the next screen in the bundle instead.
         */
        private fun navigateToWebProductImport(
                classID: Long,
                subClassID: Long,
                skipAutomaticCutout: Boolean
        ) {

                val args =
                        bundleOf(
                                "classID" to classID,
                                "subClassID" to subClassID,
                                "skipAutomaticCutout" to skipAutomaticCutout
                        )
                // The navigation starts from the wardrobe destination; if it is blocked, nothing
                // else happens.
                navigateFromCurrent(
                        navController = findNavController(),
                        currentDestinationId = R.id.navigation_wardrobe,
                        actionId = R.id.action_wardrobe_to_web_product_import,
                        args = args,
                        onBlocked = { }
                )
        }

        private fun launchAddItemImageSelection(
                isMulti: Boolean,
                skipAutomaticCutout: Boolean,
                action: (ImagePickerHelper) -> Unit
        ) {
                // Without a helper, the flags and the navigation state are left untouched and the
                // method returns after a toast.
                val imagePickerHelper =
                        imagePickerHelper
                                ?: run {
                                        showToast(getString(R.string.remaining_image_picker_not_ready))

                                        return
                                }
                // These flags are stored before the picker opens because its result comes back
                // later through a callback, not from this call.
                isMultiMode = isMulti

                skipAutomaticCutoutForNextAdd = skipAutomaticCutout
                // Bottom navigation stays disabled from here until the selection is handled or
                // fails, so the user can't leave the screen in the middle of an add.
                setBottomNavigationInteractionEnabled(false)

                try {

                        action.invoke(imagePickerHelper)
                } catch (e: Exception) {

                        skipAutomaticCutoutForNextAdd = false
                        setBottomNavigationInteractionEnabled(true)
                        Logger.e("WardrobeFragment", "启动图片选择失败", e)
                        showToast(getString(R.string.remaining_open_image_picker_failed))
                }
        }

        // Returns the pending flag and resets it for the next add
        private fun consumeSkipAutomaticCutout(): Boolean {
                return skipAutomaticCutoutForNextAdd.also { skipAutomaticCutoutForNextAdd = false }
        }

        private fun handleSelectedImages(
                originalImages: List<Bitmap>,
                isMulti: Boolean,
                classID: Long,
                subClassID: Long,
                skipAutomaticCutout: Boolean
        ) {
                // An empty pick (for example a cancelled picker) still has to re-enable the bottom
                // navigation, which was turned off when the picker opened.
                if (originalImages.isEmpty()) {
                        Logger.w("WardrobeFragment", "❌ 图片列表为空，终止处理")
                        setBottomNavigationInteractionEnabled(true)
                        return
                }

                val processingMessage = getString(R.string.remaining_processing_images)
                showProgressDialog(processingMessage)

                lifecycleScope.launch {
                        try {
                                // Paths are built inside the coroutine so the progress dialog
                                // shown above stays up while they are created; it is hidden on
                                // every path out, before navigating or in each catch.
                                val (originalImagePaths, processedImagePaths) =
                                        createTempImagePathsForSelectedImages(
                                                originalImages,
                                                skipAutomaticCutout
                                        )

                                hideProgressDialog()
                                navigateToItemDetail(
                                        originalImagePaths = originalImagePaths,
                                        processedImagePaths = processedImagePaths,
                                        isMulti = isMulti,
                                        classID = classID,
                                        subClassID = subClassID
                                )
                        } catch (e: Exception) {
                                Logger.e("WardrobeFragment", "处理图片时发生异常", e)
                                hideProgressDialog()

                                // On failure the bitmaps are never handed to the detail screen, so
                                // they are recycled here; the "Once" form guards against recycling
                                // the same list twice.
                                recycleBitmapsOnce(originalImages)

                                showToast(
                                        getString(
                                                R.string.item_flow_image_processing_failed
                                        )
                                )
                        } catch (e: OutOfMemoryError) {
                                Logger.e("WardrobeFragment", "处理图片时内存不足", e)
                                hideProgressDialog()
                                recycleBitmapsOnce(originalImages)
                                showToast(getString(R.string.remaining_image_too_large))
                        } finally {
                                // Free the local background-removal engine after a batch
                                if (originalImages.size > 1) {
                                        BackgroundRemovalUtil.releaseLocalEngine()
                                }
                                setBottomNavigationInteractionEnabled(true)
                        }
                }
        }

}
