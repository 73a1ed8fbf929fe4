/*
 * Lets a fragment get images from the camera or the gallery and hands them to an
 * OnImageSelectedListener as decoded, size-limited bitmaps, or as URIs for multi-select when the
 * listener accepts them. Each instance entry point first checks privacy consent. It then uses
 * SystemPhotoPicker when that reports itself available, and otherwise asks PermissionUtils for
 * storage access before opening PictureSelector. Picked URIs are decoded on the IO dispatcher by
 * loadAndCompressBitmapFromUri and passed to processSelectedImages, and every failure goes through
 * notifyError, which shows a toast and calls the listener. Camera capture writes to a FileProvider
 * URI in the cache directory, and the pending file and URI are kept in fields that are also saved
 * in the fragment's saved state, so a recreated helper can finish the capture. The companion
 * functions offer callback-based variants that don't use the listener.
 */
package com.torlenor.wardrobe.utils

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.torlenor.wardrobe.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片选择帮助类
 * 支持从相册选择图片或使用相机拍照
 */
class ImagePickerHelper(private val fragment: Fragment) {
    
    /**
     * 图片选择结果回调接口
     */
    interface OnImageSelectedListener {
        /**
         * 图片选择成功回调 - 返回Bitmap列表
         * @param images 选中的图片Bitmap列表
         */
        fun onImagesSelected(images: List<Bitmap>)

        /**
         * 多选拿到系统凭证 URI 列表后的优先回调。
         *
         * 调用方可在此直接消费 URI 列表，跳过中间 Bitmap 解码；
         * 若调用方返回 false，则继续走原有的整批解码路径。
         */
        fun onImageUrisSelected(imageUris: List<Uri>): Boolean = false
        
        /**
         * 图片选择取消回调
         */
        fun onImageSelectionCanceled()
        
        /**
         * 图片选择错误回调
         * @param error 错误信息
         */
        fun onImageSelectionError(error: String)
    }
    
    /** 当前拍照临时文件 */
    private var currentPhotoFile: File? = null
    /** 当前拍照临时文件对应的输出 URI */
    private var currentPhotoUri: Uri? = null
    /** 图片选择结果回调 */
    internal var imageSelectedListener: OnImageSelectedListener? = null

    /**
     * Because the constructor calls registerForActivityResult and registerSavedStateProvider, the
     * helper has to be built while the fragment is being set up, as the AndroidX result API
     * requires. Only one helper can hold STATE_PENDING_PHOTO per fragment at a time, because the
     * registry rejects a key that is already registered, until release unregisters it.
     */
    init {
        // The camera result reaches the helper of a recreated host, so the pending capture is kept
        // in the fragment's saved state; otherwise its output URI and file would be lost.
        fragment.savedStateRegistry.consumeRestoredStateForKey(STATE_PENDING_PHOTO)?.let { state ->
            currentPhotoFile = state.getString(STATE_PHOTO_FILE)?.let(::File)
            // Both values come back in the String forms that the provider below writes: the file
            // as its path and the URI through toString. A missing entry leaves the field null.
            currentPhotoUri = state.getString(STATE_PHOTO_URI)?.let(Uri::parse)
        }
        // The lambda runs at each save, so it records whichever capture is pending at that moment,
        // or two nulls if none is.
        fragment.savedStateRegistry.registerSavedStateProvider(STATE_PENDING_PHOTO) {
            bundleOf(STATE_PHOTO_FILE to currentPhotoFile?.path, STATE_PHOTO_URI to currentPhotoUri?.toString())
        }
    }

    /** 相机拍照结果启动器 */
    private val cameraLauncher: ActivityResultLauncher<Intent> = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val photoUri = currentPhotoUri
        // Local copies are taken first so that the cleanup below clears only this capture's state,
        // even if the fields have changed by the time the coroutine finishes.
        val photoFile = currentPhotoFile
        // Any result code other than RESULT_OK, including a back press in the camera, is reported
        // as a cancellation.
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            photoUri?.let { uri ->
                GlobalScope.launch(Dispatchers.Main) {
                    val bitmap = loadAndCompressBitmapFromUri(uri)
                    if (bitmap != null) {
                        processSelectedImages(listOf(bitmap))
                    } else {
                        notifyError(R.string.review_camera_image_unavailable)
                    }
                    // The captured file is deleted once decoding is done, whether it succeeded or
                    // not, because the bitmap is already in memory.
                    clearCurrentPhotoState(uri, photoFile, true)
                }
            } ?: run {
                // This branch runs when no output URI is pending, for example when the saved state
                // held none. It then reads the small bitmap that ACTION_IMAGE_CAPTURE returns in
                // the "data" extra.
                Logger.w(TAG, "⚠️ 无法获取临时文件URI，尝试获取缩略图")
                // 没有输出 URI 时退回到相机返回的缩略图
                val bitmap = result.data?.extras?.get("data") as? Bitmap
                bitmap?.let {
                    processSelectedImages(listOf(it))
                } ?: run {
                    Logger.w(TAG, "⚠️ 无法从相机结果中获取图片")
                    notifyError(R.string.review_camera_image_unavailable)
                }
                // photoUri is null here, but a leftover photoFile still gets deleted and its field
                // cleared.
                clearCurrentPhotoState(photoUri, photoFile, true)
            }
        } else {
            imageSelectedListener?.onImageSelectionCanceled()
            clearCurrentPhotoState(photoUri, photoFile, true)
        }
    }
    
    /**
     * 设置图片选择结果回调监听器
     * @param listener OnImageSelectedListener 回调监听器
     */
    fun setOnImageSelectedListener(listener: OnImageSelectedListener) {
        // Only one listener is held, so this replaces any earlier one. Results that arrive after
        // release find it null and are dropped.
        this.imageSelectedListener = listener
    }
    
    /**
     * 从相机拍照
     * 先确认隐私授权，然后启动相机拍照
     */
    fun takePicture() {
        try {
            // When consent is not confirmed, the method returns without calling the listener, so
            // the caller gets neither a result nor a cancellation.
            if (!PrivacyConsentManager.ensurePrivacyConsent(fragment.requireContext())) {
                return
            }
            launchCamera()
            
        } catch (e: Exception) {
            Logger.e(TAG, "❌ 拍照流程失败", e)
            // launchCamera handles its own failures, so this mainly catches a requireContext
            // failure when the fragment is detached.
            notifyError(R.string.review_start_camera_failed)
        }
    }
    
    /**
     * 从相册选择单张图片
     * 优先使用系统照片选择器，不可用时使用PictureSelector
     */
    fun pickSingleImage() {
        try {
            if (!PrivacyConsentManager.ensurePrivacyConsent(fragment.requireContext())) {
                return
            }
            if (SystemPhotoPicker.isAvailable(fragment.requireContext())) {
                // A null URI from the system picker means the user backed out, so it is reported
                // as a cancellation rather than an error.
                SystemPhotoPicker.pickSingle(fragment) { uri ->
                    if (uri == null) {
                        imageSelectedListener?.onImageSelectionCanceled()
                        return@pickSingle
                    }
                    processImageUriAsync(uri) { bitmap ->
                        if (bitmap != null) {
                            processSelectedImages(listOf(bitmap))
                        } else {
                            notifyError(R.string.review_image_read_failed)
                        }
                    }
                }
                return
            }

            // This is the fallback when the system picker is unavailable. On denial,
            // requestPhotoLibraryPermission reports a cancellation.
            requestPhotoLibraryPermission {
                try {
                    // Single-select mode with direct return, no camera tile and no GIFs. The
                    // permission interceptor reports every permission as granted, because
                    // PermissionUtils has already granted it.
                    PictureSelector.create(fragment)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isDirectReturnSingle(true)
                        .isDisplayCamera(false)
                        .isPreviewImage(true)
                        .isGif(false)
                        .setPermissionsInterceptListener(createPictureSelectorPermissionListener())
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                // An empty or null result counts as a cancellation. With only one
                                // item allowed, just the first entry is read.
                                if (!result.isNullOrEmpty()) {
                                    val localMedia = result[0]
                                    val uri = resolveLocalMediaUri(localMedia)
                                    if (uri != null) {
                                        processImageUriAsync(uri) { bitmap ->
                                            if (bitmap != null) {
                                                processSelectedImages(listOf(bitmap))
                                            } else {
                                                notifyError(R.string.review_image_read_failed)
                                            }
                                        }
                                    } else {
                                        notifyError(R.string.review_image_read_failed)
                                    }
                                } else {
                                    imageSelectedListener?.onImageSelectionCanceled()
                                }
                            }

                            override fun onCancel() {
                                imageSelectedListener?.onImageSelectionCanceled()
                            }
                        })
                } catch (e: Exception) {
                    // This inner catch exists because the lambda is invoked by PermissionUtils,
                    // possibly after pickSingleImage has returned, so the outer try cannot be
                    // relied on to cover it.
                    Logger.e(TAG, "❌ PictureSelector 单选图片失败，错误类型: ${e.javaClass.simpleName}", e)
                    Logger.e(TAG, "❌ 错误详情: ${e.message}")
                    notifyError(R.string.review_open_gallery_failed)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "❌ PictureSelector 单选图片失败，错误类型: ${e.javaClass.simpleName}", e)
            Logger.e(TAG, "❌ 错误详情: ${e.message}")
            notifyError(R.string.review_open_gallery_failed)
        }
    }
    
    /**
     * 从相册选择多张图片
     * @param maxSelectNum 最大选择数量
     */
    fun pickMultipleImages(maxSelectNum: Int) {
        try {
            if (!PrivacyConsentManager.ensurePrivacyConsent(fragment.requireContext())) {
                return
            }
            if (SystemPhotoPicker.isAvailable(fragment.requireContext())) {
                // maxSelectNum is passed through unchanged. An empty list is treated as a
                // cancellation.
                SystemPhotoPicker.pickMultiple(fragment, maxSelectNum) { uris ->
                    if (uris.isEmpty()) {
                        imageSelectedListener?.onImageSelectionCanceled()
                        return@pickMultiple
                    }
                    processMultipleImageUrisAsync(uris)
                }
                return
            }

            requestPhotoLibraryPermission {
                try {
                    PictureSelector.create(fragment)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setMaxSelectNum(maxSelectNum)
                        .setMinSelectNum(1)
                        .isDisplayCamera(false)
                        .isPreviewImage(true)
                        .isGif(false)
                        .setPermissionsInterceptListener(createPictureSelectorPermissionListener())
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                // Items with no usable path are dropped. For example, from 3 picks
                                // where one has only blank paths, 2 URIs remain. If none remain,
                                // the result is reported as a cancellation rather than an error.
                                val uris = result.orEmpty().mapNotNull { resolveLocalMediaUri(it) }
                                if (uris.isEmpty()) {
                                    imageSelectedListener?.onImageSelectionCanceled()
                                } else {
                                    processMultipleImageUrisAsync(uris)
                                }
                            }

                            override fun onCancel() {
                                imageSelectedListener?.onImageSelectionCanceled()
                            }
                        })
                } catch (e: Exception) {
                    Logger.e(TAG, "❌ PictureSelector 多选图片失败，错误类型: ${e.javaClass.simpleName}", e)
                    Logger.e(TAG, "❌ 错误详情: ${e.message}")
                    notifyError(R.string.review_open_gallery_failed)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "❌ PictureSelector 多选图片失败，错误类型: ${e.javaClass.simpleName}", e)
            Logger.e(TAG, "❌ 错误详情: ${e.message}")
            notifyError(R.string.review_open_gallery_failed)
        }
    }

    /**
     * A storage-permission denial is reported to the listener as a cancellation, not as an error.
     */
    private fun requestPhotoLibraryPermission(onGranted: () -> Unit) {
        PermissionUtils.requestStoragePermissions(
            fragment = fragment,
            onGranted = onGranted,
            onDenied = {
                imageSelectedListener?.onImageSelectionCanceled()
            }
        )
    }
    
    /**
     * 启动相机拍照
     */
    private fun launchCamera() {
        try {
            // The file is only named here; nothing is written until the camera app writes to the
            // URI.
            val outputFile = createCameraOutputFile(fragment.requireContext())
            // The file is stored before the URI is built so that, if getUriForFile throws, the
            // catch below can still clear the field.
            currentPhotoFile = outputFile
            // The authority has to match a FileProvider declared for this package, and the file's
            // directory must be covered by that provider's paths; otherwise getUriForFile throws
            // and the capture stops with a start-camera error.
            val photoUri = FileProvider.getUriForFile(
                fragment.requireContext(),
                "${fragment.requireContext().packageName}.fileprovider",
                outputFile
            )
            currentPhotoUri = photoUri
            if (photoUri == null) {
                throw IllegalStateException("拍照输出 URI 创建失败")
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            configureCameraIntent(intent, photoUri)

            try {
                // The launcher's callback reads currentPhotoUri and currentPhotoFile, so both must
                // be set before this call.
                cameraLauncher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                // Without a camera app, the pending state is cleared, an error is reported, and
                // the single-image gallery picker is opened instead. The listener can therefore
                // receive onImageSelectionError and afterwards a picked image or a cancellation.
                Logger.w(TAG, "⚠️ 未找到系统相机应用，fallback到图库", e)
                clearCurrentPhotoState()
                notifyError(R.string.review_camera_unavailable)
                pickSingleImage()
            }

        } catch (e: Exception) {
            Logger.e(TAG, "❌ 启动相机失败", e)
            notifyError(R.string.review_start_camera_failed)
            clearCurrentPhotoState()
        }
    }

    /**
     * The file goes to cacheDir/camera_images as WARDROBE_<current millis>.jpg. The directory is
     * created on first use.
     */
    private fun createCameraOutputFile(context: Context): File {
        val timeStamp = System.currentTimeMillis()
        val imageFileName = "WARDROBE_$timeStamp.jpg"
        val outputDir = File(context.cacheDir, "camera_images")

        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }

        return File(outputDir, imageFileName)
    }

    /**
     * EXTRA_OUTPUT tells the camera where to write. The URI is also put into clipData so that the
     * read and write grant flags apply to it for the app that handles the intent.
     */
    private fun configureCameraIntent(intent: Intent, photoUri: Uri) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        intent.clipData = ClipData.newRawUri(null, photoUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    /**
     * A field is cleared only while it still equals the value passed in, so a late result from an
     * older capture cannot wipe a newer pending one. The given file is deleted whenever deleteFile
     * is true. Called with no arguments, it clears the current state and deletes the current file.
     */
    private fun clearCurrentPhotoState(
        photoUri: Uri? = currentPhotoUri,
        photoFile: File? = currentPhotoFile,
        deleteFile: Boolean = true
    ) {
        if (currentPhotoUri == photoUri) {
            currentPhotoUri = null
        }
        if (currentPhotoFile == photoFile) {
            currentPhotoFile = null
        }
        try {
            if (deleteFile) {
                photoFile?.takeIf { it.exists() }?.delete()
            }
        } catch (e: Exception) {
            Logger.w(TAG, "清理临时文件失败", e)
        }
    }

    /**
     * 处理选中的图片
     * @param images 图片Bitmap列表
     */
    internal fun processSelectedImages(images: List<Bitmap>) {
        // This path is reached, for example, when every URI in a multi-select fails to decode and
        // the list comes out empty.
        if (images.isEmpty()) {
            Logger.w(TAG, "❌ 图片列表为空，终止处理")
            notifyError(R.string.review_no_valid_image_selected)
            return
        }
        
        // Exceptions thrown by the listener are caught and turned into an error notification
        // instead of reaching the caller.
        try {
            // 直接返回图片列表给回调
            imageSelectedListener?.onImagesSelected(images)
            
        } catch (e: Exception) {
            Logger.e(TAG, "❌ 调用onImagesSelected回调失败", e)
            notifyError(R.string.review_image_callback_failed)
        }
    }
    
    /**
     * 异步处理图片URI
     * @param uri 图片URI
     * @param callback 处理完成回调
     */
    internal fun processImageUriAsync(uri: Uri, callback: (Bitmap?) -> Unit) {
        // The coroutine runs in GlobalScope, so it is not cancelled with the fragment. If the
        // fragment has lost its context by the time decoding starts, the callback receives null.
        GlobalScope.launch(Dispatchers.Main) {
            val bitmap = loadAndCompressBitmapFromUri(uri)
            callback(bitmap)
        }
    }
    
    /**
     * 异步处理图片URI列表
     * @param uriList 图片URI列表
     */
    internal fun processMultipleImageUrisAsync(uriList: List<Uri>) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // The listener gets the URIs first. Returning true ends processing here, and no
                // bitmaps are decoded.
                if (imageSelectedListener?.onImageUrisSelected(uriList) == true) {
                    return@launch
                }

                val bitmapList = mutableListOf<Bitmap>()

                // The URIs are decoded one at a time with the smaller 1280 limit. Failed ones are
                // logged with a 1-based index and skipped. For example, with 4 URIs where the
                // second fails, a list of 3 is delivered and the log names image 2.
                uriList.forEachIndexed { index, uri ->
                    val bitmap = withContext(Dispatchers.IO) {
                        loadAndCompressBitmapFromUri(uri, TARGET_MULTI_BITMAP_MAX_SIDE)
                    }
                    bitmap?.let {
                        bitmapList.add(it)
                    } ?: run {
                        Logger.w(TAG, "⚠️ 第 ${index + 1} 张图片处理失败")
                    }
                }

                withContext(Dispatchers.Main) {
                    processSelectedImages(bitmapList)
                }

            } catch (e: Exception) {
                Logger.e(TAG, "❌ 多选图片处理过程中发生错误", e)
                withContext(Dispatchers.Main) {
                    notifyError(R.string.review_image_read_failed)
                }
            } catch (e: OutOfMemoryError) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Any
                // bitmaps decoded so far are dropped and one read error is reported.
                Logger.e(TAG, "❌ 多选图片处理内存不足", e)
                withContext(Dispatchers.Main) {
                    notifyError(R.string.review_image_read_failed)
                }
            }
        }
    }
    
    /**
     * 从URI加载并压缩Bitmap
     * @param uri 图片URI
     * @param maxSide 目标最大边长
     * @return Bitmap对象或null
     */
    private suspend fun loadAndCompressBitmapFromUri(
        uri: Uri,
        maxSide: Int = TARGET_BITMAP_MAX_SIDE
    ): Bitmap? = withContext(Dispatchers.IO) {
        try {
            // Going through fragment.context instead of requireContext makes a detached fragment
            // give null instead of throwing. The application context keeps the decoder from
            // holding on to the activity.
            val context = fragment.context?.applicationContext ?: return@withContext null
            // The same limit is passed for both width and height. Any exception or
            // OutOfMemoryError from decoding is turned into a null result below.
            ImageUtils.compressImage(context, uri, maxSide, maxSide, 0L)
        } catch (e: Exception) {
            Logger.e(TAG, "❌ 从URI加载Bitmap失败", e)
            null
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "❌ 从URI加载Bitmap内存不足", e)
            null
        }
    }
    
    /**
     * 通知错误信息（内部方法，支持字符串）
     */
    private fun notifyError(message: String) {
        // The toast is shown only while the fragment still has a context, but the listener is
        // called either way. A failure in either is logged and not rethrown.
        try {
            fragment.context?.let { context ->
                android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
            }
            imageSelectedListener?.onImageSelectionError(message)
        } catch (e: Exception) {
            Logger.e(TAG, "通知错误信息失败", e)
        }
    }
    
    /**
     * 通知错误信息（支持字符串资源ID）
     * @param messageRes 字符串资源ID
     */
    internal fun notifyError(messageRes: Int) {
        // When the fragment is detached, the message cannot be resolved, so neither the toast nor
        // the listener's onImageSelectionError happens.
        fragment.context?.getString(messageRes)?.let { message ->
            notifyError(message)
        }
    }
    
    /**
     * 清理资源
     * 在Fragment销毁时调用
     */
    fun release() {
        // After release, late results from coroutines still running reach no listener.
        // Unregistering the provider lets a new helper register the same key.
        imageSelectedListener = null
        fragment.savedStateRegistry.unregisterSavedStateProvider(STATE_PENDING_PHOTO)
    }
    
    /**
     * 静态工具方法和常量定义
     */
    companion object {
        /** 日志标签 */
        private const val TAG = "ImagePickerHelper"

        /** 重建时保存的待返回拍照状态 */
        private const val STATE_PENDING_PHOTO = "image_picker_pending_photo"
        /**
         * These are keys inside the bundle saved under STATE_PENDING_PHOTO.
         */
        private const val STATE_PHOTO_FILE = "photo_file"
        private const val STATE_PHOTO_URI = "photo_uri"

        /** 默认目标边长 */
        private const val TARGET_BITMAP_MAX_SIDE = 1920

        /** 多选图片解码使用的目标边长 */
        private const val TARGET_MULTI_BITMAP_MAX_SIDE = 1280
        
        /**
         * 启动单张图片选择器
         * @param fragment 当前Fragment
         * @param callback 回调函数，接收图片URI
         */
        fun launchSingleImagePickerNew(fragment: Fragment, callback: (Uri?) -> Unit) {
            // This variant skips the privacy-consent check and the listener. The callback gets the
            // picked URI, or null on cancel or permission denial.
            if (SystemPhotoPicker.isAvailable(fragment.requireContext())) {
                SystemPhotoPicker.pickSingle(fragment, callback)
                return
            }

            PermissionUtils.requestStoragePermissions(
                fragment = fragment,
                onGranted = {
                    PictureSelector.create(fragment)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isDirectReturnSingle(true)
                        .isDisplayCamera(false)
                        .isGif(false)
                        .setPermissionsInterceptListener(createPictureSelectorPermissionListener())
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                // Only the first item is used. The URI is null when no path could
                                // be resolved.
                                val uri = result?.firstOrNull()?.let { resolveLocalMediaUri(it) }
                                // The result is held until the fragment is resumed, while onCancel
                                // below calls the callback straight away.
                                dispatchCallbackWhenResumed(fragment) { callback(uri) }
                            }

                            override fun onCancel() {
                                callback(null)
                            }
                        })
                },
                onDenied = { callback(null) }
            )
        }

        /**
         * 启动单张图片选择器 (Activity重载版本)
         * @param activity 当前Activity
         * @param callback 回调函数，接收图片URI
         */
        fun launchSingleImagePickerNew(activity: FragmentActivity, callback: (Uri?) -> Unit) {
            // Unlike the fragment version, results here are passed on at once, without waiting for
            // a lifecycle state.
            if (SystemPhotoPicker.isAvailable(activity)) {
                SystemPhotoPicker.pickSingle(activity, callback)
                return
            }

            PermissionUtils.requestStoragePermissions(
                activity = activity,
                onGranted = {
                    PictureSelector.create(activity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isDirectReturnSingle(true)
                        .isDisplayCamera(false)
                        .isGif(false)
                        .setPermissionsInterceptListener(createPictureSelectorPermissionListener())
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                callback(result?.firstOrNull()?.let { resolveLocalMediaUri(it) })
                            }

                            override fun onCancel() {
                                callback(null)
                            }
                        })
                },
                onDenied = { callback(null) }
            )
        }
        
        /**
         * 启动多张图片选择器
         * @param fragment 当前Fragment
         * @param maxCount 最大选择数量
         * @param callback 回调函数，接收文件路径列表
         */
        fun launchMultipleImagePickerNew(fragment: Fragment, maxCount: Int, callback: (List<String>) -> Unit) {
            if (SystemPhotoPicker.isAvailable(fragment.requireContext())) {
                SystemPhotoPicker.pickMultiple(
                    fragment = fragment,
                    maxCount = maxCount,
                    callback = { uris -> callback(uris.map { it.toString() }) }
                )
                return
            }

            PermissionUtils.requestStoragePermissions(
                fragment = fragment,
                onGranted = {
                    PictureSelector.create(fragment)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setMaxSelectNum(maxCount)
                        .setMinSelectNum(1)
                        .isDisplayCamera(false)
                        .isGif(false)
                        .setPermissionsInterceptListener(createPictureSelectorPermissionListener())
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                // Items with no usable path are left out, so the list can be
                                // shorter than the selection, or empty.
                                val paths = result.orEmpty().mapNotNull { resolveLocalMediaPath(it) }
                                dispatchCallbackWhenResumed(fragment) { callback(paths) }
                            }

                            override fun onCancel() {
                                callback(emptyList())
                            }
                        })
                },
                onDenied = { callback(emptyList()) }
            )
        }

        /**
         * 存储权限已由 PermissionUtils 申请，PictureSelector 内部不再重复申请
         */
        internal fun createPictureSelectorPermissionListener(): OnPermissionsInterceptListener {
            // hasPermissions always answers true, and requestPermission reports the same array as
            // granted at once, so PictureSelector never shows its own prompt. Each use in this
            // class is made inside a PermissionUtils onGranted callback.
            return object : OnPermissionsInterceptListener {
                override fun requestPermission(
                    fragment: Fragment?,
                    permissionArray: Array<String>?,
                    call: OnRequestPermissionListener?
                ) {
                    call?.onCall(permissionArray, true)
                }

                override fun hasPermissions(fragment: Fragment?, permissionArray: Array<String>?): Boolean {
                    return true
                }
            }
        }

        /**
         * launchWhenResumed suspends until the lifecycle reaches RESUMED. If the fragment is
         * destroyed first, lifecycleScope is cancelled and the callback never runs.
         */
        internal fun dispatchCallbackWhenResumed(fragment: Fragment, callback: () -> Unit) {
            fragment.lifecycleScope.launchWhenResumed {
                callback()
            }
        }

        /**
         * Candidates are tried in the order availablePath, realPath, path. Each is trimmed and
         * blank ones are skipped. For example, availablePath "  " and realPath "/sdcard/a.jpg"
         * give "/sdcard/a.jpg". All blank or null gives null.
         */
        internal fun resolveLocalMediaPath(localMedia: LocalMedia): String? {
            return listOf(localMedia.availablePath, localMedia.realPath, localMedia.path)
                .mapNotNull { it?.trim() }
                .firstOrNull { it.isNotEmpty() }
        }

        internal fun resolveLocalMediaUri(localMedia: LocalMedia): Uri? {
            val mediaPath = resolveLocalMediaPath(localMedia) ?: return null
            return if (mediaPath.contains("://")) {
                Uri.parse(mediaPath)
            } else {
                Uri.fromFile(java.io.File(mediaPath))
            }
        }
        
        /**
         * 创建相机启动器
         * @param fragment 当前Fragment
         * @param callback 回调函数，接收图片文件路径
         * @return ActivityResultLauncher
         */
        fun createCameraLauncher(fragment: Fragment, callback: (String?) -> Unit): androidx.activity.result.ActivityResultLauncher<Intent> {
            // No output URI is paired with this launcher, so it reads the small bitmap in the
            // "data" extra, saves it as a JPEG in the cache, and passes on the file's absolute
            // path. A cancel, a missing bitmap or a failed save all give null.
            return fragment.registerForActivityResult(
                androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == android.app.Activity.RESULT_OK) {
                    val bitmap = (result.data?.extras?.get("data") as? Bitmap)
                    if (bitmap != null) {
                        // 将Bitmap保存到临时文件
                        val tempFile = saveBitmapToTempFile(fragment, bitmap)
                        callback(tempFile)
                    } else {
                        Logger.w(TAG, "未能获取拍照图片")
                        callback(null)
                    }
                } else {
                    callback(null)
                }
            }
        }
        
        /**
         * 启动相机拍照
         * @param launcher 相机启动器
         */
        fun launchCamera(launcher: androidx.activity.result.ActivityResultLauncher<Intent>) {
            try {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The intent carries no EXTRA_OUTPUT, which matches createCameraLauncher reading
                // the "data" extra.
                launcher.launch(intent)
            } catch (e: Exception) {
                Logger.e(TAG, "启动相机失败", e)
                // The exception is rethrown after logging, so the caller has to handle a missing
                // camera app, which shows up as ActivityNotFoundException.
                throw e
            }
        }
        
        /**
         * 异步将URI转换为Bitmap，在IO线程解码
         * @param fragment Fragment实例
         * @param uri 图片URI
         * @param callback 回调函数，接收Bitmap对象
         */
        fun convertUriToBitmapAsync(fragment: Fragment, uri: Uri, callback: (Bitmap?) -> Unit) {
            // lifecycleScope ties this work to the fragment, so it is cancelled on destroy and the
            // callback is then skipped. A detached fragment or a decode exception gives null.
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = try {
                    fragment.context?.applicationContext?.let { context ->
                        ImageUtils.compressImage(context, uri, TARGET_BITMAP_MAX_SIDE, TARGET_BITMAP_MAX_SIDE, 0L)
                    }
                } catch (e: Exception) {
                    null
                }
                withContext(Dispatchers.Main) {
                    callback(bitmap)
                }
            }
        }
        
        /**
         * 将URI转换为文件路径 (已废弃 - 改用convertUriToBitmapAsync)
         * @param fragment Fragment实例
         * @param uri 图片URI
         * @return 文件路径或null
         */
        @Deprecated(
            message = "使用convertUriToBitmapAsync替代，因为URI字符串不是有效的文件路径"
        )
        private fun getPathFromUri(fragment: Fragment, uri: Uri): String? {
            // 这个方法已废弃，因为 uri.toString() 返回的是 "content://..." 格式的URI字符串
            // 而不是真实的文件路径
            try {
                // Opening the stream only checks that the URI can be read. A null stream or a
                // failed open gives null.
                val inputStream = fragment.requireContext().contentResolver.openInputStream(uri)
                inputStream?.use {
                    // 这里我们无法直接获取真实文件路径，只能读取内容
                    return uri.toString()
                }
            } catch (e: Exception) {
                Logger.e(TAG, "URI转换失败", e)
                return null
            }
            return null
        }
        
        /**
         * 将Bitmap保存到临时文件
         * @param fragment Fragment实例
         * @param bitmap Bitmap对象
         * @return 临时文件路径
         */
        private fun saveBitmapToTempFile(fragment: Fragment, bitmap: Bitmap): String? {
            // The file is named camera_<current millis>.jpg in the cache root and written as JPEG
            // at quality 90. Any exception, including a detached fragment in requireContext, gives
            // null.
            try {
                val context = fragment.requireContext()
                val cacheDir = context.cacheDir
                val tempFile = File(cacheDir, "camera_${System.currentTimeMillis()}.jpg")
                
                FileOutputStream(tempFile).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                }
                
                return tempFile.absolutePath
            } catch (e: Exception) {
                Logger.e(TAG, "保存Bitmap失败", e)
                return null
            }
        }

    }
}
