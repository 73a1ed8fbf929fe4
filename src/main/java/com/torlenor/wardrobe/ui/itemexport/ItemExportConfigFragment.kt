/*
 * Builds the settings screen for exporting clothing items to an Excel file, then runs the export
 * and hands the result to the system share sheet. The ItemExportViewModel owns the selection
 * state: each emission of uiState redraws the four settings rows, and each picker dialog writes
 * its choice back into the ViewModel, which triggers the next emission. Tapping the toolbar's
 * right button checks for empty selections, then asks the membership gate for access. Only an
 * allowed result starts the suspend export, which shows a blocking loading popup, builds the file
 * in the ViewModel and shares it through a FileProvider URI.
 */
package com.torlenor.wardrobe.ui.itemexport

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessGate
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessResult
import com.torlenor.wardrobe.databinding.FragmentItemExportConfigBinding
import com.torlenor.wardrobe.ui.common.dialogs.GeneralSortDialog
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.common.widgets.SettingsItemView
import com.torlenor.wardrobe.ui.member.MemberActivity
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 物品 Excel 导出配置页。
 *
 * 页面只负责展示入口、弹出选择弹窗、触发导出和分享文件；导出配置的数据拼装与状态维护都放在 VM 中。
 */
@AndroidEntryPoint(Fragment::class)
class ItemExportConfigFragment : Hilt_ItemExportConfigFragment() {

    /**
     * Scoped to this fragment, so the selections survive view recreation while the fragment itself
     * lives.
     */
    private val viewModel: ItemExportViewModel by viewModels()
    private var _binding: FragmentItemExportConfigBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window, because _binding is null
     * there.
     */
    private val binding get() = _binding!!
    /**
     * Holds the one loading popup shown at a time, so showLoading and dismissLoading can find it.
     */
    private var loadingPopup: BasePopupView? = null

    @Inject
    lateinit var memberFeatureAccessGate: MemberFeatureAccessGate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentItemExportConfigBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The wardrobe picker is shown on the same parentFragmentManager under
        // WARDROBE_PICKER_RESULT_KEY, so its result arrives here. Only the ids of the picked
        // wardrobes go to the ViewModel, and the listener is removed when the view is destroyed.
        parentFragmentManager.setFragmentResultListener(WARDROBE_PICKER_RESULT_KEY, viewLifecycleOwner) { _, result ->
            viewModel.updateSelectedWardrobes(WardrobePickerDialog.selectedWardrobes(result).map { it.id })
        }
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
        setupToolbar()
        setupObservers()
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationStyle(NavigationBarStyle.SECONDARY)
            setTitleText(getString(R.string.ui_item_export))
            setRightButtonText(getString(R.string.ui_export))
            setBackClickListener {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            setRightTextClickListener {
                validateAndExport()
            }
        }
    }

    private fun setupObservers() {
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            renderSettings(state)
        }
    }

    /**
     * 重新构建配置入口区。
     */
    private fun renderSettings(state: ItemExportUiState) {
        // While loading, the rows already on screen stay as they are. Otherwise every row is
        // removed and rebuilt, so each click listener captures the newest state rather than a
        // stale one.
        if (state.isLoading) return
        binding.settingsContainer.removeAllViews()
        val context = requireContext()

        binding.settingsContainer.addView(
            SettingsItemView.Builder(context)
                .setTitle(getString(R.string.ui_export_wardrobe_setting))
                .setGroupPosition("top")
                .setRightText(wardrobeSummary(state))
                .setOnItemClickListener { showWardrobeDialog(state) }
                .build()
        )
        binding.settingsContainer.addView(
            SettingsItemView.Builder(context)
                .setTitle(getString(R.string.ui_export_properties_setting))
                .setGroupPosition("middle")
                .setRightText(propertySummary(state))
                .setOnItemClickListener { showPropertyDialog(state) }
                .build()
        )
        binding.settingsContainer.addView(
            SettingsItemView.Builder(context)
                .setTitle(getString(R.string.ui_export_sort_setting))
                .setGroupPosition("middle")
                .setRightText(getString(state.sortType.displayNameRes))
                .setOnItemClickListener { showSortDialog(state) }
                .build()
        )
        binding.settingsContainer.addView(
            SettingsItemView.Builder(context)
                .setTitle(getString(R.string.ui_export_quality_setting))
                .setGroupPosition("bottom")
                .setRightText(getString(state.imageQuality.displayNameRes))
                .setOnItemClickListener { showImageQualityDialog(state) }
                .build()
        )
    }

    /**
     * 衣橱选择汇总。
     */
    private fun wardrobeSummary(state: ItemExportUiState): String {
        // Only the counts are compared. With 3 wardrobes and 3 selected the row reads "all", and
        // with 2 selected it shows the count 2. With no wardrobes and none selected it also reads
        // "all".
        return if (state.selectedWardrobeIds.size == state.wardrobes.size) {
            getString(R.string.category_all)
        } else {
            getString(R.string.ui_selected_count, state.selectedWardrobeIds.size)
        }
    }

    /**
     * 导出属性选择汇总。
     */
    private fun propertySummary(state: ItemExportUiState): String {
        // Compares against the default code list, not against selectableProperties, so "all" means
        // the selection is as large as the default set.
        return if (state.selectedPropertyCodes.size == ItemExportProperty.defaultSelectedCodes.size) {
            getString(R.string.category_all)
        } else {
            getString(R.string.ui_selected_count, state.selectedPropertyCodes.size)
        }
    }

    /**
     * 打开多选衣橱弹窗，并透传当前已选状态。
     */
    private fun showWardrobeDialog(state: ItemExportUiState) {
        // Turns the selected ids back into wardrobe objects so the dialog opens with them already
        // ticked.
        val selectedWardrobes = state.wardrobes.filter { it.id in state.selectedWardrobeIds }
        WardrobePickerDialog.newInstanceForMultiple(
            wardrobes = state.wardrobes,
            selectedWardrobes = selectedWardrobes
        ).setResultRequestKey(WARDROBE_PICKER_RESULT_KEY)
            .show(parentFragmentManager, "ItemExportWardrobes")
    }

    /**
     * 打开多选导出属性弹窗。
     */
    private fun showPropertyDialog(state: ItemExportUiState) {
        // Each property's code acts as the option id, so the codes the dialog returns can go
        // straight to the ViewModel.
        val options = ItemExportProperty.selectableProperties.map { property ->
            ExportSelectionOption(property.code, getString(property.selectionTitleRes))
        }
        ExportMultiSelectDialog.newInstance(
            title = getString(R.string.ui_select_properties),
            options = options,
            selectedIds = state.selectedPropertyCodes
        ) { codes ->
            viewModel.updateSelectedProperties(codes)
        }.show(parentFragmentManager, "ItemExportProperties")
    }

    /**
     * 打开排序单选弹窗，完成后立即写回 VM。
     */
    private fun showSortDialog(state: ItemExportUiState) {
        GeneralSortDialog.newInstance(
            sortTypes = ItemExportSortOptions.all,
            currentSortType = state.sortType
        ) { sortType ->
            viewModel.updateSortType(sortType)
        }.show(parentFragmentManager, "ItemExportSort")
    }

    /**
     * 打开图片质量单选弹窗。
     */
    private fun showImageQualityDialog(state: ItemExportUiState) {
        // Quality codes go through the dialog and are turned back into an ItemExportImageQuality
        // with fromCode.
        val options = ItemExportImageQuality.all.map { quality ->
            ExportSelectionOption(quality.code, getString(quality.displayNameRes))
        }
        ExportSingleSelectDialog.newInstance(
            title = getString(R.string.ui_select_image_quality),
            options = options,
            selectedId = state.imageQuality.code
        ) { code ->
            viewModel.updateImageQuality(ItemExportImageQuality.fromCode(code))
        }.show(parentFragmentManager, "ItemExportImageQuality")
    }

    /**
     * 页面级校验先行，拦截空衣橱与空属性，再校验会员权限。
     */
    private fun validateAndExport() {
        // With no state emitted yet, the tap does nothing.
        val state = viewModel.uiState.value ?: return
        // The wardrobe check comes first, so if both selections are empty only the wardrobe prompt
        // appears.
        when {
            state.selectedWardrobeIds.isEmpty() -> {
                Toast.makeText(requireContext(), R.string.ui_please_select_wardrobe, Toast.LENGTH_SHORT).show()
                return
            }
            state.selectedPropertyCodes.isEmpty() -> {
                Toast.makeText(requireContext(), R.string.ui_please_select_properties, Toast.LENGTH_SHORT).show()
                return
            }
        }
        // The gate call suspends, so it runs in a coroutine tied to the fragment's lifecycle.
        lifecycleScope.launch {
            // Allowed exports, Denied opens the membership screen, and CheckFailed shows the
            // message the gate returned.
            when (val accessResult = memberFeatureAccessGate.checkItemExcelExportAccess()) {
                is MemberFeatureAccessResult.Allowed -> exportItems()
                is MemberFeatureAccessResult.Denied -> {
                    startActivity(Intent(requireContext(), MemberActivity::class.java))
                }
                is MemberFeatureAccessResult.CheckFailed -> {
                    Toast.makeText(requireContext(), accessResult.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 真正触发导出：显示 Loading、生成文件并在成功后打开系统分享面板。
     */
    private suspend fun exportItems() {
        showLoading()
        // Any exception from the ViewModel's export ends in the failure branch, so the loading
        // popup is always closed.
        runCatching {
            viewModel.exportSelectedItems()
        }.onSuccess { file ->
            dismissLoading()
            // The share chooser opens before the success toast, and the toast appears over it.
            shareExportFile(file)
            Toast.makeText(requireContext(), R.string.ui_export_succeeded, Toast.LENGTH_SHORT).show()
        }.onFailure {
            dismissLoading()
            Toast.makeText(requireContext(), getString(R.string.ui_export_failed), Toast.LENGTH_SHORT).show()
        }
    }

    private fun showLoading() {
        // Stops a second tap while an export is running from stacking another popup.
        if (loadingPopup?.isShow == true) return
        // Neither the back button nor an outside touch can close it, so only dismissLoading ends
        // it.
        loadingPopup = XPopup.Builder(requireContext())
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asLoading(getString(R.string.ui_generating_file))
        loadingPopup?.show()
    }

    private fun dismissLoading() {
        loadingPopup?.dismiss()
        // Clearing the field makes the next showLoading build a fresh popup.
        loadingPopup = null
    }

    /**
     * 通过 FileProvider 暴露导出文件，供系统分享面板读取。
     */
    private fun shareExportFile(file: File) {
        // The authority must match a FileProvider declared for the app, and the file must sit in
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        val uri: Uri = FileProvider.getUriForFile(
            requireContext(),
            "com.torlenor.wardrobe.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            // The MIME type for an .xlsx workbook, which lets the chooser offer apps that open
            // spreadsheets.
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag the receiving app could not read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.ui_share_export_file)))
    }

    override fun onDestroyView() {
        // Closes any open loading popup before the view goes away, then drops the binding after
        // super so nothing holds the old view tree.
        dismissLoading()
        super.onDestroyView()
        _binding = null
    }

    private companion object {
        /**
         * Links the result listener in onViewCreated to the key set on the picker dialog, so the
         * two must stay the same string.
         */
        const val WARDROBE_PICKER_RESULT_KEY = "item_export_wardrobe_picker_result"
    }
}
