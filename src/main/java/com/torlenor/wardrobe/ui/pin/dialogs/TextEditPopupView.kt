/*
 * Shows a bottom-sheet dialog where the user types sticker text and toggles its background fill
 * and alignment, and hands back the result as a StickerTextModel. The companion show puts the
 * initial text in the arguments, then sets the style and both callbacks as plain fields before
 * showing the fragment. Once the view exists, onViewCreated wires the input, the inset padding and
 * the two tool buttons, then posts a request for the soft keyboard. Each toggle replaces
 * currentTextStyle with a copy and refreshes the button icons. Confirming passes that style plus
 * the typed text to the confirm callback and dismisses.
 */
package com.torlenor.wardrobe.ui.pin.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlenor.wardrobe.data.model.StickerTextModel
import com.torlenor.wardrobe.databinding.DialogTextEditPopupBinding
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TextAlign

class TextEditPopupView : BottomSheetDialogFragment() {

    private var _binding: DialogTextEditPopupBinding? = null
    /**
     * Non-null view of _binding that holds only between onCreateView and onDestroyView; any access
     * outside that window throws.
     */
    private val binding get() = _binding!!

    private var onConfirmListener: ((StickerTextModel) -> Unit)? = null
    private var onCancelListener: (() -> Unit)? = null
    private var initialText: String = ""
    /**
     * Working style that setInitialStyle and the two toggles replace; its text field is filled
     * only at confirm time.
     */
    private var currentTextStyle = StickerTextModel()

    // 在视图创建前保存设置的初始样式
    private var pendingInitialStyle: StickerTextModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the initial text lives in the arguments. The style and both listeners are plain
        // fields set after construction, so a popup recreated by the system without them closes.
        if (savedInstanceState != null && onConfirmListener == null) dismissAllowingStateLoss()
        // Falls back to empty text when the fragment was built without arguments, for example by
        // calling the constructor directly instead of newInstance.
        initialText = arguments?.getString(ARG_INITIAL_TEXT) ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast relies on the BottomSheetDialogFragment superclass creating a
        // BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // 配置 Dialog 窗口
        dialog.window?.apply {
            setDimAmount(0.5f) // 设置背景遮罩的透明度
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            setBackgroundDrawableResource(android.R.color.transparent)

            // 设置软键盘行为 - 使用 adjustResize
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        // 在 Dialog 显示时配置 BottomSheetBehavior
        dialog.setOnShowListener { di ->
            try {
                val bottomSheetDialog = di as? BottomSheetDialog
                // Looks up the Material container that hosts the sheet content, so its default
                // background can also be cleared.
                val bottomSheet = bottomSheetDialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                bottomSheet?.setBackgroundResource(android.R.color.transparent)

                // If the container is missing, the !! throws and the catch below leaves the sheet
                // with its default behaviour.
                val behavior = BottomSheetBehavior.from(bottomSheet!!)
                // Opening expanded with skipCollapsed set means a downward drag hides the sheet
                // instead of stopping at a collapsed height.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.isDraggable = true
                behavior.skipCollapsed = true
            } catch (e: Exception) {
                // 忽略异常
            }
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogTextEditPopupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        setupKeyboardHandling()
        setupToolButtons()

        // 如果有待设置的初始样式，应用它
        pendingInitialStyle?.let {
            // The style already sits in currentTextStyle, so pendingInitialStyle only serves as a
            // marker here and is cleared once the icons are refreshed.
            updateButtonStates()
            pendingInitialStyle = null
        }

        // 显示软键盘
        view.post {
            // Posted so that focus and the keyboard request run after the view is attached to the
            // window.
            showKeyboard()
        }
    }

    private fun setupViews() {
        // 设置初始文字
        binding.etTextInput.setText(initialText)
        if (initialText.isNotEmpty()) {
            // Puts the caret at the end, so editing existing text continues after its last
            // character.
            binding.etTextInput.setSelection(initialText.length)
        }

        // 确定按钮点击事件
        binding.tvConfirm.setOnClickListener {
            val text = getCurrentText()
            // Only a truly empty field keeps the dialog open; text made of spaces is accepted.
            if (text.isNotEmpty()) {
                // 创建新的样式模型，保持当前设置
                val newTextStyle = currentTextStyle.copy(text = text)
                onConfirmListener?.invoke(newTextStyle)
                dismiss()
            } else {
                // 空文字时只获取焦点，不关闭
                binding.etTextInput.requestFocus()
            }
        }
    }

    private fun setupKeyboardHandling() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // 计算键盘高度，如果键盘显示则使用键盘高度，否则使用导航栏高度
            val bottomPadding = if (imeInsets.bottom > 0) {
                // Uses one inset, not their sum: with an 800 px keyboard over a 48 px navigation
                // bar, the bottom padding becomes 800.
                imeInsets.bottom
            } else {
                navigationBarInsets.bottom
            }

            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottomPadding)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    private fun showKeyboard() {
        binding.etTextInput.requestFocus()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT only asks for the keyboard, and the system may choose not to show it.
        imm.showSoftInput(binding.etTextInput, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Needs the edit text's window token, which is why onDestroyView calls this before
        // clearing the binding.
        imm.hideSoftInputFromWindow(binding.etTextInput.windowToken, 0)
    }

    private fun setupToolButtons() {
        // 背景填充按钮
        binding.btnTextBackground.setOnClickListener {
            toggleBackgroundFill()
        }

        // 对齐方式按钮
        binding.btnTextAlign.setOnClickListener {
            toggleTextAlignment()
        }

        // 初始化按钮状态
        updateButtonStates()
    }

    private fun toggleBackgroundFill() {
        // 切换背景显示状态
        currentTextStyle = currentTextStyle.copy(showBackground = !currentTextStyle.showBackground)

        // 更新按钮状态
        updateButtonStates()
    }

    private fun toggleTextAlignment() {
        // 循环切换对齐方式：左对齐 -> 居中 -> 右对齐 -> 左对齐
        val newAlignment = when (currentTextStyle.textAlign) {
            // The when is an expression without else, so adding a TextAlign value fails to compile
            // until it gets a branch here and in updateButtonStates.
            TextAlign.LEFT -> TextAlign.CENTER
            TextAlign.CENTER -> TextAlign.RIGHT
            TextAlign.RIGHT -> TextAlign.LEFT
        }

        currentTextStyle = currentTextStyle.copy(textAlign = newAlignment)

        // 更新按钮状态
        updateButtonStates()
    }

    private fun updateButtonStates() {
        // 检查binding是否已初始化
        if (_binding == null) {
            // Guards against calls made before onCreateView or after onDestroyView, when there are
            // no buttons to update.
            Logger.w("TextEditPopup", "updateButtonStates: binding 未初始化，跳过更新")
            return
        }

        try {
            // 更新背景按钮状态
            binding.btnTextBackground.setImageResource(
                if (currentTextStyle.showBackground) {
                    com.torlenor.wardrobe.R.drawable.ic_text_background // 填充图标
                } else {
                    com.torlenor.wardrobe.R.drawable.ic_text_border     // 边框图标
                }
            )

            // 更新对齐按钮状态
            binding.btnTextAlign.setImageResource(
                when (currentTextStyle.textAlign) {
                    TextAlign.LEFT -> com.torlenor.wardrobe.R.drawable.ic_text_align_left
                    TextAlign.CENTER -> com.torlenor.wardrobe.R.drawable.ic_text_align_center
                    TextAlign.RIGHT -> com.torlenor.wardrobe.R.drawable.ic_text_align_right
                }
            )
        } catch (e: Exception) {
            Logger.e("TextEditPopup", "updateButtonStates: 更新按钮状态时发生异常", e)
        }
    }

    fun setInitialStyle(style: StickerTextModel) {
        // Assigned in both branches, so a style set before the view exists is already in place
        // when setupToolButtons reads it.
        currentTextStyle = style
        // 如果View已经创建，立即更新按钮状态；否则保存到待设置变量
        if (_binding != null) {
            updateButtonStates()
        } else {
            pendingInitialStyle = style
        }
    }

    fun setOnConfirmListener(listener: ((StickerTextModel) -> Unit)?) {
        onConfirmListener = listener
    }

    fun setOnCancelListener(listener: (() -> Unit)?) {
        onCancelListener = listener
    }

    private fun getCurrentText(): String {
        return binding.etTextInput.text?.toString() ?: ""
    }

    /**
     * Runs for a back press or an outside tap, but not for the dismiss() after confirm, so each
     * closing fires at most one of the two callbacks.
     */
    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        onCancelListener?.invoke()
    }

    override fun onDestroyView() {
        // Runs before the binding is cleared, because hideKeyboard reads the edit text.
        hideKeyboard()
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private const val ARG_INITIAL_TEXT = "initial_text"

        fun newInstance(
            initialText: String = ""
        ): TextEditPopupView {
            return TextEditPopupView().apply {
                arguments = Bundle().apply {
                    // Only the text goes into the Bundle and survives recreation; the style and
                    // callbacks do not.
                    putString(ARG_INITIAL_TEXT, initialText)
                }
            }
        }

        fun show(
            fragmentManager: androidx.fragment.app.FragmentManager,
            initialText: String = "",
            initialStyle: StickerTextModel = StickerTextModel(),
            onConfirm: ((StickerTextModel) -> Unit)? = null,
            onCancel: (() -> Unit)? = null
        ): TextEditPopupView {
            return try {
                newInstance(initialText).apply {
                    // 在显示前设置初始样式，不会立即操作绑定
                    setInitialStyle(initialStyle)

                    // 设置回调
                    setOnConfirmListener(onConfirm)
                    setOnCancelListener(onCancel)

                    // The style and listeners are set before show commits the transaction, so they
                    // are in place when the view is created.
                    show(fragmentManager, "TextEditPopupView")
                }
            } catch (e: Exception) {
                // On failure, a fresh instance is returned that is not shown and has no style or
                // callbacks.
                Logger.e("TextEditPopup", "显示弹窗时发生异常", e)
                // 仍然创建实例但不显示
                newInstance(initialText)
            }
        }
    }
}
