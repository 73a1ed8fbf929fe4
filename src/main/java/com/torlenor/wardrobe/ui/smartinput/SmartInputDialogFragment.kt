/*
 * A full-screen dialog lets the user describe an item by holding a button to talk, by typing, or
 * by uploading a screenshot for OCR, and then choose recognized fields to apply to the parent's
 * current item. User actions go into SmartInputViewModel, and its state LiveData drives
 * renderState, which rewrites the text box, the mode button, the status line and the list of field
 * checkboxes. Two suppress flags stop these programmatic updates from being sent back to the view
 * model as user edits. A speech session runs only while the button is held, and a session counter
 * drops callbacks that belong to earlier sessions. The recognizer is created in onViewCreated and
 * released in onDestroyView, before the binding is cleared.
 */
package com.torlenor.wardrobe.ui.smartinput

import android.Manifest
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogSmartInputBinding
import com.torlenor.wardrobe.ui.itemcontainer.ItemContainerViewModel
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.HapticFeedbackUtils
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.PermissionUtils
import com.torlenor.wardrobe.utils.smartinput.MappedField
import com.torlenor.wardrobe.utils.smartinput.MappedFieldStatus
import com.torlenor.wardrobe.utils.smartinput.SherpaOnnxSpeechRecognizer
import com.torlenor.wardrobe.utils.smartinput.selectionKey
import dagger.hilt.android.AndroidEntryPoint

/**
 * Passing DialogFragment to the annotation makes this class extend Hilt_SmartInputDialogFragment,
 * which is how Hilt injects it and how it still acts as a DialogFragment.
 */
@AndroidEntryPoint(DialogFragment::class)
class SmartInputDialogFragment : Hilt_SmartInputDialogFragment() {

    /**
     * Scoped to this dialog fragment, so the input text, mode and selections outlive a view
     * rebuild.
     */
    internal val viewModel: SmartInputViewModel by viewModels()
    /**
     * Lazy, so the parent is looked up on first use (a click), not at construction;
     * requireParentFragment throws unless the dialog was shown from a child fragment manager.
     */
    private val containerViewModel: ItemContainerViewModel by lazy {
        ViewModelProvider(requireParentFragment()).get(ItemContainerViewModel::class.java)
    }

    /**
     * Non-null only between onCreateView and onDestroyView; async callbacks test _binding rather
     * than using binding, which would throw once the view is gone.
     */
    private var _binding: DialogSmartInputBinding? = null
    private val binding get() = _binding!!
    /**
     * Set while the audio permission request is pending, so onGranted can tell whether a start is
     * still wanted.
     */
    private var pendingStartSpeech = false
    /**
     * True from ACTION_DOWN until release, cancel, a switch to Screenshot, or a failed start;
     * status and partial results are dropped while it is false.
     */
    private var isVoicePressing = false
    /**
     * Text that was in the box when the press began, with trailing whitespace removed; partial
     * results are shown appended to it, and final results are folded into it.
     */
    private var speechInputBaseText = ""
    /**
     * Keys of the checkbox rows now on screen, in order, compared with the next list to decide
     * between a rebuild and a checkbox sync.
     */
    private var renderedFieldKeys: List<String> = emptyList()
    /**
     * Insertion order matches the row order in recognitionContainer.
     */
    private val fieldCheckBoxes = linkedMapOf<String, CheckBox>()
    /**
     * Raised by renderState around its own setText, so that write does not reach setInputText.
     */
    private var suppressTextChange = false
    /**
     * Raised while checkboxes are synced from state, so their change listeners do not call
     * toggleField.
     */
    private var suppressFieldSelectionChange = false
    private var speechRecognizer: SherpaOnnxSpeechRecognizer? = null
    /**
     * Incremented on every start; each callback keeps the value from its own start and compares it
     * with this one.
     */
    private var speechSessionId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be chosen before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the root view's own color fill the screen.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogSmartInputBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // prepare runs once here; isSpeechInputAvailable relies on this recognizer, so the button
        // label depends on it.
        speechRecognizer = SherpaOnnxSpeechRecognizer(requireContext()).also { recognizer ->
            recognizer.prepare()
        }
        setupColors()
        setupListeners()
        // Observers are attached last, so colors and listeners are in place before state is
        // rendered.
        setupObservers()
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, once the dialog's window exists, and stretches it to fill the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onDestroyView() {
        // Recognition is stopped before release, and both happen before the binding is cleared.
        stopSpeechRecognition()
        speechRecognizer?.release()
        speechRecognizer = null
        fieldCheckBoxes.clear()
        // Reset so the next view, whose container starts empty, always rebuilds its rows instead
        // of matching the old key list and skipping the rebuild.
        renderedFieldKeys = emptyList()
        _binding = null
        super.onDestroyView()
    }

    private fun setupColors() {
        val context = requireContext()
        binding.root.setBackgroundColor(ColorManager.getBgColor(context))
        binding.headerContainer.setBackgroundColor(ColorManager.getNavigationBackgroundColor(context))
        binding.bottomApplyBar.setBackgroundColor(ColorManager.getBgColor(context))
        binding.btnBack.setColorFilter(ColorManager.getTextColor(context))
        binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
        binding.etInput.setTextColor(ColorManager.getTextColor(context))
        binding.etInput.setHintTextColor(ColorManager.getDetailTextColor(context))
        binding.tvStatus.setTextColor(ColorManager.getDetailTextColor(context))
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener { dismiss() }

        binding.segmentedControl.setOnSelectionChangedListener { selectedIndex ->
            val mode = if (selectedIndex == 0) SmartInputMode.Voice else SmartInputMode.Screenshot
            // Leaving Voice mode ends any hold and session first, so no speech result arrives
            // while in Screenshot mode.
            if (mode == SmartInputMode.Screenshot) {
                resetVoicePressState()
                stopSpeechRecognition()
                resetVoiceUiAfterStop()
            }
            viewModel.setMode(mode)
        }

        binding.btnClear.setOnClickListener {
            viewModel.clearText()
            binding.etInput.requestFocus()
        }

        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!suppressTextChange) {
                    // Every user edit is pushed to the view model; renderState's own setText is
                    // skipped by the flag.
                    viewModel.setInputText(s?.toString().orEmpty())
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.btnRecognize.setOnClickListener {
            // The current item is passed as is and may be null.
            viewModel.recognize(containerViewModel.currentItem.value)
        }

        binding.btnApply.setOnClickListener {
            val selectedFields = viewModel.selectedFields()
            // With no selected fields the click does nothing.
            if (selectedFields.isNotEmpty()) {
                // When applySmartInputFields returns false the dialog stays open and only a toast
                // is shown.
                if (containerViewModel.applySmartInputFields(selectedFields)) {
                    Toast.makeText(requireContext(), R.string.core_remaining_smart_input_applied, Toast.LENGTH_SHORT).show()
                    dismiss()
                } else {
                    Toast.makeText(requireContext(), R.string.core_remaining_apply_current_item_unavailable, Toast.LENGTH_SHORT).show()
                }
            }
        }

        binding.btnInputAction.setOnClickListener {
            // The click only acts in Screenshot mode; in Voice mode the touch listener handles
            // input. A null uri from a cancelled pick is ignored.
            if (viewModel.state.value?.mode == SmartInputMode.Screenshot) {
                ImagePickerHelper.launchSingleImagePickerNew(this) { uri ->
                    if (uri != null) {
                        viewModel.extractOcr(uri)
                    }
                }
            }
        }

        // Outside Voice mode returning false lets the normal click reach the listener above; in
        // Voice mode every event is consumed, so that click never fires.
        binding.btnInputAction.setOnTouchListener { _, event ->
            if (viewModel.state.value?.mode != SmartInputMode.Voice) return@setOnTouchListener false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    isVoicePressing = true
                    // The press records what is already typed, so speech is appended and does not
                    // replace it.
                    speechInputBaseText = viewModel.state.value?.inputText.orEmpty().trimEnd()
                    performVoiceHapticFeedback()
                    setVoiceButtonPressed(true)
                    ensureSpeechPermissionAndStart()
                    true
                }

                // Release and cancel both end the hold; a final result that comes after this is
                // still committed, because onFinalResult checks only the session and the view.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    performVoiceHapticFeedback()
                    resetVoicePressState()
                    stopSpeechRecognition()
                    resetVoiceUiAfterStop()
                    true
                }

                else -> true
            }
        }
    }

    private fun setupObservers() {
        viewModel.state.observe(viewLifecycleOwner) { state ->
            renderState(state)
            // The error is shown once and then cleared through consumeError, so the next state
            // render does not show it again.
            state.errorText?.let {
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
                viewModel.consumeError()
            }
        }
    }

    private fun renderState(state: SmartInputUiState) {
        renderMode(state.mode)

        // setText runs only when the text differs, so typing does not reset the cursor; after a
        // programmatic write the cursor moves to the end.
        if (binding.etInput.text.toString() != state.inputText) {
            suppressTextChange = true
            binding.etInput.setText(state.inputText)
            binding.etInput.setSelection(binding.etInput.text.length)
            suppressTextChange = false
        }
        binding.btnClear.visibility = if (state.inputText.isBlank()) View.GONE else View.VISIBLE
        binding.tvStatus.text = displayStatusText(state)

        binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        binding.btnRecognize.isEnabled = !state.isLoading
        // The recognize button is dimmed to 0.45 alpha and disabled while loading.
        binding.btnRecognize.alpha = if (state.isLoading) 0.45f else 1f

        renderMappedFields(state.mappedFields, state.selectedFieldKeys)
        // Visibility comes from viewModel.selectedFields(), the same list the apply button sends.
        val hasSelectedFields = viewModel.selectedFields().isNotEmpty()
        binding.bottomApplyBar.visibility = if (hasSelectedFields) View.VISIBLE else View.GONE
    }

    private fun renderMode(mode: SmartInputMode) {
        binding.segmentedControl.setSelectedIndex(if (mode == SmartInputMode.Voice) 0 else 1)
        val canUseSpeechInput = isSpeechInputAvailable()
        when {
            mode == SmartInputMode.Screenshot -> {
                binding.btnInputAction.setText(R.string.core_remaining_upload_screenshot)
                binding.btnInputAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image, 0, 0, 0)
            }

            // While the button is held in Voice mode it keeps its pressed label, so state updates
            // from partial results do not switch it back to hold-to-talk.
            isVoicePressing -> {
                setVoiceButtonPressed(true)
            }

            else -> {
                // If the recognizer is unavailable the button reads as manual input and shows a
                // pen icon.
                binding.btnInputAction.setText(
                    if (canUseSpeechInput) R.string.core_remaining_hold_to_talk else R.string.core_remaining_manual_input
                )
                binding.btnInputAction.setCompoundDrawablesWithIntrinsicBounds(
                    if (canUseSpeechInput) R.drawable.ic_microphone else R.drawable.ic_square_pen,
                    0,
                    0,
                    0
                )
            }
        }
        binding.etInput.hint = if (mode == SmartInputMode.Voice) {
            if (canUseSpeechInput) {
                getString(R.string.core_remaining_smart_input_example)
            } else {
                getString(R.string.core_remaining_speech_unavailable_enter_description)
            }
        } else {
            getString(R.string.core_remaining_ocr_text_hint)
        }
    }

    private fun displayStatusText(state: SmartInputUiState): String {
        // Voice mode always shows the fixed prompt; other modes show the view model's statusText.
        return when (state.mode) {
            SmartInputMode.Voice -> getString(R.string.core_remaining_voice_or_manual_input)
            else -> state.statusText
        }
    }

    private fun renderMappedFields(
        fields: List<MappedField>,
        selectedKeys: Set<String>
    ) {
        // Only fields with Matched status become rows; others are left out.
        val matchedFields = fields.filter { it.status == MappedFieldStatus.Matched }
        val nextFieldKeys = matchedFields.map { field -> field.selectionKey() }
        // Same set of rows: only sync the checkbox states instead of rebuilding
        if (nextFieldKeys == renderedFieldKeys) {
            updateFieldSelectionStates(selectedKeys)
            return
        }

        // When the keys differ, every row is removed and rebuilt, and the checkbox map is rebuilt
        // to match.
        renderedFieldKeys = nextFieldKeys
        fieldCheckBoxes.clear()
        binding.recognitionContainer.removeAllViews()

        // The section title appears only when at least one row follows.
        if (matchedFields.isNotEmpty()) {
            addSectionTitle(getString(R.string.core_remaining_applicable_fields))
            matchedFields.forEach { field ->
                addFieldRow(field = field, selectedKeys = selectedKeys)
            }
        }
    }

    private fun addSectionTitle(title: String) {
        TextView(requireContext()).apply {
            text = title
            setTextColor(ColorManager.getDetailTextColor(context))
            textSize = 13f
            // getDp converts to pixels; at density 2.5, 12 dp becomes 30 px.
            setPadding(getDp(2), getDp(12), getDp(2), getDp(6))
        }.also(binding.recognitionContainer::addView)
    }

    private fun addFieldRow(
        field: MappedField,
        selectedKeys: Set<String>
    ) {
        val context = requireContext()
        val fieldKey = field.selectionKey()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = ContextCompat.getDrawable(context, R.drawable.bg_smart_input_card)
            setPadding(getDp(12), getDp(10), getDp(12), getDp(10))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = getDp(8)
            }
        }

        val checkBox = CheckBox(context).apply {
            // The initial check state comes from the selected keys, before the listener is
            // attached, so setting it does not call toggleField.
            isChecked = selectedKeys.contains(fieldKey)
            setOnCheckedChangeListener { _, isChecked ->
                if (!suppressFieldSelectionChange) {
                    viewModel.toggleField(field, isChecked)
                }
            }
        }
        // Registered so updateFieldSelectionStates can find it by key later.
        fieldCheckBoxes[fieldKey] = checkBox

        val textColumn = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        TextView(context).apply {
            text = getString(R.string.core_remaining_field_value, field.title, field.displayText)
            setTextColor(ColorManager.getTextColor(context))
            textSize = 15f
        }.also(textColumn::addView)

        // The second line appears only if there is source text or a confidence above zero.
        if (field.sourceText.isNotBlank() || field.confidence > 0f) {
            TextView(context).apply {
                val meta = buildString {
                    if (field.sourceText.isNotBlank()) {
                        append(field.sourceText)
                    }
                    if (field.confidence > 0f) {
                        if (isNotEmpty()) append(" · ")
                        // Confidence is a fraction shown as a truncated percent: 0.876 times 100
                        // gives 87.6, toInt gives 87, shown as "87%".
                        append("${(field.confidence * 100).toInt()}%")
                    }
                }
                text = meta
                setTextColor(ColorManager.getDetailTextColor(context))
                textSize = 12f
                setPadding(0, getDp(4), 0, 0)
            }.also(textColumn::addView)
        }

        row.addView(checkBox)
        row.addView(textColumn)
        // Tapping anywhere on the row flips the checkbox, which fires its listener and so
        // toggleField.
        row.setOnClickListener { checkBox.isChecked = !checkBox.isChecked }
        binding.recognitionContainer.addView(row)
    }

    private fun updateFieldSelectionStates(selectedKeys: Set<String>) {
        suppressFieldSelectionChange = true
        // finally clears the flag even if a write throws, so later user taps are not ignored.
        try {
            fieldCheckBoxes.forEach { (key, checkBox) ->
                val shouldCheck = selectedKeys.contains(key)
                // A checkbox is written only when it differs, so unchanged rows fire no listener.
                if (checkBox.isChecked != shouldCheck) {
                    checkBox.isChecked = shouldCheck
                }
            }
        } finally {
            suppressFieldSelectionChange = false
        }
    }

    private fun ensureSpeechPermissionAndStart() {
        // Without a usable recognizer the press is cancelled and focus moves to the text box for
        // typing.
        if (!isSpeechInputAvailable()) {
            binding.etInput.requestFocus()
            Toast.makeText(
                requireContext(),
                R.string.core_remaining_speech_unavailable_manual_input,
                Toast.LENGTH_SHORT
            ).show()
            resetVoicePressState()
            resetVoiceUiAfterStop()
            return
        }
        val context = requireContext()
        if (PermissionUtils.hasPermissions(context, listOf(Manifest.permission.RECORD_AUDIO))) {
            startSpeechRecognition()
            return
        }

        // The request is async; the hold may end before the user answers the dialog.
        pendingStartSpeech = true
        PermissionUtils.requestAudioPermissions(
            fragment = this,
            onGranted = {
                // Only start if the user is still holding the button after granting
                if (pendingStartSpeech && isVoicePressing && _binding != null) {
                    pendingStartSpeech = false
                    startSpeechRecognition()
                } else {
                    pendingStartSpeech = false
                }
            },
            onDenied = {
                pendingStartSpeech = false
                this@SmartInputDialogFragment.context?.let {
                    Toast.makeText(
                        it,
                        R.string.core_remaining_microphone_permission_denied,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )
    }

    private fun startSpeechRecognition() {
        // Any earlier session is stopped first; the id is then bumped, so its late callbacks fail
        // the session check.
        stopSpeechRecognition()
        val sessionId = ++speechSessionId
        // A new recognizer is created only if the field is null.
        val recognizer = speechRecognizer ?: SherpaOnnxSpeechRecognizer(requireContext()).also {
            speechRecognizer = it
        }
        recognizer.start(
            object : SherpaOnnxSpeechRecognizer.Callback {
                override fun onStatus(message: String) {
                    // Status and partial results update the screen only while the button is still
                    // held in this session.
                    if (!canUpdateListeningUi(sessionId)) return
                    setVoiceButtonPressed(true)
                }

                override fun onPartialResult(text: String) {
                    if (!canUpdateListeningUi(sessionId)) return
                    renderSpeechDraft(text)
                }

                override fun onFinalResult(text: String) {
                    // A final result needs only a live view and the same session, so speech that
                    // ends just after release is still kept.
                    if (_binding == null || sessionId != speechSessionId) return
                    commitSpeechText(text)
                    resetVoiceButton()
                }

                override fun onError(message: String) {
                    if (_binding == null || sessionId != speechSessionId) return
                    // An error ends the hold and resets the button and status text.
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                    resetVoicePressState()
                    resetVoiceUiAfterStop()
                }
            }
        )
    }

    private fun stopSpeechRecognition() {
        speechRecognizer?.stop()
    }

    private fun resetVoicePressState() {
        isVoicePressing = false
        pendingStartSpeech = false
    }

    /**
     * All three conditions must hold: a live view, the current session, and an active press.
     */
    private fun canUpdateListeningUi(sessionId: Int): Boolean {
        return _binding != null &&
            sessionId == speechSessionId &&
            isVoicePressing
    }

    private fun resetVoiceUiAfterStop() {
        resetVoiceButton()
        // The status text is reset only in Voice mode; in Screenshot mode the status comes from
        // state.
        if (viewModel.state.value?.mode == SmartInputMode.Voice) {
            binding.tvStatus.setText(R.string.core_remaining_voice_or_manual_input)
        }
    }

    private fun setVoiceButtonPressed(pressed: Boolean) {
        binding.btnInputAction.setText(
            if (pressed) R.string.core_remaining_release_to_finish else R.string.core_remaining_hold_to_talk
        )
        binding.btnInputAction.setCompoundDrawablesWithIntrinsicBounds(
            if (pressed) R.drawable.ic_microphone_filled else R.drawable.ic_microphone,
            0,
            0,
            0
        )
    }

    private fun resetVoiceButton() {
        // Only Voice mode uses this label, so the Screenshot label is not overwritten.
        if (viewModel.state.value?.mode == SmartInputMode.Voice) {
            setVoiceButtonPressed(false)
        }
    }

    private fun performVoiceHapticFeedback() {
        HapticFeedbackUtils.performContextClick(binding.btnInputAction)
    }

    /**
     * The draft is built from the base text but does not change it, so each new partial result
     * replaces the previous one rather than piling up.
     */
    private fun renderSpeechDraft(text: String) {
        val trimmedText = text.trim()
        if (trimmedText.isBlank()) return
        viewModel.setInputText(buildSpeechInputText(speechInputBaseText, trimmedText))
    }

    private fun commitSpeechText(text: String) {
        val trimmedText = text.trim()
        if (trimmedText.isBlank()) return
        // The base grows with each final result, so later speech in the same press is appended
        // after it.
        speechInputBaseText = buildSpeechInputText(speechInputBaseText, trimmedText)
        viewModel.setInputText(speechInputBaseText)
    }

    private fun buildSpeechInputText(baseText: String, speechText: String): String {
        val trimmedBase = baseText.trimEnd()
        val cleanSpeech = speechText.trim()
        // With a blank base the speech text is used alone.
        if (trimmedBase.isBlank()) {
            return cleanSpeech
        }
        // Insert a separator unless the base already ends with punctuation or whitespace
        val prefix = if (
            cleanSpeech.firstOrNull()?.isLetterOrDigit() == true &&
            trimmedBase.lastOrNull()?.let { last ->
                last !in "，。！？、,.!? \n\t"
            } == true
        ) {
            getString(R.string.core_remaining_speech_text_separator)
        } else {
            ""
        }
        return trimmedBase + prefix + cleanSpeech
    }

    private fun isSpeechInputAvailable(): Boolean {
        return speechRecognizer?.isAvailable() == true
    }

    /**
     * The result is truncated to an int; fractional pixels are dropped.
     */
    private fun getDp(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    companion object {
        // Used as the fragment manager tag when the dialog is shown.
        private const val TAG = "SmartInputDialogFragment"

        // The caller's manager decides the parent fragment, which containerViewModel requires.
        fun show(fragmentManager: FragmentManager) {
            SmartInputDialogFragment().show(fragmentManager, TAG)
        }
    }
}
