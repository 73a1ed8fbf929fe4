/*
 * Shows a full-screen dialog where the user reorders item detail sections and the attributes
 * inside the basic-info and product-info sections, and changes how each one is displayed. One
 * current page is kept at a time, and every edit is written to the injected config manager first.
 * After that, render() rebuilds the title, footer, switch and adapter rows from the manager, so
 * what is on screen follows the stored state. A drag is tracked with a flag while it runs and is
 * saved once when the gesture ends. Opening a section page or going back changes the page and
 * slides the content in.
 */
package com.torlenor.wardrobe.ui.itemdetail.config

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogItemDetailAttributeConfigBinding
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(DialogFragment::class)
class ItemDetailAttributeConfigDialogFragment : Hilt_ItemDetailAttributeConfigDialogFragment() {

    @Inject
    lateinit var configManager: ItemDetailAttributeConfigManager

    /**
     * Set only between onCreateView and onDestroyView, so the view tree is not held after it is
     * destroyed; the binding getter throws if it is read outside that window.
     */
    private var _binding: DialogItemDetailAttributeConfigBinding? = null
    private val binding: DialogItemDetailAttributeConfigBinding
        get() = _binding!!

    private lateinit var adapter: ItemDetailAttributeConfigAdapter
    /**
     * Turns true when any onMove in the current drag really moved a row, and is cleared in
     * clearView so each gesture is saved once.
     */
    private var dragChanged = false
    /**
     * Sets the title, the rows, what Reset clears and what Back does.
     */
    private var currentPage = ConfigPage.MAIN
    private val pageInterpolator = DecelerateInterpolator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it is done in onCreate
        // rather than onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // A transparent window lets the colors applied in setupColors show instead of the
            // default dialog frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogItemDetailAttributeConfigBinding.inflate(inflater, container, false)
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
        // Done in onStart because the dialog window exists and is attached by then; stretching it
        // to both axes makes the dialog fill the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setupColors() {
        val context = requireContext()
        binding.root.setBackgroundColor(ColorManager.getBgColor(context))
        binding.headerContainer.setBackgroundColor(ColorManager.getWhiteBgColor(context))
        binding.btnBack.setColorFilter(ColorManager.getTextColor(context))
        binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvReset.setTextColor(ColorManager.getAccentTextColor(context))
        binding.tvDone.setTextColor(ColorManager.getAccentTextColor(context))
        binding.tvDescription.setTextColor(ColorManager.getDetailTextColor(context))
        binding.tvFooterDescription.setTextColor(ColorManager.getDetailTextColor(context))
        binding.tvTagDisplayHeader.setTextColor(ColorManager.getDetailTextColor(context))
        binding.tvSplitTagTypes.setTextColor(ColorManager.getTextColor(context))
        binding.tvTagDisplayFooter.setTextColor(ColorManager.getDetailTextColor(context))

        // A ColorStateList uses the first state set that matches, and the empty set matches any
        // state, so it must come last. For example, a checked switch gets the accent thumb and an
        // unchecked one gets the white background thumb.
        val checkedState = intArrayOf(android.R.attr.state_checked)
        val uncheckedState = intArrayOf()
        val accent = ColorManager.getAccentTextColor(context)
        binding.switchSplitTagTypes.thumbTintList = ColorStateList(
            arrayOf(checkedState, uncheckedState),
            intArrayOf(accent, ColorManager.getWhiteBgColor(context))
        )
        binding.switchSplitTagTypes.trackTintList = ColorStateList(
            arrayOf(checkedState, uncheckedState),
            intArrayOf(accent.withAlpha(77), ColorManager.getGrayE8Color(context))
        )
    }

    private fun setupRecyclerView() {
        adapter = ItemDetailAttributeConfigAdapter(
            onModeClick = ::handleModeClick,
            onNavigateClick = ::handleNavigateClick
        )

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter

        // Allows only vertical drags started by a long press; the swipe flags are 0, so onSwiped
        // is never used.
        val touchCallback = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                return makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                    0
                )
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // A false return tells ItemTouchHelper the move was refused, so the dragged view
                // stays where it is.
                val moved = adapter.moveItem(
                    viewHolder.bindingAdapterPosition,
                    target.bindingAdapterPosition
                )
                // The flag is ORed so that a refused move later in the same drag cannot hide an
                // earlier real move.
                dragChanged = dragChanged || moved
                return moved
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            override fun isLongPressDragEnabled(): Boolean = true

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                super.clearView(recyclerView, viewHolder)
                // clearView runs once the drag and its settle animation are over, so the final
                // order is saved once here instead of on each step.
                if (dragChanged) {
                    dragChanged = false
                    persistCurrentOrder()
                    // Posted so the rows are rebuilt from the saved order after ItemTouchHelper
                    // has finished its own cleanup, not inside its callback.
                    binding.recyclerView.post { render() }
                }
            }
        }

        ItemTouchHelper(touchCallback).attachToRecyclerView(binding.recyclerView)
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener {
            // On the main page Back closes the dialog; on a section page it returns to the main
            // page with a slide from the left.
            if (currentPage == ConfigPage.MAIN) {
                dismiss()
            } else {
                currentPage = ConfigPage.MAIN
                renderWithTransition(forward = false)
            }
        }
        binding.tvDone.setOnClickListener { dismiss() }
        binding.tvReset.setOnClickListener { showResetConfirmDialog() }
        // Tapping anywhere on the row flips the switch, which fires the listener set in
        // renderTagDisplaySection and stores the new value.
        binding.tagDisplayContainer.setOnClickListener { binding.switchSplitTagTypes.toggle() }
    }

    private fun render() {
        // Any running slide is stopped and the offsets are reset, so a render during an animation
        // never leaves the views half off screen.
        binding.contentScroll.animate().cancel()
        binding.tvTitle.animate().cancel()
        binding.contentScroll.translationX = 0f
        binding.tvTitle.translationX = 0f
        binding.tvTitle.setText(currentPage.titleRes)
        binding.tvDescription.setText(currentPage.titleRes)
        binding.tvFooterDescription.setText(currentPage.descriptionRes)
        renderTagDisplaySection()
        // Rows are rebuilt from the config manager on every render, so edits, resets and reorders
        // all appear through this one path.
        adapter.submitRows(buildRows())
    }

    private fun renderTagDisplaySection() {
        // The tag display switch belongs only to the main page and is hidden on section pages.
        val isMainPage = currentPage == ConfigPage.MAIN
        val visibility = if (isMainPage) View.VISIBLE else View.GONE
        binding.tvTagDisplayHeader.visibility = visibility
        binding.tagDisplayContainer.visibility = visibility
        binding.tvTagDisplayFooter.visibility = visibility
        // The listener is removed before the stored value is applied, so restoring the state does
        // not write it back; it is set again afterwards.
        binding.switchSplitTagTypes.setOnCheckedChangeListener(null)
        binding.switchSplitTagTypes.isChecked = configManager.shouldSplitTagTypes()
        binding.switchSplitTagTypes.setOnCheckedChangeListener { _, isChecked ->
            configManager.setSplitTagTypes(isChecked)
        }
    }

    private fun renderWithTransition(forward: Boolean) {
        // render() resets the offsets to 0 first, and animatePageIn then moves the views off
        // screen and animates them back.
        render()
        animatePageIn(forward)
    }

    private fun animatePageIn(forward: Boolean) {
        val contentView = binding.contentScroll
        val root = binding.root
        // Before layout the root width is 0, so the screen width is used instead.
        val width = root.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        // A forward move slides in from the right and a backward move from the left. With a width
        // of 1080, the content starts at 1080 and the title at 216 (1080 × 0.2), and both animate
        // to 0.
        val distance = if (forward) width.toFloat() else -width.toFloat()
        contentView.animate().cancel()
        binding.tvTitle.animate().cancel()
        contentView.translationX = distance
        binding.tvTitle.translationX = distance * TITLE_TRANSITION_FACTOR
        contentView.animate()
            .translationX(0f)
            .setDuration(PAGE_TRANSITION_DURATION_MS)
            .setInterpolator(pageInterpolator)
            .start()
        binding.tvTitle.animate()
            .translationX(0f)
            .setDuration(PAGE_TRANSITION_DURATION_MS)
            .setInterpolator(pageInterpolator)
            .start()
    }

    private fun buildRows(): List<ItemDetailAttributeConfigAdapter.AttributeConfigRow> {
        return when (currentPage) {
            ConfigPage.MAIN -> buildMainRows()
            ConfigPage.BASIC_INFO -> buildBasicInfoRows()
            ConfigPage.PRODUCT_INFO -> buildProductInfoRows()
        }
    }

    /**
     * Configs with no section type are dropped. The basic-info and product-info rows get a null
     * display mode and are navigable, so tapping their mode does nothing and tapping the row opens
     * their page.
     */
    private fun buildMainRows(): List<ItemDetailAttributeConfigAdapter.AttributeConfigRow> {
        return configManager.getConfigs()
            .sortedBy { it.displayOrder }
            .mapNotNull { config ->
                val section = config.sectionType ?: return@mapNotNull null
                ItemDetailAttributeConfigAdapter.AttributeConfigRow(
                    stableId = section.id.toLong(),
                    titleRes = section.titleRes,
                    subtitle = "",
                    displayMode = config.displayMode.takeUnless {
                        section == ItemDetailSectionType.BASIC_INFO ||
                            section == ItemDetailSectionType.PRODUCT_INFO
                    },
                    sectionType = section,
                    itemId = null,
                    isNavigable = section == ItemDetailSectionType.BASIC_INFO ||
                        section == ItemDetailSectionType.PRODUCT_INFO,
                    canChangeMode = ItemDetailAttributeDefaults.supportsSectionMode(section)
                )
            }
    }

    private fun buildBasicInfoRows(): List<ItemDetailAttributeConfigAdapter.AttributeConfigRow> {
        val config = configFor(ItemDetailSectionType.BASIC_INFO)
        return config.itemConfigs
            .sortedBy { it.displayOrder }
            .mapNotNull { itemConfig ->
                val attribute = BasicInfoAttribute.fromId(itemConfig.itemId) ?: return@mapNotNull null
                ItemDetailAttributeConfigAdapter.AttributeConfigRow(
                    stableId = ItemDetailSectionType.BASIC_INFO.id * 100L + attribute.id,
                    titleRes = attribute.titleRes,
                    subtitle = "",
                    displayMode = itemConfig.displayMode,
                    displayModeLabelRes = if (attribute == BasicInfoAttribute.STATUS) {
                        statusDisplayModeLabel(itemConfig.displayMode)
                    } else {
                        null
                    },
                    sectionType = ItemDetailSectionType.BASIC_INFO,
                    itemId = attribute.id,
                    canChangeMode = true
                )
            }
    }

    private fun buildProductInfoRows(): List<ItemDetailAttributeConfigAdapter.AttributeConfigRow> {
        val config = configFor(ItemDetailSectionType.PRODUCT_INFO)
        return config.itemConfigs
            .sortedBy { it.displayOrder }
            .mapNotNull { itemConfig ->
                val attribute = ProductInfoAttribute.fromId(itemConfig.itemId) ?: return@mapNotNull null
                ItemDetailAttributeConfigAdapter.AttributeConfigRow(
                    stableId = ItemDetailSectionType.PRODUCT_INFO.id * 100L + attribute.id,
                    titleRes = attribute.titleRes,
                    subtitle = "",
                    displayMode = itemConfig.displayMode,
                    sectionType = ItemDetailSectionType.PRODUCT_INFO,
                    itemId = attribute.id,
                    canChangeMode = true
                )
            }
    }

    private fun handleModeClick(row: ItemDetailAttributeConfigAdapter.AttributeConfigRow) {
        // A null next mode, as on navigable section rows, means the tap is ignored.
        val nextMode = nextDisplayModeForRow(row) ?: return
        if (currentPage == ConfigPage.MAIN) {
            val section = row.sectionType ?: return
            // The main page writes the section's mode only when the section supports one.
            if (ItemDetailAttributeDefaults.supportsSectionMode(section)) {
                configManager.setSectionDisplayMode(section, nextMode)
            }
        } else {
            // On a section page the item's mode is stored under the section of the current page.
            val section = currentPage.sectionType ?: return
            val itemId = row.itemId ?: return
            configManager.setItemDisplayMode(section, itemId, nextMode)
        }
        // Re-rendering reads the mode back from the manager rather than changing the row in place.
        render()
    }

    private fun nextDisplayModeForRow(row: ItemDetailAttributeConfigAdapter.AttributeConfigRow): ItemDetailDisplayMode? {
        val currentMode = row.displayMode ?: return null
        // The status row only toggles between hidden and visible.
        if (currentPage == ConfigPage.BASIC_INFO && row.itemId == BasicInfoAttribute.STATUS.id) {
            return when (currentMode) {
                // WHEN_HAS_CONTENT counts as visible here, so a status stored in that mode flips
                // to NEVER on the next tap.
                ItemDetailDisplayMode.NEVER -> ItemDetailDisplayMode.ALWAYS
                ItemDetailDisplayMode.ALWAYS,
                ItemDetailDisplayMode.WHEN_HAS_CONTENT -> ItemDetailDisplayMode.NEVER
            }
        }
        // Every other row cycles with next(), which is defined on the display mode type.
        return currentMode.next()
    }

    /**
     * Gives the status row's label; WHEN_HAS_CONTENT shows as visible, the same way the toggle
     * treats it.
     */
    private fun statusDisplayModeLabel(displayMode: ItemDetailDisplayMode): Int {
        return when (displayMode) {
            ItemDetailDisplayMode.NEVER -> R.string.item_flow_display_hidden
            ItemDetailDisplayMode.ALWAYS,
            ItemDetailDisplayMode.WHEN_HAS_CONTENT -> R.string.item_flow_display_visible
        }
    }

    private fun handleNavigateClick(row: ItemDetailAttributeConfigAdapter.AttributeConfigRow) {
        // Sections that are not navigable leave the page unchanged and skip the animation.
        currentPage = when (row.sectionType) {
            ItemDetailSectionType.BASIC_INFO -> ConfigPage.BASIC_INFO
            ItemDetailSectionType.PRODUCT_INFO -> ConfigPage.PRODUCT_INFO
            else -> return
        }
        renderWithTransition(forward = true)
    }

    private fun persistCurrentOrder() {
        when (currentPage) {
            ConfigPage.MAIN -> {
                // The order is read from the adapter, which already holds the order after the
                // drag, not from the config manager.
                val sectionTypes = adapter.currentRows().mapNotNull { it.sectionType }
                configManager.reorderSections(sectionTypes)
            }
            ConfigPage.BASIC_INFO, ConfigPage.PRODUCT_INFO -> {
                val section = currentPage.sectionType ?: return
                // Section pages send their item ids in display order to the section of the current
                // page.
                val itemIds = adapter.currentRows().mapNotNull { it.itemId }
                configManager.reorderItems(section, itemIds)
            }
        }
    }

    private fun showResetConfirmDialog() {
        // On the main page Reset clears everything; on a section page it clears only that section.
        // sectionTitle is empty on the main page and is not used there.
        val isAll = currentPage == ConfigPage.MAIN
        val sectionTitle = currentPage.sectionType?.let { getString(it.titleRes) }.orEmpty()
        val title = if (isAll) {
            getString(R.string.item_flow_reset_all_config)
        } else {
            getString(R.string.item_flow_reset_section_config, sectionTitle)
        }
        val message = if (isAll) {
            getString(R.string.item_flow_reset_all_config_message)
        } else {
            getString(R.string.item_flow_reset_section_config_message, sectionTitle)
        }
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.xml_reset) { _, _ ->
                if (isAll) {
                    configManager.resetAll()
                    Toast.makeText(
                        requireContext(),
                        R.string.item_flow_all_config_reset,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // This return leaves only the click lambda, so the confirm dialog still
                    // closes, with no toast and no re-render.
                    val section = currentPage.sectionType ?: return@setPositiveButton
                    configManager.resetSection(section)
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.item_flow_section_config_reset, sectionTitle),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Re-rendering shows the restored defaults right away.
                render()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * If the manager has no stored config for the section, its default config is used, so a
     * section page still lists that section's attributes.
     */
    private fun configFor(sectionType: ItemDetailSectionType): ItemDetailSectionConfig {
        return configManager.getConfigs()
            .firstOrNull { it.sectionId == sectionType.id }
            ?: ItemDetailAttributeDefaults.defaultSectionConfig(sectionType)
    }

    /**
     * Keeps the low 24 RGB bits and puts alpha in the top byte; for example, 77 becomes 0x4D000000
     * ORed with the color.
     */
    private fun Int.withAlpha(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha shl 24)

    /**
     * Each page holds its title, footer description and the section it edits. MAIN has no section,
     * and reset and item edits use that to tell it apart from section pages.
     */
    private enum class ConfigPage(
        val titleRes: Int,
        val descriptionRes: Int,
        val sectionType: ItemDetailSectionType?
    ) {
        MAIN(
            titleRes = R.string.item_flow_attribute_config,
            descriptionRes = R.string.item_flow_config_main_description,
            sectionType = null
        ),
        BASIC_INFO(
            titleRes = R.string.item_flow_basic_info_config,
            descriptionRes = R.string.item_flow_config_section_description,
            sectionType = ItemDetailSectionType.BASIC_INFO
        ),
        PRODUCT_INFO(
            titleRes = R.string.item_flow_product_info_config,
            descriptionRes = R.string.item_flow_config_section_description,
            sectionType = ItemDetailSectionType.PRODUCT_INFO
        )
    }

    companion object {
        private const val TAG = "ItemDetailAttributeConfigDialog"
        /**
         * The title moves only 20% of the content's distance during the 260 ms slide, so the two
         * layers move at different speeds.
         */
        private const val PAGE_TRANSITION_DURATION_MS = 260L
        private const val TITLE_TRANSITION_FACTOR = 0.2f

        /**
         * The constant TAG is used as the fragment tag of the shown dialog.
         */
        fun show(fragmentManager: FragmentManager) {
            ItemDetailAttributeConfigDialogFragment()
                .show(fragmentManager, TAG)
        }
    }
}
