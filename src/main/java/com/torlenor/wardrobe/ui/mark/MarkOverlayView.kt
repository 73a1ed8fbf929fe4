package com.torlenor.wardrobe.ui.mark

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerType

/** 图片上的标记层：承载 MarkItemView，可编辑时点击空白处通知 Listener 添加标记。 */
class MarkOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), MarkItemView.Listener {

    interface Listener {
        fun onCanvasTapped(point: PointF)
    }

    private var listener: Listener? = null
    private var editable = false
    private var imageSourceProvider: ((Long) -> String?)? = null
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            listener?.onCanvasTapped(PointF(e.x, e.y))
            return true
        }
    })

    init {
        // Marks may hang past the edges by a line stub (see MarkItemView.calculateLeftForDot).
        clipChildren = false
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setEditable(isEditable: Boolean) {
        editable = isEditable
        marks().forEach { it.setEditable(isEditable) }
    }

    fun setItemImageSourceProvider(provider: (Long) -> String?) {
        imageSourceProvider = provider
    }

    /** New marks are stacked downwards from the point, one mark height apart. */
    fun addMarkItems(items: List<ItemModel>, point: PointF) {
        val step = 40 * resources.displayMetrics.density
        items.forEachIndexed { i, item ->
            addMark(StickerItemModel(type = StickerType.MARK, itemID = item.ID), PointF(point.x, point.y + i * step))
        }
    }

    /** Replaces the marks; their centres are fractions of this view's size. */
    fun restoreMarks(marks: List<StickerItemModel>) {
        removeAllViews()
        marks.forEach { addMark(it, PointF(it.centerX * width, it.centerY * height)) }
    }

    fun exportMarks(): List<StickerItemModel> = marks().map { it.exportModel() }

    override fun onRequestDelete(markView: MarkItemView) {
        removeView(markView)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!editable) return super.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun marks() = (0 until childCount).mapNotNull { getChildAt(it) as? MarkItemView }

    private fun addMark(model: StickerItemModel, dotPoint: PointF) {
        val view = MarkItemView(context)
        view.setListener(this)
        addView(view)
        view.bind(model, dotPoint, imageSourceProvider?.invoke(model.itemID), editable)
    }
}
