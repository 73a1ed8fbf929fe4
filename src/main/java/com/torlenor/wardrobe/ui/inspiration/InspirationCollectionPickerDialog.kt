/*
 * Shows a bottom sheet of inspiration collections for single choice. newInstance stores the list,
 * the current id and two callbacks in fields before any view exists. onViewCreated then builds the
 * adapter, tints the empty state and fills the list, so the adapter must exist before
 * updateContent runs. Tapping a row, the clear button or the settings button dismisses the sheet
 * and reports through a callback.
 */
package com.torlenor.wardrobe.ui.inspiration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.databinding.DialogInspirationCollectionPickerBinding
import com.torlenor.wardrobe.ui.common.adapters.CommonSelectionAdapter
import com.torlenor.wardrobe.ui.common.adapters.SelectableItem
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.common.dialogs.SelectionMode
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 灵感收藏夹选择弹窗
 */
class InspirationCollectionPickerDialog : BottomSheetDialogBase<DialogInspirationCollectionPickerBinding>() {
    private var collections: List<InspirationCollectionModel> = emptyList()
    /**
     * A positive id counts as a selection and zero as none; zero hides the clear button and makes
     * updateContent pass -1 to the adapter.
     */
    private var selectedCollectionId: Long = 0L
    private var onCollectionSelected: ((InspirationCollectionModel?, Long?) -> Unit)? = null
    private var onSettingsClick: (() -> Unit)? = null

    /**
     * Wraps a collection id and its resolved label as a SelectableItem so the shared adapter can
     * show rows and match the selection by id.
     */
    private data class CollectionOption(
        val collectionId: Long,
        val label: String
    ) : SelectableItem {
        override val id: Long get() = collectionId
        override val displayName: String get() = label
    }

    private lateinit var adapter: CommonSelectionAdapter<CollectionOption>

    override fun getDialogTitle(): String {
        return getString(R.string.remaining_inspiration_collection)
    }

    override fun getSelectionMode(): SelectionMode = SelectionMode.SINGLE

    override fun showLeftSettingsButton(): Boolean = true

    override fun showRightClearButton(): Boolean = selectedCollectionId > 0

    override fun showRightConfirmButton(): Boolean = false

    override fun getAdaptiveMaxHeightRatio(): Float = 0.55f

    override fun getAdaptiveMinHeightRatio(): Float = 0.24f

    override fun getContentMinHeightDp(): Int {
        return 176
    }

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogInspirationCollectionPickerBinding {
        return DialogInspirationCollectionPickerBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupEmptyStateColors()
        updateContent()
    }

    private fun setupRecyclerView() {
        // On tap, the model is looked up by id; if none matches, the callback still gets the id
        // with a null model before the sheet closes.
        adapter = CommonSelectionAdapter(
            selectionMode = CommonSelectionAdapter.SelectionMode.SINGLE,
            onItemClick = { option: CollectionOption, _ ->
                selectedCollectionId = option.collectionId
                val model = collections.firstOrNull { it.ID == option.collectionId }
                onCollectionSelected?.invoke(model, option.collectionId)
                dismiss()
            }
        )

        contentBinding.rvCollections.layoutManager = LinearLayoutManager(requireContext())
        contentBinding.rvCollections.adapter = adapter
    }

    private fun setupEmptyStateColors() {
        val context = requireContext()
        contentBinding.ivEmptyIcon.setColorFilter(ColorManager.getGray999Color(context))
        contentBinding.tvEmptyTitle.setTextColor(ColorManager.getTextColor(context))
        contentBinding.tvEmptyMessage.setTextColor(ColorManager.getDetailTextColor(context))
    }

    private fun updateContent() {
        // Null, empty or whitespace-only names fall back to the unnamed label, so a name of "  "
        // shows that string resource instead.
        val options = collections.map { collection ->
            val name = collection.name.takeIf { !it.isNullOrBlank() }
                ?: getString(R.string.remaining_unnamed_inspiration_collection)
            CollectionOption(collectionId = collection.ID, label = name)
        }

        adapter.updateItems(options)
        // When nothing is selected, -1 is passed instead of zero.
        adapter.setSelectedId(if (selectedCollectionId > 0) selectedCollectionId else -1)

        // The list and the empty-state layout are toggled together so exactly one of them is
        // visible.
        val isEmpty = options.isEmpty()
        contentBinding.rvCollections.visibility = if (isEmpty) View.GONE else View.VISIBLE
        contentBinding.layoutEmptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * The sheet is dismissed before the settings callback runs.
     */
    override fun onLeftSettingsClick() {
        dismiss()
        onSettingsClick?.invoke()
    }

    /**
     * Resets the choice and reports (null, 0) so the caller can tell a cleared selection from a
     * picked collection.
     */
    override fun onRightClearClick() {
        selectedCollectionId = 0L
        onCollectionSelected?.invoke(null, 0L)
        dismiss()
    }

    companion object {
        /**
         * Fields are set on the new instance before it is shown; onViewCreated reads them when it
         * builds the list.
         */
        fun newInstance(
            collections: List<InspirationCollectionModel>,
            selectedCollectionId: Long,
            onCollectionSelected: ((InspirationCollectionModel?, Long?) -> Unit),
            onSettingsClick: (() -> Unit)
        ): InspirationCollectionPickerDialog {
            return InspirationCollectionPickerDialog().apply {
                this.collections = collections
                this.selectedCollectionId = selectedCollectionId
                this.onCollectionSelected = onCollectionSelected
                this.onSettingsClick = onSettingsClick
            }
        }
    }
}
