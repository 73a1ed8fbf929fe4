/*
 * Shows a full-width dialog docked to the bottom of the screen. In it the user reorders the filter
 * types of one config scope by long-press drag and switches each one visible or hidden. The
 * companion show method sets the scope, sections, current criteria and two callbacks on a new
 * instance before showing it. From then on every change goes through the injected configManager,
 * and render rebuilds the adapter's rows from what it returns. A finished drag persists the new
 * key order once, hiding a type may clear and report matching criteria, and reset restores the
 * scope after confirmation. Each of these changes invokes onConfigurationChanged so the caller can
 * refresh.
 */
package com.torlenor.wardrobe.ui.itemoverview.filterconfig

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.filterconfig.FilterTypeConfigScope
import com.torlenor.wardrobe.data.filterconfig.ItemFilterCriteriaCleaner
import com.torlenor.wardrobe.data.filterconfig.ItemFilterTypeConfig
import com.torlenor.wardrobe.data.filterconfig.ItemFilterTypeConfigManager
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.FilterSection
import com.torlenor.wardrobe.databinding.DialogItemFilterTypeManagementBinding
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(DialogFragment::class)
class ItemFilterTypeManagementDialogFragment : Hilt_ItemFilterTypeManagementDialogFragment() {
    @Inject
    lateinit var configManager: ItemFilterTypeConfigManager

    private var _binding: DialogItemFilterTypeManagementBinding? = null
    /**
     * The binding only exists between onCreateView and onDestroyView; checkNotNull throws if it is
     * used outside that window.
     */
    private val binding get() = checkNotNull(_binding)
    private lateinit var adapter: ItemFilterTypeManagementAdapter
    private var onConfigurationChanged: (() -> Unit)? = null
    private var onCriteriaChanged: ((FilterCriteria) -> Unit)? = null
    private var configScope: FilterTypeConfigScope = FilterTypeConfigScope.ITEM_OVERVIEW
    private var sections: List<FilterSection> = emptyList()
    private var currentCriteria: FilterCriteria = FilterCriteria()
    /**
     * Records whether any onMove during the current drag actually moved a row, so clearView knows
     * whether there is an order to save.
     */
    private var dragChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style is applied here because setStyle must run before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // A transparent window background lets the layout's own background colour show
            // through.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogItemFilterTypeManagementBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupColors()
        setupRecyclerView()
        setupListeners()
        render()
    }

    override fun onStart() {
        super.onStart()
        // The dialog takes 70 percent of the screen height, for example 1680 pixels on a
        // 2400-pixel-tall display.
        val targetHeight = (resources.displayMetrics.heightPixels * 0.7).toInt()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is released here while the fragment itself may live on, so binding must not be
        // used after this point.
        _binding = null
    }

    private fun setupColors() {
        val context = requireContext()
        binding.root.setBackgroundColor(ColorManager.getBgColor(context))
        binding.headerContainer.setBackgroundColor(ColorManager.getBgColor(context))
        binding.btnBack.setColorFilter(ColorManager.getTextColor(context))
        binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvReset.setTextColor(ColorManager.getAccentTextColor(context))
        binding.tvFooterDescription.setTextColor(ColorManager.getDetailTextColor(context))
    }

    private fun setupRecyclerView() {
        // The adapter reports switch changes straight to handleVisibilityChanged.
        adapter = ItemFilterTypeManagementAdapter(::handleVisibilityChanged)

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter

        val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Only vertical dragging is allowed; the swipe flags are 0, so onSwiped is never
                // triggered.
                return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val moved = adapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
                // OR-ing keeps the flag true once any step of the drag has moved a row, even if a
                // later step fails.
                dragChanged = dragChanged || moved
                return moved
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            override fun isLongPressDragEnabled(): Boolean = true

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Persist the new order once the drag gesture has finished
                if (dragChanged) {
                    // The flag is cleared before saving so that the next drag starts from a clean
                    // state.
                    dragChanged = false
                    configManager.reorder(
                        scope = configScope,
                        orderedKeys = adapter.currentRows().map { it.key },
                        sections = sections
                    )
                    onConfigurationChanged?.invoke()
                    // Rebinding from configManager also refreshes the corner shapes and dividers,
                    // which notifyItemMoved leaves as they were bound.
                    render()
                }
            }
        })
        touchHelper.attachToRecyclerView(binding.recyclerView)
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener { dismiss() }
        binding.tvReset.setOnClickListener { showResetConfirmDialog() }
    }

    private fun render() {
        // The manager's order and hidden flags for this scope and these sections are the source of
        // truth for what the list shows.
        adapter.submitRows(configManager.orderedConfigs(configScope, sections))
    }

    private fun handleVisibilityChanged(config: ItemFilterTypeConfig, visible: Boolean) {
        // setHidden returns the updated config, or null; null skips the criteria clean-up below.
        val updated = configManager.setHidden(
            scope = configScope,
            key = config.key,
            hidden = !visible,
            sections = sections
        )
        // Only hiding a type clears criteria; making a type visible again leaves the current
        // criteria alone.
        if (!visible && updated != null) {
            val cleaned = ItemFilterCriteriaCleaner.clearForConfig(currentCriteria, updated)
            // The caller is told only when the clean-up actually changed the criteria.
            if (cleaned != currentCriteria) {
                currentCriteria = cleaned
                onCriteriaChanged?.invoke(cleaned)
            }
        }
        // Every switch change is reported and the list is rebuilt, whether or not any criteria
        // were touched.
        onConfigurationChanged?.invoke()
        render()
    }

    private fun showResetConfirmDialog() {
        // Reset only runs after the user confirms; cancelling closes the alert without changing
        // anything.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.item_flow_reset_filter_types)
            .setMessage(R.string.item_flow_reset_filter_types_message)
            .setPositiveButton(R.string.xml_reset) { _, _ ->
                configManager.reset(configScope)
                onConfigurationChanged?.invoke()
                Toast.makeText(requireContext(), R.string.item_flow_filter_types_reset, Toast.LENGTH_SHORT).show()
                render()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    companion object {
        /**
         * This tag is used both to show the dialog and to detect one that is already open.
         */
        private const val TAG = "ItemFilterTypeManagementDialog"

        fun show(
            fragmentManager: FragmentManager,
            configScope: FilterTypeConfigScope = FilterTypeConfigScope.ITEM_OVERVIEW,
            sections: List<FilterSection>,
            currentCriteria: FilterCriteria,
            onCriteriaChanged: (FilterCriteria) -> Unit,
            onConfigurationChanged: () -> Unit
        ) {
            // If a dialog with this tag already exists, a second show call returns without opening
            // another one.
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            // These values are assigned to fields on the new instance rather than passed as
            // fragment arguments.
            ItemFilterTypeManagementDialogFragment().apply {
                this.configScope = configScope
                this.sections = sections
                this.currentCriteria = currentCriteria.copy()
                this.onCriteriaChanged = onCriteriaChanged
                this.onConfigurationChanged = onConfigurationChanged
            }.show(fragmentManager, TAG)
        }
    }
}
