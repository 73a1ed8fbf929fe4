/*
 * Bottom sheet for adding several options at once. Every text change re-parses the whole input
 * with BatchOptionParser, using the existing names, the remaining capacity and the limit message
 * from the arguments. It then redraws the counts summary and a preview with one line per
 * candidate. Save takes the READY names as the ones to add and reports DUPLICATED and EXISTS names
 * as skipped; INVALID names go in neither list. Both lists are handed to onConfirm before the
 * sheet closes. Callers build it through newInstance so the arguments are present when the view is
 * created.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.batch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogBatchOptionAddBinding

/**
 * 批量添加选项：输入按 [BatchOptionParser] 拆分与校验，预览每项状态；保存时交出可写入的名称与被跳过的名称。
 */
class BatchOptionAddDialogFragment : BottomSheetDialogFragment() {

    private var _binding: DialogBatchOptionAddBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * The setter is renamed on the JVM so it does not clash with setOnConfirm, which takes the
     * same function type.
     */
    @set:JvmName("assignOnConfirm")
    var onConfirm: ((names: List<String>, skippedNames: List<String>) -> Unit)? = null

    /**
     * Empty until the first edit, so saving untouched input only shows the no-options toast.
     */
    private var candidates: List<BatchOptionCandidate> = emptyList()

    fun setOnConfirm(listener: (names: List<String>, skippedNames: List<String>) -> Unit) {
        onConfirm = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogBatchOptionAddBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val itemTypeName = args.getString(ARG_ITEM_TYPE_NAME).orEmpty()
        val existingNames = args.getStringArrayList(ARG_EXISTING_NAMES).orEmpty()
        // A missing capacity means no limit.
        val remainingCapacity = args.getInt(ARG_REMAINING_CAPACITY, Int.MAX_VALUE)
        val capacityLimitMessage = args.getString(ARG_CAPACITY_LIMIT_MESSAGE).orEmpty()
        val parser = BatchOptionParser()

        binding.tvTitle.text = getString(R.string.core_remaining_batch_add) + " " + itemTypeName
        binding.tvTip.setText(R.string.xml_separate_with_commas_semicolons_or_line_breaks)
        binding.tvCancel.setText(R.string.remaining_cancel)
        binding.tvSave.setText(R.string.remaining_save)
        binding.etInput.hint = getString(R.string.remaining_input_named_item, itemTypeName)
        // The whole text is parsed again on each change rather than only the edited part.
        binding.etInput.doAfterTextChanged { text ->
            candidates = parser.parse(text?.toString().orEmpty(), existingNames, remainingCapacity, capacityLimitMessage)
            showPreview()
        }
        // The first draw has no candidates, so the summary shows zero for every status.
        showPreview()
        binding.tvCancel.setOnClickListener { dismiss() }
        binding.tvSave.setOnClickListener {
            val names = candidates.filter { it.status == BatchOptionCandidateStatus.READY }.map { it.name }
            // With no READY names the sheet stays open and nothing is reported, even if some names
            // were skipped.
            if (names.isEmpty()) {
                Toast.makeText(requireContext(), R.string.remaining_no_options_to_add, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val skippedNames = candidates.filter {
                it.status == BatchOptionCandidateStatus.DUPLICATED || it.status == BatchOptionCandidateStatus.EXISTS
            }.map { it.name }
            onConfirm?.invoke(names, skippedNames)
            dismiss()
        }
    }

    private fun showPreview() {
        fun count(status: BatchOptionCandidateStatus) = candidates.count { it.status == status }
        binding.tvSummary.text = getString(
            R.string.batch_option_add_summary,
            count(BatchOptionCandidateStatus.READY),
            count(BatchOptionCandidateStatus.DUPLICATED),
            count(BatchOptionCandidateStatus.EXISTS),
            count(BatchOptionCandidateStatus.INVALID)
        )
        binding.tvPreview.text = candidates.joinToString("\n") { candidate ->
            when (candidate.status) {
                BatchOptionCandidateStatus.READY -> candidate.name
                BatchOptionCandidateStatus.DUPLICATED -> getString(R.string.batch_option_add_duplicated, candidate.name)
                BatchOptionCandidateStatus.EXISTS -> getString(R.string.batch_option_add_exists, candidate.name)
                BatchOptionCandidateStatus.INVALID -> {
                    val reason = candidate.invalidReason.orEmpty()
                    val text = when {
                        // Length and batch-limit reasons carry a value after their first colon,
                        // which is placed in a localized message; any other reason is shown as
                        // given. Example: a reason that starts with REASON_MAX_LENGTH and ends in
                        // ":20" shows the too-long text with 20.
                        reason.startsWith(BatchOptionParser.REASON_MAX_LENGTH) ->
                            getString(R.string.batch_option_add_too_long, reason.substringAfter(':'))
                        reason.startsWith(BatchOptionParser.REASON_BATCH_LIMIT) ->
                            getString(R.string.batch_option_add_batch_limit, reason.substringAfter(':'))
                        else -> reason
                    }
                    getString(R.string.batch_option_add_invalid, candidate.name, text)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding views after they are destroyed.
        _binding = null
    }

    companion object {
        private const val ARG_ITEM_TYPE_NAME = "item_type_name"
        private const val ARG_EXISTING_NAMES = "existing_names"
        private const val ARG_REMAINING_CAPACITY = "remaining_capacity"
        private const val ARG_CAPACITY_LIMIT_MESSAGE = "capacity_limit_message"

        fun newInstance(
            itemTypeName: String,
            existingNames: List<String>,
            remainingCapacity: Int = Int.MAX_VALUE,
            capacityLimitMessage: String = ""
        ) = BatchOptionAddDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ITEM_TYPE_NAME, itemTypeName)
                // The names are copied into an ArrayList because that is the list type Bundle
                // stores.
                putStringArrayList(ARG_EXISTING_NAMES, ArrayList(existingNames))
                putInt(ARG_REMAINING_CAPACITY, remainingCapacity)
                putString(ARG_CAPACITY_LIMIT_MESSAGE, capacityLimitMessage)
            }
        }
    }
}
