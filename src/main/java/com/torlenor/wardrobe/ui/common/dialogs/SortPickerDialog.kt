/*
 * Bottom sheet that lists the fixed sort options for one SortTarget and lets the user pick exactly
 * one. newInstance packs the target, the preselected key, the auto-save flag and the preference
 * key into the fragment arguments; onCreate reads them back and may fill the preselection from the
 * saved preference. onViewCreated builds the list and marks the option whose key matches. A tap
 * that selects an option saves its key if auto-save is on, reports it to the listener, then closes
 * the dialog. The listener lives only in a field, so a recreated dialog reports to nobody until it
 * is set again.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogSortPickerBinding
import com.torlenor.wardrobe.ui.common.adapters.CommonSelectionAdapter

/**
 * 统一的排序选择弹窗
 * 支持不同模块的排序方式需求，采用单选模式
 */
class SortPickerDialog : BottomSheetDialogBase<DialogSortPickerBinding>() {

    // 排序目标类型
    private var sortTarget: SortTarget = SortTarget.HOME_PAGE
    
    // 当前选中的排序方式
    private var currentSortType: String = ""
    
    // 是否启用自动保存功能
    private var autoSave: Boolean = false
    
    // SharedPreferences的key，用于自动保存
    private var preferenceKey: String = ""
    
    // SharedPreferences实例
    private val sharedPreferences by lazy {
        // One shared preferences file holds the saved keys for every caller; callers keep them
        // apart only by choosing different preferenceKey values. It is lazy because requireContext
        // fails before the fragment is attached.
        requireContext().getSharedPreferences("sort_preferences", Context.MODE_PRIVATE)
    }
    
    // RecyclerView适配器
    private lateinit var sortAdapter: CommonSelectionAdapter<SortOption>
    
    // 排序选择回调接口
    private var sortSelectedListener: OnSortSelectedListener? = null
    
    /**
     * 排序选择回调接口
     */
    fun interface OnSortSelectedListener {
        /**
         * 当排序方式被选择时调用
         * @param sortType 选中的排序类型键值
         */
        fun onSortSelected(sortType: String)
    }

    companion object {
        /**
         * Argument keys pair up with the reads in onCreate, so a rename must change both places.
         */
        private const val ARG_SORT_TARGET = "sort_target"
        private const val ARG_CURRENT_SORT_TYPE = "current_sort_type"
        private const val ARG_AUTO_SAVE = "auto_save"
        private const val ARG_PREFERENCE_KEY = "preference_key"
        
        /**
         * 创建SortPickerDialog实例
         * @param sortTarget 排序目标类型
         * @param currentSortType 当前选中的排序方式
         * @param autoSave 是否启用自动保存功能
         * @param preferenceKey 自动保存时使用的SharedPreferences key
         */
        fun newInstance(
            sortTarget: SortTarget,
            currentSortType: String = "",
            autoSave: Boolean = false,
            preferenceKey: String = ""
        ): SortPickerDialog {
            // Options go into the arguments Bundle rather than constructor fields so they survive
            // fragment recreation.
            return SortPickerDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_SORT_TARGET, sortTarget)
                    putString(ARG_CURRENT_SORT_TYPE, currentSortType)
                    putBoolean(ARG_AUTO_SAVE, autoSave)
                    putString(ARG_PREFERENCE_KEY, preferenceKey)
                }
            }
        }
        
        /**
         * 获取指定目标类型的排序选项列表
         * @param context 上下文，用于获取字符串资源
         * @param target 排序目标类型
         * @return 对应的排序选项列表
         */
        fun getSortOptions(context: Context, target: SortTarget): List<SortOption> {
            // The when covers every SortTarget, so adding a target fails to compile until it gets
            // a list here. Keys are only unique within one list: "purchase_date" and "usage_count"
            // appear for both HOME_PAGE and ITEM_OVERVIEW.
            return when (target) {
                SortTarget.HOME_PAGE -> listOf(
                    SortOption("latest_added", context.getString(R.string.remaining_sort_recent_added)),
                    SortOption("purchase_date", context.getString(R.string.remaining_sort_purchase_date)),
                    SortOption("price_asc", context.getString(R.string.remaining_sort_price_ascending)),
                    SortOption("price_desc", context.getString(R.string.remaining_sort_price_descending)),
                    SortOption("usage_count", context.getString(R.string.remaining_sort_usage_count))
                )
                SortTarget.MATCH -> listOf(
                    SortOption("latest_created", context.getString(R.string.remaining_sort_recent_created)),
                    SortOption("latest_used", context.getString(R.string.remaining_sort_recent_used)),
                    SortOption("favorite_status", context.getString(R.string.remaining_sort_favorite_status))
                )
                SortTarget.ITEM_OVERVIEW -> listOf(
                    SortOption("name", context.getString(R.string.remaining_sort_name)),
                    SortOption("add_date", context.getString(R.string.remaining_sort_add_date)),
                    SortOption("purchase_date", context.getString(R.string.remaining_sort_purchase_date)),
                    SortOption("price", context.getString(R.string.ui_property_price)),
                    SortOption("usage_count", context.getString(R.string.remaining_sort_usage_count))
                )
                SortTarget.MATCH_OVERVIEW -> listOf(
                    SortOption("name", context.getString(R.string.remaining_sort_name)),
                    SortOption("create_date", context.getString(R.string.remaining_sort_create_date)),
                    SortOption("use_date", context.getString(R.string.remaining_sort_use_date)),
                    SortOption("favorite_status", context.getString(R.string.remaining_sort_favorite_status))
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // API 33 and above use the typed lookup; older releases cast instead. A missing or
            // wrongly typed value falls back to HOME_PAGE.
            sortTarget = if (Build.VERSION.SDK_INT >= 33) {
                it.getSerializable(ARG_SORT_TARGET, SortTarget::class.java) ?: SortTarget.HOME_PAGE
            } else {
                @Suppress("DEPRECATION")
                (it.getSerializable(ARG_SORT_TARGET) as? SortTarget) ?: SortTarget.HOME_PAGE
            }
            // Missing arguments mean no preselection, no auto-save and an empty preference key.
            currentSortType = it.getString(ARG_CURRENT_SORT_TYPE, "")
            autoSave = it.getBoolean(ARG_AUTO_SAVE, false)
            preferenceKey = it.getString(ARG_PREFERENCE_KEY, "")
        }
        
        // 如果启用自动保存且当前没有指定选中类型，从SharedPreferences读取
        if (autoSave && preferenceKey.isNotEmpty() && currentSortType.isEmpty()) {
            // An explicit currentSortType always wins over the saved value. Example:
            // newInstance(HOME_PAGE, autoSave = true, preferenceKey = "home") with "price_desc"
            // stored under "home" preselects the descending price option.
            currentSortType = sharedPreferences.getString(preferenceKey, "") ?: ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is built here, not in onCreate, because it writes into the content binding,
        // which needs the inflated view.
        setupRecyclerView()
    }

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogSortPickerBinding {
        return DialogSortPickerBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String {
        return getString(R.string.remaining_sort_method)
    }

    override fun showLeftSettingsButton(): Boolean {
        return false
    }

    override fun showRightClearButton(): Boolean {
        return false
    }

    override fun showRightConfirmButton(): Boolean {
        return false
    }

    override fun getSelectionMode(): SelectionMode {
        return SelectionMode.SINGLE
    }

    override fun getHeightRatio(): Float = 0.45f

    private fun setupRecyclerView() {
        // 获取排序选项列表
        val sortOptions = getSortOptions(requireContext(), sortTarget)
        
        // 创建单选适配器
        sortAdapter = CommonSelectionAdapter<SortOption>(
            selectionMode = CommonSelectionAdapter.SelectionMode.SINGLE,
            onItemClick = { option, isSelected ->
                if (isSelected) {
                    // Clicks reported with isSelected false are ignored, so only a tap that ends
                    // with an option selected saves, notifies and dismisses.
                    handleSortSelection(option)
                }
            }
        )
        
        // 设置数据
        sortAdapter.updateItems(sortOptions)
        
        // 设置当前选中项
        if (currentSortType.isNotEmpty()) {
            // A key that matches no option, such as a saved key from another target's list, leaves
            // nothing selected, with no error.
            val selectedOption = sortOptions.find { it.key == currentSortType }
            selectedOption?.let {
                sortAdapter.setSelectedId(it.id)
            }
        }
        
        // 设置RecyclerView
        contentBinding.recyclerViewSortOptions.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = sortAdapter
            // With no item animator, selection changes redraw without change animations.
            itemAnimator = null
        }
    }
    
    /**
     * 处理排序选择
     */
    private fun handleSortSelection(selectedOption: SortOption) {
        // 如果启用了自动保存功能，立即保存到 SharedPreferences
        if (autoSave && preferenceKey.isNotEmpty()) {
            // apply() writes the preference in the background. The write happens before the
            // listener runs, and the in-memory value is already updated when it does.
            sharedPreferences.edit().putString(preferenceKey, selectedOption.key).apply()
        }
        
        // 通过回调通知外部选择结果
        sortSelectedListener?.onSortSelected(selectedOption.key)
        
        // 自动关闭弹窗（单选模式）
        dismiss()
    }
    
    /**
     * 设置排序选择监听器
     * @param listener 排序选择回调接口
     */
    fun setOnSortSelectedListener(listener: OnSortSelectedListener?) {
        this.sortSelectedListener = listener
    }
    
}
