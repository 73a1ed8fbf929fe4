/*
 * Shows a remark card: a one-line text field above a horizontal strip of image thumbnails,
 * followed by an add tile while there is room. Edits are reported through OnRemarkActionListener.
 * Typing goes through CustomRemarkTextWatcher, which waits 500 ms before reporting. The IME Done
 * key, losing focus and forceCommitText report at once. Every one of these paths compares against
 * the watcher's lastKnownValue, so the same text is reported only once. imageList is the card's
 * own list and is pushed into RemarkImageAdapter through updateImages. The adapter reads the
 * maximum count and the edit mode through lambdas, so it always sees the current values.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemRemarkImageBinding
import com.torlenor.wardrobe.databinding.LayoutRemarkCardBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.Logger
import java.io.File

/**
 * 备注卡片视图
 * 支持备注输入和图片展示
 */
class RemarkCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCardView<LayoutRemarkCardBinding>(context, attrs, defStyleAttr) {
    
    private lateinit var imageAdapter: RemarkImageAdapter
    private var listener: OnRemarkActionListener? = null
    private var focusListener: OnInputFocusListener? = null

    /**
     * The card's own image list, in display order. Positions passed to the listener and to
     * removeImage are indexes into it. The adapter keeps a separate copy, refreshed by
     * updateImages.
     */
    private val imageList = mutableListOf<String>()
    private var isSettingText = false
    
    // 自定义TextWatcher以便灵活控制生命周期
    private var textWatcher: CustomRemarkTextWatcher? = null

    /**
     * Starts true, so delete buttons are shown and the edit icon shows the done state until
     * setImageEditMode(false) is called.
     */
    private var isImageEditMode = true
    /**
     * Once imageList.size reaches this count, the adapter drops the add tile.
     */
    private var maxImageCount = DEFAULT_MAX_IMAGE_COUNT
    /**
     * The edit icon shows only when this flag is set and imageList is not empty.
     */
    private var isImageEditActionVisible = false

    override fun getViewBinding(inflater: LayoutInflater): LayoutRemarkCardBinding {
        return LayoutRemarkCardBinding.inflate(inflater)
    }

    override fun setupUI() {
        binding.apply {
            // 设置标题
            applyDetailCellTitleStyle(tvTitle)

            // 设置输入框样式
            etRemarkText.setTextColor(ColorManager.getTextColor(context))
            etRemarkText.setHintTextColor(ColorManager.getGray999Color(context))
            etRemarkText.inputType = android.text.InputType.TYPE_CLASS_TEXT
            etRemarkText.imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_DONE
            
            // Creating the watcher here, before the Done and focus listeners below, means those
            // listeners can read its lastKnownValue.
            setupTextWatcher()
            
            // 处理键盘完成动作
            etRemarkText.setOnEditorActionListener { textView, actionId, _ ->
                val actionAny = android.view.inputmethod.EditorInfo.IME_ACTION_DONE
                // Done reports the text immediately. Example: the user types "abc" and a report is
                // still pending. Done reports "abc" and stores it as lastKnownValue. When the
                // pending runnable fires, its own comparison fails and it reports nothing.
                if (actionId == actionAny) {
                    // 用户点击完成按钮：立即提交文本
                    val currentText = etRemarkText.text?.toString() ?: ""
                    val lastValue = textWatcher?.lastKnownValue ?: ""
                    
                    if (currentText != lastValue) {
                        listener?.onTextChanged(currentText)
                        textWatcher?.lastKnownValue = currentText
                    }
                    
                    // 清除焦点并收起键盘
                    etRemarkText.clearFocus()
                    // clearFocus above runs the focus listener with hasFocus false. Because
                    // lastKnownValue was updated first, that listener finds no change and stays
                    // silent.
                    val imm = context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(etRemarkText.windowToken, 0)
                    // Returning true consumes the action, so the IME's default Done handling does
                    // not also run.
                    true // 返回true表示已处理该动作
                } else {
                    false
                }
            }
            
            // 焦点监听器作为提交文本的保险
            etRemarkText.setOnFocusChangeListener { _, hasFocus ->
                listener?.onRemarkInputFocusChanged(hasFocus)

                // Losing focus commits any text the 500 ms wait has not yet reported. Gaining
                // focus passes the field to focusListener.
                if (!hasFocus) {
                    // 失去焦点时检查文本变化
                    val currentText = etRemarkText.text?.toString() ?: ""
                    val lastValue = textWatcher?.lastKnownValue ?: ""
                    
                    if (currentText != lastValue) {
                        listener?.onTextChanged(currentText)
                        textWatcher?.lastKnownValue = currentText
                    }
                } else {
                    focusListener?.onInputFocused(etRemarkText)
                }
            }
            // The card does not toggle isImageEditMode here; the icon changes only when
            // setImageEditMode is called.
            binding.ivEditImages.setOnClickListener {
                listener?.onEditImagesClick()
            }

            // 初始化图片RecyclerView
            setupImageRecyclerView()
        }
    }

    /**
     * Any other type, including null, is ignored and leaves the card unchanged.
     */
    override fun bindData(data: Any?) {
        when (data) {
            is RemarkData -> setRemarkData(data)
        }
    }

    private fun setupImageRecyclerView() {
        // The adapter receives providers rather than values, so each bind reads the current
        // maxImageCount and isImageEditMode. setMaxImageCount and setImageEditMode then only have
        // to trigger a rebind.
        imageAdapter = RemarkImageAdapter(
            onImageClick = { imagePath, position, anchorView ->
                listener?.onImageClick(imagePath, position, anchorView)
            },
            onDeleteClick = { imagePath, position ->
                listener?.onDeleteImageClick(imagePath, position)
            },
            onAddImageClick = {
                listener?.onAddImageClick()
            },
            maxImageCountProvider = {
                maxImageCount
            },
            imageEditModeProvider = {
                isImageEditMode
            }
        )

        // A card made in code is bound before it is attached (and set up), so it shows the images
        // it was given then.
        imageAdapter.updateImages(imageList)
        // If the RecyclerView setup throws, the failure is only logged. imageAdapter is still
        // initialized, so later updates reach an adapter that is not attached.
        try {
            (binding.rvImages as RecyclerView).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = imageAdapter
            }
        } catch (e: Exception) {
            Logger.e("RemarkCardView", "初始化RecyclerView失败", e)
        }
    }

    /**
     * Images are always replaced. Text is written only when it differs, so binding the same "note"
     * again leaves the cursor and lastKnownValue alone.
     */
    private fun setRemarkData(data: RemarkData) {
        setImages(data.images)
        // 写入数据时短暂抑制输入回调，避免把程序赋值当作用户输入
        if (binding.etRemarkText.text.toString() != data.text) {
            // isInternalChange makes afterTextChanged skip this setText. Setting lastKnownValue
            // afterwards keeps a later loss of focus from reporting the bound text as a user edit.
            // If the watcher has already been cleared, setText runs unguarded.
            textWatcher?.isInternalChange = true
            binding.etRemarkText.setText(data.text)
            textWatcher?.isInternalChange = false
            textWatcher?.lastKnownValue = data.text
        }
    }

    private fun setupTextWatcher() {
        try {
            // 清除可能存在的TextWatcher
            textWatcher?.let {
                it.clearResources() // 清理资源
                binding.etRemarkText.removeTextChangedListener(it)
            }

            // 创建自定义TextWatcher
            textWatcher = CustomRemarkTextWatcher()
            binding.etRemarkText.addTextChangedListener(textWatcher)
        } catch (e: Exception) {
            Logger.e("RemarkCardView", "设置TextWatcher时发生异常", e)
        }
    }

    /**
     * Replaces the list contents with the given paths. This is allowed before setupUI; the stored
     * list is shown once the adapter is created.
     */
    fun setImages(images: List<String>) {
        imageList.clear()
        imageList.addAll(images)
        if (::imageAdapter.isInitialized) imageAdapter.updateImages(imageList)
        updateImageEditAction()
        binding.rvImages.visibility = View.VISIBLE
    }

    fun setMaxImageCount(maxCount: Int) {
        // Zero or a negative value becomes 1, so the strip still allows at least one image or the
        // add tile.
        maxImageCount = maxCount.coerceAtLeast(1)
        // addImages assumes the adapter exists, so it must not run before setupUI; this setter and
        // setImages tolerate an earlier call and then just store the value.
        if (::imageAdapter.isInitialized) {
            imageAdapter.updateImages(imageList)
        }
    }

    /**
     * Passing the current mode still refreshes the icon. A real change rebinds every row so the
     * delete buttons follow the new mode.
     */
    fun setImageEditMode(isEditing: Boolean) {
        if (isImageEditMode == isEditing) {
            updateImageEditAction()
            return
        }
        isImageEditMode = isEditing
        updateImageEditAction()
        if (::imageAdapter.isInitialized) {
            imageAdapter.notifyDataSetChanged()
        }
    }

    fun setImageEditActionVisible(visible: Boolean) {
        isImageEditActionVisible = visible
        updateImageEditAction()
    }

    private fun updateImageEditAction() {
        // Example: the flag is true but no images exist, so the icon is GONE.
        val actionVisible = isImageEditActionVisible && imageList.isNotEmpty()
        binding.ivEditImages.visibility = if (actionVisible) View.VISIBLE else View.GONE
        binding.ivEditImages.setImageResource(
            if (isImageEditMode) {
                R.drawable.ic_remark_images_done
            } else {
                R.drawable.ic_edit
            }
        )
        binding.ivEditImages.contentDescription = context.getString(
            if (isImageEditMode) R.string.complete else R.string.ui_edit
        )
    }

    /**
     * Appends without checking maxImageCount. With a maximum of 9, 8 images plus 3 added gives 11
     * thumbnail rows and no add tile.
     */
    fun addImages(imagePaths: List<String>) {
        imageList.addAll(imagePaths)
        imageAdapter.updateImages(imageList)
        updateImageEditAction()
        binding.rvImages.visibility = View.VISIBLE
    }
    
    /**
     * Positions outside 0 until size are ignored silently.
     */
    fun removeImage(position: Int) {
        if (position >= 0 && position < imageList.size) {
            imageList.removeAt(position)
            imageAdapter.updateImages(imageList)
            updateImageEditAction()
            binding.rvImages.visibility = View.VISIBLE
        }
    }
    // 获取当前备注文本内容
    fun getText(): String {
        // Returns the field's current contents, which may include typing not yet reported.
        return binding.etRemarkText.text.toString()
    }

    /**
     * 强制提交文本（如果和上次的对比有变化）
     */
    fun forceCommitText() {
        // Does nothing once the watcher has been cleared. Otherwise clearResources cancels the
        // pending report and drops the handler, which the next keystroke recreates, and then the
        // text is reported once.
        textWatcher?.let { watcher ->
            val currentText = binding.etRemarkText.text?.toString() ?: ""
            val lastValue = watcher.lastKnownValue
            
            if (currentText != lastValue) {
                // 取消待执行的防抖任务
                watcher.clearResources()
                watcher.lastKnownValue = currentText
                
                // 立即通知变化
                listener?.onTextChanged(currentText)
            }
        }
    }

    
    /**
     * 自定义TextWatcher，支持更灵活的生命周期管理
     */
    private inner class CustomRemarkTextWatcher : TextWatcher {
        // 使用一个标记来避免程序设置文本时触发onTextChanged
        var isInternalChange = false
        /**
         * Holds the last text that was reported or bound. Every commit path compares against it to
         * avoid reporting the same text twice.
         */
        var lastKnownValue: String = ""
        
        // 防抖延迟任务
        private var debounceRunnable: Runnable? = null
        /**
         * Created lazily on the main looper in afterTextChanged and set back to null by
         * clearResources.
         */
        private var debounceHandler: android.os.Handler? = null
        
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // 输入过程中不做处理，只在afterTextChanged中处理
        }
        
        /**
         * Example: typing "a" then "ab" within 500 ms. The first keystroke schedules a runnable
         * for "a"; the second removes it and schedules one for "ab". Only "ab" is reported, after
         * 500 ms without further typing.
         */
        override fun afterTextChanged(s: Editable?) {
            if (!isInternalChange) {
                val currentText = s?.toString() ?: ""
                if (currentText != lastKnownValue) {
                    
                    // 取消之前的延迟任务
                    if (debounceRunnable != null && debounceHandler != null) {
                        debounceHandler?.removeCallbacks(debounceRunnable!!)
                    }
                    
                    // 创建新的延迟任务，短暂延迟后执行保存操作
                    debounceRunnable = Runnable {
                        // Checks again at run time because Done, losing focus or forceCommitText
                        // may already have reported this text.
                        if (currentText != lastKnownValue) {
                            // Updated before the post, so any commit path that runs before
                            // delivery already sees the text as reported.
                            lastKnownValue = currentText
                            
                            // 在主线程通知文本变化
                            android.os.Handler(android.os.Looper.getMainLooper()).post {
                                listener?.onTextChanged(currentText)
                            }
                        }
                    }
                    
                    // 确保Handler存在
                    if (debounceHandler == null) {
                        debounceHandler = android.os.Handler(android.os.Looper.getMainLooper())
                    }
                    
                    // 延迟500ms执行保存操作
                    debounceHandler?.postDelayed(debounceRunnable!!, 500)
                } 
            }
        }
        
        /**
         * 清理资源，避免内存泄漏
         */
        fun clearResources() {
            // Cancels the pending report without updating lastKnownValue. The unreported text can
            // still be committed later by Done, losing focus or forceCommitText.
            debounceRunnable?.let { runnable ->
                debounceHandler?.removeCallbacks(runnable)
            }
            debounceRunnable = null
            debounceHandler = null
        }
    }
    // 获取图片列表（复制）
    fun getImages(): List<String> {
        // Returns a copy, so callers cannot change the card's list.
        return imageList.toList()
    }


    fun setOnRemarkActionListener(listener: OnRemarkActionListener?) {
        this.listener = listener
    }

    fun setOnInputFocusListener(listener: OnInputFocusListener?) {
        this.focusListener = listener
    }

    /**
     * 清理资源，避免内存泄漏
     */
    fun clearResources() {
        // Once the watcher is gone, typing is no longer reported after a pause. Done and losing
        // focus then compare against an empty string, because no watcher holds lastKnownValue.
        try {
            // 清理TextWatcher
            textWatcher?.let { watcher ->
                watcher.clearResources()
                binding.etRemarkText.removeTextChangedListener(watcher)
            }
            textWatcher = null
        } catch (e: Exception) {

            Logger.e("RemarkCardView", "清理资源时出错", e)
        }
    }
    

    /**
     * Both fields default to empty, so RemarkData() clears the images and the text.
     */
    data class RemarkData(
        val images: List<String> = emptyList(), val text: String = ""
    )

    /**
     * onRemarkInputFocusChanged and onEditImagesClick have empty default bodies; every other
     * member must be implemented.
     */
    interface OnRemarkActionListener {
        fun onAddImageClick()
        fun onImageClick(imagePath: String, position: Int, sourceView: ImageView)
        fun onDeleteImageClick(imagePath: String, position: Int)
        fun onTextChanged(text: String)
        fun onRemarkInputFocusChanged(hasFocus: Boolean) {}
        fun onEditImagesClick() {}
    }

    interface OnInputFocusListener {
        fun onInputFocused(inputView: View)
    }

    companion object {
        private const val DEFAULT_MAX_IMAGE_COUNT = 9
    }

    /**
     * Shows images at positions 0 until images.size, then one add tile at the end while
     * images.size is below the provided maximum.
     */
    private class RemarkImageAdapter(
        private val onImageClick: (String, Int, ImageView) -> Unit,
        private val onDeleteClick: (String, Int) -> Unit,
        private val onAddImageClick: () -> Unit,
        private val maxImageCountProvider: () -> Int,
        private val imageEditModeProvider: () -> Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        
        companion object {
            private const val VIEW_TYPE_IMAGE = 0
            private const val VIEW_TYPE_ADD_BUTTON = 1
        }
        
        private val images = mutableListOf<String>()
        
        fun updateImages(newImages: List<String>) {
            images.clear()
            images.addAll(newImages)
            notifyDataSetChanged()
        }
        
        override fun getItemViewType(position: Int): Int {
            // Any position past the last image is the add tile, which can only be the final row.
            return if (position < images.size) VIEW_TYPE_IMAGE else VIEW_TYPE_ADD_BUTTON
        }
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                VIEW_TYPE_IMAGE -> {
                    val binding = ItemRemarkImageBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                    ImageViewHolder(binding)
                }
                VIEW_TYPE_ADD_BUTTON -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_remark_add_button, parent, false)
                    AddButtonViewHolder(view)
                }
                else -> throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
        
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ImageViewHolder -> holder.bind(images[position], position)
                is AddButtonViewHolder -> holder.bind()
            }
        }
        
        override fun getItemCount(): Int {
            // Example: with a maximum of 9, three images give 4 rows (three thumbnails and the add
            // tile), and nine images give 9 rows.
            return if (images.size >= maxImageCountProvider()) images.size else images.size + 1
        }
        
        inner class ImageViewHolder(private val binding: ItemRemarkImageBinding) : 
            RecyclerView.ViewHolder(binding.root) {
            
            /**
             * A path containing "/" is used as it is. A bare name is resolved through
             * ImagePathManager. A missing file is only logged and Glide still tries to load it. If
             * resolution fails, the raw name is passed to Glide.
             */
            fun bind(imagePath: String, position: Int) {
                // 使用ImagePathManager解析图片路径
                // 逻辑：如果是完整路径直接用，否则用ImagePathManager解析文件名
                val loadPath = if (imagePath.contains("/")) {
                    imagePath
                } else {
                    val resolvedPath = ImagePathManager.getOriginalImagePath(binding.root.context, imagePath)
                    if (resolvedPath != null) {
                        val file = File(resolvedPath)
                        if (!file.exists()) {
                            Logger.e("RemarkCardView", "备注图片[$position]: '$imagePath' -> '$resolvedPath' (文件不存在！)")
                        }
                        resolvedPath
                    } else {
                        Logger.e("RemarkCardView", "备注图片[$position]: '$imagePath' -> 无法解析路径")
                        imagePath
                    }
                }
                
                Glide.with(binding.root.context)
                    .load(loadPath)
                    .transform(RoundedCorners(7))  // 7px圆角
                    .into(binding.ivImage)
                
                // 设置点击事件
                binding.ivImage.setOnClickListener {
                    // The lambdas capture the position at bind time. Every updateImages call runs
                    // notifyDataSetChanged, so each row is rebound and the captured position keeps
                    // matching imageList.
                    onImageClick(imagePath, position, binding.ivImage)
                }
                
                // 设置删除按钮点击事件
                binding.ivDelete.setOnClickListener {
                    onDeleteClick(imagePath, position)
                }

                // Read from the provider on every bind, so a notifyDataSetChanged after a mode
                // change is enough to update the delete buttons.
                binding.ivDelete.visibility = if (imageEditModeProvider()) View.VISIBLE else View.GONE
            }
        }
        
        inner class AddButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind() {
                // 设置加号图标颜色为灰色主题颜色
                val addIcon = itemView.findViewById<ImageView>(R.id.iv_add_icon)
                // If the layout has no iv_add_icon, the safe call skips the tint and the click
                // handler is still set.
                addIcon?.setColorFilter(ColorManager.getGrayE8Color(itemView.context))
                itemView.setOnClickListener {
                    onAddImageClick()
                }
            }
        }
    }
}
