/*
 * Renders a titled card with a match count and a horizontal row of thumbnail cards for related
 * matches, using the binding from BaseCardView. setupUI styles the header and routes header taps
 * to the overview listener. bindData fills the title, the count and the thumbnail row in one pass
 * from a RelatedMatchData. Each thumbnail is built in code at a fixed dp size and loads its image
 * through ImageUtils or a fallback drawable. A tap reports the match id only when that id is
 * positive.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.google.android.material.card.MaterialCardView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.LayoutRelatedMatchCardBinding
import com.torlenor.wardrobe.ui.itemdetail.DetailItemData
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils

class RelatedMatchCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCardView<LayoutRelatedMatchCardBinding>(context, attrs, defStyleAttr) {

    /**
     * matchCount drives the count text separately from matches, so the label can show a number
     * different from how many thumbnails appear.
     */
    data class RelatedMatchData(
        val title: String = "",
        val matchCount: Int = 0,
        val matches: List<DetailItemData.RelatedMatchItem.RelatedMatchData> = emptyList()
    )

    /**
     * Read when a thumbnail is tapped, not when it is built, so setting it after bindData still
     * applies to existing cards.
     */
    private var matchClickListener: ((Long) -> Unit)? = null
    private var overviewClickListener: (() -> Unit)? = null

    override fun getViewBinding(inflater: LayoutInflater): LayoutRelatedMatchCardBinding {
        return LayoutRelatedMatchCardBinding.inflate(inflater)
    }

    override fun setupUI() {
        binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvTitle.textSize = 15f
        // The weight overload needs API 28; below that the default face in normal style is used.
        binding.tvTitle.typeface =
            if (Build.VERSION.SDK_INT >= 28) Typeface.create(Typeface.DEFAULT, 500, false) else Typeface.create(
                Typeface.DEFAULT,
                Typeface.NORMAL
            )
        binding.tvMatchCount.setTextColor(ColorManager.getGray999Color(context))
        binding.tvMatchCount.textSize = 14f
        binding.ivArrow.setColorFilter(ColorManager.getGray999Color(context))
        binding.layoutHeader.setOnClickListener {
            overviewClickListener?.invoke()
        }
    }

    override fun bindData(data: Any?) {
        // Data of any other type, or null, is ignored and the old views stay as they were.
        if (data is RelatedMatchData) {
            binding.tvTitle.text = data.title.ifBlank { context.getString(R.string.ui_related_matches) }
            // Both the plural selection and the shown number come from matchCount, so a count of 1
            // picks the singular form.
            binding.tvMatchCount.text = resources.getQuantityString(
                R.plurals.ui_match_count_unit,
                data.matchCount,
                data.matchCount
            )

            val hasMatches = data.matches.isNotEmpty()
            binding.scrollRelatedMatches.isVisible = hasMatches
            // The header gets 12dp below it only while thumbnails are visible, so an empty card
            // has no gap under its header.
            updateHeaderBottomSpacing(hasMatches)

            // Cleared before adding so that a rebind replaces the thumbnails rather than stacking
            // them.
            binding.layoutMatchesContainer.removeAllViews()
            data.matches.forEachIndexed { index, match ->
                binding.layoutMatchesContainer.addView(createMatchView(match, index))
            }
        }
    }

    fun setOnOverviewClickListener(listener: (() -> Unit)?) {
        this.overviewClickListener = listener
    }

    fun setOnMatchClickListener(listener: ((Long) -> Unit)?) {
        this.matchClickListener = listener
    }

    private fun createMatchView(
        match: DetailItemData.RelatedMatchItem.RelatedMatchData,
        index: Int
    ): MaterialCardView {
        val imageWidth = dpToPx(60)
        val imageHeight = dpToPx(80)
        // This value is applied as marginStart to every card after the first, which gives a 16dp
        // gap between neighbouring cards.
        val marginEnd = dpToPx(16)

        val card = MaterialCardView(context).apply {
            layoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight).apply {
                if (index > 0) {
                    marginStart = marginEnd
                }
            }
            radius = dpToPx(8).toFloat()
            cardElevation = 0f
            strokeWidth = 0
            setCardBackgroundColor(ColorManager.getWhiteBgColor(context))
        }

        val imageView = AppCompatImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = match.matchName.ifBlank { context.getString(R.string.ui_related_matches) }
        }

        // A blank image name shows the lost-image drawable and skips the thumbnail load.
        if (match.imageName.isBlank()) {
            imageView.setImageResource(R.drawable.ic_img_lost)
        } else {
            ImageUtils.loadItemThumbnail(imageView, match.imageName)
        }

        card.addView(imageView)

        card.setOnClickListener {
            // Ids of zero or below are treated as no match, so tapping such a card does nothing.
            if (match.matchId > 0) {
                matchClickListener?.invoke(match.matchId)
            }
        }

        return card
    }

    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        // The product is truncated, so at density 2.75 the 60 by 80 dp thumbnail becomes 165 by
        // 220 px.
        return (dp * density).toInt()
    }

    private fun updateHeaderBottomSpacing(hasMatches: Boolean) {
        // When the header's layout params are not margin params, the method returns and leaves the
        // spacing as it is.
        val headerLayoutParams = binding.layoutHeader.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val targetBottomMargin = if (hasMatches) dpToPx(12) else 0

        // Returning early when the margin already matches avoids the layout request that
        // reassigning the params would trigger.
        if (headerLayoutParams.bottomMargin == targetBottomMargin) return

        headerLayoutParams.bottomMargin = targetBottomMargin
        binding.layoutHeader.layoutParams = headerLayoutParams
    }
}
