/*
 * Shows a titled card with an item count and a horizontal row of thumbnail cards for related
 * items, using the binding supplied by BaseCardView. setupUI styles the header and sends header
 * taps to the overview listener. bindData accepts a RelatedItemsData and passes it on to setTitle
 * and setRelatedItems, which rebuild the thumbnail row. Each thumbnail is built in code, loads its
 * image through ImageUtils or a fallback drawable, and reports its item id on tap. Both listeners
 * sit in fields that are read at click time, so they can be set before or after data is bound.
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
import com.torlenor.wardrobe.databinding.LayoutRelatedItemsCardBinding
import com.torlenor.wardrobe.ui.itemdetail.DetailItemData
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils

class RelatedItemsCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCardView<LayoutRelatedItemsCardBinding>(context, attrs, defStyleAttr) {

    /**
     * Input for bindData. A blank title is replaced by the related-items string, and an empty list
     * hides the scroll row.
     */
    data class RelatedItemsData(
        val title: String = "",
        val items: List<DetailItemData.RelatedItemsItem.RelatedItemData> = emptyList()
    )

    /**
     * Read inside each thumbnail's click handler at tap time, so replacing it also affects cards
     * already built. Null makes taps do nothing.
     */
    private var onItemClickListener: ((Long) -> Unit)? = null
    private var overviewClickListener: (() -> Unit)? = null

    override fun getViewBinding(inflater: LayoutInflater): LayoutRelatedItemsCardBinding {
        return LayoutRelatedItemsCardBinding.inflate(inflater)
    }

    override fun setupUI() {
        binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvTitle.textSize = 15f
        // The weight-based Typeface.create overload exists only from API 28, so older devices fall
        // back to the default face in normal style.
        binding.tvTitle.typeface =
            if (Build.VERSION.SDK_INT >= 28) Typeface.create(Typeface.DEFAULT, 500, false) else Typeface.create(
                Typeface.DEFAULT,
                Typeface.NORMAL
            )
        binding.tvCount.setTextColor(ColorManager.getGray999Color(context))
        binding.tvCount.textSize = 14f
        binding.tvEmpty.setTextColor(ColorManager.getDetailTextColor(context))
        binding.ivArrow.setColorFilter(ColorManager.getGray999Color(context))
        binding.layoutHeader.setOnClickListener {
            overviewClickListener?.invoke()
        }
    }

    override fun bindData(data: Any?) {
        // Any other type, including null, returns without touching the views, so the previous
        // title and row stay shown.
        val relatedData = data as? RelatedItemsData ?: return
        setTitle(relatedData.title.ifBlank { context.getString(R.string.ui_related_items) })
        setRelatedItems(relatedData.items)
    }

    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }

    fun setRelatedItems(items: List<DetailItemData.RelatedItemsItem.RelatedItemData>) {
        val hasItems = items.isNotEmpty()
        // The count text uses the list size for both the plural choice and the number, so an empty
        // list still reads as zero items while the row is hidden.
        binding.tvCount.text = resources.getQuantityString(
            R.plurals.ui_item_count_unit,
            items.size,
            items.size
        )
        binding.scrollRelatedItems.isVisible = hasItems
        binding.tvEmpty.isVisible = false
        updateHeaderBottomSpacing(hasItems)

        // Clearing first makes each call replace the row instead of appending to the cards from
        // the previous call.
        binding.layoutItemsContainer.removeAllViews()
        items.forEachIndexed { index, item ->
            binding.layoutItemsContainer.addView(createItemView(item, index))
        }
    }

    fun setOnItemClickListener(listener: ((Long) -> Unit)) {
        this.onItemClickListener = listener
    }

    fun setOnOverviewClickListener(listener: (() -> Unit)?) {
        this.overviewClickListener = listener
    }

    private fun createItemView(
        item: DetailItemData.RelatedItemsItem.RelatedItemData,
        index: Int
    ): MaterialCardView {
        // Sizes are given in dp and converted with the current density. At density 3.0 a card is
        // 180 by 240 px, with 48 px between cards.
        val imageWidth = dpToPx(60)
        val imageHeight = dpToPx(80)
        val itemSpacing = dpToPx(16)

        val card = MaterialCardView(context).apply {
            layoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight).apply {
                // Only cards after the first get a start margin. Three items therefore get margins
                // of 0, 16dp and 16dp, and the row starts flush.
                if (index > 0) {
                    marginStart = itemSpacing
                }
            }
            radius = dpToPx(8).toFloat()
            cardElevation = 0f
            strokeWidth = 0
            setCardBackgroundColor(ColorManager.getWhiteBgColor(context))
            isClickable = true
            isFocusable = true
        }

        val imageView = AppCompatImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = item.itemName.ifBlank { context.getString(R.string.ui_related_items) }
        }

        // A blank image name skips loading and shows the lost-image drawable instead.
        if (item.imageName.isBlank()) {
            imageView.setImageResource(R.drawable.ic_img_lost)
        } else {
            ImageUtils.loadItemThumbnail(imageView, item.imageName)
        }

        card.addView(imageView)

        card.setOnClickListener {
            // Forwards this item's id whatever its value; no id check is made here.
            onItemClickListener?.invoke(item.itemId)
        }

        return card
    }

    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        // toInt truncates, so at density 2.625 a 12dp margin is 31.5 and becomes 31 px.
        return (dp * density).toInt()
    }

    private fun updateHeaderBottomSpacing(hasItems: Boolean) {
        // If the header's parent does not supply margin params, the spacing is left unchanged.
        val headerLayoutParams = binding.layoutHeader.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val targetBottomMargin = if (hasItems) dpToPx(12) else 0

        // Reassigning layoutParams requests a new layout, so an unchanged margin returns early and
        // avoids that pass.
        if (headerLayoutParams.bottomMargin == targetBottomMargin) return

        headerLayoutParams.bottomMargin = targetBottomMargin
        binding.layoutHeader.layoutParams = headerLayoutParams
    }
}
