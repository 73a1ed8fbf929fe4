/*
 * Shows the size-detail settings for one clothing class in one wardrobe. The list has a
 * parent-default row first, then one row per subclass, and each row summarises its saved keys or
 * says it inherits from the parent. Ids come from the arguments in onCreate, and the view is built
 * in code in onCreateView. loadRows fills the list on every onResume, and a tapped row opens the
 * edit destination with ids and a title.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

import androidx.fragment.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.model.SizeDetailCategoryConfigModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class SizeDetailCategoryConfigFragment : Hilt_SizeDetailCategoryConfigFragment() {
    @Inject lateinit var repository: SizeDetailConfigurationRepository
    @Inject lateinit var classDao: ClassDao
    @Inject lateinit var subClassDao: SubClassDao
    private lateinit var adapter: SizeDetailConfigRowsAdapter
    private lateinit var toolbar: WardrobeToolbar
    /**
     * Bundle.getLong returns 0 for a missing key, so both ids fall back to 0 when an argument is
     * absent.
     */
    private var wardrobeId: Long = 0L
    private var classId: Long = 0L
    /**
     * Set by loadRows and read by handleRowClick as the parent row's title, so it stays empty
     * until the first load finishes.
     */
    private var className: String = ""
    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); wardrobeId = arguments?.getLong(ARG_WARDROBE_ID) ?: 0L; classId = arguments?.getLong(ARG_CLASS_ID) ?: 0L }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL; setBackgroundColor(ColorManager.getBgColor(context))
            toolbar = WardrobeToolbar(context).apply {
                configureAsSecondaryPage(getString(R.string.core_remaining_detailed_size))
                setBackClickListener { findNavController().navigateUp() }
            }
            addView(toolbar)
            val recycler = RecyclerView(context).apply {
                // With no item animator, the rows resubmitted on every resume are redrawn without
                // change animations.
                layoutManager = LinearLayoutManager(context); itemAnimator = null
                // The adapter is stored in the fragment field too, because loadRows hands rows to
                // that field.
                adapter = SizeDetailConfigRowsAdapter(::handleRowClick).also { this@SizeDetailCategoryConfigFragment.adapter = it }
                // Bottom padding with clipToPadding off lets the last row scroll clear of the
                // screen edge.
                setPadding(0, 0, 0, dp(24)); clipToPadding = false
            }
            // -1 is MATCH_PARENT, and height 0 with weight 1 makes the list fill the space under
            // the toolbar.
            addView(recycler, LinearLayout.LayoutParams(-1, 0, 1f))
        }
    }
    /**
     * Reloading on each resume shows edits made on the edit screen when the user navigates back.
     */
    override fun onResume() { super.onResume(); loadRows() }

    /**
     * 一级分类行首行编辑父级默认；二级分类行继承父级或维护子级差异。
     */
    private fun loadRows() {
        // Tied to the view lifecycle, so the load is cancelled when the view is destroyed before
        // it touches toolbar or adapter.
        viewLifecycleOwner.lifecycleScope.launch {
            // The fallback name covers both a missing class and a blank localized name.
            className = classDao.getById(classId)?.let { requireContext().localizedSystemName(it) }?.ifBlank { getString(R.string.ui_unnamed_category) } ?: getString(R.string.ui_unnamed_category)
            toolbar.setTitleText(className)
            // Subclass id 0 selects the parent default, and a failed result counts as no config,
            // which shows as "not set".
            val parentConfig = repository.getConfig(wardrobeId, classId, 0L).let { if (it is DataResult.Success) it.data else null }
            // A failed result gives an empty map, so every subclass row then reads as inheriting.
            val configByChild = repository.getClassConfigs(wardrobeId, classId).let { if (it is DataResult.Success) it.data else emptyList() }.associateBy { it.subClassId }
            val rows = mutableListOf(SizeDetailConfigRow(classId, getString(R.string.review_size_parent_default_recommendations), (parentConfig?.keys() ?: emptyList()).countSummary(), TYPE_PARENT))
            subClassDao.getByClassID(classId).forEach { sub ->
                val config = configByChild[sub.ID]
                // For example, a child config with inheritParent false and three keys shows the
                // configured count 3.
                rows += SizeDetailConfigRow(classId, requireContext().localizedSystemName(sub).ifBlank { getString(R.string.remaining_unnamed_category_level_two) }, config.subClassDetail(), TYPE_SUBCLASS, sub.ID)
            }
            adapter.submitRows(rows)
        }
    }
    /**
     * The parent row is titled with the class name rather than its row label.
     */
    private fun handleRowClick(row: SizeDetailConfigRow) { findNavController().navigate(R.id.action_size_detail_category_config_to_edit, bundleOf(ARG_WARDROBE_ID to wardrobeId, ARG_CLASS_ID to row.id, "subclass_id" to row.extraId, "title" to if (row.type == TYPE_PARENT) className else row.title)) }
    /**
     * A subclass with no saved config is shown the same as one that inherits explicitly.
     */
    private fun SizeDetailCategoryConfigModel?.subClassDetail(): String = if (this == null || inheritParent) getString(R.string.review_size_inherit_parent) else keys().countSummary()
    private fun List<String>.countSummary(): String = if (isEmpty()) getString(R.string.ui_not_set) else getString(R.string.review_size_configured_count, size)
    private fun dp(value: Int) = ViewUtils.dpToPx(requireContext(), value)
    companion object { const val ARG_WARDROBE_ID = "wardrobe_id"; const val ARG_CLASS_ID = "class_id"; private const val TYPE_PARENT = 1; private const val TYPE_SUBCLASS = 2 }
}
