/*
 * Builds a custom toolbar from an inflated layout and switches its visible parts between a primary
 * layout (a left or centre title that can carry a dropdown arrow) and a secondary layout (a back
 * button and a centred title). The constructor must find every child view first, then apply theme
 * colours and status-bar insets, then read XML attributes, then wire click handlers. Two fields,
 * currentStyle and dropdownButtonPosition, decide together which title view is shown and which
 * view the title setters write to, so the order in which callers change style, position and title
 * matters. Click handlers forward to nullable lambdas that callers set through chainable setters
 * returning this.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.extensions.setRedDotVisible
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.WindowInsetsUtils

/**
 * 衣帽App统一导航栏组件
 * 支持左右双标题布局，适应一级页面和二级页面的不同需求
 */
class WardrobeToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {
    
    // 导航栏布局状态
    private var currentStyle = NavigationBarStyle.PRIMARY
    
    // 下拉按钮位置
    private var dropdownButtonPosition = DropdownButtonPosition.LEFT
    
    // 左侧组件
    private val backButton: ImageView
    /**
     * Icon button on the left, separate from the back button; it becomes visible only through
     * setLeftButtonIcon or showLeftButton.
     */
    private val leftButton: ImageView
    /**
     * Text action button; setLeftActionText shows it only for non-empty text.
     */
    private val leftActionButton: TextView  // 左侧文本动作按钮
    /**
     * Clickable wrapper around leftTitle and leftDropdownArrow, shown only in PRIMARY style with
     * position LEFT.
     */
    private val leftTitleContainer: LinearLayout  // 左侧标题容器
    private val leftTitle: TextView  // 左侧标题
    private val leftDropdownArrow: ImageView  // 左侧下拉箭头
    
    // 中间下拉按钮组件
    private val centerTitleContainer: LinearLayout
    /**
     * Title that setTitleText writes in PRIMARY style with position CENTER; centerTitle is the one
     * used in SECONDARY style.
     */
    private val centerDropdownTitle: TextView
    private val centerDropdownArrow: ImageView
    
    // 二级页面 - 居中标题
    private val centerTitle: TextView
    
    // 右侧组件
    private val rightButtonsContainer: LinearLayout
    /**
     * Its click goes to rightTextClickListener unless setRightClickListener replaces the handler
     * on the view itself.
     */
    private val rightTextButton: TextView
    private val rightButton1: ImageView
    /**
     * Wraps rightButton2 and carries the red-dot badge; it is shown and hidden together with
     * rightButton2.
     */
    private val rightButton2Container: FrameLayout
    private val rightButton2: ImageView
    private val rightButton3: ImageView
    
    // 分段控件
    private val segmentedControl: SegmentedControl
    
    // 回调函数
    private var backClickListener: (() -> Unit)? = null
    /**
     * Each callback stays null until its setter runs, and a null callback makes that click do
     * nothing; the exceptions are the back button, which falls back to performDefaultBackAction,
     * and the title containers, where dropdownButtonClickListener takes precedence.
     */
    private var leftButtonClickListener: (() -> Unit)? = null
    private var leftActionClickListener: (() -> Unit)? = null
    private var leftTitleClickListener: (() -> Unit)? = null
    private var centerTitleClickListener: (() -> Unit)? = null
    private var dropdownButtonClickListener: (() -> Unit)? = null
    private var rightTextClickListener: (() -> Unit)? = null
    private var rightButton1ClickListener: (() -> Unit)? = null
    private var rightButton2ClickListener: (() -> Unit)? = null
    private var rightButton3ClickListener: (() -> Unit)? = null
    /**
     * Receives the index that the segmented control passes to its selection callback.
     */
    private var segmentSelectionListener: ((Int) -> Unit)? = null
    
    /**
     * The val view fields must all be assigned here before any helper reads them, which is why
     * ensureViewsInitialized, applyDefaultStyles, parseCustomAttributes and setupClickListeners
     * come after the lookups, in that order.
     */
    init {
        // Any failure is logged and then rethrown, so a missing view or a bad attribute still
        // stops construction.
        try {
            // 清除Toolbar默认的内容内边距
            setContentInsetsAbsolute(0, 0)
            
            // With attachToRoot set to true, inflate returns the root, so view is this toolbar and
            // each lookup searches its children.
            val view = LayoutInflater.from(context).inflate(R.layout.layout_wardrobe_toolbar, this, true)
        
            // 左侧组件初始化
            backButton = view.findViewById(R.id.btn_back)
            // findViewById returns null when the id is missing; assigning that to these non-null
            // fields throws and reaches the catch block below.
            leftButton = view.findViewById(R.id.btn_left)
            leftActionButton = view.findViewById(R.id.tv_left_action)
            leftTitleContainer = view.findViewById(R.id.container_left_title)
            leftTitle = view.findViewById(R.id.tv_left_title)
            leftDropdownArrow = view.findViewById(R.id.iv_left_dropdown_arrow)
            
            // 中间下拉按钮组件初始化
            centerTitleContainer = view.findViewById(R.id.container_center_title)
            centerDropdownTitle = view.findViewById(R.id.tv_center_dropdown_title)
            centerDropdownArrow = view.findViewById(R.id.iv_dropdown_arrow)
            
            // 二级页面 - 居中标题初始化
            centerTitle = view.findViewById(R.id.tv_center_title)
            
            // 右侧组件初始化
            rightButtonsContainer = view.findViewById(R.id.container_right_buttons)
            rightTextButton = view.findViewById(R.id.tv_right_text)
            rightButton1 = view.findViewById(R.id.btn_right_1)
            rightButton2Container = view.findViewById(R.id.container_right_button_2)
            rightButton2 = view.findViewById(R.id.btn_right_2)
            rightButton3 = view.findViewById(R.id.btn_right_3)
            
            // 分段控件初始化
            segmentedControl = view.findViewById(R.id.segmented_control)
        
            // 验证初始化结果
            ensureViewsInitialized()
            
            // 应用默认样式
            applyDefaultStyles()
            
            // 解析自定义属性
            parseCustomAttributes(attrs)
            
            // 设置点击监听器
            setupClickListeners()
            
        } catch (e: Exception) {
            // Logs before rethrowing, so the cause appears in the log even when a caller catches
            // the exception.
            Logger.e("WardrobeToolbar", "初始化失败", e)
            // 重新抛出异常让上层处理
            throw e
        }
    }
    
    /**
     * 确保所有View都已正确初始化
     */
    private fun ensureViewsInitialized() {
        // 验证关键组件是否正确初始化
        check(backButton != null) { "返回按钮初始化失败" }
        check(leftButton != null) { "左侧按钮初始化失败" }
        check(leftActionButton != null) { "左侧动作按钮初始化失败" }
        check(leftTitleContainer != null) { "左侧标题容器初始化失败" }
        check(leftTitle != null) { "左侧标题初始化失败" }
        check(leftDropdownArrow != null) { "左侧下拉箭头初始化失败" }
        check(centerTitleContainer != null) { "中间标题容器初始化失败" }
        check(centerDropdownTitle != null) { "中间下拉标题初始化失败" }
        check(centerDropdownArrow != null) { "中间下拉箭头初始化失败" }
        check(centerTitle != null) { "居中标题初始化失败" }
        check(segmentedControl != null) { "分段控件初始化失败" }
    }
    
    /**
     * Runs after applyDefaultStyles, so XML values replace the theme defaults, including the
     * background colour. Exceptions from here are not caught locally and reach the init catch
     * block.
     */
    private fun parseCustomAttributes(attrs: AttributeSet?) {
        // Without attributes, for example when the view is created in code, the defaults from
        // applyDefaultStyles stay in place.
        attrs ?: return
        
        // The TypedArray has to be recycled in the finally block below, even when reading an
        // attribute throws.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WardrobeToolbar)
        try {
            // 解析基础样式
            val styleValue = typedArray.getInt(R.styleable.WardrobeToolbar_navigationStyle, 0)
            // currentStyle is assigned before setTitleText runs, so the title goes to the view for
            // the XML style. With navigationStyle SECONDARY, the text lands in centerTitle and not
            // in leftTitle.
            currentStyle = NavigationBarStyle.fromValue(styleValue)
            
            // 解析其他属性
            val titleText = typedArray.getString(R.styleable.WardrobeToolbar_titleText)
            titleText?.let { setTitleText(it) }
            // Both flags default to false, so the back button and arrows end up hidden unless the
            // XML enables them, whatever the style would otherwise show.
            val showBackButton = typedArray.getBoolean(R.styleable.WardrobeToolbar_showBackButton, false)
            val showDropdownArrow = typedArray.getBoolean(R.styleable.WardrobeToolbar_showDropdownArrow, false)
            
            // 右侧按钮图标
            val rightButton1Icon = typedArray.getResourceId(R.styleable.WardrobeToolbar_rightButton1Icon, 0)
            // A result of 0 means the attribute is absent; the checks below skip those, so buttons
            // without an icon keep their layout visibility.
            val rightButton2Icon = typedArray.getResourceId(R.styleable.WardrobeToolbar_rightButton2Icon, 0)
            val rightButton3Icon = typedArray.getResourceId(R.styleable.WardrobeToolbar_rightButton3Icon, 0)
            val rightButtonText = typedArray.getString(R.styleable.WardrobeToolbar_rightButtonText)
            
            // 分段控件属性
            val showSegmentedControl = typedArray.getBoolean(R.styleable.WardrobeToolbar_showSegmentedControl, false)
            // Missing segment labels become empty strings, because setSegmentTexts takes non-null
            // text.
            val segmentLeftText = typedArray.getString(R.styleable.WardrobeToolbar_segmentLeftText) ?: ""
            val segmentRightText = typedArray.getString(R.styleable.WardrobeToolbar_segmentRightText) ?: ""
            val segmentSelectedIndex = typedArray.getInt(R.styleable.WardrobeToolbar_segmentSelectedIndex, 0)
            
            // 背景颜色
            val backgroundColor = typedArray.getColor(
                R.styleable.WardrobeToolbar_toolbarBackground,
                ColorManager.getNavigationBackgroundColor(context)
            )
            
            // 海拔高度
            val elevation = typedArray.getDimension(R.styleable.WardrobeToolbar_toolbarElevation, 0f)
            
            // 苹果风格设置（读取但未使用）
            typedArray.getBoolean(R.styleable.WardrobeToolbar_useAppleStyle, true)
            
            // 应用属性
            setNavigationStyle(currentStyle)
            // setNavigationStyle has just shown the back button for SECONDARY style; this call
            // then sets it from the attribute, so a SECONDARY toolbar in XML needs showBackButton
            // true to keep it.
            setShowBackButton(showBackButton)
            // Runs after the style is applied, while dropdownButtonPosition is still LEFT, so only
            // leftDropdownArrow can become visible here.
            setShowDropdownArrow(showDropdownArrow)
            
            // 设置右侧按钮
            if (rightButton1Icon != 0) setRightButton1Icon(rightButton1Icon)
            if (rightButton2Icon != 0) setRightButton2Icon(rightButton2Icon)
            if (rightButton3Icon != 0) setRightButton3Icon(rightButton3Icon)
            rightButtonText?.let { setRightButtonText(it) }
            
            // 设置背景和海拔
            setBackgroundColor(backgroundColor)
            // Set in pixels, as getDimension returns.
            this.elevation = elevation
            
            // 设置分段控件
            if (showSegmentedControl) {
                // Comes last because showing the segmented control hides the title views that
                // setNavigationStyle has just made visible.
                setShowSegmentedControl(true)
                setSegmentTexts(segmentLeftText, segmentRightText)
                setSegmentSelectedIndex(segmentSelectedIndex)
            }
            
        } finally {
            typedArray.recycle()
        }
    }
    
    /**
     * Errors are caught and logged here instead of being rethrown, so a colour or inset failure
     * leaves default widget colours without stopping construction.
     */
    private fun applyDefaultStyles() {
        try {
            // 使用 ColorManager 获取背景色，失败时使用白色
            val backgroundColor = try {
                // If ColorManager throws, the background falls back to white.
                ColorManager.getNavigationBackgroundColor(context)
            } catch (e: Exception) {
                context.getColor(android.R.color.white)
            }
            setBackgroundColor(backgroundColor)
            
            // 根据状态栏高度设置适配
            setupStatusBarAdaptation()
            
            // 应用颜色到所有组件
            applyColors()
            
        } catch (e: Exception) {
            Logger.e("WardrobeToolbar", "默认样式应用失败", e)
        }
    }
    
    /**
     * 状态栏适配：根据状态栏高度调整Toolbar高度和顶部内边距
     */
    private fun setupStatusBarAdaptation() {
        // 使用WindowInsets自动适配状态栏
        WindowInsetsUtils.applyWindowInsets(this, false, false) { insets ->
            try {
                // 获取原始高度（不包含状态栏）
                val originalHeight = context.resources.getDimensionPixelSize(R.dimen.navigation_bar_height)
                // Runs each time insets are delivered. The toolbar height grows by the status
                // bar's top inset, and the same amount goes into top padding so the content sits
                // below it: with a 132 px base height and a 72 px inset, the height is 204 px and
                // the top padding is 72 px.
                val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                
                // 计算新高度和padding
                val newHeight = originalHeight + statusBarInsets.top
                
                // 设置视图高度
                layoutParams = layoutParams?.also { params ->
                    params.height = newHeight
                } ?: LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight)
                
                // 设置顶部padding，让内容避开状态栏
                setPadding(paddingLeft, statusBarInsets.top, paddingRight, paddingBottom)
                
            } catch (e: Exception) {
                // In the fallback, only the height is changed; top padding keeps its last value.
                Logger.w("WardrobeToolbar", "状态栏适配失败，使用默认高度", e)
                
                // 降级方案
                val defaultHeight = (48 * context.resources.displayMetrics.density).toInt()
                // Fallback height of 48 dp in pixels: at density 3.0, 48 × 3.0 gives 144 px. A new
                // MATCH_PARENT params object is made when none is attached yet.
                layoutParams = layoutParams?.also { params ->
                    params.height = defaultHeight
                } ?: LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight)
            }
        }
    }
    
    /**
     * Titles take the text colour; the text buttons and all icons take the navigation tint.
     * refreshTheme calls this again, which overwrites colours set through the colour API below.
     */
    private fun applyColors() {
        try {
            // 获取主题文字颜色
            val textColor = ColorManager.getTextColor(context)
            val tintColor = ColorManager.getNavigationTintColor(context)
            
            // 设置文字颜色
            leftTitle.setTextColor(textColor)
            leftActionButton.setTextColor(tintColor)
            centerDropdownTitle.setTextColor(textColor)
            centerTitle.setTextColor(textColor)
            rightTextButton.setTextColor(tintColor)
            
            // 设置图标颜色
            backButton.setColorFilter(tintColor)
            leftButton.setColorFilter(tintColor)
            rightButton1.setColorFilter(tintColor)
            rightButton2.setColorFilter(tintColor)
            rightButton3.setColorFilter(tintColor)
            
            // 设置下拉箭头图标和颜色
            applyDynamicDropdownIcon()
            
        } catch (e: Exception) {
            // The fallback resets only the text colours to black; icon colour filters keep
            // whatever values they had before the failure.
            Logger.w("WardrobeToolbar", "颜色应用失败，使用默认颜色", e)
            // 使用默认颜色
            val defaultColor = context.getColor(android.R.color.black)
            leftTitle.setTextColor(defaultColor)
            leftActionButton.setTextColor(defaultColor)
            centerDropdownTitle.setTextColor(defaultColor)
            centerTitle.setTextColor(defaultColor)
            rightTextButton.setTextColor(defaultColor)
        }
    }
    
    /**
     * 应用下拉箭头图标及着色
     */
    private fun applyDynamicDropdownIcon() {
        // Both arrows get the same drawable and the tint colour, whichever position is active.
        try {
            // 获取导航栏着色
            val bestColor = ColorManager.getNavigationTintColor(context)
            
            // 根据背景亮度选择箭头图标
            val bestArrowIcon = if (isLightTheme()) {
                // 浅色背景
                R.drawable.ic_arrow_down_2
            } else {
                // 深色背景
                R.drawable.ic_arrow_down_2
            }
            
            // 为左侧箭头设置样式
            leftDropdownArrow.setImageResource(bestArrowIcon)
            leftDropdownArrow.setColorFilter(bestColor)
            
            // 为中间箭头也设置同样样式
            centerDropdownArrow.setImageResource(bestArrowIcon)
            centerDropdownArrow.setColorFilter(bestColor)
            
        } catch (e: Exception) {
            // Only the drawable is reset here; the arrows keep their previous colour filter.
            Logger.w("WardrobeToolbar", "下拉箭头图标应用失败", e)
            // 降级到默认箭头
            leftDropdownArrow.setImageResource(R.drawable.ic_arrow_down_2)
            centerDropdownArrow.setImageResource(R.drawable.ic_arrow_down_2)
        }
    }
    
    /**
     * 判断当前是否为浅色主题 - 决定使用哪个箭头图标
     */
    private fun isLightTheme(): Boolean {
        // Returns true when the text colour is darker than the white background colour, comparing
        // relative luminance. For example, black text on a white background gives 0 against 1, so
        // the result is true.
        return try {
            val textColor = ColorManager.getTextColor(context)
            val backgroundColor = ColorManager.getWhiteBgColor(context)
            
            // 如果文字比背景亮，说明是深色主题
            Color.luminance(textColor) < Color.luminance(backgroundColor)
        } catch (e: Exception) {
            // Treated as a light theme when ColorManager throws.
            true // 默认浅色主题
        }
    }
    
    /**
     * Installs one handler per view that reads the callback field at click time, so callbacks set
     * after construction still take effect without rewiring.
     */
    private fun setupClickListeners() {
        // 返回按钮
        backButton.setOnClickListener {
            // invoke returns Unit, which is non-null, so the elvis branch runs only when
            // backClickListener is null.
            backClickListener?.invoke() ?: performDefaultBackAction()
        }
        
        // 左侧按钮（图标按钮）
        leftButton.setOnClickListener {
            leftButtonClickListener?.invoke()
        }
        
        // 左侧动作按钮（文本按钮）
        leftActionButton.setOnClickListener {
            leftActionClickListener?.invoke()
        }
        
        // 右侧文本按钮
        rightTextButton.setOnClickListener {
            rightTextClickListener?.invoke()
        }
        
        // 右侧图标按钮
        rightButton1.setOnClickListener {
            rightButton1ClickListener?.invoke()
        }
        
        rightButton2.setOnClickListener {
            rightButton2ClickListener?.invoke()
        }
        
        rightButton3.setOnClickListener {
            rightButton3ClickListener?.invoke()
        }
        
        // 左侧标题容器
        leftTitleContainer.setOnClickListener {
            // 设置了下拉按钮回调时优先触发
            if (dropdownButtonClickListener != null) {
                // One dropdownButtonClickListener serves both title containers; while it is set,
                // leftTitleClickListener and centerTitleClickListener never fire.
                dropdownButtonClickListener?.invoke()
            } else {
                leftTitleClickListener?.invoke()
            }
        }
        
        // 中间下拉标题容器
        centerTitleContainer.setOnClickListener {
            // 设置了下拉按钮回调时优先触发
            if (dropdownButtonClickListener != null) {
                dropdownButtonClickListener?.invoke()
            } else {
                centerTitleClickListener?.invoke()
            }
        }
        
        // 分段控件
        segmentedControl.setOnSelectionChangedListener { index ->
            segmentSelectionListener?.invoke(index)
        }
    }
    
    // 公共API方法
    
    /**
     * 设置返回按钮图标
     */
    fun setBackButtonIcon(@DrawableRes iconRes: Int) {
        // Re-tints the new drawable, since the filter from applyColors stays on the view but the
        // tint is re-read from ColorManager here.
        backButton.setImageResource(iconRes)
        backButton.setColorFilter(ColorManager.getNavigationTintColor(context))
    }
    
    /**
     * 设置左侧按钮图标
     */
    fun setLeftButtonIcon(@DrawableRes iconRes: Int): WardrobeToolbar {
        // Setting an icon also makes the button visible, so callers need no separate
        // showLeftButton call.
        leftButton.setImageResource(iconRes)
        leftButton.setColorFilter(ColorManager.getNavigationTintColor(context))
        leftButton.isVisible = true
        return this
    }
    
    /**
     * 隐藏左侧按钮
     */
    fun hideLeftButton(): WardrobeToolbar {
        leftButton.isVisible = false
        return this
    }
    
    /**
     * 显示左侧按钮
     */
    fun showLeftButton(): WardrobeToolbar {
        leftButton.isVisible = true
        return this
    }
    
    /**
     * 设置左侧动作按钮文本
     */
    fun setLeftActionText(text: String): WardrobeToolbar {
        leftActionButton.text = text
        // An empty string both clears and hides the button.
        leftActionButton.isVisible = text.isNotEmpty()
        return this
    }
    
    /**
     * 隐藏左侧动作按钮
     */
    fun hideLeftActionButton(): WardrobeToolbar {
        leftActionButton.isVisible = false
        return this
    }
    
    /**
     * 设置左侧动作按钮启用状态
     */
    fun setLeftActionEnabled(enabled: Boolean): WardrobeToolbar {
        leftActionButton.isEnabled = enabled
        // Disabled state is shown by dimming to half opacity, along with blocking clicks.
        leftActionButton.alpha = if (enabled) 1.0f else 0.5f
        return this
    }
    
    /**
     * 设置下拉箭头图标
     */
    fun setDropdownArrowIcon(@DrawableRes iconRes: Int) {
        // Changes both arrows at once, so the icon stays the same after setDropdownButtonPosition
        // switches sides.
        leftDropdownArrow.setImageResource(iconRes)
        leftDropdownArrow.setColorFilter(ColorManager.getNavigationTintColor(context))
        centerDropdownArrow.setImageResource(iconRes)
        centerDropdownArrow.setColorFilter(ColorManager.getNavigationTintColor(context))
    }
    
    /**
     * 设置右侧文本按钮文本
     */
    fun setRightButtonText(text: String): WardrobeToolbar {
        rightTextButton.text = text
        // An empty string hides the text button; setRightTitle and configureAsSecondaryPage rely
        // on the same rule.
        rightTextButton.isVisible = text.isNotEmpty()
        return this
    }
    
    /**
     * 设置右侧文本按钮文本（字符串资源）
     */
    fun setRightButtonText(@StringRes textRes: Int): WardrobeToolbar {
        // Resolves the resource and delegates to the String overload, so the empty-text rule
        // applies here too.
        return setRightButtonText(context.getString(textRes))
    }
    
    /**
     * 设置右侧图标按钮1图标
     */
    fun setRightButton1Icon(@DrawableRes iconRes: Int): WardrobeToolbar {
        rightButton1.setImageResource(iconRes)
        rightButton1.setColorFilter(ColorManager.getNavigationTintColor(context))
        rightButton1.isVisible = true
        return this
    }
    
    /**
     * 设置右侧图标按钮2图标
     */
    fun setRightButton2Icon(@DrawableRes iconRes: Int): WardrobeToolbar {
        rightButton2.setImageResource(iconRes)
        rightButton2.setColorFilter(ColorManager.getNavigationTintColor(context))
        // Visibility is driven on the container as well as the image, because the container holds
        // the badge and has to be visible for the icon to appear.
        rightButton2Container.isVisible = true
        rightButton2.isVisible = true
        return this
    }
    
    /**
     * 设置右侧图标按钮3图标
     */
    fun setRightButton3Icon(@DrawableRes iconRes: Int): WardrobeToolbar {
        rightButton3.setImageResource(iconRes)
        rightButton3.setColorFilter(ColorManager.getNavigationTintColor(context))
        rightButton3.isVisible = true
        return this
    }
    
    /**
     * 隐藏右侧图标按钮1
     */
    fun hideRightButton1(): WardrobeToolbar {
        rightButton1.isVisible = false
        return this
    }
    
    /**
     * 隐藏右侧图标按钮2
     */
    fun hideRightButton2(): WardrobeToolbar {
        // Hides the container too, which also hides any red dot drawn on it.
        rightButton2Container.isVisible = false
        rightButton2.isVisible = false
        return this
    }
    
    /**
     * 隐藏右侧图标按钮3
     */
    fun hideRightButton3(): WardrobeToolbar {
        rightButton3.isVisible = false
        return this
    }
    
    /**
     * 隐藏右侧文本按钮
     */
    fun hideRightTextButton(): WardrobeToolbar {
        rightTextButton.isVisible = false
        return this
    }
    
    /**
     * 设置右侧文本按钮启用状态
     */
    fun setRightTextEnabled(enabled: Boolean): WardrobeToolbar {
        rightTextButton.isEnabled = enabled
        rightTextButton.alpha = if (enabled) 1.0f else 0.5f
        return this
    }
    
    // 回调设置方法
    
    /**
     * 设置返回按钮点击监听器
     */
    fun setBackClickListener(listener: () -> Unit): WardrobeToolbar {
        // Replaces any earlier callback, including one installed through
        // setNavigationOnClickListener, because both write the same field.
        backClickListener = listener
        return this
    }
    
    /**
     * 设置左侧按钮点击监听器
     */
    fun setLeftButtonClickListener(listener: () -> Unit): WardrobeToolbar {
        leftButtonClickListener = listener
        return this
    }
    
    /**
     * 设置左侧动作按钮点击监听器
     */
    fun setLeftActionClickListener(listener: () -> Unit): WardrobeToolbar {
        leftActionClickListener = listener
        return this
    }
    
    /**
     * 设置左侧标题点击监听器
     */
    fun setLeftTitleClickListener(listener: () -> Unit): WardrobeToolbar {
        leftTitleClickListener = listener
        return this
    }
    
    /**
     * 设置中间标题点击监听器
     */
    fun setCenterTitleClickListener(listener: () -> Unit): WardrobeToolbar {
        centerTitleClickListener = listener
        return this
    }
    
    /**
     * 设置下拉按钮点击监听器
     */
    fun setDropdownButtonClickListener(listener: () -> Unit): WardrobeToolbar {
        // Once set, this takes precedence over the left and centre title callbacks on both title
        // containers.
        dropdownButtonClickListener = listener
        return this
    }
    
    /**
     * 设置右侧文本按钮点击监听器
     */
    fun setRightTextClickListener(listener: () -> Unit): WardrobeToolbar {
        rightTextClickListener = listener
        return this
    }
    
    /**
     * 设置右侧图标按钮1点击监听器
     */
    fun setRightButton1ClickListener(listener: () -> Unit): WardrobeToolbar {
        rightButton1ClickListener = listener
        return this
    }
    
    /**
     * 设置右侧图标按钮2点击监听器
     */
    fun setRightButton2ClickListener(listener: () -> Unit): WardrobeToolbar {
        rightButton2ClickListener = listener
        return this
    }
    
    /**
     * 设置右侧图标按钮3点击监听器
     */
    fun setRightButton3ClickListener(listener: () -> Unit): WardrobeToolbar {
        rightButton3ClickListener = listener
        return this
    }
    
    /**
     * 设置分段控件切换监听器
     */
    fun setSegmentSelectionListener(listener: (Int) -> Unit): WardrobeToolbar {
        segmentSelectionListener = listener
        return this
    }
    
    // 高级API方法
    
    /**
     * 配置为一级页面样式
     */
    fun configureAsPrimaryPage(title: String, showDropdown: Boolean = false) {
        // The style is set before the title so that setTitleText writes to the dropdown title for
        // the current position rather than to centerTitle.
        setNavigationStyle(NavigationBarStyle.PRIMARY)
        setTitleText(title)
        setShowDropdownArrow(showDropdown)
    }
    
    /**
     * 配置为二级页面样式
     */
    fun configureAsSecondaryPage(title: String, rightButtonText: String = "") {
        // Switching to SECONDARY also shows centerTitle and the back button through
        // applyDropdownButtonPosition; the title is written afterwards so it lands in centerTitle.
        setNavigationStyle(NavigationBarStyle.SECONDARY)
        setTitleText(title)
        setShowBackButton(true)
        // An empty rightButtonText leaves any earlier right-button text and its visibility
        // unchanged instead of hiding it.
        if (rightButtonText.isNotEmpty()) {
            setRightButtonText(rightButtonText)
        }
    }

    
    /**
     * 刷新主题颜色
     */
    fun refreshTheme() {
        // Re-applies the ColorManager colours to text, icons, arrows and background, replacing any
        // values passed to the colour setters.
        applyColors()
        setBackgroundColor(ColorManager.getNavigationBackgroundColor(context))
    }
    
    /**
     * 设置导航栏样式
     */
    fun setNavigationStyle(style: NavigationBarStyle): WardrobeToolbar {
        // Only visibility changes here; text already written to the previous title view is not
        // moved. Calling setTitleText("A") in PRIMARY and then switching to SECONDARY shows an
        // empty centerTitle. setDropdownButtonPosition is the path that carries the title across.
        currentStyle = style
        // This resets title-container visibility even while the segmented control is shown, so
        // setShowSegmentedControl(true) has to come after any style change.
        applyDropdownButtonPosition() // 重新应用按钮位置
        return this
    }
    
    
    /**
     * 设置标题文本（根据当前样式自动选择显示位置）
     */
    fun setTitleText(title: String): WardrobeToolbar {
        // The target view follows the current style and position: PRIMARY with LEFT writes
        // leftTitle, PRIMARY with CENTER writes centerDropdownTitle, and SECONDARY writes
        // centerTitle.
        when (currentStyle) {
            NavigationBarStyle.PRIMARY -> {
                when (dropdownButtonPosition) {
                    DropdownButtonPosition.LEFT -> leftTitle.text = title
                    DropdownButtonPosition.CENTER -> centerDropdownTitle.text = title
                }
            }
            NavigationBarStyle.SECONDARY -> centerTitle.text = title
        }
        return this
    }
    
    /**
     * 设置标题文本（字符串资源）
     * 根据当前导航样式自动选择显示位置
     */
    fun setTitleText(@StringRes titleRes: Int): WardrobeToolbar {
        return setTitleText(context.getString(titleRes))
    }
    
    /**
     * 设置是否显示返回按钮
     */
    fun setShowBackButton(show: Boolean): WardrobeToolbar {
        backButton.isVisible = show
        return this
    }
    
    /**
     * 设置是否显示下拉箭头
     */
    fun setShowDropdownArrow(show: Boolean): WardrobeToolbar {
        // Only the arrow for the current position can be shown and the other is always hidden.
        // Style is not checked, so in SECONDARY the arrow's flag changes while its hidden
        // container keeps it off screen.
        when (dropdownButtonPosition) {
            DropdownButtonPosition.LEFT -> {
                leftDropdownArrow.isVisible = show
                centerDropdownArrow.isVisible = false
            }
            DropdownButtonPosition.CENTER -> {
                leftDropdownArrow.isVisible = false
                centerDropdownArrow.isVisible = show
            }
        }
        return this
    }
    
    
    // ==================== 链式调用API (Builder Pattern) ====================
    
    /**
     * 设置布局模式
     */
    fun setLayoutMode(mode: NavigationBarLayoutMode): WardrobeToolbar {
        // Delegates to setNavigationStyle after mapping the mode, so the visibility rules of
        // applyDropdownButtonPosition apply.
        return setNavigationStyle(mode.toNavigationBarStyle())
    }
    
    /**
     * 设置左侧标题
     */
    fun setLeftTitle(title: String): WardrobeToolbar {
        // Goes through setTitleText, so the view written depends on style and position, not on the
        // method name: in SECONDARY this sets centerTitle.
        return setTitleText(title)
    }
    
    /**
     * 设置中部标题
     */
    fun setCenterTitle(title: String): WardrobeToolbar {
        // Same routing as setLeftTitle; in PRIMARY with position LEFT this writes leftTitle.
        return setTitleText(title)
    }
    
    /**
     * 设置右侧标题（右侧按钮文字）
     */
    fun setRightTitle(text: String): WardrobeToolbar {
        return setRightButtonText(text)
    }
    
    /**
     * 隐藏右侧标题
     */
    fun hideRightTitle(): WardrobeToolbar {
        return hideRightTextButton()
    }
    
    /**
     * 显示返回按钮
     */
    fun showBackButton(show: Boolean): WardrobeToolbar {
        return setShowBackButton(show)
    }
    
    /**
     * 显示左侧箭头
     */
    fun showLeftArrow(show: Boolean): WardrobeToolbar {
        return setShowDropdownArrow(show)
    }
    
    // 左侧 - 使用下拉按钮回调
    fun setLeftClickListener(listener: OnClickListener): WardrobeToolbar {
        // Wraps the listener as the dropdown callback and always passes leftTitleContainer as the
        // clicked view, even when the centre container was tapped.
        return setDropdownButtonClickListener { listener.onClick(leftTitleContainer) }
    }
    
    // 右侧 - 标题按钮
    fun setRightClickListener(listener: OnClickListener): WardrobeToolbar {
        // Replaces the handler from setupClickListeners on the view, so callbacks set through
        // setRightTextClickListener stop firing afterwards.
        rightTextButton.setOnClickListener(listener)
        return this
    }
    
    // 统一的右侧按钮点击监听器 (别名方法)
    fun setRightButtonClickListener(listener: OnClickListener): WardrobeToolbar {
        return setRightClickListener(listener)
    }
    
    // 返回按钮
    fun setBackClickListener(listener: OnClickListener): WardrobeToolbar {
        // Replaces the view's handler outright, which bypasses both backClickListener and
        // performDefaultBackAction for later clicks.
        backButton.setOnClickListener(listener)
        return this
    }
    
    // 右侧图标按钮1
    fun setRightButton1(@DrawableRes iconRes: Int, listener: OnClickListener): WardrobeToolbar {
        setRightButton1Icon(iconRes)
        // As with the other OnClickListener setters, this replaces the view's handler, so
        // rightButton1ClickListener no longer receives clicks.
        rightButton1.setOnClickListener(listener)
        return this
    }
    
    /**
     * 获取右侧按钮1 View引用
     */
    fun getRightButton1View(): View = rightButton1
    
    /**
     * 获取右侧按钮2 View引用
     */
    fun getRightButton2View(): View = rightButton2
    
    /**
     * 右侧按钮2角标显示控制
     */
    fun setRightButton2RedDotVisible(visible: Boolean) {
        // The badge is attached to the container rather than the ImageView, and it shows only
        // while the container is visible, which setRightButton2Icon ensures.
        rightButton2Container.setRedDotVisible(visible, 8, 7, 6)
    }
    
    // 右侧图标按钮2
    fun setRightButton2(@DrawableRes iconRes: Int, listener: OnClickListener): WardrobeToolbar {
        setRightButton2Icon(iconRes)
        // Replaces the view's handler, so rightButton2ClickListener stops receiving clicks.
        rightButton2.setOnClickListener(listener)
        return this
    }
    
    // 右侧图标按钮3
    fun setRightButton3(@DrawableRes iconRes: Int, listener: OnClickListener): WardrobeToolbar {
        setRightButton3Icon(iconRes)
        // Replaces the view's handler, so rightButton3ClickListener stops receiving clicks.
        rightButton3.setOnClickListener(listener)
        return this
    }
    
    // ==================== 颜色自定义API ====================
    
    /**
     * 设置导航栏背景色
     */
    fun setBarBackgroundColor(@ColorInt color: Int): WardrobeToolbar {
        setBackgroundColor(color)
        return this
    }
    
    /**
     * 设置左侧标题颜色
     */
    fun setLeftTitleColor(@ColorInt color: Int): WardrobeToolbar {
        leftTitle.setTextColor(color)
        return this
    }
    
    /**
     * 设置下拉标题颜色（左侧和中间）
     */
    fun setDropdownTitleColor(@ColorInt color: Int): WardrobeToolbar {
        // Sets both dropdown title views so the colour holds after a later
        // setDropdownButtonPosition switch.
        leftTitle.setTextColor(color)
        centerDropdownTitle.setTextColor(color)
        return this
    }
    
    /**
     * 设置中间标题颜色
     */
    fun setCenterTitleColor(@ColorInt color: Int): WardrobeToolbar {
        centerTitle.setTextColor(color)
        return this
    }
    
    /**
     * 设置右侧标题颜色
     */
    fun setRightTitleColor(@ColorInt color: Int): WardrobeToolbar {
        rightTextButton.setTextColor(color)
        return this
    }
    
    /**
     * 设置图标颜色
     */
    fun setIconColor(@ColorInt color: Int): WardrobeToolbar {
        // Covers every icon, including both dropdown arrows. refreshTheme or applyColors later
        // puts the theme tint back.
        backButton.setColorFilter(color)
        leftButton.setColorFilter(color)
        leftDropdownArrow.setColorFilter(color)
        centerDropdownArrow.setColorFilter(color)
        rightButton1.setColorFilter(color)
        rightButton2.setColorFilter(color)
        rightButton3.setColorFilter(color)
        return this
    }
    
    // ==================== 向后兼容API ====================
    
    /**
     * 设置导航模式
     */
    @Deprecated("使用 setNavigationStyle 或 setLayoutMode 替代")
    fun setNavigationMode(isRootPage: Boolean): WardrobeToolbar {
        // A root page becomes PRIMARY with the arrow shown at the current position; otherwise
        // SECONDARY with the arrow hidden.
        if (isRootPage) {
            setNavigationStyle(NavigationBarStyle.PRIMARY)
            setShowDropdownArrow(true)
        } else {
            setNavigationStyle(NavigationBarStyle.SECONDARY)
            setShowDropdownArrow(false)
        }
        return this
    }
    
    /**
     * 设置下拉按钮位置
     */
    fun setDropdownButtonPosition(position: DropdownButtonPosition): WardrobeToolbar {
        // 保持当前状态
        val currentTitle = getCurrentTitle()
        // Title text and arrow visibility are read from the views for the old position before the
        // field changes, because getCurrentTitle and isDropdownArrowVisible both look at
        // dropdownButtonPosition.
        val showDropdown = isDropdownArrowVisible()
        
        dropdownButtonPosition = position
        // Updates container visibility for the new position before the saved values are written to
        // the new views.
        applyDropdownButtonPosition()
        
        // For example, PRIMARY with LEFT, title "Tops" and a visible arrow, switched to CENTER,
        // gives centerDropdownTitle "Tops", a visible centre arrow and a hidden left arrow. An
        // empty title is skipped, so the new view keeps its own text.
        if (currentTitle.isNotEmpty()) {
            setTitleText(currentTitle)
        }
        setShowDropdownArrow(showDropdown)
        
        return this
    }
    
    /**
     * 组合设置：标题 + 下拉箭头
     */
    fun setTitleWithDropdown(title: String, showDropdown: Boolean = true): WardrobeToolbar {
        // Title first, then arrow, both routed by the current style and position.
        setTitleText(title)
        setShowDropdownArrow(showDropdown)
        return this
    }
    
    
    /**
     * 获取当前标题文本
     */
    private fun getCurrentTitle(): String {
        // Reads the same view that setTitleText would write, and returns an empty string when the
        // text is null.
        return when (currentStyle) {
            NavigationBarStyle.PRIMARY -> {
                when (dropdownButtonPosition) {
                    DropdownButtonPosition.LEFT -> leftTitle.text?.toString() ?: ""
                    DropdownButtonPosition.CENTER -> centerDropdownTitle.text?.toString() ?: ""
                }
            }
            NavigationBarStyle.SECONDARY -> centerTitle.text?.toString() ?: ""
        }
    }
    
    /**
     * 检查下拉箭头是否可见
     */
    private fun isDropdownArrowVisible(): Boolean {
        return when (dropdownButtonPosition) {
            // Only VISIBLE counts; both INVISIBLE and GONE give false.
            DropdownButtonPosition.LEFT -> leftDropdownArrow.visibility == View.VISIBLE
            DropdownButtonPosition.CENTER -> centerDropdownArrow.visibility == View.VISIBLE
        }
    }
    
    /**
     * 根据下拉按钮位置应用UI状态
     */
    private fun applyDropdownButtonPosition() {
        // Back button, centerTitle and the two title containers are set in both styles. The left
        // button, action button and right-side buttons are not touched, so they keep their own
        // visibility across style changes.
        when (currentStyle) {
            NavigationBarStyle.PRIMARY -> {
                // PRIMARY always hides the back button, overriding an earlier
                // setShowBackButton(true); call that after the style if it is needed.
                backButton.isVisible = false
                centerTitle.isVisible = false
                
                when (dropdownButtonPosition) {
                    DropdownButtonPosition.LEFT -> {
                        leftTitleContainer.isVisible = true
                        centerTitleContainer.isVisible = false
                    }
                    DropdownButtonPosition.CENTER -> {
                        leftTitleContainer.isVisible = false
                        centerTitleContainer.isVisible = true
                    }
                }
            }
            NavigationBarStyle.SECONDARY -> {
                backButton.isVisible = true
                leftTitleContainer.isVisible = false
                centerTitleContainer.isVisible = false
                centerTitle.isVisible = true
            }
        }
    }
    
    
    /**
     * 设置是否显示分段控件
     */
    fun setShowSegmentedControl(show: Boolean): WardrobeToolbar {
        // Showing the control hides all three title views. Hiding it restores only the one that
        // matches the current style and position; the back button is not touched in either case.
        segmentedControl.isVisible = show
        if (show) {
            // 隐藏其他标题
            leftTitleContainer.isVisible = false
            centerTitleContainer.isVisible = false
            centerTitle.isVisible = false
        } else {
            // 恢复显示
            when (currentStyle) {
                // Restores the title container that matches dropdownButtonPosition.
                NavigationBarStyle.PRIMARY -> when (dropdownButtonPosition) {
                    DropdownButtonPosition.LEFT -> leftTitleContainer.isVisible = true
                    DropdownButtonPosition.CENTER -> centerTitleContainer.isVisible = true
                }
                NavigationBarStyle.SECONDARY -> centerTitle.isVisible = true
            }
        }
        return this
    }
    
    /**
     * 设置分段控件文本
     */
    fun setSegmentTexts(leftText: String, rightText: String): WardrobeToolbar {
        // Delegates to the segmented control; setSegmentLeftText and setSegmentRightText change
        // one side at a time.
        segmentedControl.setTexts(leftText, rightText)
        return this
    }
    
    /**
     * 设置分段控件选中索引
     */
    fun setSegmentSelectedIndex(index: Int): WardrobeToolbar {
        // Passes the index through unchanged; handling of out-of-range values is left to the
        // segmented control.
        segmentedControl.setSelectedIndex(index)
        return this
    }
    
    /**
     * 获取分段控件选中索引
     */
    fun getSegmentSelectedIndex(): Int {
        return segmentedControl.getSelectedIndex()
    }
    
    /**
     * 设置分段控件左侧文本
     */
    fun setSegmentLeftText(text: String): WardrobeToolbar {
        segmentedControl.setLeftText(text)
        return this
    }
    
    /**
     * 设置分段控件右侧文本
     */
    fun setSegmentRightText(text: String): WardrobeToolbar {
        segmentedControl.setRightText(text)
        return this
    }
    
    /**
     * 设置分段控件是否启用
     */
    fun setSegmentEnabled(enabled: Boolean): WardrobeToolbar {
        segmentedControl.setSegmentEnabled(enabled)
        return this
    }
    
    // 私有方法
    
    private fun performDefaultBackAction() {
        // Used only when backClickListener is null. Exceptions are swallowed, so the back press
        // simply does nothing on failure.
        try {
            // The safe cast yields null when the context is not directly an Activity, and then
            // nothing happens.
            val activity = context as? Activity
            activity?.onBackPressed()
        } catch (e: Exception) {
            // 忽略异常
        }
    }
    
    /**
     * 导航点击监听器转为返回按钮回调
     */
    override fun setNavigationOnClickListener(listener: OnClickListener?) {
        // Super is not called: the listener is stored as the back-button callback and receives
        // backButton as its view. Passing null clears the callback, so later back clicks fall back
        // to performDefaultBackAction.
        backClickListener = if (listener != null) {
            { listener.onClick(backButton) }
        } else {
            null
        }
    }
}
