/*
 * Pages a list of occasion pages, each showing a two-column grid of matches or an empty-state
 * panel, and remembers each page's grid scroll position keyed by occasion id. A page's position is
 * saved when its holder is rebound or recycled, and for all visible pages when the adapter
 * detaches. It is restored in a posted callback after binding. A generation counter links each
 * holder to the most recent clearScrollStates call, so saves and restores begun before a clear are
 * dropped. The scroll map can be supplied by the caller, letting positions outlive this adapter
 * instance.
 */
package com.torlenor.wardrobe.ui.match.adapter

import android.content.res.ColorStateList
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.databinding.ItemMatchOccasionPageBinding
import com.torlenor.wardrobe.ui.match.MatchHomeDisplayConfig
import com.torlenor.wardrobe.ui.match.MatchHomeOccasionPage
import com.torlenor.wardrobe.utils.ColorManager

class MatchHomeOccasionPagerAdapter(
    private val onItemClick: (MatchItemModel, List<MatchItemModel>) -> Unit,
    private val onCreateMatch: (Long?) -> Unit,
    private val scrollStates: MutableMap<Long, Parcelable?> = mutableMapOf()
) : RecyclerView.Adapter<MatchHomeOccasionPagerAdapter.PageViewHolder>() {

    private val pages = mutableListOf<MatchHomeOccasionPage>()
    private var attachedRecyclerView: RecyclerView? = null
    /**
     * Incremented by clearScrollStates. Holders record it at bind time and skip saving or
     * restoring once it no longer matches.
     */
    private var scrollStateGeneration = 0L

    init {
        setHasStableIds(true)
    }

    /**
     * Stable ids are occasion ids, but -1 is remapped to Long.MIN_VALUE because -1 equals
     * RecyclerView.NO_ID.
     */
    override fun getItemId(position: Int): Long = pages[position].option.id.takeIf { it != -1L } ?: NO_ID_REPLACEMENT

    override fun getItemCount(): Int = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val binding = ItemMatchOccasionPageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return PageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        holder.bind(pages[position])
    }

    override fun onViewRecycled(holder: PageViewHolder) {
        // Saved before super so the grid's position is captured while the holder still knows its
        // page.
        holder.saveScrollState()
        super.onViewRecycled(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Runs before the reference is cleared, because saveScrollStates walks the children of
        // attachedRecyclerView.
        saveScrollStates()
        if (attachedRecyclerView === recyclerView) {
            attachedRecyclerView = null
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun submitPages(newPages: List<MatchHomeOccasionPage>) {
        pages.clear()
        pages.addAll(newPages)
        // Drops saved positions for occasions no longer listed. Submitting an empty list keeps
        // every saved position rather than wiping them all.
        if (newPages.isNotEmpty()) {
            scrollStates.keys.retainAll(newPages.map { it.option.id }.toSet())
        }
        notifyDataSetChanged()
    }

    fun clearScrollStates() {
        scrollStates.clear()
        // After the increment, holders bound before the clear skip their next save and their
        // pending restore, so stale positions are not written back into the emptied map.
        scrollStateGeneration++
    }

    fun saveScrollStates() {
        attachedRecyclerView?.let { recyclerView ->
            for (index in 0 until recyclerView.childCount) {
                val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(index)) as? PageViewHolder
                holder?.saveScrollState()
            }
        }
    }

    private var displayConfig: MatchHomeDisplayConfig = MatchHomeDisplayConfig.DEFAULT

    fun updateDisplayConfig(config: MatchHomeDisplayConfig) {
        // An equal config returns early, avoiding a full rebind.
        if (displayConfig == config) return
        displayConfig = config
        notifyDataSetChanged()
    }

    /**
     * Forces a rebind so bindEmptyAppearance re-reads the ColorManager colors.
     */
    fun refreshDisplayValues() {
        notifyDataSetChanged()
    }

    inner class PageViewHolder(
        private val binding: ItemMatchOccasionPageBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        private var boundScrollStateGeneration = -1L
        /**
         * Forwards the tapped item together with the bound page's full match list. Before any page
         * is bound, the click does nothing.
         */
        private val gridAdapter = MatchHomeGridAdapter { item ->
            currentPage?.let { page ->
                onItemClick(item, page.matches)
            }
        }
        private var currentPage: MatchHomeOccasionPage? = null

        init {
            binding.rvMatches.layoutManager = GridLayoutManager(binding.root.context, 2)
            binding.rvMatches.adapter = gridAdapter
            binding.btnCreateMatchEmpty.setOnClickListener {
                // Only positive occasion ids are passed on. Zero or negative ids, such as the
                // wardrobe page's, send null.
                onCreateMatch(currentPage?.option?.id?.takeIf { it > 0L })
            }
        }

        fun bind(page: MatchHomeOccasionPage) {
            // Saves the outgoing page first, so a reused holder does not lose its position when
            // currentPage is replaced.
            saveScrollState()
            currentPage = page
            boundScrollStateGeneration = scrollStateGeneration
            gridAdapter.updateDisplayConfig(displayConfig)
            gridAdapter.submitItems(page.matches)

            val isEmpty = page.matches.isEmpty()
            binding.rvMatches.isVisible = !isEmpty
            binding.layoutEmpty.isVisible = isEmpty
            bindEmptyCopy(page, isEmpty)
            bindEmptyAppearance()

            val occasionId = page.option.id
            val stateGeneration = boundScrollStateGeneration
            // The restore is deferred with post so it runs after bind returns and the new items
            // have been submitted to the grid.
            binding.rvMatches.post {
                // Skip if the holder was rebound or the saved states were cleared in the meantime
                if (currentPage?.option?.id != occasionId) return@post
                // Both generations must still equal the captured value. Otherwise the holder was
                // rebound after a clear, or a clear happened since this bind.
                if (boundScrollStateGeneration != stateGeneration || scrollStateGeneration != stateGeneration) return@post
                val savedState = scrollStates[occasionId]
                val layoutManager = binding.rvMatches.layoutManager
                // With no saved state the grid jumps to the top, so a reused holder does not keep
                // the previous page's offset.
                if (savedState != null && layoutManager != null) {
                    layoutManager.onRestoreInstanceState(savedState)
                } else {
                    (layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
            }
        }

        private fun bindEmptyCopy(page: MatchHomeOccasionPage, isEmpty: Boolean) {
            // For example, an empty page whose matches were all removed by the season filter gets
            // the season title. Any other page with a negative id gets the wardrobe title, and the
            // rest get the occasion title.
            val titleRes = when {
                isEmpty && page.hasMatchesBeforeSeasonFilter -> R.string.match_empty_title_season
                page.option.id < 0L -> R.string.match_empty_title_wardrobe
                else -> R.string.match_empty_title_occasion
            }
            val descriptionRes = if (isEmpty && page.hasMatchesBeforeSeasonFilter) {
                R.string.match_empty_desc_season
            } else {
                R.string.match_empty_desc
            }
            binding.tvEmptyTitle.setText(titleRes)
            binding.tvEmptyDesc.setText(descriptionRes)
        }

        private fun bindEmptyAppearance() {
            val context = binding.root.context
            val pageBackground = ColorManager.getPageBackgroundColor(context)
            binding.root.setBackgroundColor(pageBackground)
            binding.rvMatches.setBackgroundColor(pageBackground)
            ImageViewCompat.setImageTintList(
                binding.ivMatchEmptyIllustration,
                ColorStateList.valueOf(ColorManager.getAccentTextColor(context))
            )
            binding.tvEmptyTitle.setTextColor(ColorManager.getTextColor(context))
            binding.tvEmptyDesc.setTextColor(ColorManager.getDetailTextColor(context))
            binding.btnCreateMatchEmpty.backgroundTintList = ColorStateList.valueOf(
                ColorManager.getAccentFillColor(context)
            )
            binding.btnCreateMatchEmpty.setTextColor(ColorManager.getOnAccentColor(context))
        }

        fun saveScrollState() {
            currentPage?.let { page ->
                if (boundScrollStateGeneration != scrollStateGeneration) return
                // Stores null when the grid has no layout manager.
                scrollStates[page.option.id] = binding.rvMatches.layoutManager?.onSaveInstanceState()
            }
        }
    }

    private companion object {
        const val NO_ID_REPLACEMENT: Long = Long.MIN_VALUE
    }
}
