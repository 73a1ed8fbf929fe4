/*
 * Full-screen black dialog that pages through image files with ViewPager2 and Glide, with a title
 * above and an optional action bar below. It tracks currentIndex from page changes. Callers hear
 * onIndexChanged on each real page change, onImageClosed with the last index on dismiss, and
 * onImageSaveRequested with a path on long press. Bottom bar actions receive the path of the page
 * that is showing.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import java.io.File

/** 全屏图片预览：左右翻页，长按保存，可选底部操作区。 */
class ImagePreviewDialog internal constructor(
    context: Context,
    private val imagePaths: List<String>,
    initialIndex: Int,
    private var sourceView: ImageView?,
    private val onIndexChanged: (Int) -> Unit,
    private val onImageClosed: (Int) -> Unit,
    private val onImageSaveRequested: (String) -> Unit,
    private val indexTitleProvider: ((Int, Int) -> String)? = null,
    private val bottomActionBar: ImagePreviewBottomActionBar? = null
) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    private val pager = ViewPager2(context)
    private val title = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER; setPadding(0, 48, 0, 0) }
    /**
     * Clamped into the list's range, so 5 with three paths gives 2 and an empty list gives 0.
     */
    private var currentIndex = initialIndex.coerceIn(0, (imagePaths.size - 1).coerceAtLeast(0))

    init {
        val root = FrameLayout(context).apply { setBackgroundColor(Color.BLACK) }
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = imagePaths.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                    // -1 is MATCH_PARENT, so each page fills the pager, and FIT_CENTER shows the
                    // whole image.
                    layoutParams = ViewGroup.LayoutParams(-1, -1)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val image = holder.itemView as ImageView
                Glide.with(image).load(File(imagePaths[position])).into(image)
                // A tap on the image closes the dialog; the long press returns true so it is
                // consumed and no click follows.
                image.setOnClickListener { dismiss() }
                image.setOnLongClickListener { onImageSaveRequested(imagePaths[position]); true }
            }
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Selecting the page already held in currentIndex, such as the initial one, is not
                // reported as a change.
                if (position != currentIndex) onIndexChanged(position)
                currentIndex = position
                updateTitle()
            }
        })
        root.addView(pager, FrameLayout.LayoutParams(-1, -1))
        root.addView(title, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))
        bottomActionBar?.let { root.addView(buildBottomBar(it), FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM)) }
        setContentView(root)
        pager.setCurrentItem(currentIndex, false)
        updateTitle()
        // Every dismiss, whether from a tap, back or dismissImmediately, reports the index showing
        // at that moment.
        setOnDismissListener { onImageClosed(currentIndex) }
    }

    private fun buildBottomBar(bar: ImagePreviewBottomActionBar) = LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(32, 24, 32, 48)
        fun button(icon: Int, description: String, action: (String) -> Unit) = ImageButton(context).apply {
            setImageResource(icon)
            setBackgroundColor(Color.TRANSPARENT)
            contentDescription = description
            // getOrNull makes a tap do nothing when the list is empty.
            setOnClickListener { imagePaths.getOrNull(currentIndex)?.let(action) }
        }
        addView(button(bar.leadingIconRes, bar.leadingContentDescription, bar.onLeadingRequested))
        // The centre title takes all the width left between the two buttons through weight 1, and
        // it is clickable only when onCenterRequested is set.
        addView(TextView(context).apply {
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            text = bar.centerTitle
            bar.onCenterRequested?.let { action -> setOnClickListener { imagePaths.getOrNull(currentIndex)?.let(action) } }
        }, LinearLayout.LayoutParams(0, -2, 1f))
        addView(button(bar.trailingIconRes, bar.trailingContentDescription, bar.onTrailingRequested))
    }

    private fun updateTitle() {
        // A single image with no provider shows no title; otherwise the provider decides, or the
        // default reads 2/5 for index 1 of five.
        title.text = if (imagePaths.size <= 1 && indexTitleProvider == null) "" else
            indexTitleProvider?.invoke(currentIndex, imagePaths.size) ?: "${currentIndex + 1}/${imagePaths.size}"
    }

    /** 翻页后更新关闭时回到的源图片。 */
    fun updateTransitionImage(imageView: ImageView) {
        sourceView = imageView
    }

    /** 立即关闭，不做过渡动画（宿主销毁时调用）。 */
    fun dismissImmediately() {
        if (isShowing) dismiss()
    }
}
