/*
 * Shows a flat list of batch-edit rows as rounded cards, one card for each run of consecutive rows
 * that share a section type. Each card is one RecyclerView item whose vertical LinearLayout holds
 * the inflated row views. submitRows regroups the rows. If the cards and their field order are
 * unchanged, it rebinds the holders on screen in place; otherwise it falls back to a full dataset
 * notification. Rebinding in place reuses the existing row views and skips any focused EditText,
 * so a field being typed in is not overwritten. User actions leave through the four constructor
 * callbacks, and the adapter keeps only the last submitted groups and the attached RecyclerView.
 */
package com.torlenor.wardrobe.ui.batchedit

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemBatchEditChoiceBinding
import com.torlenor.wardrobe.databinding.ItemBatchEditInputBinding
import com.torlenor.wardrobe.databinding.ItemBatchEditRemarkBinding
import com.torlenor.wardrobe.ui.common.widgets.TagsDisplayView
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailSectionType
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

/**
 * onInputChanged fires on every text change of an input or remark field. onInputActionClick
 * receives the row's more button, and onInputFocusChanged receives the EditText and its new focus
 * state.
 */
class BatchItemEditAdapter(
    private val onChoiceClick: (BatchEditFieldId) -> Unit,
    private val onInputChanged: (BatchEditFieldId, String) -> Unit,
    private val onInputActionClick: (View, BatchEditFieldId) -> Unit,
    private val onInputFocusChanged: (View, Boolean) -> Unit
) : RecyclerView.Adapter<BatchItemEditAdapter.GroupViewHolder>() {

    /**
     * Only buildGroups creates these, so rows is never empty and every row in it has the same
     * section type.
     */
    data class BatchEditGroup(
        val rows: List<BatchEditRow>
    )

    /**
     * Replaced wholesale by submitRows; adapter positions index straight into this list.
     */
    private val groups = mutableListOf<BatchEditGroup>()
    /**
     * Set only while attached. It is used to find bound holders and to check isComputingLayout;
     * while it is null, notifications go through directly.
     */
    private var recyclerView: RecyclerView? = null

    fun submitRows(rows: List<BatchEditRow>) {
        val newGroups = buildGroups(rows)
        // Must run before groups is overwritten, because it compares against the old list.
        val hadSameStructure = hasSameStructureAs(groups, newGroups)
        groups.clear()
        groups.addAll(newGroups)
        // When only values changed, no notification is sent, so RecyclerView keeps the current row
        // views and their edit state.
        if (hadSameStructure) {
            updateVisibleGroups()
        } else {
            notifyDataSetChangedSafely()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // The identity check keeps the reference if a different RecyclerView is the one detaching.
        if (this.recyclerView === recyclerView) {
            this.recyclerView = null
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Only the empty card is built here, with 16dp side padding and a 12dp corner radius; bind
     * fills it with row views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val context = parent.context
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val horizontalPadding = ViewUtils.dpToPx(context, 16f)
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
        }
        val card = CardView(context).apply {
            radius = ViewUtils.dpToPx(context, 12f).toFloat()
            cardElevation = 0f
            useCompatPadding = false
            setCardBackgroundColor(ColorManager.getWhiteBgColor(context))
            addView(container, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            // RecyclerView.LayoutParams are set so that bind can cast them and adjust topMargin.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return GroupViewHolder(card, container)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bind(groups[position], position)
    }

    override fun getItemCount(): Int = groups.size

    inner class GroupViewHolder(
        itemView: View,
        private val container: LinearLayout
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Field ids last built into container. Because it starts empty, the first bind always
         * inflates the rows.
         */
        private var boundFieldIds: List<BatchEditFieldId> = emptyList()

        fun bind(group: BatchEditGroup, position: Int) {
            (itemView.layoutParams as? RecyclerView.LayoutParams)?.let { params ->
                params.topMargin = ViewUtils.dpToPx(itemView.context, if (position == 0) 0f else 10f)
                // Reassigning the params makes the margin change take effect.
                itemView.layoutParams = params
            }

            val fieldIds = group.rows.map { it.fieldId }
            // Row views are reused only when the field order and the child count both match. For
            // example, a holder built for [A, B] and bound again to [A, B] updates its two
            // children, while binding it to [A, C] rebuilds them.
            if (boundFieldIds == fieldIds && container.childCount == group.rows.size) {
                group.rows.forEachIndexed { index, row ->
                    updateExistingRow(container.getChildAt(index), row)
                }
            } else {
                // Discards the old row views together with the text watchers attached to them.
                container.removeAllViews()
                val inflater = LayoutInflater.from(container.context)
                group.rows.forEach { row ->
                    val rowView = when (row.fieldId.inputKind) {
                        BatchEditInputKind.NONE -> createChoiceRow(inflater, container, row)
                        BatchEditInputKind.REMARK -> createRemarkRow(inflater, container, row)
                        else -> createInputRow(inflater, container, row)
                    }
                    container.addView(rowView)
                }
            }
            boundFieldIds = fieldIds
        }
    }

    /**
     * Rebinds views created earlier, with addWatcher false, because the watcher added at creation
     * is still attached and already holds the same field id. A focused field is skipped entirely,
     * so its text, hint and listeners stay as they are while the user types.
     */
    private fun updateExistingRow(view: View, row: BatchEditRow) {
        when (row.fieldId.inputKind) {
            BatchEditInputKind.NONE -> bindChoiceRow(ItemBatchEditChoiceBinding.bind(view), row)
            BatchEditInputKind.REMARK -> {
                val binding = ItemBatchEditRemarkBinding.bind(view)
                if (!binding.etValue.hasFocus()) {
                    bindRemarkRow(binding, row, addWatcher = false)
                }
            }
            else -> {
                val binding = ItemBatchEditInputBinding.bind(view)
                if (!binding.etValue.hasFocus()) {
                    bindInputRow(binding, row, addWatcher = false)
                }
            }
        }
    }

    private fun createChoiceRow(inflater: LayoutInflater, parent: ViewGroup, row: BatchEditRow): View {
        val binding = ItemBatchEditChoiceBinding.inflate(inflater, parent, false)
        bindChoiceRow(binding, row)
        return binding.root
    }

    private fun bindChoiceRow(binding: ItemBatchEditChoiceBinding, row: BatchEditRow) {
        binding.tvTitle.setText(row.fieldId.titleRes)
        binding.tvValue.setTextColor(valueTextColor(binding.root.context, row))
        // Only SIZE_DETAILS with a SET value wraps without limit; every other row is one line with
        // a trailing ellipsis. This is reset on each bind because views are reused.
        val allowsExpandedTextDisplay = row.fieldId == BatchEditFieldId.SIZE_DETAILS &&
            row.value.state == BatchEditValueState.SET
        binding.tvValue.maxLines = if (allowsExpandedTextDisplay) Int.MAX_VALUE else 1
        binding.tvValue.ellipsize = if (allowsExpandedTextDisplay) null else TextUtils.TruncateAt.END
        // Visibilities are reset first, since a reused view may have shown color dots or tags
        // before.
        binding.colorDots.visibility = View.GONE
        binding.tagsView.visibility = View.GONE
        binding.tvValue.visibility = View.VISIBLE

        // For SET values the display style picks the widget: COLOR passes displayText to the dots,
        // TAGS splits it into right-aligned tags, and TEXT shows plain text.
        if (row.value.state == BatchEditValueState.SET) {
            when (row.fieldId.displayStyle) {
                BatchEditDisplayStyle.COLOR -> {
                    binding.tvValue.visibility = View.GONE
                    binding.colorDots.visibility = View.VISIBLE
                    binding.colorDots.setColorsFromString(row.value.displayText)
                }
                BatchEditDisplayStyle.TAGS -> {
                    binding.tvValue.visibility = View.GONE
                    binding.tagsView.visibility = View.VISIBLE
                    binding.tagsView.setAlignment(TagsDisplayView.Alignment.RIGHT)
                    binding.tagsView.setTags(splitTags(row.value.displayText))
                }
                BatchEditDisplayStyle.TEXT -> {
                    binding.tvValue.text = effectiveText(binding.root.context, row)
                }
                else -> Unit
            }
        } else {
            // NO_CHANGE and CLEAR always show their placeholder text, whatever the display style.
            binding.tvValue.text = effectiveText(binding.root.context, row)
        }
        // The listener is replaced on each bind, so it always reports the current row's field.
        binding.root.setOnClickListener { onChoiceClick(row.fieldId) }
    }

    private fun createInputRow(inflater: LayoutInflater, parent: ViewGroup, row: BatchEditRow): View {
        val binding = ItemBatchEditInputBinding.inflate(inflater, parent, false)
        bindInputRow(binding, row, addWatcher = true)
        return binding.root
    }

    private fun bindInputRow(binding: ItemBatchEditInputBinding, row: BatchEditRow, addWatcher: Boolean) {
        binding.tvTitle.setText(row.fieldId.titleRes)
        // INTEGER allows digits only and DECIMAL allows digits with a decimal point; any other
        // kind gets plain text input.
        val inputType = when (row.fieldId.inputKind) {
            BatchEditInputKind.INTEGER -> InputType.TYPE_CLASS_NUMBER
            BatchEditInputKind.DECIMAL -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            else -> InputType.TYPE_CLASS_TEXT
        }
        // Assigning only on a change avoids reapplying the same type to a reused view on every
        // rebind.
        if (binding.etValue.inputType != inputType) {
            binding.etValue.inputType = inputType
        }
        bindEditText(binding.etValue, row, addWatcher)
        binding.btnMore.setOnClickListener { onInputActionClick(binding.btnMore, row.fieldId) }
        binding.etValue.setOnFocusChangeListener { _, hasFocus ->
            onInputFocusChanged(binding.etValue, hasFocus)
        }
    }

    private fun createRemarkRow(inflater: LayoutInflater, parent: ViewGroup, row: BatchEditRow): View {
        val binding = ItemBatchEditRemarkBinding.inflate(inflater, parent, false)
        bindRemarkRow(binding, row, addWatcher = true)
        return binding.root
    }

    private fun bindRemarkRow(binding: ItemBatchEditRemarkBinding, row: BatchEditRow, addWatcher: Boolean) {
        binding.tvTitle.setText(row.fieldId.titleRes)
        bindEditText(binding.etValue, row, addWatcher)
        binding.btnMore.setOnClickListener { onInputActionClick(binding.btnMore, row.fieldId) }
        binding.etValue.setOnFocusChangeListener { _, hasFocus ->
            onInputFocusChanged(binding.etValue, hasFocus)
        }
    }

    /**
     * The when covers all three states, so it needs no else.
     */
    private fun valueTextColor(context: Context, row: BatchEditRow): Int {
        return when (row.value.state) {
            BatchEditValueState.SET -> ColorManager.getTextColor(context)
            BatchEditValueState.NO_CHANGE -> ColorManager.getDetailTextColor(context)
            BatchEditValueState.CLEAR -> ColorManager.getAccentTextColor(context)
        }
    }

    private fun bindEditText(editText: EditText, row: BatchEditRow, addWatcher: Boolean) {
        // NO_CHANGE and CLEAR appear as a hint over empty text; SET clears the hint.
        editText.hint = when (row.value.state) {
            BatchEditValueState.NO_CHANGE -> editText.context.getString(R.string.item_flow_no_change)
            BatchEditValueState.CLEAR -> editText.context.getString(R.string.item_flow_clear_value)
            BatchEditValueState.SET -> ""
        }
        // For QUANTITY a Long rawValue is shown as a bare number, so 3L gives "3". If rawValue is
        // not a Long, displayText is used.
        val targetText = if (row.value.state == BatchEditValueState.SET) {
            when (row.fieldId) {
                BatchEditFieldId.QUANTITY -> (row.value.rawValue as? Long)?.toString() ?: row.value.displayText
                else -> row.value.displayText
            }
        } else {
            ""
        }
        // Text is written only when the field is not focused and the text differs, so the cursor
        // of an active edit is never reset. Any watcher already attached sees this setText and
        // reports the value through onInputChanged.
        if (!editText.hasFocus() && editText.text.toString() != targetText) {
            editText.setText(targetText)
            // Puts the cursor after the new text.
            editText.setSelection(editText.text.length)
        }
        // The watcher is added only at creation, after the initial setText, so the first value is
        // not reported. A null Editable is reported as an empty string.
        if (addWatcher) {
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    onInputChanged(row.fieldId, s?.toString().orEmpty())
                }
            })
        }
    }

    /**
     * Produces the value text for choice rows. For QUANTITY a Long rawValue is formatted through
     * item_flow_quantity_count; otherwise displayText is used.
     */
    private fun effectiveText(context: Context, row: BatchEditRow): String {
        return when (row.value.state) {
            BatchEditValueState.SET -> when (row.fieldId) {
                BatchEditFieldId.QUANTITY -> {
                    val quantity = row.value.rawValue as? Long
                    quantity?.let { context.getString(R.string.item_flow_quantity_count, it) } ?: row.value.displayText
                }
                else -> row.value.displayText
            }
            BatchEditValueState.NO_CHANGE -> context.getString(R.string.item_flow_no_change)
            BatchEditValueState.CLEAR -> context.getString(R.string.item_flow_clear_value)
        }
    }

    private fun splitTags(value: String): List<String> {
        // Splits on both the ASCII and the fullwidth comma, trims, and drops blanks, so "a, b，,c"
        // becomes [a, b, c].
        return value.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * Groups only adjacent rows, so a section that comes back later starts a new card: sections A,
     * A, B, A give [[A, A], [B], [A]]. Empty input gives no groups.
     */
    private fun buildGroups(rows: List<BatchEditRow>): List<BatchEditGroup> {
        val result = mutableListOf<BatchEditGroup>()
        // flushGroup ignores an empty run, so the first section change adds nothing.
        var currentSection: ItemDetailSectionType? = null
        var currentRows = mutableListOf<BatchEditRow>()

        fun flushGroup() {
            if (currentRows.isNotEmpty()) {
                result += BatchEditGroup(currentRows)
                // Starts a new list instead of clearing, because the group just added keeps a
                // reference to the old one.
                currentRows = mutableListOf()
            }
        }

        rows.forEach { row ->
            if (currentSection != row.fieldId.sectionType) {
                flushGroup()
                currentSection = row.fieldId.sectionType
            }
            currentRows += row
        }
        flushGroup()
        return result
    }

    /**
     * Compares the group count and each group's field id order while ignoring values; two empty
     * lists count as the same.
     */
    private fun hasSameStructureAs(current: List<BatchEditGroup>, other: List<BatchEditGroup>): Boolean {
        if (current.size != other.size) return false
        return current.indices.all { groupIndex ->
            val currentFields = current[groupIndex].rows.map { it.fieldId }
            val otherFields = other[groupIndex].rows.map { it.fieldId }
            currentFields == otherFields
        }
    }

    /**
     * Rebinds only holders that are currently laid out. Other positions read the already updated
     * groups when they are bound later.
     */
    private fun updateVisibleGroups() {
        val recyclerView = recyclerView
        if (recyclerView == null) {
            notifyDataSetChangedSafely()
            return
        }
        groups.indices.forEach { groupIndex ->
            val holder = recyclerView.findViewHolderForAdapterPosition(groupIndex) as? GroupViewHolder
            holder?.bind(groups[groupIndex], groupIndex)
        }
    }

    private fun notifyDataSetChangedSafely() {
        val recyclerView = recyclerView
        // notifyDataSetChanged during a layout computation throws IllegalStateException, so in
        // that case it is posted to run after the layout pass.
        if (recyclerView?.isComputingLayout == true) {
            recyclerView.post { notifyDataSetChanged() }
        } else {
            notifyDataSetChanged()
        }
    }
}
