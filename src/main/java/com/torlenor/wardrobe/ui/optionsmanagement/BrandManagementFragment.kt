/*
 * Shows the current wardrobe's brands in a list grouped under index letters, with a fast-scroll
 * index bar, and lets the user add brands one at a time or in a batch, rename them and delete
 * them. onCreateView wires the views and asks the view model to load brand statistics. The
 * statistics observer then launches a coroutine that fetches the full brand records, fills in any
 * missing pinyin, groups the brands into sections and flattens them into header and brand rows for
 * the adapter and the index bar. Each add, edit, batch-add and delete reports back through its own
 * LiveData; the observer shows a toast, reloads the list on success and then clears the result.
 * allBrands, brandSections and displayItems are replaced on every load and later read by batch-add
 * and fast scrolling.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.BrandStatistics
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentBrandManagementBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.dialogs.BrandDisplayItem
import com.torlenor.wardrobe.ui.common.dialogs.BrandSection
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.BrandSectionManagementAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.batch.BatchOptionAddDialogFragment
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.PinyinHelper
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Hilt generates the Hilt_ base class, which injects wardrobeManager; that must happen before
 * onCreateView reads currentWardrobeId.
 */
@AndroidEntryPoint(Fragment::class)
class BrandManagementFragment : Hilt_BrandManagementFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the views are not held after they are
     * destroyed.
     */
    private var _binding: FragmentBrandManagementBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, which is why delayed UI callbacks
     * are removed before the binding is cleared.
     */
    private val binding get() = _binding!!
    /**
     * Read from the manager on every access rather than cached, so each load and add uses
     * whichever wardrobe the manager reports at that moment.
     */
    private val currentWardrobeId: Long get() = wardrobeManager.getCurrentWardrobeID()
    @Inject
    lateinit var wardrobeManager: WardrobeManager
    private lateinit var viewModel: BrandManagementViewModel

    private lateinit var adapter: BrandSectionManagementAdapter

    // 编辑模式标志
    private var isEditMode = false

    // 用于存储所有品牌数据
    private var allBrands: List<ItemBrandModel> = emptyList()
    /**
     * Sorted groups whose titles also feed the fast-scroll index; replaced on every load.
     */
    private var brandSections: List<BrandSection> = emptyList()
    /**
     * Flat list of section headers and brand rows, exactly as handed to the adapter.
     */
    private var displayItems: List<BrandDisplayItem> = emptyList()

    // 品牌拼音缓存
    private val brandPinyinCache = mutableMapOf<String, String>()

    // Handler 用于延迟隐藏提示
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The order matters: the adapter must exist before the observers call it, and the view model
     * must exist before observers attach. The load starts before observing, which works because
     * LiveData delivers its latest value when an observer becomes active.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        _binding = FragmentBrandManagementBinding.inflate(inflater, container, false)

        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupFAB()
        setupViewModel()
        setupObservers()
        setupFastScrollIndex()

        return binding.root
    }

    private fun setupUI() {
        // The background colour is read once, when the view is created.
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        binding.toolbar.setBackClickListener {
            // If the helper reports that it did not handle the back action, the activity's back
            // dispatcher takes over.
            if (!tryNavigateUpOrDismissOptionsDialog()) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
        binding.toolbar.setRightTextClickListener {
            // The right-hand toolbar text switches between the normal list and edit mode.
            toggleEditMode()
        }
    }

    private fun setupViewModel() {
        // Scoped to this fragment, so the view model outlives view recreation; a fresh load is
        // still requested each time the view is created.
        viewModel = ViewModelProvider(this).get(BrandManagementViewModel::class.java)
        viewModel.loadBrandManagementData(currentWardrobeId)
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and out of edit mode and is filled later by updateBrandListUI.
        // Both callbacks build the dialog text with localizedSystemName from the brand's system
        // key and stored name.
        adapter = BrandSectionManagementAdapter(
            items = emptyList(),
            isEditMode = false,
            onEditClick = { brand ->
                val brandDisplayName = localizedSystemName(requireContext(), brand.systemKey, brand.brandName)
                showEditBrandDialog(brand.brandId, brandDisplayName)
            },
            onDeleteClick = { brand ->
                val brandDisplayName = localizedSystemName(requireContext(), brand.systemKey, brand.brandName)
                showDeleteConfirmDialog(brand.brandId, brandDisplayName)
            }
        )

        binding.rvBrandManagement.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualified this is required because, inside apply, a bare adapter would refer to
            // the RecyclerView's own property.
            adapter = this@BrandManagementFragment.adapter
        }
    }

    private fun setupFAB() {
        binding.fabAddBrand.setOnClickListener {
            showAddModeDialog()
        }
    }

    private fun toggleEditMode() {
        isEditMode = !isEditMode

        // 更新 Adapter 的编辑模式
        adapter.setEditMode(isEditMode)

        // 更新 Toolbar 中按钮的文本
        binding.toolbar.setRightButtonText(getString(if (isEditMode) R.string.complete else R.string.leftovers_edit_action))
    }

    private fun setupObservers() {
        // Loading is ignored, so the previous list stays visible. An error only shows a toast and
        // also leaves the old list in place.
        viewModel.brandStatistics.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.Loading -> {
                }

                is DataResult.Success -> {
                    processBrandStatistics(result.data)
                }

                is DataResult.Error -> {
                    Toast.makeText(
                        requireContext(),
                        R.string.ui_load_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Null values are skipped by the let, so a cleared result produces no toast. A successful
        // rename reloads the whole list, not only the changed row.
        viewModel.brandEditResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(
                            requireContext(),
                            R.string.leftovers_modified_successfully,
                            Toast.LENGTH_SHORT
                        ).show()
                        // 刷新数据
                        viewModel.loadBrandManagementData(currentWardrobeId)
                    }

                    is DataResult.Error -> {
                        Toast.makeText(
                            requireContext(),
                            R.string.remaining_operation_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    else -> {
                    }
                }
                // Each handled result is handed back to the view model's clear call, paired with
                // the null check above.
                viewModel.clearBrandEditResult()
            }
        }

        viewModel.brandAddResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(
                            requireContext(),
                            R.string.leftovers_added_successfully,
                            Toast.LENGTH_SHORT
                        ).show()
                        viewModel.loadBrandManagementData(currentWardrobeId)
                    }

                    is DataResult.Error -> {
                        Toast.makeText(
                            requireContext(),
                            R.string.remaining_save_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    else -> {
                    }
                }
                // Cleared after handling, in the same way as the edit result.
                viewModel.clearBrandAddResult()
            }
        }

        viewModel.batchAddResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        val data = it.data
                        // For example, 3 added, 0 failed and 2 skipped gives the summary with (3,
                        // 2). With 1 failure it gives the failure summary with (3, 1, 2). If
                        // nothing was added and nothing failed, the "no options" text is shown
                        // even when some names were skipped.
                        val message = if (data.successNames.isEmpty() && data.failedItems.isEmpty()) {
                            getString(R.string.leftovers_no_options_to_add)
                        } else if (data.failedItems.isNotEmpty()) {
                            getString(
                                R.string.remaining_batch_add_summary_with_failures,
                                data.successNames.size,
                                data.failedItems.size,
                                data.skippedNames.size
                            )
                        } else {
                            getString(
                                R.string.remaining_batch_add_summary,
                                data.successNames.size,
                                data.skippedNames.size
                            )
                        }
                        Toast.makeText(
                            requireContext(),
                            message,
                            Toast.LENGTH_SHORT
                        ).show()
                        // Reloads only when at least one brand was actually added; an all-skipped
                        // batch leaves the list as it is.
                        if (data.successNames.isNotEmpty()) {
                            viewModel.loadBrandManagementData(currentWardrobeId)
                        }
                    }

                    is DataResult.Error -> {
                        // A batch error reuses the same save-failed text as a single add.
                        Toast.makeText(requireContext(), R.string.remaining_save_failed, Toast.LENGTH_SHORT).show()
                    }

                    else -> {
                    }
                }
                viewModel.clearBatchAddResult()
            }
        }

        // Follows the same toast, reload and clear pattern as the other results.
        viewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(
                            requireContext(),
                            R.string.leftovers_deleted_successfully,
                            Toast.LENGTH_SHORT
                        ).show()
                        viewModel.loadBrandManagementData(currentWardrobeId)
                    }

                    is DataResult.Error -> {
                        Toast.makeText(
                            requireContext(),
                            R.string.ui_delete_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    else -> {
                    }
                }
                viewModel.clearDeleteResult()
            }
        }
    }

    private fun showEditBrandDialog(brandId: Long, currentName: String) {
        val builder = AlertDialog.Builder(requireContext())
        // The whole current name is selected, so typing replaces it.
        val editText = EditText(requireContext()).apply {
            setText(currentName)
            selectAll()
        }
        builder.setTitle(R.string.leftovers_edit_brand_name)
            .setView(editText)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val newName = editText.text.toString().trim()
                // currentName is the localized display name. Blank input, or input equal to that
                // name, closes the dialog without any update.
                if (newName.isNotEmpty() && newName != currentName) {
                    viewModel.updateBrandName(brandId, newName)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showAddModeDialog() {
        // The first callback opens the single-add dialog and the second opens batch add.
        ActionSheetUtils.showAddModeActionSheet(
            requireContext(),
            getString(R.string.leftovers_brand),
            { showAddBrandDialog() },
            { showBatchAddBrandDialog() },
            false
        )
    }

    private fun showAddBrandDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val editText = EditText(requireContext()).apply {
            hint = getString(R.string.leftovers_brand_name_hint)
        }
        builder.setTitle(R.string.leftovers_add_brand)
            .setView(editText)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val name = editText.text.toString().trim()
                // A blank name is dropped silently; this code does no duplicate check before
                // calling addNewBrand.
                if (name.isNotEmpty()) {
                    viewModel.addNewBrand(currentWardrobeId, name)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showBatchAddBrandDialog() {
        BatchOptionAddDialogFragment.newInstance(
            itemTypeName = getString(R.string.leftovers_brand),
            existingNames = allBrands.mapNotNull { it.name }
        ).apply {
            // Both the names to add and the names the dialog skipped are forwarded, so the batch
            // result can report the skipped count.
            setOnConfirm { names, skippedNames ->
                viewModel.batchAddNew(names, skippedNames, currentWardrobeId)
            }
        }.show(childFragmentManager, "BatchAddBrand")
    }

    private fun showDeleteConfirmDialog(brandId: Long, brandName: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leftovers_delete_confirm)
            .setMessage(getString(R.string.leftovers_delete_named_brand_confirm, brandName))
            .setPositiveButton(R.string.leftovers_delete_action) { _, _ ->
                viewModel.delete(brandId)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun setupFastScrollIndex() {
        // Touching a letter shows it as a hint and scrolls to that section. Releasing, or touching
        // with a null title, hides the hint at once.
        binding.fastScrollIndex.setOnIndexTouchListener { sectionTitle, isTouching ->
            if (isTouching && sectionTitle != null) {
                binding.tvIndexHint.text = sectionTitle
                binding.tvIndexHint.visibility = View.VISIBLE
                scrollToSection(sectionTitle)

                // 延迟2秒后隐藏提示
                handler.removeCallbacksAndMessages(null)
                // Pending hides are removed before a new one is posted, so the 2000 ms countdown
                // restarts on each touch and the hint stays until 2 s after the last one.
                handler.postDelayed({
                    binding.tvIndexHint.visibility = View.GONE
                }, 2000)
            } else {
                binding.tvIndexHint.visibility = View.GONE
            }
        }
    }

    // ==================== 数据处理 ====================

    private fun processBrandStatistics(brandStatsList: List<BrandStatistics>) {
        // Runs in a coroutine because the repository call suspends. Any exception is printed and
        // the previous list stays on screen.
        lifecycleScope.launch {
            try {
                // 从数据库获取品牌完整信息
                val brandsFromDb = getBrandsFromDatabase(brandStatsList)

                // 保存所有品牌
                allBrands = brandsFromDb

                // 创建品牌分组
                brandSections = createBrandSections(brandsFromDb)

                // 创建显示列表
                displayItems = createDisplayItems(brandSections, brandStatsList)

                // 更新UI
                updateBrandListUI()

            } catch (e: Exception) {
                // 处理错误
                e.printStackTrace()
            }
        }
    }

    /**
     * 从数据库获取品牌完整信息
     */
    private suspend fun getBrandsFromDatabase(brandStatsList: List<BrandStatistics>): List<ItemBrandModel> {
        // The repository is reached directly through the view model and queried for the current
        // wardrobe.
        val result = viewModel.repository.getBrandsByWardrobeID(currentWardrobeId)
        // On success, the output keeps the statistics order and drops any statistic with no
        // matching database brand. For example, stats for IDs 1 and 2 with only ID 1 in the
        // database yield just brand 1.
        return if (result is DataResult.Success) {
            val dbBrands = result.data
            // 创建映射，快速根据ID查找数据库品牌
            val dbBrandMap = dbBrands.associateBy { it.ID }

            // 基于品牌统计数据，但从数据库获取拼音信息
            brandStatsList.mapNotNull { stat ->
                dbBrandMap[stat.brandId]?.also { dbBrand ->
                    // 如果数据库中的品牌缺少拼音，自动生成并更新
                    if (dbBrand.pinyin.isNullOrBlank() && !dbBrand.name.isNullOrBlank()) {
                        // The generated pinyin is first stored on the in-memory model, so grouping
                        // uses it even if the database update below fails; such a failure is only
                        // logged.
                        val pinyin = PinyinHelper.toPinyin(dbBrand.name)
                        dbBrand.pinyin = pinyin

                        // 更新数据库
                        try {
                            viewModel.repository.updatePinyinOnly(dbBrand.ID, pinyin)
                        } catch (e: Exception) {
                            Logger.e("BrandManagementFragment", "更新拼音到数据库失败: ${dbBrand.name}", e)
                        }
                    }
                }
            }
        } else {
            // 如果数据库查询失败，退化到使用统计数据中的信息
            brandStatsList.map { stat ->
                ItemBrandModel().apply {
                    // In the fallback, each model is built only from the statistic, and its pinyin
                    // is regenerated on every load and never persisted.
                    ID = stat.brandId
                    name = stat.brandName
                    pinyin = PinyinHelper.toPinyin(stat.brandName) // 确保有拼音
                }
            }
        }
    }

    private fun createBrandSections(brands: List<ItemBrandModel>): List<BrandSection> {
        // Keyed by each brand's index character, with one section created the first time a
        // character appears.
        val sectionsMap = linkedMapOf<String, BrandSection>()

        brands.forEach { brand ->
            val indexChar = PinyinHelper.getIndexChar(brand.name)

            val section = sectionsMap.getOrPut(indexChar) {
                BrandSection(indexChar)
            }

            section.addBrand(brand)
        }

        // Titles are sorted alphabetically, and "#" is compared as "ZZZ" so it lands after the
        // letters; for example, [#, B, A] becomes [A, B, #].
        return sectionsMap.values.sortedBy { if (it.title == "#") "ZZZ" else it.title }
    }

    /**
     * 按分组生成带标题的显示列表
     */
    private fun createDisplayItems(
        sections: List<BrandSection>,
        brandStatsList: List<BrandStatistics>
    ): List<BrandDisplayItem> {
        // Each non-empty section contributes one header followed by its brands, sorted by name;
        // null names sort first.
        val items = mutableListOf<BrandDisplayItem>()

        // 创建品牌统计信息的映射，用于快速查找
        val brandStatsMap = brandStatsList.associateBy { it.brandId }

        sections.forEach { section ->
            if (!section.isEmpty()) {
                // 添加分组标题
                items.add(BrandDisplayItem.SectionHeader(section.title))

                // 添加品牌项（按品牌名排序）
                section.brands
                    .sortedBy { it.name }
                    .forEach { brand ->
                        val stats = brandStatsMap[brand.ID] ?: BrandStatistics(
                            brandId = brand.ID,
                            brandName = brand.name ?: "",
                            0,
                            0.0f
                        )
                        items.add(BrandDisplayItem.BrandItem(brand, false))
                    }
            }
        }
        // For example, sections A[Adidas] and N[Nike, New Balance] give [header A, Adidas, header
        // N, New Balance, Nike].
        return items
    }

    private fun updateBrandListUI() {
        // 更新RecyclerView
        adapter.updateItems(displayItems)

        // 更新索引列表
        val indexList = brandSections.map { it.title }
        // The index uses every section title, in the same order as the headers in displayItems.
        binding.fastScrollIndex.setIndexList(indexList)
    }

    private fun scrollToSection(sectionTitle: String) {
        // A negative position means the adapter has no header with that title, and no scroll is
        // done.
        val position = adapter.getSectionPosition(sectionTitle)
        if (position >= 0) {
            binding.rvBrandManagement.scrollToPosition(position)
        }
    }

    override fun onDestroyView() {
        // 清理 Handler 回调
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        _binding = null
    }
}
