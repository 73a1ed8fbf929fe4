/*
 * Renders a text sticker by turning the model's text info into a bitmap and handing it to the base
 * sticker view, either on the calling thread or in a background coroutine whose result is applied
 * on the main thread. A hash of text, color, background flag and alignment records which content
 * the cached bitmap shows. A finished bitmap is applied only if that hash still matches the
 * current model; otherwise it is recycled. Edits come from the built-in popup or from
 * updateTextInfo; both copy the model, re-render and notify the listener with old and new models.
 * release, also run on detach, cancels pending work and drops every reference.
 */
package com.torlenor.wardrobe.ui.pin

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

import androidx.fragment.app.FragmentManager

import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerTextModel
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.ui.pin.dialogs.TextEditPopupView
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TextToImageRenderer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 文字贴纸View
 * 继承自StickerItemView，专门处理文字贴纸的渲染和编辑
 */
class TextStickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StickerItemView(context, attrs, defStyleAttr) {

    /**
     * Current model; null before setTextStickerModel and after release, and every render or edit
     * path returns early while it is null.
     */
    private var textStickerModel: StickerItemModel? = null
    private var textStickerListener: TextStickerListener? = null
    private var fragmentManager: FragmentManager? = null
    /**
     * Main-based scope with a SupervisorJob, so one failed render does not cancel other renders;
     * once release cancels it, later background renders launched here never run.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // 缓存生成的文字图片
    private var cachedTextBitmap: Bitmap? = null
    /**
     * Hash of the last applied model; it starts at 0, the same value calculateModelHashCode gives
     * for missing textInfo, so shouldRegenerateImage also checks that the cache is non-null.
     */
    private var lastModelHashCode: Int = 0

    /**
     * 文字贴纸监听器
     */
    interface TextStickerListener : StickerItemListener {
        /**
         * 文字内容被编辑时回调
         */
        fun onTextStickerEdited(
            stickerView: TextStickerView,
            oldModel: StickerItemModel,
            newModel: StickerItemModel
        )
        
        /**
         * 文字编辑弹窗打开时回调
         */
        fun onTextStickerEditStarted(stickerView: TextStickerView, model: StickerItemModel)
    }

    /**
     * 是否使用外部编辑模式（由父容器处理编辑Fragment）
     */
    private var useExternalEditor: Boolean = false

    /**
     * 当前渲染内容变化后回调（仅在bitmap真正更新时触发）
     */
    private var renderedContentChangedListener: ((TextStickerView) -> Unit)? = null

    /**
     * 设置是否使用外部编辑模式
     */
    fun setUseExternalEditor(enabled: Boolean) {
        useExternalEditor = enabled
    }

    /**
     * 设置渲染内容变化回调
     */
    fun setOnRenderedContentChangedListener(listener: ((TextStickerView) -> Unit)?) {
        renderedContentChangedListener = listener
    }

    /**
     * 设置文字贴纸模型
     */
    fun setTextStickerModel(
        model: StickerItemModel,
        generateImage: Boolean = true,
        renderSynchronously: Boolean = false
    ) {
        // Both checks run before anything is stored, so a rejected model leaves the previous model
        // and bitmap in place.
        if (model.type != StickerType.TEXT) {
            throw IllegalArgumentException("TextStickerView只能使用TEXT类型的StickerItemModel")
        }

        if (model.textInfo == null) {
            throw IllegalArgumentException("文字贴纸模型必须包含textInfo数据")
        }

        this.textStickerModel = model
        super.setStickerModel(model, false) // 先不生成图片，等文字图片生成完成后再更新

        if (generateImage) {
            if (renderSynchronously) {
                // The bitmap is built and applied before this call returns, unlike
                // updateTextContent, which may finish later on the IO dispatcher.
                regenerateTextImageSynchronously()
            } else {
                updateTextContent()
            }
        }
    }

    /**
     * 获取可用于导出的文字贴纸模型快照
     */
    fun getTextStickerModelForExport(): StickerItemModel? {
        // Returns the stored instance itself after updateModelFromCurrentView has been run on it,
        // not a separate copy.
        val model = textStickerModel ?: return null
        updateModelFromCurrentView(model)
        return model
    }

    /**
     * 设置FragmentManager（用于显示编辑弹窗）
     */
    fun setFragmentManager(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
    }

    /**
     * 设置文字贴纸监听器
     */
    fun setTextStickerListener(listener: TextStickerListener) {
        // The same object is also registered with the base view, so it receives both base sticker
        // callbacks and the text edit callbacks.
        this.textStickerListener = listener
        // 设置父类的监听器
        setListener(listener)
    }

    /**
     * 更新文字贴纸内容
     */
    fun updateTextContent() {
        val model = textStickerModel ?: return
        val textInfo = model.textInfo ?: return

        // 检查是否需要重新生成图片
        if (shouldRegenerateImage(model)) {
            // Only the four hashed fields trigger a re-render here; a change to any other textInfo
            // field reuses the cached bitmap.
            regenerateTextImage()
        } else {
            // 使用缓存的图片
            cachedTextBitmap?.let { bitmap ->
                setStickerBitmap(bitmap)
            }
        }
    }

    /**
     * 进入编辑模式
     */
    fun enterEditMode() {
        // The listener is told editing started even in external editor mode; in internal mode
        // without a fragment manager nothing else happens.
        val model = textStickerModel ?: return
        val textInfo = model.textInfo ?: return

        // 通知监听器编辑开始
        textStickerListener?.onTextStickerEditStarted(this, model)

        // 如果不使用外部编辑器，则在内部处理编辑
        if (!useExternalEditor) {
            val fragmentManager = this.fragmentManager ?: return

            // 显示文字编辑弹窗
            TextEditPopupView.show(
                fragmentManager = fragmentManager,
                initialText = textInfo.text,
                textInfo,
                onConfirm = { stickerTextModel ->
                    handleTextEditConfirm(stickerTextModel)
                },
                onCancel = {
                    // 取消编辑，无需特殊处理
                }
            )
        }
    }

    /**
     * Tapping a sticker that is already selected opens editing.
     */
    override fun onSelectedStickerTapped() {
        enterEditMode()
    }

    /**
     * 重新生成文字图片
     */
    private fun regenerateTextImage() {
        val model = textStickerModel ?: return

        // The model is captured at launch, and applyGeneratedTextBitmap later compares it with
        // whatever model is current; exceptions from rendering or applying are logged on Main.
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val bitmap = buildTextBitmap(model)
                withContext(Dispatchers.Main) {
                    applyGeneratedTextBitmap(model, bitmap)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    handleImageGenerationError(e)
                }
            }
        }
    }

    private fun regenerateTextImageSynchronously() {
        val model = textStickerModel ?: return
        try {
            val bitmap = buildTextBitmap(model)
            applyGeneratedTextBitmap(model, bitmap)
        } catch (e: Exception) {
            handleImageGenerationError(e)
        }
    }

    private fun buildTextBitmap(model: StickerItemModel): Bitmap {
        val textInfo = model.textInfo
            ?: throw IllegalArgumentException("文字贴纸模型必须包含textInfo数据")
        return TextToImageRenderer.generateStickerTextImage(context, textInfo)
    }

    /**
     * Example: a render starts for "Hi", then the text becomes "Hello" before it finishes; the
     * hashes differ, so the "Hi" bitmap is recycled instead of shown.
     */
    private fun applyGeneratedTextBitmap(model: StickerItemModel, bitmap: Bitmap) {
        val currentModel = textStickerModel
        val currentModelHash = calculateModelHashCode(model)
        // 仅当生成时的文字内容仍与当前模型一致时才应用，否则丢弃该位图
        if (currentModel != null && calculateModelHashCode(currentModel) == currentModelHash) {
            // The previous cached bitmap is recycled before the new one replaces it in the cache
            // and in the base view.
            clearCachedBitmap()
            cachedTextBitmap = bitmap
            setStickerBitmap(bitmap)
            lastModelHashCode = currentModelHash
            // Fires only here, so listeners hear about bitmaps that were actually applied, not
            // discarded ones.
            renderedContentChangedListener?.invoke(this)
        } else if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * 处理文字编辑确认
     */
    private fun handleTextEditConfirm(newTextModel: StickerTextModel) {
        // The old model is synced with the view first, so the copy keeps the current view state;
        // the listener receives that synced instance as oldModel.
        val oldModel = textStickerModel ?: return
        updateModelFromCurrentView(oldModel)

        // 创建新的模型
        val newModel = oldModel.copy(textInfo = newTextModel)

        // 更新模型并重新生成图片
        setTextStickerModel(newModel, generateImage = true)

        // 通知监听器
        textStickerListener?.onTextStickerEdited(this, oldModel, newModel)
    }

    /**
     * 计算模型的哈希值（用于判断是否需要重新生成图片）
     */
    private fun calculateModelHashCode(model: StickerItemModel): Int {
        // Weighted sum of four field hashes; Int arithmetic may wrap, which does not matter for
        // the equality checks that use it.
        val textInfo = model.textInfo ?: return 0
        return textInfo.text.hashCode() * 31 + 
               textInfo.colorHex.hashCode() * 23 +
               textInfo.showBackground.hashCode() * 19 +
               textInfo.textAlign.hashCode() * 13
    }

    /**
     * 处理图片生成错误
     */
    private fun handleImageGenerationError(error: Exception) {
        Logger.e("TextStickerView", "Failed to generate text image", error)
    }

    /**
     * 检查是否需要重新生成图片
     */
    private fun shouldRegenerateImage(model: StickerItemModel): Boolean {
        val currentModelHash = calculateModelHashCode(model)
        // True on the first render (no cache yet) and whenever any hashed field differs from the
        // applied one.
        return currentModelHash != lastModelHashCode || cachedTextBitmap == null
    }

    /**
     * 直接更新文字贴纸信息（不经过弹窗）
     */
    fun updateTextInfo(textInfo: StickerTextModel) {
        // Unlike the popup path, the given textInfo is copied, so the stored model does not share
        // the caller's instance; rendering then runs asynchronously.
        val oldModel = textStickerModel ?: return
        updateModelFromCurrentView(oldModel)

        // 创建新的模型
        val newModel = oldModel.copy(textInfo = textInfo.copy())

        // 更新模型并重新生成图片
        setTextStickerModel(newModel, generateImage = true)

        // 通知监听器
        textStickerListener?.onTextStickerEdited(this, oldModel, newModel)
    }

    /**
     * 清除缓存的位图
     */
    private fun clearCachedBitmap() {
        // Skips bitmaps already recycled, so a second call only sets the field to null again.
        cachedTextBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        cachedTextBitmap = null
    }

    /**
     * 释放资源（应该在View销毁时调用）
     */
    fun release() {
        // Cancelling first stops pending background renders from applying a bitmap after the cache
        // is cleared.
        coroutineScope.cancel()
        clearCachedBitmap()
        textStickerModel = null
        textStickerListener = null
        fragmentManager = null
        renderedContentChangedListener = null
    }

    /**
     * Inset in dp that the base view uses for the selection border.
     */
    override fun selectionBorderInsetDp(): Int = 10
    /**
     * Tells the base view to size the sticker from the generated bitmap.
     */
    override fun usesIntrinsicBitmapSize(): Boolean = true

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detach the view has no model, listeners or live scope, so a reattached view needs
        // a new model, and only synchronous rendering still works.
        release()
    }
    companion object {
        /**
         * 从模型创建文字贴纸View
         */
        @JvmStatic
        fun createFromModel(
            context: Context,
            model: StickerItemModel,
            fragmentManager: FragmentManager,
            renderSynchronously: Boolean = false
        ): TextStickerView {
            if (model.type != StickerType.TEXT) {
                throw IllegalArgumentException("Model must be of type TEXT")
            }

            val textStickerView = TextStickerView(context)
            textStickerView.setFragmentManager(fragmentManager)
            // generateImage stays true; rendering is asynchronous unless renderSynchronously is
            // set.
            textStickerView.setTextStickerModel(model, renderSynchronously = renderSynchronously)

            return textStickerView
        }

        /**
         * 从模型创建仅用于渲染的文字贴纸View
         * 不设置FragmentManager和监听器，专注于渲染功能
         */
        @JvmStatic
        fun createFromModelForRender(
            context: Context,
            model: StickerItemModel
        ): TextStickerView {
            if (model.type != StickerType.TEXT) {
                throw IllegalArgumentException("Model must be of type TEXT")
            }

            val textStickerView = TextStickerView(context)
            // Render mode is set before the model, and rendering is synchronous, so the bitmap is
            // in place on return unless rendering failed and was only logged.
            textStickerView.setRenderOnlyMode(true)
            textStickerView.setTextStickerModel(model, renderSynchronously = true)

            return textStickerView
        }
    }

}
