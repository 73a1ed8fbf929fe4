/*
 * Lists each category of the current wardrobe with a summary of how many detailed size items it
 * has configured. The view is built in code as a toolbar above a RecyclerView. After the view
 * exists, the current wardrobe id is read and loadRows runs, so the id must be set before any
 * loading or navigation. Tapping a row opens that category's configuration with the class and
 * wardrobe ids as arguments, and the toolbar's right text opens definition management.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * 详细尺寸管理页面。
 *
 * 功能：按分类显示配置了多少个详细尺寸项。
 *       点击分类行 → 导航到该分类的配置页面。
 */
@AndroidEntryPoint(Fragment::class)
class SizeDetailManagementFragment : Hilt_SizeDetailManagementFragment() {

    @Inject lateinit var classDao: ClassDao
    @Inject lateinit var wardrobeManager: WardrobeManager
    @Inject lateinit var repository: SizeDetailConfigurationRepository

    /**
     * Stays 0L until onViewCreated reads the current wardrobe, which loadRows and handleRowClick
     * both depend on.
     */
    private var wardrobeId: Long = 0L
    /**
     * Assigned in onCreateView, before onViewCreated calls loadRows, which submits rows to it.
     */
    private lateinit var adapter: SizeDetailConfigRowsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ColorManager.getBgColor(ctx))
            addView(WardrobeToolbar(ctx).apply {
                configureAsSecondaryPage(
                    getString(R.string.review_detailed_size_management),
                    getString(R.string.review_size_definitions)
                )
                setBackClickListener { findNavController().navigateUp() }
                setRightTextClickListener { navigateToDefinitionManagement() }
            })
            // Layout params of width -1 (match parent), height 0 and weight 1 make the list fill
            // the height left under the toolbar.
            addView(RecyclerView(ctx).apply {
                layoutManager = LinearLayoutManager(ctx)
                itemAnimator = null
                // Inside apply, a bare adapter means the RecyclerView's property, so the
                // fragment's field is set through the qualified this and then bound on the next
                // line.
                this@SizeDetailManagementFragment.adapter = SizeDetailConfigRowsAdapter(::handleRowClick)
                adapter = this@SizeDetailManagementFragment.adapter
                // With clipToPadding off, the 24dp bottom padding becomes scrollable space under
                // the last row instead of clipping it.
                setPadding(0, 0, 0, dp(24))
                clipToPadding = false
            }, LinearLayout.LayoutParams(-1, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wardrobeId = wardrobeManager.getCurrentWardrobeID()
        loadRows()
    }

    private fun loadRows() {
        // Runs in the view lifecycle scope, so the work is tied to the current view.
        viewLifecycleOwner.lifecycleScope.launch {
            // If base data fails, a toast is shown and the adapter keeps whatever rows it had.
            if (repository.ensureBaseData(wardrobeId) is DataResult.Error) {
                Toast.makeText(requireContext(), getString(R.string.ui_load_failed), Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Each class yields one row; a failed config read leaves the key list empty, so that
            // class shows as not set.
            val rows = classDao.getByWardrobeID(wardrobeId).map { cls ->
                val configuredKeys = (repository.getConfig(wardrobeId, cls.ID, 0L)
                    .let { if (it is DataResult.Success) it.data else null })
                    ?.keys()
                    .orEmpty()
                // A blank localized name falls back to the unnamed-category string.
                SizeDetailConfigRow(
                    cls.ID,
                    localizedSystemName(requireContext(), cls).ifBlank { getString(R.string.ui_unnamed_category) },
                    countSummary(configuredKeys)
                )
            }
            adapter.submitRows(rows)
        }
    }

    private fun handleRowClick(row: SizeDetailConfigRow) {
        findNavController().navigate(
            R.id.action_size_detail_management_to_category_config,
            bundleOf(
                "class_id" to row.id,
                "wardrobe_id" to wardrobeId
            )
        )
    }

    private fun navigateToDefinitionManagement() {
        findNavController().navigate(R.id.action_size_detail_management_to_definition_management)
    }

    /**
     * Three keys give the configured-count text formatted with 3, and an empty list gives the
     * not-set text.
     */
    private fun countSummary(definitions: List<String>): String {
        return if (definitions.isEmpty()) {
            getString(R.string.ui_not_set)
        } else {
            getString(R.string.review_size_configured_count, definitions.size)
        }
    }

    /**
     * Converts dp to pixels and needs the fragment to be attached to a context.
     */
    private fun dp(value: Int): Int = ViewUtils.dpToPx(requireContext(), value)
}
