/*
 * Shows web image candidates in a two-column grid, lets the user pick a capped number of them, and
 * hands the picks to the parent fragment through Host. Candidates are read from Host each time the
 * view is created, and previews load through Host on the view's lifecycle scope. The selection is
 * a set of URLs that is saved to and restored from the instance-state bundle. After the start
 * button hands off the selection, renderImportState locks selection, closing and dismissal while
 * an import is downloading or processing; it is public and is also applied once at setup with
 * Host's current state.
 */
package com.torlenor.wardrobe.ui.webproductimport

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogWebProductCandidateBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.utils.ColorManager

class WebProductCandidateBottomSheet : BottomSheetDialogBase<DialogWebProductCandidateBinding>() {

    /**
     * Every call reaches the parent through an as? cast, so if the parent does not implement Host,
     * the candidate list is empty and the sheet dismisses itself at once.
     */
    interface Host {
        fun currentWebProductCandidates(): List<WebProductImageCandidate>
        suspend fun loadWebProductPreview(url: String): Bitmap?
        fun startWebProductImport(candidates: List<WebProductImageCandidate>)
        fun cancelWebProductPreviews()
        fun currentWebProductImportState(): WebProductImportState?
    }

    /**
     * Set only when there are candidates, which is why renderImportState and renderSelection check
     * isInitialized first.
     */
    private lateinit var adapter: WebProductCandidateAdapter
    private var candidates: List<WebProductImageCandidate> = emptyList()
    /**
     * A URL is either in the set or not, so toggling is a single remove-or-add.
     */
    private val selectedUrls = linkedSetOf<String>()
    /**
     * True from a start tap until renderImportState reports a state other than Downloading or
     * Processing; while true, toggles, start taps and the close button do nothing.
     */
    private var importBusy = false

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogWebProductCandidateBinding {
        return DialogWebProductCandidateBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String {
        return getString(R.string.web_product_import_dialog_title)
    }

    override fun getHeightRatio(): Float = 0.82f

    override fun useAdaptiveHeight(): Boolean = false

    override fun showRightConfirmButton(): Boolean = true

    override fun showRightClearButton(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        candidates = (parentFragment as? Host)?.currentWebProductCandidates().orEmpty()
        selectedUrls.clear()
        // On first creation the bundle is null, so the selection starts empty.
        selectedUrls += savedInstanceState?.getStringArrayList(STATE_SELECTED_URLS).orEmpty()
        // Returning here leaves the adapter uninitialized, which the later isInitialized checks
        // rely on.
        if (candidates.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        // The confirm slot becomes a close control, and onRightConfirmClick dismisses the sheet.
        binding.tvRightConfirm.setText("×")
        binding.tvRightConfirm.textSize = 25f
        binding.tvRightConfirm.contentDescription =
            getString(R.string.web_product_import_close)
        binding.tvRightConfirm.setTextColor(
            ColorManager.getDetailTextColor(requireContext())
        )
        // The preview loader yields null when the parent is not Host, and a candidate tap goes to
        // toggleCandidate.
        adapter = WebProductCandidateAdapter(
            viewLifecycleOwner.lifecycleScope,
            { url ->
                (parentFragment as? Host)?.loadWebProductPreview(url)
            },
            ::toggleCandidate
        )
        contentBinding.candidateList.layoutManager = GridLayoutManager(requireContext(), 2)
        contentBinding.candidateList.adapter = adapter
        adapter.submitList(candidates)
        contentBinding.btnStartImport.setOnClickListener {
            // Ignores taps with nothing selected and repeat taps after an import has been handed
            // off.
            if (selectedUrls.isEmpty() || importBusy) {
                return@setOnClickListener
            }
            // Keeps candidate order, not tap order: with candidates A, B, C and taps on C then A,
            // the result is [A, C].
            val selected = candidates.filter { it.url in selectedUrls }
            (parentFragment as? Host)?.let { host ->
                importBusy = true
                contentBinding.btnStartImport.isEnabled = false
                // The adapter stops requesting previews before Host cancels the in-flight loads.
                adapter.setPreviewsEnabled(false)
                host.cancelWebProductPreviews()
                host.startWebProductImport(selected)
            }
        }
        applyColors()
        renderSelection()
        (parentFragment as? Host)?.currentWebProductImportState()?.let(::renderImportState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into an ArrayList because that is the type putStringArrayList takes.
        outState.putStringArrayList(STATE_SELECTED_URLS, ArrayList(selectedUrls))
    }

    override fun onDestroyView() {
        // During a configuration change such as a rotation, preview loads are left running. A null
        // activity counts as a real teardown.
        if (activity?.isChangingConfigurations != true) {
            (parentFragment as? Host)?.cancelWebProductPreviews()
        }
        super.onDestroyView()
    }

    override fun onRightConfirmClick() {
        // While an import is processing, the close control is ignored.
        if (!importBusy) dismiss()
    }

    /**
     * Downloading and Processing count as busy. Ready also counts as ready, which freezes
     * previews. Start is enabled only in Idle or Error with something selected. Example: Ready
     * gives importBusy false, previews off, start disabled, close enabled and the action bar
     * visible.
     */
    fun renderImportState(state: WebProductImportState) {
        // Does nothing before setup or after the view is destroyed.
        if (!::adapter.isInitialized || view == null) return
        val processing = state is WebProductImportState.Downloading ||
            state is WebProductImportState.Processing
        val ready = processing || state is WebProductImportState.Ready
        importBusy = processing
        adapter.setPreviewsEnabled(!ready)
        contentBinding.btnStartImport.isEnabled = !(
            state !is WebProductImportState.Idle &&
                state !is WebProductImportState.Error
            ) && selectedUrls.isNotEmpty()
        // Stops back presses and outside taps from dismissing the sheet mid-import.
        isCancelable = !processing
        binding.tvRightConfirm.isEnabled = !processing
        binding.tvRightConfirm.alpha = if (processing) 0.35f else 1f
        contentBinding.candidateList.isEnabled = !processing
        contentBinding.actionBar.visibility = if (processing) View.GONE else View.VISIBLE
        contentBinding.progressContainer.visibility = if (processing) View.VISIBLE else View.GONE
        // Ready, Idle and Error fall to the generic text, but the container is only visible while
        // processing.
        contentBinding.progressText.text = when (state) {
            is WebProductImportState.Downloading ->
                getString(
                    R.string.web_product_import_download_progress,
                    state.current,
                    state.total
                )
            is WebProductImportState.Processing ->
                getString(
                    R.string.web_product_import_process_progress,
                    state.current,
                    state.total
                )
            else -> getString(R.string.web_product_import_processing)
        }
    }

    private fun toggleCandidate(candidate: WebProductImageCandidate) {
        if (importBusy) return
        // remove returns false when the URL was absent, so this branch is an add. At the cap, a
        // 31st pick shows the toast and changes nothing.
        if (!selectedUrls.remove(candidate.url)) {
            if (selectedUrls.size >= WebProductImportLimits.MAX_SELECTION_COUNT) {
                Toast.makeText(
                    requireContext(),
                    getString(
                        R.string.web_product_import_selection_limit,
                        WebProductImportLimits.MAX_SELECTION_COUNT
                    ),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            selectedUrls += candidate.url
        }
        renderSelection()
    }

    private fun renderSelection() {
        if (!::adapter.isInitialized) return
        adapter.updateSelection(selectedUrls)
        contentBinding.selectedCount.text = getString(
            R.string.web_product_import_selected_count,
            selectedUrls.size
        )
        contentBinding.btnStartImport.isEnabled =
            !importBusy && selectedUrls.isNotEmpty()
        // The alpha depends only on the selection size, so a busy import with picks stays fully
        // opaque.
        contentBinding.btnStartImport.alpha =
            if (selectedUrls.isNotEmpty()) 1f else 0.55f
    }

    private fun applyColors() {
        val context = requireContext()
        contentBinding.candidateList.setBackgroundColor(
            ColorManager.getPageBackgroundColor(context)
        )
        contentBinding.actionBar.setBackgroundColor(
            ColorManager.getCardBackgroundColor(context)
        )
        contentBinding.progressContainer.setBackgroundColor(
            ColorManager.getCardBackgroundColor(context)
        )
        contentBinding.selectedCount.setTextColor(ColorManager.getTextColor(context))
        contentBinding.progressText.setTextColor(ColorManager.getTextColor(context))
    }

    companion object {
        /**
         * Bundle key for the selected URLs.
         */
        private const val STATE_SELECTED_URLS = "web_product_selected_urls"
    }
}
