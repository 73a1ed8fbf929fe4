/*
 * Displays web product image candidates, each with a preview bitmap loaded asynchronously and a
 * selection overlay. The adapter owns the candidate list, the set of selected URLs and a global
 * preview switch, and passes these values to each holder when it binds. Selection and preview
 * changes are sent as partial-bind payloads so only those views are redrawn, while a full bind
 * resets the whole row. Each holder launches its preview load in the supplied scope and drops
 * results that arrive after a rebind, pause or recycle by checking a generation counter and the
 * bound URL.
 */
package com.torlenor.wardrobe.ui.webproductimport

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemWebProductCandidateBinding
import com.torlenor.wardrobe.utils.ColorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WebProductCandidateAdapter(
    private val scope: CoroutineScope,
    private val loadPreview: suspend (String) -> Bitmap?,
    private val onCandidateClick: (WebProductImageCandidate) -> Unit
) : RecyclerView.Adapter<WebProductCandidateAdapter.CandidateViewHolder>() {
    private var candidates: List<WebProductImageCandidate> = emptyList()
    private var selectedUrls: Set<String> = emptySet()
    private var previewsEnabled = true
    /**
     * Holders that are bound and not yet recycled, so turning previews off can cancel loads in
     * every live row at once.
     */
    private val boundHolders = linkedSetOf<CandidateViewHolder>()

    init {
        // Stable ids come from getItemId, which hashes each candidate's URL.
        setHasStableIds(true)
    }

    fun submitList(items: List<WebProductImageCandidate>) {
        candidates = items
        notifyDataSetChanged()
    }

    /**
     * Only rows whose membership changed are notified. For example, moving the selection from A to
     * B notifies two rows and leaves every other row untouched.
     */
    fun updateSelection(urls: Set<String>) {
        val previous = selectedUrls
        selectedUrls = urls.toSet()
        candidates.forEachIndexed { index, candidate ->
            if (candidate.url in previous != candidate.url in selectedUrls) {
                notifyItemChanged(index, PAYLOAD_SELECTION)
            }
        }
    }

    fun setPreviewsEnabled(enabled: Boolean) {
        // Returning early when nothing changed avoids rebinding every row.
        if (previewsEnabled == enabled) return
        previewsEnabled = enabled
        if (!enabled) {
            // Pausing here cancels in-flight loads at once instead of waiting for the payload
            // rebind.
            boundHolders.toList().forEach { holder -> holder.pausePreview() }
        }
        // Every row rebinds its preview, so re-enabling previews starts a fresh load per row, and
        // disabling them leaves each image cleared.
        notifyItemRangeChanged(0, itemCount, PAYLOAD_PREVIEW_STATE)
    }

    override fun getItemId(position: Int): Long {
        return candidates[position].url.hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CandidateViewHolder {
        val binding = ItemWebProductCandidateBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CandidateViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CandidateViewHolder, position: Int) {
        // A set, so rebinding the same holder adds no duplicate entry.
        boundHolders.add(holder)
        holder.bind(
            candidate = candidates[position],
            selectedUrls = selectedUrls,
            previewsEnabled = previewsEnabled,
            scope = scope,
            loadPreview = loadPreview,
            onClick = onCandidateClick
        )
    }

    override fun onBindViewHolder(holder: CandidateViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        // Any payload other than these two falls back to a full bind.
        val handledOnlySelectionOrPreview = payloads.all {
            it == PAYLOAD_SELECTION || it == PAYLOAD_PREVIEW_STATE
        }
        if (!handledOnlySelectionOrPreview) {
            onBindViewHolder(holder, position)
            return
        }

        // RecyclerView can merge several notifications, so both payloads may arrive in one list
        // and each is handled.
        if (PAYLOAD_SELECTION in payloads) {
            holder.bindSelection(candidates[position].url in selectedUrls)
        }
        if (PAYLOAD_PREVIEW_STATE in payloads) {
            holder.bindPreview(
                candidate = candidates[position],
                previewsEnabled = previewsEnabled,
                scope = scope,
                loadPreview = loadPreview
            )
        }
    }

    override fun onViewRecycled(holder: CandidateViewHolder) {
        boundHolders.remove(holder)
        // Cancels the holder's load and drops its click listener before the view is reused for
        // another item.
        holder.recycle()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = candidates.size

    class CandidateViewHolder(
        private val binding: ItemWebProductCandidateBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        private var boundUrl: String? = null
        private var previewJob: Job? = null
        // Bumped on every new load or pause so that stale results are dropped.
        private var previewRequestGeneration: Long = 0L

        init {
            binding.candidateContainer.setCardBackgroundColor(
                ColorManager.getTagBgColor(binding.root.context)
            )
            binding.selectionOverlay.setBackgroundColor(
                ColorUtils.setAlphaComponent(
                    ColorManager.getGrayColor(binding.root.context),
                    SELECTION_OVERLAY_ALPHA
                )
            )
        }

        fun bind(
            candidate: WebProductImageCandidate,
            selectedUrls: Set<String>,
            previewsEnabled: Boolean,
            scope: CoroutineScope,
            loadPreview: suspend (String) -> Bitmap?,
            onClick: (WebProductImageCandidate) -> Unit
        ) {
            boundUrl = candidate.url
            // Cancelled here and again in bindPreview; a second cancel on the same job has no
            // effect.
            previewJob?.cancel()
            binding.image.setImageDrawable(null)
            binding.image.setBackgroundColor(ColorManager.getTagBgColor(binding.root.context))
            bindSelection(candidate.url in selectedUrls)
            binding.root.setOnClickListener { onClick(candidate) }
            bindPreview(
                candidate = candidate,
                previewsEnabled = previewsEnabled,
                scope = scope,
                loadPreview = loadPreview
            )
        }

        fun bindPreview(
            candidate: WebProductImageCandidate,
            previewsEnabled: Boolean,
            scope: CoroutineScope,
            loadPreview: suspend (String) -> Bitmap?
        ) {
            boundUrl = candidate.url
            previewJob?.cancel()
            previewJob = null
            binding.image.setImageDrawable(null)
            if (!previewsEnabled) {
                return
            }

            // For example, a load started with generation 3 returns after a pause has raised the
            // counter to 4. Because 3 differs from 4, the bitmap is discarded.
            val requestGeneration = ++previewRequestGeneration
            previewJob = scope.launch {
                val bitmap = loadPreview(candidate.url)
                // A null bitmap also leaves the image empty, showing only the tag background
                // colour that bind sets.
                if (previewRequestGeneration != requestGeneration || boundUrl != candidate.url || bitmap == null) {
                    return@launch
                }
                binding.image.setImageBitmap(bitmap)
            }
        }

        fun bindSelection(selected: Boolean) {
            binding.selectionOverlay.visibility = if (selected) View.VISIBLE else View.GONE
            binding.selectionIndicator.setImageResource(
                if (selected) R.drawable.ic_checked else R.drawable.ic_unchecked
            )
            binding.selectionIndicator.contentDescription = binding.root.context.getString(
                if (selected) R.string.web_product_import_selected
                else R.string.web_product_import_not_selected
            )
        }

        fun recycle() {
            pausePreview()
            binding.root.setOnClickListener(null)
        }

        fun pausePreview() {
            // Raising the generation invalidates any load that is still running, even if it
            // finishes before the cancellation takes effect.
            previewRequestGeneration += 1
            previewJob?.cancel()
            previewJob = null
            // Clearing the URL also makes any pending result fail the URL check in bindPreview.
            boundUrl = null
            binding.image.setImageDrawable(null)
        }
    }

    companion object {
        private const val PAYLOAD_SELECTION = "selection"
        private const val PAYLOAD_PREVIEW_STATE = "preview_state"
        /**
         * Alpha component on the 0 to 255 scale for the gray selection overlay, so the overlay is
         * roughly one third opaque.
         */
        private const val SELECTION_OVERLAY_ALPHA = 82
    }
}
