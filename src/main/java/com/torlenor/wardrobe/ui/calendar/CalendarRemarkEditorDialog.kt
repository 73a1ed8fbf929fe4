/*
 * Lets the user edit a free-text remark in a non-cancelable bottom sheet titled with the given
 * date text, with a character counter, an inline clear button and a Cancel button in place of the
 * left settings icon. Each text change runs updateEditorState, which enables Save only when the
 * trimmed text differs from the trimmed initial remark and no save is pending. Save hands the text
 * to onSaveRemark and waits for its completion lambda, dismissing on success. Cancel dismisses
 * directly, or after a discard confirmation when there are unsaved changes.
 */
package com.torlenor.wardrobe.ui.calendar

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogCalendarRemarkEditorBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase

class CalendarRemarkEditorDialog : BottomSheetDialogBase<DialogCalendarRemarkEditorBinding>() {

    companion object {
        const val TAG = "CalendarRemarkEditorDialog"
        private const val ARG_DATE_TEXT = "arg_date_text"
        private const val ARG_INITIAL_REMARK = "arg_initial_remark"
        /**
         * Used here only as the denominator of the counter, for example "12/200".
         */
        private const val MAX_LENGTH = 200
        private const val REMARK_EDITOR_HEIGHT_RATIO = 0.92f

        fun newInstance(dateText: String, initialRemark: String?): CalendarRemarkEditorDialog {
            return CalendarRemarkEditorDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_DATE_TEXT, dateText)
                    // A null remark is stored as "", so onViewCreated always reads a string.
                    putString(ARG_INITIAL_REMARK, initialRemark.orEmpty())
                }
            }
        }
    }

    /**
     * The receiver gets the current text and must call onSaveFinished with true or false; until it
     * does, the dialog stays in the saving state.
     */
    var onSaveRemark: ((remark: String, onSaveFinished: (Boolean) -> Unit) -> Unit)? = null

    private var initialRemarkText: String = ""
    /**
     * Blocks repeated Save taps and Cancel while a save is pending.
     */
    private var isSaving: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses cannot dismiss the sheet, so closing goes through the Cancel or Save paths.
        isCancelable = false
    }

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogCalendarRemarkEditorBinding {
        return DialogCalendarRemarkEditorBinding.inflate(inflater, container, false)
    }

    override fun getHeightRatio(): Float = REMARK_EDITOR_HEIGHT_RATIO

    override fun getDialogTitle(): String {
        // Falls back to the generic remark title when no date text was passed or it is blank.
        return arguments?.getString(ARG_DATE_TEXT).orEmpty().ifBlank {
            getString(R.string.calendar_remark_title)
        }
    }

    override fun showRightClearButton(): Boolean = false

    override fun isWrapContent(): Boolean = false

    override fun useAdaptiveHeight(): Boolean = false

    override fun showLeftSettingsButton(): Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(false)
            // The soft-input mode is set once the window is shown and again on every onStart.
            setOnShowListener {
                applyKeyboardOverlayMode()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        applyKeyboardOverlayMode()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        expandEditorContent()
        setupCancelAction()
        binding.tvRightConfirm.text = getString(R.string.save_action)

        initialRemarkText = arguments?.getString(ARG_INITIAL_REMARK).orEmpty()
        contentBinding.etRemarkContent.setText(initialRemarkText)
        // Places the cursor after the existing text.
        contentBinding.etRemarkContent.setSelection(initialRemarkText.length)

        contentBinding.tvRemarkClearInline.setOnClickListener {
            onInlineClearClick()
        }

        // The text was set before the watcher is attached, so this call computes the first
        // counter, clear-button and Save state.
        updateEditorState()

        contentBinding.etRemarkContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                updateEditorState()
            }
        })
    }

    override fun onLeftSettingsClick() {
        requestCancelEditing()
    }

    override fun onRightConfirmClick() {
        if (isSaving) {
            return
        }
        // Set before invoking the callback so Save is disabled while it runs.
        isSaving = true
        updateActionState()

        val saveCallback = onSaveRemark
        if (saveCallback == null) {
            isSaving = false
            updateActionState()
            // Without a callback the sheet just closes and the text goes nowhere.
            dismiss()
            return
        }

        // The untrimmed text is sent, although change detection compares trimmed text.
        val content = contentBinding.etRemarkContent.text?.toString().orEmpty()
        saveCallback.invoke(content) { success ->
            if (!isAdded) {
                // The completion may arrive after the fragment is detached; then no state or view
                // is touched.
                return@invoke
            }

            isSaving = false
            if (success) {
                dismiss()
            } else {
                // On failure Save is re-enabled with the typed text kept, so the user can retry.
                updateActionState()
            }
        }
    }

    private fun onInlineClearClick() {
        if (contentBinding.etRemarkContent.text.isNullOrEmpty()) {
            return
        }

        contentBinding.etRemarkContent.setText("")
        contentBinding.etRemarkContent.setSelection(0)
        updateEditorState()
    }

    private fun updateEditorState() {
        val content = contentBinding.etRemarkContent.text?.toString().orEmpty()
        contentBinding.tvRemarkCount.text = "${content.length}/$MAX_LENGTH"
        // Whitespace-only text counts as empty, so the clear button is hidden for it.
        contentBinding.tvRemarkClearInline.visibility = if (content.isBlank()) View.GONE else View.VISIBLE
        updateActionState()
    }

    private fun setupCancelAction() {
        binding.ivLeftSettings.visibility = View.GONE

        binding.tvLeftSettings.apply {
            text = getString(R.string.cancel)
            visibility = View.VISIBLE
        }

        // Clears any touch handling on the header handle and title.
        binding.viewHeaderDragHandle.setOnTouchListener(null)
        binding.tvTitle.setOnTouchListener(null)
    }

    private fun requestCancelEditing() {
        if (isSaving) {
            return
        }

        if (!hasUnsavedChanges()) {
            dismiss()
            return
        }

        showDiscardChangesDialog()
    }

    private fun hasUnsavedChanges(): Boolean {
        val currentRemark = contentBinding.etRemarkContent.text?.toString().orEmpty()
        // Surrounding whitespace is ignored: an initial "note" and a current " note " count as
        // unchanged.
        return currentRemark.trim() != initialRemarkText.trim()
    }

    private fun showDiscardChangesDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.unsaved_changes_title)
            .setMessage(R.string.unsaved_changes_message)
            .setNegativeButton(R.string.unsaved_changes_keep_editing, null)
            .setPositiveButton(R.string.unsaved_changes_discard) { _, _ ->
                dismiss()
            }
            .setCancelable(false)
            .create()
            .apply {
                // The confirmation can't be dismissed by back or an outside touch either, so the
                // user must pick Keep editing or Discard.
                setCanceledOnTouchOutside(false)
                show()
            }
    }

    private fun updateActionState() {
        val currentRemark = contentBinding.etRemarkContent.text?.toString().orEmpty().trim()
        val initialRemark = initialRemarkText.trim()
        // Example: initial "a", current "ab", not saving, so Save is enabled; during a save it is
        // disabled whatever the text.
        val canSave = !isSaving && currentRemark != initialRemark

        binding.tvRightConfirm.apply {
            isEnabled = canSave
            alpha = if (canSave) 1f else 0.4f
        }
    }

    private fun applyKeyboardOverlayMode() {
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
    }

    /**
     * Makes the sheet root fill its parent, gives the content container all remaining height in
     * its LinearLayout (height 0, weight 1), and makes the editor content fill that container.
     */
    private fun expandEditorContent() {
        binding.root.layoutParams = (binding.root.layoutParams
            ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )).also { layoutParams ->
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        (binding.llContentContainer.layoutParams as? LinearLayout.LayoutParams)?.let { layoutParams ->
            layoutParams.height = 0
            layoutParams.weight = 1f
            // Reassigning the params is what applies the edited height and weight to the view.
            binding.llContentContainer.layoutParams = layoutParams
        }

        contentBinding.root.layoutParams = (contentBinding.root.layoutParams
            ?: LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )).also { layoutParams ->
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

}
