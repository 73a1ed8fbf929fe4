/*
 * Shows a small floating menu of image edit actions next to an anchor view and reports the chosen
 * action to a listener. Callers set the anchor, listener and option flags through chained setters,
 * usually through the companion helpers, and then show the fragment. Once the view is created, the
 * flags pick which rows and separators are visible. onStart then fixes the width and turns the
 * anchor's screen bounds into absolute window coordinates. Every row click calls the listener and
 * then dismisses. Options, anchor and listener live only in fields and are never saved, so they
 * must be set before showing.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.torlenor.wardrobe.databinding.LayoutImageEditPopupBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger

import java.lang.ref.WeakReference

/**
 * DialogFragment形式的图片编辑弹窗，显示在锚点视图附近
 */
class ImageEditPopupDialog : DialogFragment() {

    /**
     * Non-null only from onCreateView until onDestroyView; calling binding outside that window
     * throws a NullPointerException.
     */
    private var _binding: LayoutImageEditPopupBinding? = null
    private val binding get() = _binding!!

    /**
     * Held weakly so the popup does not keep the anchor alive; when get() returns null, onStart
     * only logs and skips positioning.
     */
    private var anchorView: WeakReference<View>? = null
    private var actionListener: OnImageEditActionListener? = null

    // 控制自动抠图选项的显示
    private var showAutoCutoutOption: Boolean = false
    // 控制照片替换选项的显示
    private var showReplaceOption: Boolean = true
    // 控制手动抠图选项的显示
    private var showManualCutoutOption: Boolean = false
    // 控制照片变体按钮的显示和标题
    private var imageVariantTitle: String? = null

    /**
     * Three callbacks have empty defaults, so an implementer only has to supply onCropRotateClick
     * and onReplaceImageClick.
     */
    interface OnImageEditActionListener {
        fun onAutoCutoutClick() {}
        fun onCropRotateClick()
        fun onImageVariantClick() {}
        fun onManualCutoutClick() {}
        fun onReplaceImageClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the listener, anchor and options are gone, so the popup closes.
        if (savedInstanceState != null && actionListener == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // 设置Dialog的基本样式
        dialog.window?.apply {
            // requestFeature has to run before the dialog's content is set, which is why it sits
            // here and not in onStart.
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawableResource(android.R.color.transparent)
            setDimAmount(0.3f) // 设置遮罩透明度

            // 关键：设置gravity为TOP|START实现绝对定位
            setGravity(Gravity.TOP or Gravity.START)

            // 初始时使用自适应尺寸，后续会在onStart中精确定位
            val params = attributes
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment attaches the returned root to the
        // dialog itself.
        _binding = LayoutImageEditPopupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // updateOptionVisibility runs here, before onStart, so the visible-row count used for
        // positioning already reflects the option flags.
        setupColors()
        setupClickListeners()
        setupAnimation()
        updateOptionVisibility()
    }

    /**
     * Applies one text color from ColorManager to all five labels, whatever their visibility.
     */
    private fun setupColors() {
        val context = requireContext()
        val textColor = ColorManager.getTextColor(context)
        binding.tvAutoCutout.setTextColor(textColor)
        binding.tvCropRotate.setTextColor(textColor)
        binding.tvImageVariant.setTextColor(textColor)
        binding.tvReplaceImage.setTextColor(textColor)
        binding.tvManualCutout.setTextColor(textColor)
    }

    /**
     * Each row calls the listener with a safe call before dismissing, so a null listener still
     * closes the popup without any action.
     */
    private fun setupClickListeners() {
        binding.llAutoCutout.setOnClickListener {
            actionListener?.onAutoCutoutClick()
            dismiss()
        }

        binding.llManualCutout.setOnClickListener {
            actionListener?.onManualCutoutClick()
            dismiss()
        }

        binding.llCropRotate.setOnClickListener {
            actionListener?.onCropRotateClick()
            dismiss()
        }

        binding.llImageVariant.setOnClickListener {
            actionListener?.onImageVariantClick()
            dismiss()
        }

        binding.llReplaceImage.setOnClickListener {
            actionListener?.onReplaceImageClick()
            dismiss()
        }

        // 点击弹窗空白处关闭
        binding.root.setOnClickListener {
            // Row clicks are consumed by the rows' own listeners, so this only fires for touches
            // on the root outside any row.
            dismiss()
        }
    }

    /**
     * Runs after onViewCreated, so the option visibility is final before the height estimate in
     * positionDialogRelativeToAnchor.
     */
    override fun onStart() {
        super.onStart()

        // 在onStart中设置精确的位置，此时内容已经加载完成
        dialog?.window?.apply {
            // 设置固定宽度
            val params = attributes
            // Must match popupWidth in positionDialogRelativeToAnchor, which assumes this fixed
            // 120 dp width when clamping.
            params.width = dpToPx(120)
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params

            // 进行位置定位
            anchorView?.get()?.let { anchor ->
                positionDialogRelativeToAnchor(anchor)
            } ?: run {
                // Without an anchor the window keeps its WRAP_CONTENT height at gravity TOP|START
                // with whatever x and y it already had.
                Logger.w("ImageEditPopupDialog", "锚点视图为空，无法定位")
            }
        }
    }

    /**
     * 设置动画效果
     */
    private fun setupAnimation() {
        // 初始状态
        binding.root.apply {
            // The root starts at 80% scale and grows to full size over 150 ms; the alpha target
            // only matters if the layout starts the root below full opacity.
            scaleX = 0.8f
            scaleY = 0.8f
            animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(150)
                .start() // 启动动画
        }
    }

    /**
     * Estimates the popup height from visible rows (40 dp each) and separators (1 dp each) instead
     * of measuring it, then right-aligns the popup under the anchor and clamps it to a 16 dp
     * screen margin. Because the window gravity is TOP|START, the resulting x and y act as offsets
     * from the top-left corner.
     */
    private fun positionDialogRelativeToAnchor(anchor: View) {
        dialog?.window?.let { window ->
            try {
                // 确保anchor视图已经测量和布局
                if (!anchor.isAttachedToWindow) {
                    // Returning early leaves the window wherever it already is; the exception
                    // handler is not involved.
                    Logger.w("ImageEditPopupDialog", "Anchor view is not attached to window")
                    return
                }

                val anchorLocation = IntArray(2)
                anchor.getLocationOnScreen(anchorLocation)

                val anchorRect = Rect(
                    anchorLocation[0],
                    anchorLocation[1],
                    anchorLocation[0] + anchor.width,
                    anchorLocation[1] + anchor.height
                )

                // 获取屏幕尺寸
                val displayMetrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val screenWidth = displayMetrics.widthPixels
                val screenHeight = displayMetrics.heightPixels

                // 弹窗的实际宽度
                val popupWidth = dpToPx(120)

                // 动态计算弹窗高度
                val visibleButtons = listOf(
                    binding.llAutoCutout,
                    binding.llManualCutout,
                    binding.llCropRotate,
                    binding.llImageVariant,
                    binding.llReplaceImage
                ).count { it.visibility == View.VISIBLE }

                val visibleSeparators = listOf(
                    binding.viewSeparatorAutoManual,
                    binding.viewSeparatorManualCrop,
                    binding.viewSeparatorCropVariant,
                    binding.viewSeparatorVariantReplace
                ).count { it.visibility == View.VISIBLE }

                val buttonHeight = 40 // 每个按钮的高度(dp)
                val separatorHeight = 1 // 每个分割线的高度(dp)
                // Example at density 2 with three visible buttons and two separators: dpToPx(3*40
                // + 2*1) = dpToPx(122) = 244 px.
                val popupHeight = dpToPx(visibleButtons * buttonHeight + visibleSeparators * separatorHeight)

                // X坐标：右对齐到锚点
                val popupRight = anchorRect.right
                // Example at density 2: an anchor whose right edge is at 1000 px gives popupWidth
                // 240 and x = 760, so the popup's right edge lines up with the anchor's.
                val x = popupRight - popupWidth

                // Y坐标：默认显示在锚点下方
                val y = anchorRect.bottom + dpToPx(1)

                val finalX: Int
                val finalY: Int
                // With a 32 px margin (density 2) and a 1080 px wide screen, x = 900 clamps to
                // 1080 - 240 - 32 = 808. On a 2000 px tall screen with y = 1900 and height 244,
                // 2144 > 1968, so the popup flips to 8 dp above the anchor top and is clamped to
                // at least the margin.
                val margin = dpToPx(16)

                // 边界处理
                finalX = when {
                    x < margin -> margin
                    x + popupWidth > screenWidth - margin -> screenWidth - popupWidth - margin
                    else -> x
                }

                // 下方空间不够时改为显示在锚点上方
                finalY = if (y + popupHeight > screenHeight - margin) {
                    (anchorRect.top - popupHeight - dpToPx(8))
                        .let { if (it < margin) margin else it }
                } else {
                    // Below the anchor is kept whenever the estimated bottom fits inside
                    // screenHeight minus the margin.
                    y
                }

                // 直接设置绝对坐标
                val layoutParams = window.attributes.apply {
                    this.x = finalX
                    this.y = finalY
                }
                // Reassigning attributes is what makes the window apply the new x and y; changing
                // the returned object alone does not move it.
                window.attributes = layoutParams

            } catch (e: Exception) {
                // Any exception while measuring or positioning is only logged, and the window
                // stays at its previous position.
                Logger.e("ImageEditPopupDialog", "Failed to position dialog", e)
            }
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Truncates toward zero, for example 120 dp at density 2.625 is 315 px and 1 dp at 1.5 is
        // 1 px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    /**
     * All setters only store a value and return this for chaining; they must be called before the
     * view is created, because the values are read in onViewCreated and onStart.
     */
    fun setAnchorView(view: View): ImageEditPopupDialog {
        this.anchorView = WeakReference(view)
        return this
    }

    fun setOnImageEditActionListener(listener: OnImageEditActionListener): ImageEditPopupDialog {
        this.actionListener = listener
        return this
    }

    fun setShowAutoCutoutOption(show: Boolean): ImageEditPopupDialog {
        this.showAutoCutoutOption = show
        return this
    }

    fun setShowReplaceOption(show: Boolean): ImageEditPopupDialog {
        this.showReplaceOption = show
        return this
    }

    fun setShowManualCutoutOption(show: Boolean): ImageEditPopupDialog {
        this.showManualCutoutOption = show
        return this
    }

    /**
     * 设置照片变体标题
     * @param title 照片变体按钮的标题，为空时隐藏该按钮
     */
    fun setImageVariantTitle(title: String?): ImageEditPopupDialog {
        // A null or blank title hides the variant row in updateOptionVisibility; otherwise the
        // title becomes its label.
        this.imageVariantTitle = title
        return this
    }

    /**
     * 更新选项可见性，包括分割线的正确显示
     */
    private fun updateOptionVisibility() {
        // The crop row is never hidden here. A separator shows only when the row directly above it
        // and at least one row below it are visible, so no separator ever appears at the top or
        // bottom edge.
        binding.llAutoCutout.visibility = if (showAutoCutoutOption) View.VISIBLE else View.GONE
        binding.llManualCutout.visibility = if (showManualCutoutOption) View.VISIBLE else View.GONE
        binding.llReplaceImage.visibility = if (showReplaceOption) View.VISIBLE else View.GONE

        // 根据是否有名称决定是否显示照片变体按钮
        val shouldShowImageVariant = !imageVariantTitle.isNullOrBlank()
        binding.llImageVariant.visibility = if (shouldShowImageVariant) View.VISIBLE else View.GONE
        // A blank but non-null title is still written here, even though its row is hidden.
        binding.tvImageVariant.text = imageVariantTitle ?: ""

        // --- 精确控制分割线的显示 ---
        // 自动抠图与手动抠图之间
        val isAutoVisible = binding.llAutoCutout.visibility == View.VISIBLE
        // Example: with only auto cutout and crop visible, the auto/manual separator shows,
        // because crop is below it. The manual/crop separator stays hidden, because manual is
        // gone.
        val isAnyBelowAutoVisible = binding.llManualCutout.visibility == View.VISIBLE ||
                binding.llCropRotate.visibility == View.VISIBLE ||
                binding.llImageVariant.visibility == View.VISIBLE ||
                binding.llReplaceImage.visibility == View.VISIBLE
        binding.viewSeparatorAutoManual.visibility = if (isAutoVisible && isAnyBelowAutoVisible) View.VISIBLE else View.GONE

        // 手动抠图与裁剪旋转之间
        val isManualVisible = binding.llManualCutout.visibility == View.VISIBLE
        val isAnyBelowManualVisible = binding.llCropRotate.visibility == View.VISIBLE ||
                binding.llImageVariant.visibility == View.VISIBLE ||
                binding.llReplaceImage.visibility == View.VISIBLE
        binding.viewSeparatorManualCrop.visibility = if (isManualVisible && isAnyBelowManualVisible) View.VISIBLE else View.GONE

        // 裁剪旋转与照片变体之间
        val isCropVisible = binding.llCropRotate.visibility == View.VISIBLE
        val isAnyBelowCropVisible = binding.llImageVariant.visibility == View.VISIBLE ||
                binding.llReplaceImage.visibility == View.VISIBLE
        binding.viewSeparatorCropVariant.visibility = if (isCropVisible && isAnyBelowCropVisible) View.VISIBLE else View.GONE

        // 照片变体与照片替换之间
        val isVariantVisible = binding.llImageVariant.visibility == View.VISIBLE
        val isAnyBelowVariantVisible = binding.llReplaceImage.visibility == View.VISIBLE
        binding.viewSeparatorVariantReplace.visibility = if (isVariantVisible && isAnyBelowVariantVisible) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the listener and anchor here means a recreated view gets no callbacks unless
        // the setters are called again.
        _binding = null
        actionListener = null
        anchorView = null
    }

    companion object {
        /**
         * 便捷方法：显示编辑Popup
         */
        fun show(
            context: Context, // 这个context需要是FragmentActivity
            anchorView: View,
            listener: OnImageEditActionListener,
            showAutoCutoutOption: Boolean = false,
            showManualCutoutOption: Boolean = false,
            imageVariantTitle: String? = null
        ): ImageEditPopupDialog {
            // The replace option is not set here, so it keeps its default of true and the replace
            // row is shown.
            val dialog = ImageEditPopupDialog()
                .setAnchorView(anchorView)
                .setOnImageEditActionListener(listener)
                .setShowAutoCutoutOption(showAutoCutoutOption)
                .setShowManualCutoutOption(showManualCutoutOption)
                .setImageVariantTitle(imageVariantTitle)

            // If the context is not a FragmentActivity the dialog is returned without being shown,
            // and no error is raised.
            if (context is FragmentActivity) {
                dialog.show(context.supportFragmentManager, "ImageEditPopupDialog")
            }

            return dialog
        }

        /**
         * 批量模式专用
         */
        fun showForBatchMode(
            context: Context,
            anchorView: View,
            listener: OnImageEditActionListener,
            imageVariantTitle: String? = null
        ): ImageEditPopupDialog {
            // In batch mode only the crop row and, when the title is non-blank, the variant row
            // can be visible, so at most one separator appears.
            val dialog = ImageEditPopupDialog()
                .setAnchorView(anchorView)
                .setOnImageEditActionListener(listener)
                .setShowAutoCutoutOption(false) // 批量模式不显示单个自动抠图
                .setShowReplaceOption(false)   // 不显示照片替换
                .setShowManualCutoutOption(false)  // 不显示单个手动抠图
                .setImageVariantTitle(imageVariantTitle)

            if (context is FragmentActivity) {
                dialog.show(context.supportFragmentManager, "ImageEditPopupDialog")
            }

            return dialog
        }
    }
}
