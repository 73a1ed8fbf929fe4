/*
 * Full-screen dialog that turns typed or spoken text into field suggestions and writes the checked
 * ones into the batch editor. Input goes to this dialog's own view model, and each state it emits
 * rebuilds the view in render. Apply copies the selection to the parent fragment's view model and
 * closes the dialog; a speech recognizer lives from the first voice tap until the view is
 * destroyed.
 */
package com.torlenor.wardrobe.ui.batchedit.smartinput

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogBatchSmartInputBinding
import com.torlenor.wardrobe.ui.batchedit.BatchItemEditViewModel
import com.torlenor.wardrobe.utils.smartinput.SherpaOnnxSpeechRecognizer
import dagger.hilt.android.AndroidEntryPoint

/**
 * 批量编辑的智能识别：识别输入文字中的字段，勾选后写入批量编辑页的字段值。
 * Shown from BatchItemEditFragment's child FragmentManager; its view model is the parent's.
 */
@AndroidEntryPoint(DialogFragment::class)
class BatchSmartInputDialogFragment : Hilt_BatchSmartInputDialogFragment() {

    private val viewModel: BatchSmartInputViewModel by viewModels()
    /**
     * Looked up from the parent fragment, so requireParentFragment throws unless the dialog was
     * shown through a fragment's child FragmentManager.
     */
    private val batchViewModel: BatchItemEditViewModel by viewModels({ requireParentFragment() })
    private var _binding: DialogBatchSmartInputBinding? = null
    private val binding get() = _binding!!
    private var speechRecognizer: SherpaOnnxSpeechRecognizer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogBatchSmartInputBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setAvailableFieldIds(batchViewModel.availableFieldIds())
        binding.tvTitle.setText(R.string.xml_smart_input)
        binding.btnBack.setOnClickListener { dismiss() }
        binding.btnClear.setOnClickListener { viewModel.clearText() }
        binding.etInput.doAfterTextChanged { viewModel.setInputText(it?.toString().orEmpty()) }
        binding.btnRecognize.setOnClickListener { viewModel.recognize() }
        binding.btnVoice.setOnClickListener { startSpeech() }
        binding.btnApply.setOnClickListener {
            val selected = viewModel.selectedSuggestions()
            // With nothing checked, the tap is ignored and the dialog stays open; render also
            // disables the button in that case.
            if (selected.isEmpty()) return@setOnClickListener
            batchViewModel.applySmartInputSuggestions(selected)
            dismiss()
        }
        viewModel.state.observe(viewLifecycleOwner) { state -> render(state) }
    }

    private fun render(state: BatchSmartInputUiState) {
        // Text is only replaced when it differs; without the check, each state update would call
        // setText and move the cursor back to the start while the user types.
        if (binding.etInput.text.toString() != state.inputText) binding.etInput.setText(state.inputText)
        binding.tvStatus.text = state.statusText.resolve(requireContext())
        binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        binding.btnApply.isEnabled = state.selectedSuggestionKeys.isNotEmpty()
        binding.recognitionContainer.removeAllViews()
        state.suggestions.forEach { suggestion ->
            binding.recognitionContainer.addView(CheckBox(requireContext()).apply {
                text = "${getString(suggestion.fieldId.titleRes)}: ${suggestion.displayText}"
                // The check state is set before the listener is attached, so building the box does
                // not report a toggle.
                isChecked = suggestion.selectionKey() in state.selectedSuggestionKeys
                setOnCheckedChangeListener { _, checked -> viewModel.toggleSuggestion(suggestion, checked) }
            })
        }
        state.errorText?.let {
            Toast.makeText(requireContext(), it.resolve(requireContext()), Toast.LENGTH_SHORT).show()
            // consumeError clears the error so the toast is shown once rather than on each later
            // render.
            viewModel.consumeError()
        }
    }

    private fun startSpeech() {
        // The recognizer is created on first use and reused for later taps until onDestroyView
        // releases it.
        val recognizer = speechRecognizer ?: SherpaOnnxSpeechRecognizer(requireContext()).also { speechRecognizer = it }
        recognizer.start(object : SherpaOnnxSpeechRecognizer.Callback {
            override fun onStatus(message: String) = Unit
            override fun onPartialResult(text: String) = Unit
            // Only final results reach the view model, appended to the input; status and partial
            // text are ignored.
            override fun onFinalResult(text: String) = viewModel.appendSpeechText(text)
            override fun onError(message: String) {
                if (_binding != null) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onDestroyView() {
        speechRecognizer?.release()
        speechRecognizer = null
        _binding = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BatchSmartInputDialogFragment"

        fun show(fragmentManager: FragmentManager) {
            BatchSmartInputDialogFragment().show(fragmentManager, TAG)
        }
    }
}
