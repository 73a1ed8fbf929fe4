package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 卡片组件基类：构造时加载 ViewBinding 的布局，构造完成后（布局加载结束或首次附着窗口时）调用一次 setupUI，
 * 使子类字段已初始化。
 */
abstract class BaseCardView<VB : ViewBinding> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * getViewBinding runs during this base constructor, before subclass fields exist.
     * Implementations must only inflate and must not read their own fields.
     */
    @Suppress("LeakingThis")
    protected val binding: VB = getViewBinding(LayoutInflater.from(context))
    /**
     * Both onFinishInflate and onAttachedToWindow call setupOnce. This flag keeps setupUI to one
     * run.
     */
    private var isSetUp = false

    init {
        addView(binding.root)
    }

    protected abstract fun getViewBinding(inflater: LayoutInflater): VB

    protected abstract fun setupUI()

    abstract fun bindData(data: Any?)

    /** Also called by a list adapter before its first bind, since a card made in code is bound before it is attached. */
    internal fun setupOnce() {
        if (isSetUp) return
        isSetUp = true
        setupUI()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This covers cards inflated from XML.
        setupOnce()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This covers cards built in code, which are never inflated.
        setupOnce()
    }
}

/** 详情页单元格标题样式。 */
fun applyDetailCellTitleStyle(textView: TextView) {
    textView.setTextColor(ColorManager.getDetailTextColor(textView.context))
    textView.textSize = 14f
}
