/*
 * Opens full-screen previews for a single path, a list of paths, or the images of several clothing
 * items, and saves the shown image to the gallery on request. Multi-image preview keeps only paths
 * that are regular files (via buildPreviewImageList). Its listener and title callbacks turn the
 * dialog's filtered positions back into the caller's original indices. Item preview flattens every
 * item's image names into entries, resolves each to a path and hands them to
 * previewMultipleImages. It then maps that method's flat index back to item and image indices.
 * Every dialog's save button goes through saveCurrentPreviewImage.
 */
package com.torlenor.wardrobe.utils

import android.Manifest
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.allImageNameList
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewBottomActionBar
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片预览辅助类
 * 
 * 封装图片预览的常用操作，提供快捷方法
 * 
 */
object ImagePreviewHelper {
    
    /**
     * 预览图片预览监听器
     */
    interface OnImagePreviewListener {
        /**
         * 图片切换时回调
         * @param currentIndex 当前索引
         * @param totalCount 总数
         */
        fun onImageChanged(currentIndex: Int, totalCount: Int)
        
        /**
         * 关闭预览时回调
         * @param currentIndex 当前索引
         */
        fun onPreviewClosed(currentIndex: Int)
    }

    /**
     * 单品图片预览监听器（支持多单品多图）
     */
    interface OnItemImagePreviewListener {
        /**
         * 图片切换时回调
         * @param itemIndex 当前单品索引
         * @param imageIndex 当前单品图片索引
         * @param flatIndex 扁平化图片索引
         * @param totalCount 扁平化后的总图片数
         */
        fun onImageChanged(itemIndex: Int, imageIndex: Int, flatIndex: Int, totalCount: Int)

        /**
         * 关闭预览时回调
         * @param itemIndex 当前单品索引
         * @param imageIndex 当前单品图片索引
         * @param flatIndex 扁平化图片索引
         */
        fun onPreviewClosed(itemIndex: Int, imageIndex: Int, flatIndex: Int)
    }

    /**
     * imagePaths and originalIndices are parallel: dialog position i shows imagePaths[i], which
     * sat at originalIndices[i] in the caller's list. startIndex is a position in these filtered
     * lists.
     */
    data class PreviewImageList(
        val imagePaths: List<String>,
        val originalIndices: List<Int>,
        val startIndex: Int
    )

    /**
     * One flattened image. itemImageCount is the number of names the item listed, counting ones
     * whose files were missing, so the title's per-item count can exceed the images actually
     * shown.
     */
    data class ItemImagePreviewEntry(
        val itemIndex: Int,
        val imageIndex: Int,
        val imagePath: String,
        val itemImageCount: Int
    )

    /**
     * Pairs each regular-file path with its original index, then picks a start position. For empty
     * input, or when no path is a file, it returns null instead of an empty list.
     */
    internal fun buildPreviewImageList(
        imagePaths: List<String>,
        currentIndex: Int
    ): PreviewImageList? {
        if (imagePaths.isEmpty()) return null
        val validImagePaths = imagePaths
            .mapIndexedNotNull { index, path ->
                path.takeIf { File(it).isFile }?.let { index to it }
            }
        if (validImagePaths.isEmpty()) return null

        // 请求位置无效时，取其后第一张有效图片，否则取最后一张
        val requestedIndex = currentIndex.coerceIn(imagePaths.indices)
        /**
         * Example: paths [a, b missing, c] with currentIndex 1 give valid [(0,a),(2,c)]. No pair
         * has original 1, and the first with original above 1 is (2,c), so startIndex is 1. With
         * [a, b, c missing] and currentIndex 9, it is coerced to 2, nothing is above 2, so
         * startIndex is lastIndex, 1.
         */
        val startIndex = validImagePaths.indexOfFirst { it.first == requestedIndex }
            .takeIf { it >= 0 }
            ?: validImagePaths.indexOfFirst { it.first > requestedIndex }.takeIf { it >= 0 }
            ?: validImagePaths.lastIndex
        return PreviewImageList(
            imagePaths = validImagePaths.map { it.second },
            originalIndices = validImagePaths.map { it.first },
            startIndex = startIndex
        )
    }

    /**
     * Takes a provider rather than a path, so the path is read only when saveAction runs, which
     * can be after the permission result arrives.
     */
    private fun saveCurrentPreviewImage(
        context: Context,
        imagePathProvider: () -> String
    ) {
        // Nothing is saved, and no toast is shown, when consent is not confirmed.
        if (!PrivacyConsentManager.ensurePrivacyConsent(context)) return

        // The existence check is repeated here because saveAction may run later, after the
        // permission dialog.
        val saveAction: () -> Unit = {
            val imagePath = imagePathProvider()
            if (imagePath.isBlank() || !File(imagePath).exists()) {
                Toast.makeText(context, localizedString(context, com.torlenor.wardrobe.R.string.core_remaining_image_file_missing), Toast.LENGTH_SHORT).show()
            } else {
                // The gallery copy runs on an IO coroutine; the result toast is posted after
                // switching back to Main, since Toast must be shown from the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    val success = ImageUtils.saveImageFileToGallery(context, imagePath)
                    withContext(Dispatchers.Main) {
                        val text = if (success) {
                            localizedString(context, com.torlenor.wardrobe.R.string.core_remaining_saved_to_gallery)
                        } else {
                            localizedString(context, com.torlenor.wardrobe.R.string.core_remaining_save_retry)
                        }
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        // From Android Q on, no storage permission is requested and the save starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveAction()
            return
        }

        // Below Q the permission request needs a FragmentActivity, so any other Context only gets
        // the unsupported toast.
        val activity = context as? FragmentActivity
        if (activity == null) {
            Toast.makeText(context, localizedString(context, com.torlenor.wardrobe.R.string.core_remaining_save_image_unsupported), Toast.LENGTH_SHORT).show()
            return
        }

        PermissionUtils.requestPermissions(
            activity,
            listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            onGranted = saveAction,
            onDenied = {
                Toast.makeText(context, localizedString(context, com.torlenor.wardrobe.R.string.core_remaining_storage_permission_required), Toast.LENGTH_SHORT).show()
            }
        )
    }

    /**
     * Saves a fixed path through the same consent and permission flow.
     */
    internal fun savePreviewImage(context: Context, imagePath: String) {
        saveCurrentPreviewImage(context) { imagePath }
    }
    
    /**
     * 预览单张图片
     * @param context 上下文
     * @param imagePath 图片路径
     * @param sourceView 源View（用于动画）
     */
    internal fun previewSingleImage(
        context: Context,
        imagePath: String,
        sourceView: View? = null,
        bottomActionBar: ImagePreviewBottomActionBar? = null
    ): ImagePreviewDialog? {
        val file = File(imagePath)
        if (!file.exists()) {
            Logger.w("ImagePreviewHelper", "图片文件不存在: $imagePath")
            Toast.makeText(context, localizedString(context, com.torlenor.wardrobe.R.string.core_remaining_image_file_missing), Toast.LENGTH_SHORT).show()
            return null
        }

        // Exceptions from building or showing the dialog are logged and turned into a null return;
        // otherwise the shown dialog is returned.
        return try {
            // Only one image is shown, so index and close callbacks are no-ops. A source view that
            // is not an ImageView is passed as null.
            ImagePreviewDialog(
                context = context,
                imagePaths = listOf(imagePath),
                initialIndex = 0,
                sourceView = sourceView as? ImageView,
                onIndexChanged = { },
                onImageClosed = { },
                onImageSaveRequested = { path ->
                    saveCurrentPreviewImage(context) { path }
                },
                bottomActionBar = bottomActionBar
            ).also { it.show() }
        } catch (e: Exception) {
            Logger.e("ImagePreviewHelper", "启动图片预览失败", e)
            null
        }
    }
    
    /**
     * 预览多张图片
     * @param context 上下文
     * @param imagePaths 图片路径列表
     * @param currentIndex 当前显示索引
     * @param sourceView 源View（用于动画，可空）
     * @param listener 预览监听器（用于通知索引变化和关闭事件）
     */
    internal fun previewMultipleImages(
        context: Context,
        imagePaths: List<String>,
        currentIndex: Int = 0,
        sourceView: ImageView? = null,
        listener: OnImagePreviewListener? = null,
        indexTitleProvider: ((Int, Int) -> String)? = null,
        bottomActionBar: ImagePreviewBottomActionBar? = null
    ): ImagePreviewDialog? {
        if (imagePaths.isEmpty()) {
            Logger.w("ImagePreviewHelper", "图片列表为空")
            Toast.makeText(context, localizedString(context, com.torlenor.wardrobe.R.string.core_remaining_no_images_to_preview), Toast.LENGTH_SHORT).show()
            return null
        }
        
        // 记录不存在的图片路径
        val invalidImagePaths = imagePaths.filter { !File(it).isFile }
        // Missing paths are only logged here; the actual filtering is done again inside
        // buildPreviewImageList.
        invalidImagePaths.forEach { path ->
            Logger.w("ImagePreviewHelper", "图片文件不存在: $path")
        }
        
        // 有效路径和原始索引一起保存，回调时使用原始索引
        val previewImageList = buildPreviewImageList(imagePaths, currentIndex)
        // Null here means the list held no regular files, since the empty-list case already
        // returned above.
        if (previewImageList == null) {
            Logger.w("ImagePreviewHelper", "没有有效的图片文件")
            Toast.makeText(context, localizedString(context, com.torlenor.wardrobe.R.string.core_remaining_no_valid_image_files), Toast.LENGTH_SHORT).show()
            return null
        }
        
        return try {
            // The dialog sees only the filtered list, and callbacks report the original index and
            // the unfiltered size. Example: with [a, missing, c], dialog position 1 reaches the
            // listener as index 2 with total 3.
            ImagePreviewDialog(
                context = context,
                imagePaths = previewImageList.imagePaths,
                initialIndex = previewImageList.startIndex,
                sourceView = sourceView,
                onIndexChanged = { index ->
                    previewImageList.originalIndices.getOrNull(index)
                        ?.let { originalIndex -> listener?.onImageChanged(originalIndex, imagePaths.size) }
                },
                onImageClosed = { index ->
                    previewImageList.originalIndices.getOrNull(index)
                        ?.let { originalIndex -> listener?.onPreviewClosed(originalIndex) }
                },
                onImageSaveRequested = { imagePath ->
                    saveCurrentPreviewImage(context) { imagePath }
                },
                indexTitleProvider = indexTitleProvider?.let { provider ->
                    { index, _ ->
                        val originalIndex = previewImageList.originalIndices
                            .getOrNull(index)
                            ?: 0
                        // An out-of-range dialog index falls back to original index 0 for the
                        // title.
                        provider(originalIndex, imagePaths.size)
                    }
                },
                bottomActionBar = bottomActionBar
            ).also { it.show() }
        } catch (e: Exception) {
            Logger.e("ImagePreviewHelper", "启动多图预览失败", e)
            null
        }
    }

    /**
     * 预览单品图片（支持多单品多图）
     * @param context 上下文
     * @param items 单品列表
     * @param currentIndex 当前单品索引
     * @param currentImageIndex 当前单品的图片索引
     * @param sourceView 源View（用于动画）
     * @param listener 预览监听器
     */
    fun previewItemImages(
        context: Context,
        items: List<ItemModel>,
        currentIndex: Int = 0,
        currentImageIndex: Int = 0,
        sourceView: ImageView? = null,
        listener: OnItemImagePreviewListener? = null
    ): ImagePreviewDialog? {
        // Unlike the other entry points, an empty item list returns null without a toast.
        if (items.isEmpty()) {
            Logger.w("ImagePreviewHelper", "单品列表为空")
            return null
        }

        val entries = mutableListOf<ItemImagePreviewEntry>()
        // Entries are ordered by item, then by image within the item. Names whose resolved file is
        // missing are skipped and leave gaps in imageIndex.
        items.forEachIndexed { itemIndex, item ->
            val imageNames = item.allImageNameList()
            imageNames.forEachIndexed { imageIndex, imageName ->
                val resolvedPath = resolveItemPreviewImagePath(context, imageName)
                if (File(resolvedPath).exists()) {
                    entries.add(ItemImagePreviewEntry(itemIndex, imageIndex, resolvedPath, imageNames.size))
                } else {
                    Logger.w("ImagePreviewHelper", "单品图片不存在: $resolvedPath")
                }
            }
        }

        if (entries.isEmpty()) {
            Logger.w("ImagePreviewHelper", "没有有效的单品图片")
            Toast.makeText(context, localizedString(context, com.torlenor.wardrobe.R.string.core_remaining_no_valid_item_images), Toast.LENGTH_SHORT).show()
            return null
        }

        // The start is the exact item and image if present, else the item's first surviving image,
        // else the first entry. Example: if item 1 image 3 was skipped, the preview opens on item
        // 1's first kept image.
        val startIndex = entries.indexOfFirst {
            it.itemIndex == currentIndex && it.imageIndex == currentImageIndex
        }.takeIf { it >= 0 } ?: entries.indexOfFirst {
            it.itemIndex == currentIndex
        }.takeIf { it >= 0 } ?: 0

        val imagePaths = entries.map { it.imagePath }

        // Every entry path already exists, so the filtered list normally keeps all entries. The
        // index reaching this listener then indexes entries directly.
        return previewMultipleImages(
            context = context,
            imagePaths = imagePaths,
            currentIndex = startIndex,
            sourceView = sourceView,
            listener = object : OnImagePreviewListener {
                // currentIndex is the flat position in entries and totalCount is entries.size,
                // both passed on unchanged as flatIndex and totalCount.
                override fun onImageChanged(currentIndex: Int, totalCount: Int) {
                    entries.getOrNull(currentIndex)?.let { entry ->
                        listener?.onImageChanged(entry.itemIndex, entry.imageIndex, currentIndex, totalCount)
                    }
                }

                override fun onPreviewClosed(currentIndex: Int) {
                    entries.getOrNull(currentIndex)?.let { entry ->
                        listener?.onPreviewClosed(entry.itemIndex, entry.imageIndex, currentIndex)
                    }
                }
            },
            indexTitleProvider = { index, _ ->
                previewIndexTitle(entries.getOrNull(index), items.size)
            }
        )
    }

    private fun resolveItemPreviewImagePath(context: Context, imageName: String): String {
        val normalizedName = imageName.trim()
        if (normalizedName.isBlank()) {
            return ""
        }

        val directFile = File(normalizedName)
        if (directFile.exists()) {
            return directFile.absolutePath
        }

        if (normalizedName.startsWith("file://")) {
            val filePath = normalizedName.removePrefix("file://")
            val fileUriPath = File(filePath)
            if (fileUriPath.exists()) {
                return fileUriPath.absolutePath
            }
        }

        return ImageStorageUtils.getImagePath(context, normalizedName)
    }

    /**
     * Example: itemIndex 1, imageIndex 2, itemImageCount 4 and 5 items give "2/5 · 3/4". An item
     * with one image gives just "2/5", and a null entry gives "1/1".
     */
    private fun previewIndexTitle(
        entry: ItemImagePreviewEntry?,
        itemTotal: Int
    ): String {
        if (entry == null) return "1/1"
        val itemOrdinal = entry.itemIndex + 1
        // Keeps the denominator at least 1, so an item total of 0 shows as "/1".
        val safeItemTotal = itemTotal.coerceAtLeast(1)
        return if (entry.itemImageCount <= 1) {
            "$itemOrdinal/$safeItemTotal"
        } else {
            "$itemOrdinal/$safeItemTotal · ${entry.imageIndex + 1}/${entry.itemImageCount}"
        }
    }
    
    /**
     * 快速预览备注图片列表
     * @param context 上下文
     * @param imagePaths 备注图片路径列表
     * @param currentIndex 当前显示索引
     */
    fun previewRemarkImages(
        context: Context,
        imagePaths: List<String>,
        currentIndex: Int = 0
    ) {
        // Opens with no listener, title provider or action bar. The returned dialog is discarded.
        previewMultipleImages(context, imagePaths, currentIndex)
    }
}
