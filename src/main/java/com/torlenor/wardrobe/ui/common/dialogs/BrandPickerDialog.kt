/*
 * Shows a bottom-sheet dialog for picking at most one brand of a wardrobe, with brands grouped
 * under index letters and a side index for jumping between groups. newInstance stores the wardrobe
 * id and optional selected id in the arguments and keeps the callbacks in fields. onCreate reads
 * the arguments back. onViewCreated sets up the list and index, then loadBrands fetches the brands
 * in a coroutine, builds sections, flattens them into rows and pushes both to the adapter and the
 * index. A tap reports the chosen brand, or null when the current one is tapped again, then closes
 * the dialog.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.repository.BrandRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.LayoutBrandPickerContentBinding
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.PinyinHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 品牌选择器弹窗
 * 支持首字母分组显示和快速索引导航
 *
 * 使用方式：
 * ```
 * BrandPickerDialog.newInstance(
 *     wardrobeId,
 *     selectedBrandId,
 *     onBrandSelected = { brand -> /* 处理选择的品牌 */ }
 * ).show(supportFragmentManager, "BrandPickerDialog")
 * ```
 */
@AndroidEntryPoint(BottomSheetDialogBase::class)
class BrandPickerDialog : Hilt_BrandPickerDialog<LayoutBrandPickerContentBinding>() {

    companion object {
        private const val ARG_SELECTED_BRAND_ID = "selected_brand_id"
        private const val ARG_WARDROBE_ID = "wardrobe_id"

        /**
         * 创建 BrandPickerDialog 实例
         * @param wardrobeId 衣橱ID
         * @param selectedBrandId 当前选中的品牌ID，可为null
         * @param onBrandSelected 品牌选择回调，包含选中的品牌，如果取消选择则为null
         * @param onSettingsClick 设置按钮回调，可为null
         * @return BrandPickerDialog 实例
         */
        fun newInstance(
            wardrobeId: Long,
            selectedBrandId: Long? = null,
            onBrandSelected: (ItemBrandModel?) -> Unit,
            onSettingsClick: (() -> Unit)? = null
        ): BrandPickerDialog {
            // The callbacks are plain fields rather than Bundle entries, so they do not survive
            // recreation; onCreate checks for that case.
            return BrandPickerDialog().apply {
                arguments = Bundle().apply {
                    putLong(ARG_WARDROBE_ID, wardrobeId)
                    // The key is written only for a non-null id, so onCreate can use containsKey
                    // to tell "no selection" apart from a stored id.
                    selectedBrandId?.let { putLong(ARG_SELECTED_BRAND_ID, it) }
                }
                this.onBrandSelected = onBrandSelected
                this.onSettingsClick = onSettingsClick
            }
        }
    }

    /**
     * Stays 0 when the argument is absent; loadBrands then queries with 0.
     */
    private var wardrobeId: Long = 0L
    private var selectedBrandId: Long? = null
    /**
     * Null after the system recreates the fragment, because it is only set by newInstance.
     */
    private var onBrandSelected: ((ItemBrandModel?) -> Unit)? = null
    private var onSettingsClick: (() -> Unit)? = null

    @Inject
    lateinit var brandRepository: BrandRepository

    private lateinit var adapter: BrandSectionAdapter
    /**
     * allBrands, brandSections and displayItems are replaced together by loadBrands and stay empty
     * until the load finishes.
     */
    private var allBrands: List<ItemBrandModel> = emptyList()
    private var brandSections = emptyList<BrandSection>()
    private var displayItems = emptyList<BrandDisplayItem>()

    /**
     * Runs on the main looper so the delayed hint hide can touch views; onDestroyView clears its
     * pending callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getContentViewBinding(inflater: LayoutInflater, container: android.view.ViewGroup?): LayoutBrandPickerContentBinding {
        return LayoutBrandPickerContentBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String = getString(R.string.remaining_select_brand)

    /**
     * The left settings button appears only when a settings callback was supplied.
     */
    override fun showLeftSettingsButton(): Boolean = onSettingsClick != null

    /**
     * With a callback, it runs and the dialog closes. Without one, it navigates to brand
     * management. If navigation throws, the error is logged, any callback is invoked, and the
     * dialog still closes.
     */
    override fun onLeftSettingsClick() {
        try {
            if (onSettingsClick != null) {
                // 优先使用外部传入的回调
                onSettingsClick?.invoke()
                dismiss()
                return
            }
            // 尝试导航到品牌管理页面
            val navController = findNavController()
            navController.navigate(R.id.action_options_management_to_brand_management)
            dismiss() // 关闭弹窗
        } catch (e: Exception) {
            Logger.e("BrandPickerDialog", "导航到品牌管理页面失败", e)
            // 如果导航失败，使用原有的回调方式
            onSettingsClick?.invoke()
            dismiss()
        }
    }

    override fun showRightConfirmButton(): Boolean = false  // 单选模式不显示确定按钮

    override fun getSelectionMode(): SelectionMode = SelectionMode.SINGLE

    /**
     * Yields the matching brand only after allBrands is loaded and contains the id; before that,
     * or for an unknown id, the set is empty.
     */
    override fun getInitialSelectedItems(): Set<Any> = 
        selectedBrandId?.let { id -> allBrands.find { it.ID == id }?.let { setOf(it) } } ?: emptySet()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system without its callback, a pick would be lost, so the dialog closes.
        if (savedInstanceState != null && onBrandSelected == null) dismissAllowingStateLoss()

        arguments?.let { args ->
            wardrobeId = args.getLong(ARG_WARDROBE_ID, 0L)
            // getLong returns 0 for a missing key, so containsKey is what keeps an absent
            // selection as null.
            selectedBrandId = if (args.containsKey(ARG_SELECTED_BRAND_ID)) {
                args.getLong(ARG_SELECTED_BRAND_ID)
            } else null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupFastScrollIndex()
        loadBrands()
    }

    private fun setupRecyclerView() {
        // Starts with no rows; updateUI fills them once the brands load.
        adapter = BrandSectionAdapter(
            items = emptyList(),
            selectedBrandId = selectedBrandId,
            onBrandClick = { brand -> handleBrandClick(brand) }
        )

        contentBinding.rvBrands.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BrandPickerDialog.adapter
        }
    }

    private fun setupFastScrollIndex() {
        contentBinding.fastScrollIndex.setOnIndexTouchListener { indexChar, isTouching ->
            if (isTouching && indexChar != null) {
                // 显示浮动索引提示
                contentBinding.tvIndexHint.text = indexChar
                contentBinding.tvIndexHint.visibility = View.VISIBLE

                // 滚动到对应的分组
                scrollToSection(indexChar)

                // 延迟隐藏提示
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    contentBinding.tvIndexHint.visibility = View.GONE
                }, 2000)
            } else {
                // 触摸结束，隐藏提示
                contentBinding.tvIndexHint.visibility = View.GONE
            }
        }
    }

    private fun loadBrands() {
        lifecycleScope.launch {
            try {
                // getBrandsFromDatabase turns failures into an empty list, which leaves the list
                // and index empty.
                val brands = getBrandsFromDatabase(wardrobeId)
                allBrands = brands
                brandSections = createBrandSections(brands)
                displayItems = createDisplayItems(brandSections)

                updateUI()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 从数据库获取品牌列表
     * @param wardrobeId 衣橱ID
     * @return 品牌列表
     */
    private suspend fun getBrandsFromDatabase(wardrobeId: Long): List<ItemBrandModel> {
        // Success yields its data. Error and any other result type are logged and give an empty
        // list, and a thrown exception does the same.
        return try {
            when (val result = brandRepository.getBrandsByWardrobeID(wardrobeId)) {
                is DataResult.Success -> {
                    result.data
                }
                is DataResult.Error -> {
                    Logger.e("BrandPickerDialog", "获取品牌数据失败", result.exception)
                    emptyList()
                }
                else -> {
                    Logger.w("BrandPickerDialog", "未知的数据结果类型")
                    emptyList()
                }
            }
        } catch (e: Exception) {
            Logger.e("BrandPickerDialog", "获取品牌数据异常", e)
            emptyList()
        }
    }

    private fun createBrandSections(brands: List<ItemBrandModel>): List<BrandSection> {
        val sectionsMap = mutableMapOf<String, BrandSection>()

        // 为每个品牌生成拼音并分组
        brands.forEach { brand ->
            // 如果品牌没有拼音，则动态生成
            if (brand.pinyin.isNullOrBlank()) {
                // Fills a blank pinyin on the model object itself, using an empty string when the
                // name is null.
                brand.pinyin = PinyinHelper.toPinyin(brand.name ?: "")
            }

            // The group key comes from the name, not from the pinyin set just above.
            val indexChar = PinyinHelper.getIndexChar(brand.name)
            // Creates a section the first time an index character is seen and reuses it for later
            // brands.
            val section = sectionsMap.getOrPut(indexChar) {
                BrandSection(indexChar)
            }
            section.addBrand(brand)
        }

        // 按首字母排序，#放在最后
        return sectionsMap.values.sortedBy { if (it.title == "#") "ZZZ" else it.title }
    }

    /**
     * Flattens sections into a header row followed by that section's brand rows, with each brand
     * row flagged selected when its ID equals selectedBrandId.
     */
    private fun createDisplayItems(sections: List<BrandSection>): List<BrandDisplayItem> {
        val items = mutableListOf<BrandDisplayItem>()

        sections.forEach { section ->
            // 只有当section中有品牌时才添加section header
            if (!section.isEmpty()) {
                items.add(BrandDisplayItem.SectionHeader(section.title))

                // 添加该分组下的所有品牌，并按名称排序
                section.brands.sortedBy { it.name }.forEach { brand ->
                    val isSelected = selectedBrandId != null && brand.ID == selectedBrandId
                    items.add(BrandDisplayItem.BrandItem(brand, isSelected))
                }
            }
        }

        return items
    }

    private fun updateUI() {
        // 更新RecyclerView数据
        adapter.updateItems(displayItems)

        // 更新索引列表
        val availableIndexes = brandSections.map { it.title }
        // The index letters follow the same order as the sections, so each index entry matches a
        // header in the list.
        contentBinding.fastScrollIndex.setIndexList(availableIndexes)
    }

    /**
     * Tapping a brand other than the current one selects it and reports it. Tapping the current
     * one clears the selection and reports null; for example, with 5 selected, tapping 5 sends
     * null and tapping 7 sends brand 7.
     */
    private fun handleBrandClick(brand: ItemBrandModel) {
        // 单选模式下直接关闭弹窗，返回选择结果
        if (selectedBrandId == null || brand.ID != selectedBrandId) {
            // 选择新品牌
            selectedBrandId = brand.ID
            onBrandSelected?.invoke(brand)
        } else {
            // 取消选择当前品牌
            selectedBrandId = null
            onBrandSelected?.invoke(null)
        }

        // 更新选中状态
        adapter.updateSelectedBrandId(selectedBrandId)

        // 单选模式下点击后关闭弹窗
        dismiss()
    }

    private fun scrollToSection(sectionTitle: String) {
        // A negative position means no header has that title, and the scroll is skipped.
        val position = adapter.getSectionPosition(sectionTitle)
        if (position >= 0) {
            contentBinding.rvBrands.scrollToPosition(position)
        }
    }

    override fun onDestroyView() {
        // Dropping pending callbacks first stops the delayed hide from touching contentBinding
        // after the view is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
