/*
 * Runs spreadsheet item import in one activity with three screens: an entry screen for choosing
 * wardrobes, exporting a template or choosing a workbook, a preview of parsed rows, and an
 * attribute editor for one row or a batch. A workbook comes from the document picker or a VIEW
 * intent, is size-checked and parsed into the ExcelImportParseResult held in parseResult, which is
 * closed whenever it is replaced, discarded or the activity is destroyed. Editor choices reach the
 * rows through ExcelImportSelection.applyTo, and confirmImport hands the parsed rows to
 * ExcelImportExecutor. Template export, file choosing and external files first pass the member
 * access gate. isBusy, tied to the progress overlay, blocks back navigation and repeated imports.
 */
package com.torlenor.wardrobe.ui.itemimport

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessGate
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessResult
import com.torlenor.wardrobe.databinding.ActivityExcelImportBinding
import com.torlenor.wardrobe.databinding.ItemExcelImportEditorOptionBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.member.MemberActivity
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch

/** 恢复的衣柜选择只保留仍可用的衣柜；没有恢复值时选择全部可用衣柜。 */
fun resolveExcelImportWardrobeSelection(
    availableWardrobeIds: Set<Long>,
    restoredWardrobeIds: Set<Long>?
): Set<Long> = restoredWardrobeIds
    ?.intersect(availableWardrobeIds)
    ?: availableWardrobeIds

/** 初始化完成前保存恢复的选择，之后保存当前选择。 */
fun excelImportWardrobeSelectionToSave(
    initialized: Boolean,
    selectedWardrobeIds: Set<Long>,
    restoredWardrobeIds: Set<Long>?
): Set<Long>? = if (initialized) selectedWardrobeIds else restoredWardrobeIds

@AndroidEntryPoint(AppCompatActivity::class)
class ExcelImportActivity : Hilt_ExcelImportActivity() {

    private companion object {
        const val TAG = "ExcelImportActivity"
        const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        const val XLSM_MIME = "application/vnd.ms-excel.sheet.macroEnabled.12"
        /**
         * The selected ids are saved as a long array; a present key with an empty array means an
         * empty selection, not a missing one.
         */
        const val STATE_SELECTED_WARDROBE_IDS = "selected_wardrobe_ids"
        const val STATE_WARDROBE_SELECTION_INITIALIZED = "wardrobe_selection_initialized"
        /**
         * Request key shared by showWardrobeSelector and the result listener registered in
         * onCreate.
         */
        const val WARDROBE_PICKER_RESULT_KEY = "excel_import_wardrobe_picker_result"
    }

    /**
     * currentScreen decides what the toolbar's right button does and where back navigation leads.
     */
    private enum class Screen { ENTRY, PREVIEW, EDITOR }

    /**
     * Working copy of the editor's choices. Option clicks change its sets and vars, and only
     * saveAttributeEditor writes them to rows, so leaving through back discards them.
     */
    private data class AttributeEditorState(
        val rows: List<ExcelImportRow>,
        val snapshot: ExcelImportWardrobeSnapshot,
        val append: Boolean,
        val selectedColorIds: MutableSet<Long>,
        var selectedSeasonMask: Long,
        val selectedTagPairs: MutableSet<String>,
        var selectedDate: Long?,
        var clearDate: Boolean
    )

    @Inject lateinit var workbookParser: ExcelImportWorkbookParser
    @Inject lateinit var snapshotProvider: ExcelImportSnapshotProvider
    @Inject lateinit var templateWriter: ExcelImportTemplateWriter
    @Inject lateinit var importExecutor: ExcelImportExecutor
    @Inject lateinit var memberFeatureAccessGate: MemberFeatureAccessGate

    private lateinit var binding: ActivityExcelImportBinding
    private lateinit var previewAdapter: ExcelImportPreviewAdapter

    private var wardrobes: List<WardrobeModel> = emptyList()
    /**
     * Insertion-ordered set that is passed as it is to the template writer.
     */
    private val selectedWardrobeIds = linkedSetOf<Long>()
    /**
     * Before wardrobes load this holds the saved-state selection; afterwards it holds the last
     * resolved or picked one. Null means nothing was saved, which later selects every wardrobe.
     */
    private var restoredWardrobeIds: Set<Long>? = null
    /**
     * False until wardrobes load or the picker returns. While it is false, onSaveInstanceState
     * saves restoredWardrobeIds instead of the still-empty live set, so recreation during loading
     * keeps the earlier choice.
     */
    private var wardrobeSelectionInitialized = false
    private var parseResult: ExcelImportParseResult? = null
    private var editorState: AttributeEditorState? = null
    private var currentScreen = Screen.ENTRY
    private var isBusy = false
    /**
     * An external file that is still waiting for access; it stays set while the membership page is
     * open so onResume can retry it.
     */
    private var pendingExternalUri: Uri? = null
    /**
     * Set only when access was denied for a pending external file and the membership page was
     * opened.
     */
    private var waitingForMembershipReturn = false

    private val openDocument: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) {
                // If taking a persistable read permission throws, the error is ignored and parsing
                // still goes ahead.
                runCatching {
                    contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                prepareWorkbook(uri)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A present key with an empty array restores an empty selection, while a missing key gives
        // null and later selects all wardrobes.
        restoredWardrobeIds = if (savedInstanceState?.containsKey(STATE_SELECTED_WARDROBE_IDS) == true) {
            savedInstanceState.getLongArray(STATE_SELECTED_WARDROBE_IDS)?.toSet()
        } else {
            null
        }
        wardrobeSelectionInitialized = false
        binding = ActivityExcelImportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A picker result replaces the live selection, becomes the value to restore and marks the
        // selection initialized, even if wardrobes have not finished loading.
        supportFragmentManager.setFragmentResultListener(
            WARDROBE_PICKER_RESULT_KEY,
            this
        ) { _, bundle ->
            val selectedIds = WardrobePickerDialog.selectedWardrobes(bundle)
                .map { it.ID }
                .toSet()
            restoredWardrobeIds = selectedIds
            wardrobeSelectionInitialized = true
            selectedWardrobeIds.clear()
            selectedWardrobeIds.addAll(selectedIds)
            updateWardrobeSummary()
        }

        setupViews()
        loadWardrobes()

        // Only ACTION_VIEW intents bring a file. Its URI is kept in pendingExternalUri until
        // access is granted, and a denial opens the membership page.
        val externalUri = intent.takeIf { it.action == Intent.ACTION_VIEW }?.data
        pendingExternalUri = externalUri
        externalUri?.let { uri ->
            requestImportAccess(openMemberOnDenied = true) {
                pendingExternalUri = null
                prepareWorkbook(uri)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_WARDROBE_SELECTION_INITIALIZED, wardrobeSelectionInitialized)
        // Delegates to excelImportWardrobeSelectionToSave; a null result writes no key, so the
        // next onCreate sees no restored selection.
        excelImportWardrobeSelectionToSave(
            wardrobeSelectionInitialized,
            selectedWardrobeIds,
            restoredWardrobeIds
        )?.let { selectedIds ->
            outState.putLongArray(STATE_SELECTED_WARDROBE_IDS, selectedIds.toLongArray())
        }
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Returning from the membership page retries the pending external file once, this time
        // without reopening that page on denial, so a user who stays without access is not sent
        // there again in a loop.
        if (waitingForMembershipReturn) {
            waitingForMembershipReturn = false
            pendingExternalUri?.let { uri ->
                requestImportAccess(openMemberOnDenied = false) {
                    pendingExternalUri = null
                    prepareWorkbook(uri)
                }
            }
        }
    }

    /**
     * Closing the result deletes its session directory with the files extracted during parsing.
     */
    override fun onDestroy() {
        parseResult?.close()
        parseResult = null
        super.onDestroy()
    }

    private fun setupViews() {
        binding.root.setBackgroundColor(ColorManager.getPageBackgroundColor(this))
        binding.toolbar.configureAsSecondaryPage(getString(R.string.excel_import_title))
        binding.toolbar.setBackClickListener { handleBack() }
        // The right button confirms the import on the preview, saves the editor on the editor
        // screen and does nothing on the entry screen.
        binding.toolbar.setRightTextClickListener {
            when (currentScreen) {
                Screen.PREVIEW -> confirmImport()
                Screen.EDITOR -> saveAttributeEditor()
                Screen.ENTRY -> Unit
            }
        }
        binding.tvPreviewSummary.setTextColor(ColorManager.getDetailTextColor(this))
        // The callbacks are, in order, a selection change, a row click, an explicit edit of a row,
        // and a batch supplement for one wardrobe id.
        previewAdapter = ExcelImportPreviewAdapter(
            { updateSelectionControls() },
            { row -> handleRowClick(row) },
            { row -> editRow(row) },
            { wardrobeId -> showBatchSupplement(wardrobeId) }
        )
        binding.rvPreview.layoutManager = LinearLayoutManager(this)
        binding.rvPreview.adapter = previewAdapter

        binding.rowWardrobeSelection.setOnClickListener { showWardrobeSelector() }
        binding.btnExportTemplate.setOnClickListener {
            requestImportAccess(openMemberOnDenied = true) { exportTemplate() }
        }
        binding.btnChooseFile.setOnClickListener {
            requestImportAccess(openMemberOnDenied = true) {
                openDocument.launch(arrayOf(XLSX_MIME, XLSM_MIME))
            }
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBack()
        })
        // false keeps parseResult, of which none exists yet at this point.
        showEntry(false)
    }

    private fun loadWardrobes() {
        lifecycleScope.launch {
            try {
                wardrobes = snapshotProvider.allWardrobes()
                selectedWardrobeIds.clear()
                // For example, available {1, 2, 3} with restored {2, 4} selects {2}, and restored
                // null selects {1, 2, 3}.
                selectedWardrobeIds.addAll(
                    resolveExcelImportWardrobeSelection(
                        wardrobes.map { it.ID }.toSet(),
                        restoredWardrobeIds
                    )
                )
                // The resolved set becomes the restore value and the flag turns true, so from now
                // on the live selection is what gets saved.
                restoredWardrobeIds = selectedWardrobeIds.toSet()
                wardrobeSelectionInitialized = true
                updateWardrobeSummary()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A load failure shows the error and leaves wardrobes empty, so the selector later
                // only shows the no-wardrobe message.
                showError(e, R.string.excel_import_no_wardrobe)
            }
        }
    }

    private fun showWardrobeSelector() {
        if (wardrobes.isEmpty()) {
            Toast.makeText(this, R.string.excel_import_no_wardrobe, Toast.LENGTH_SHORT).show()
            return
        }
        // The picker is preselected with the loaded wardrobes whose ids are in the current
        // selection.
        val selectedSet = wardrobes.filter { it.ID in selectedWardrobeIds }
        WardrobePickerDialog.newInstanceForMultiple(
            wardrobes,
            selectedWardrobes = selectedSet
        ).setResultRequestKey(WARDROBE_PICKER_RESULT_KEY)
            .show(supportFragmentManager, "ExcelImportWardrobePicker")
    }

    private fun updateWardrobeSummary() {
        // "All" is shown whenever the selected count equals the number of loaded wardrobes, and
        // "none" on an empty selection.
        binding.tvWardrobeSelection.text = when {
            selectedWardrobeIds.isEmpty() -> getString(R.string.excel_import_none_selected)
            selectedWardrobeIds.size == wardrobes.size -> getString(R.string.excel_import_all_wardrobes)
            else -> getString(R.string.excel_import_selected_wardrobes, selectedWardrobeIds.size)
        }
        // Export is disabled and dimmed to half opacity while nothing is selected; exportTemplate
        // checks again before writing.
        binding.btnExportTemplate.isEnabled = selectedWardrobeIds.isNotEmpty()
        binding.btnExportTemplate.alpha = if (selectedWardrobeIds.isNotEmpty()) 1f else 0.5f
    }

    private fun exportTemplate() {
        if (selectedWardrobeIds.isEmpty()) {
            Toast.makeText(this, R.string.excel_import_no_wardrobe, Toast.LENGTH_SHORT).show()
            return
        }
        showProgress(getString(R.string.excel_import_generating))
        lifecycleScope.launch {
            try {
                // The template covers the selected wardrobes; the file is shared through a
                // FileProvider URI with read permission granted to the receiving app.
                val file = templateWriter.createTemplate(selectedWardrobeIds)
                hideProgress()
                val uri = FileProvider.getUriForFile(
                    this@ExcelImportActivity,
                    "com.torlenor.wardrobe.fileprovider",
                    file
                )
                startActivity(
                    Intent.createChooser(
                        Intent(Intent.ACTION_SEND).apply {
                            type = XLSX_MIME
                            putExtra(Intent.EXTRA_STREAM, uri)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        },
                        getString(R.string.excel_import_share_template)
                    )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                hideProgress()
                showError(e, R.string.excel_import_template_failed)
            }
        }
    }

    private fun prepareWorkbook(uri: Uri) {
        if (!workbookParser.isSupported(uri)) {
            Toast.makeText(this, R.string.excel_import_error_unsupported_file, Toast.LENGTH_LONG).show()
            return
        }
        // A size that cannot be read becomes -1, which passes both limits below and goes straight
        // to parsing without a prompt.
        val size = runCatching { workbookParser.fileSize(uri) }.getOrDefault(-1L)
        // 209,715,200 bytes equals ExcelImportProtocol.MAX_WORKBOOK_BYTES; anything larger is
        // refused outright.
        if (size > 209_715_200L) {
            Toast.makeText(this, R.string.excel_import_error_file_limit, Toast.LENGTH_LONG).show()
            return
        }
        // 104,857,600 bytes equals ExcelImportProtocol.LARGE_WORKBOOK_BYTES; files above it and up
        // to the hard limit parse only after the user confirms.
        if (size > 104_857_600L) {
            AlertDialog.Builder(this)
                .setTitle(R.string.excel_import_large_file_title)
                .setMessage(R.string.excel_import_large_file_message)
                .setNegativeButton(R.string.excel_import_cancel, null)
                .setPositiveButton(R.string.excel_import_continue) { _, _ -> parseWorkbook(uri) }
                .show()
        } else {
            parseWorkbook(uri)
        }
    }

    private fun parseWorkbook(uri: Uri) {
        showProgress(getString(R.string.excel_import_parsing))
        lifecycleScope.launch {
            try {
                val result = workbookParser.parse(uri)
                hideProgress()
                // The old result is closed only after the new parse succeeds, so a failed parse
                // leaves the earlier result as it was.
                parseResult?.close()
                parseResult = result
                showPreview(result)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                hideProgress()
                Logger.e(TAG, "解析 Excel 失败", e)
                showError(e, R.string.excel_import_parse_failed)
            }
        }
    }

    private fun showPreview(result: ExcelImportParseResult) {
        currentScreen = Screen.PREVIEW
        editorState = null
        binding.entryScroll.isGone = true
        binding.editorScroll.isGone = true
        binding.previewContainer.isVisible = true
        binding.toolbar.setTitleText(R.string.excel_import_preview_title)
        // The summary shows the total and the normal, warning and invalid counts, which
        // ExcelImportParseResult derives from the rows.
        binding.tvPreviewSummary.text = getString(
            R.string.excel_import_preview_summary_detail,
            result.rows.size,
            result.normalRowCount,
            result.warningRowCount,
            result.invalidRowCount
        )
        previewAdapter.submitRows(result.rows, result.snapshotsByWardrobeId)
        updateSelectionControls()
    }

    /**
     * Only the call in setupViews passes false; every other call closes and drops the parse
     * result.
     */
    private fun showEntry(closeParseResult: Boolean = true) {
        currentScreen = Screen.ENTRY
        editorState = null
        if (closeParseResult) {
            parseResult?.close()
            parseResult = null
        }
        previewAdapter.submitRows(emptyList())
        binding.previewContainer.isGone = true
        binding.editorScroll.isGone = true
        binding.entryScroll.isVisible = true
        binding.toolbar.setTitleText(R.string.excel_import_title)
        binding.toolbar.hideRightTextButton()
    }

    private fun updateSelectionControls() {
        if (currentScreen != Screen.PREVIEW) return
        // Counts rows that are both valid and selected; the button shows that count and is
        // disabled at zero.
        val selectedCount = parseResult?.rows?.count { it.isValid && it.selected } ?: 0
        binding.toolbar.setRightButtonText(
            if (selectedCount > 0) {
                getString(R.string.excel_import_import_count, selectedCount)
            } else {
                getString(R.string.excel_import_import_action)
            }
        )
        binding.toolbar.setRightTextEnabled(selectedCount > 0)
    }

    private fun handleRowClick(row: ExcelImportRow) {
        // Rows that are valid and have no warnings open the editor directly; otherwise a dialog
        // lists warnings for valid rows or errors for invalid ones.
        if (row.isValid && !row.hasWarnings) {
            editRow(row)
        } else {
            AlertDialog.Builder(this)
                .setTitle(if (row.isValid) R.string.excel_import_warning_title else R.string.excel_import_attribute_details)
                .setMessage(if (row.isValid) row.warningMessages.joinToString("\n") else row.errorMessages.joinToString("\n"))
                .setPositiveButton(R.string.excel_import_done, null)
                .show()
        }
    }

    private fun editRow(row: ExcelImportRow) {
        // Invalid rows never open the editor, and neither do rows whose wardrobe has no snapshot.
        if (!row.isValid) return
        parseResult?.snapshotsByWardrobeId?.get(row.wardrobeId)?.let { snapshot ->
            showAttributeEditor(listOf(row), snapshot, append = false)
        }
    }

    private fun showBatchSupplement(wardrobeId: Long) {
        val result = parseResult ?: return
        // A batch covers only the selected valid rows of one wardrobe; when there are none, a
        // toast is shown instead of the editor.
        val rows = result.rows.filter {
            it.wardrobeId == wardrobeId && it.isValid && it.selected
        }
        if (rows.isEmpty()) {
            Toast.makeText(this, R.string.excel_import_no_selected_rows, Toast.LENGTH_SHORT).show()
            return
        }
        result.snapshotsByWardrobeId[wardrobeId]?.let { snapshot ->
            showAttributeEditor(rows, snapshot, append = true)
        }
    }

    private fun showAttributeEditor(
        rows: List<ExcelImportRow>,
        snapshot: ExcelImportWardrobeSnapshot,
        append: Boolean
    ) {
        // Batch mode starts with nothing chosen, so only what the user adds is applied; single-row
        // mode starts from that row's current values.
        val initial = if (append) ExcelImportSelection(emptySet(), 0L, emptySet()) else ExcelImportSelection.from(rows.first())
        editorState = AttributeEditorState(
            rows = rows,
            snapshot = snapshot,
            append = append,
            selectedColorIds = initial.colorIds.toMutableSet(),
            selectedSeasonMask = initial.seasonMask,
            selectedTagPairs = initial.tagPairs.toMutableSet(),
            selectedDate = initial.purchaseDate,
            clearDate = false
        )
        currentScreen = Screen.EDITOR
        binding.entryScroll.isGone = true
        binding.previewContainer.isGone = true
        binding.editorScroll.isVisible = true
        binding.toolbar.setTitleText(if (append) R.string.excel_import_batch_supplement else R.string.excel_import_edit_title)
        binding.toolbar.setRightButtonText(R.string.excel_import_done)
        binding.toolbar.setRightTextEnabled(true)
        renderAttributeEditor()
    }

    private fun renderAttributeEditor() {
        // Every section is rebuilt from editorState after each click, so the state object alone
        // decides what is shown and checked.
        val state = editorState ?: return
        // 渲染全部节后恢复滚动位置，避免用户选择/取消时跳回顶部。
        val savedScrollY = binding.editorScroll.scrollY
        binding.editorContent.removeAllViews()
        addEditorSection(
            title = sectionTitle(getString(R.string.excel_import_colors), state.selectedColorIds.size),
            options = state.snapshot.colors.map { color ->
                EditorOption(
                    title = localizedSystemName(this, color),
                    selected = color.ID in state.selectedColorIds,
                    onClick = {
                        if (color.ID in state.selectedColorIds) state.selectedColorIds.remove(color.ID)
                        else state.selectedColorIds.add(color.ID)
                        renderAttributeEditor()
                    }
                )
            }
        )

        // Seasons are bit flags 1, 2, 4 and 8 in one mask, and a click toggles one bit. For
        // example, mask 5 (spring and autumn) becomes 7 after a summer click, and an autumn click
        // on 7 gives 3.
        val seasonOptions = listOf(
            1L to getString(R.string.i18n_season_spring),
            2L to getString(R.string.i18n_season_summer),
            4L to getString(R.string.i18n_season_autumn),
            8L to getString(R.string.i18n_season_winter)
        )
        val selectedSeasonCount = seasonOptions.count { (state.selectedSeasonMask and it.first) != 0L }
        addEditorSection(
            title = sectionTitle(getString(R.string.excel_import_seasons), selectedSeasonCount),
            options = seasonOptions.map { (mask, name) ->
                EditorOption(name, selected = (state.selectedSeasonMask and mask) != 0L, onClick = {
                    state.selectedSeasonMask = if ((state.selectedSeasonMask and mask) != 0L) {
                        state.selectedSeasonMask and mask.inv()
                    } else {
                        state.selectedSeasonMask or mask
                    }
                    renderAttributeEditor()
                })
            }
        )

        state.snapshot.tagGroups.forEach { group ->
            val pairs = group.tags.map { tag -> "${group.type.ID}-${tag.ID}" }
            addEditorSection(
                title = sectionTitle(localizedSystemName(this, group.type), pairs.count { it in state.selectedTagPairs }),
                options = group.tags.map { tag ->
                    val pair = "${group.type.ID}-${tag.ID}"
                    EditorOption(
                        title = localizedSystemName(this, tag),
                        selected = pair in state.selectedTagPairs,
                        onClick = {
                            if (pair in state.selectedTagPairs) state.selectedTagPairs.remove(pair)
                            else state.selectedTagPairs.add(pair)
                            renderAttributeEditor()
                        }
                    )
                }
            )
        }
        addEditorFooter(
            if (state.append) getString(R.string.excel_import_append_footer, state.rows.size)
            else getString(R.string.excel_import_replace_footer)
        )
        // The purchase date option appears only when editing a single row; batch mode shows no
        // date option.
        if (!state.append) {
            addEditorSection(
                title = getString(R.string.excel_import_purchase_date),
                options = listOf(
                    EditorOption(
                        title = getString(R.string.excel_import_purchase_date),
                        detail = formatDate(state.selectedDate),
                        showArrow = true,
                        onClick = { showDateActions() }
                    )
                )
            )
        }
        // The scroll position is restored after the rebuilt content has been laid out.
        binding.editorScroll.post {
            binding.editorScroll.scrollTo(0, savedScrollY)
        }
    }

    private fun addEditorSection(title: String, options: List<EditorOption>) {
        // The title is always added; an empty option list adds only the title.
        binding.editorContent.addView(TextView(this).apply {
            text = title
            textSize = 13f
            setTextColor(ColorManager.getDetailTextColor(this@ExcelImportActivity))
            setPadding(4.dp, 20.dp, 4.dp, 8.dp)
        })
        if (options.isEmpty()) return
        val group = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.card_background)
        }
        options.forEachIndexed { index, option ->
            val itemBinding = ItemExcelImportEditorOptionBinding.inflate(layoutInflater, group, false)
            // Backgrounds follow position: a single option gets card_ripple, the first
            // card_ripple_top, the last card_ripple_bottom and the rest card_ripple_middle, with 1
            // dp separators indented 16 dp between neighbours.
            itemBinding.root.setBackgroundResource(
                when {
                    options.size == 1 -> R.drawable.card_ripple
                    index == 0 -> R.drawable.card_ripple_top
                    index == options.lastIndex -> R.drawable.card_ripple_bottom
                    else -> R.drawable.card_ripple_middle
                }
            )
            itemBinding.tvTitle.text = option.title
            itemBinding.tvDetail.text = option.detail
            itemBinding.tvDetail.isVisible = option.detail != null
            itemBinding.ivCheck.isVisible = option.selected
            itemBinding.ivCheck.setColorFilter(ColorManager.getAccentTextColor(this))
            itemBinding.ivArrow.isVisible = option.showArrow
            itemBinding.root.setOnClickListener { option.onClick() }
            group.addView(itemBinding.root)
            if (index < options.lastIndex) {
                group.addView(View(this).apply {
                    setBackgroundColor(ColorManager.getSeparatorColor(this@ExcelImportActivity))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1.dp
                    ).apply { marginStart = 16.dp }
                })
            }
        }
        binding.editorContent.addView(group)
    }

    private fun addEditorFooter(text: String) {
        binding.editorContent.addView(TextView(this).apply {
            this.text = text
            textSize = 13f
            setTextColor(ColorManager.getDetailTextColor(this@ExcelImportActivity))
            setPadding(4.dp, 8.dp, 4.dp, 0)
        })
    }

    private fun sectionTitle(title: String, selectedCount: Int): String {
        return getString(R.string.excel_import_section_selected_count, title, selectedCount)
    }

    private fun showDateActions() {
        val state = editorState ?: return
        AlertDialog.Builder(this)
            .setTitle(R.string.excel_import_purchase_date)
            .setItems(
                arrayOf(
                    getString(R.string.excel_import_select_date),
                    getString(R.string.excel_import_clear_date)
                )
            ) { _, which ->
                if (which == 0) {
                    // The first dialog item picks a date; the second clears it and sets clearDate,
                    // so an explicit clear can be told apart from a date that was never set.
                    showDatePicker(state)
                } else {
                    state.selectedDate = null
                    state.clearDate = true
                    renderAttributeEditor()
                }
            }
            .setNegativeButton(R.string.excel_import_cancel, null)
            .show()
    }

    private fun showDatePicker(state: AttributeEditorState) {
        // The picker opens on the chosen date, or on today when none is set.
        val calendar = Calendar.getInstance().apply {
            state.selectedDate?.let { timeInMillis = it }
        }
        DatePickerDialog(
            this,
            { _, year, month, day ->
                state.selectedDate = Calendar.getInstance().apply {
                    // The picked day is stored at 12:00:00 local time with all other fields
                    // cleared, and choosing a date resets clearDate.
                    clear()
                    set(year, month, day, 12, 0, 0)
                }.timeInMillis
                state.clearDate = false
                renderAttributeEditor()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun saveAttributeEditor() {
        val state = editorState ?: return
        // One selection built from the editor state is applied to every row with the wardrobe
        // snapshot and the append flag, and the preview is then shown again, recounting from the
        // rows.
        val selection = ExcelImportSelection(
            state.selectedColorIds,
            state.selectedSeasonMask,
            state.selectedTagPairs,
            state.selectedDate,
            state.clearDate
        )
        state.rows.forEach { row ->
            selection.applyTo(row, state.snapshot, state.append)
        }
        editorState = null
        parseResult?.let(::showPreview)
    }

    private fun confirmImport() {
        if (isBusy) return
        val result = parseResult ?: return
        val selectedCount = result.rows.count { it.selected && it.isValid }
        if (selectedCount == 0) {
            Toast.makeText(this, R.string.excel_import_no_selected_rows, Toast.LENGTH_SHORT).show()
            return
        }
        // Every row that is not both selected and valid counts as skipped; for example, 10 rows
        // with 7 selected and valid, 2 invalid and 1 deselected give 3 skipped.
        val skippedCount = result.rows.size - selectedCount
        // Only warnings on rows that will actually be imported switch the confirmation to the
        // warning message.
        val warningCount = result.rows.count { it.selected && it.isValid && it.hasWarnings }
        val message = if (warningCount > 0) {
            getString(R.string.excel_import_confirm_message_with_warnings, selectedCount, skippedCount, warningCount)
        } else {
            getString(R.string.excel_import_confirm_message, selectedCount, skippedCount)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.excel_import_confirm_title)
            .setMessage(message)
            .setNegativeButton(R.string.excel_import_cancel, null)
            .setPositiveButton(R.string.excel_import_start_import) { _, _ ->
                performImport(result, selectedCount)
            }
            .show()
    }

    private fun performImport(result: ExcelImportParseResult, selectedCount: Int) {
        if (isBusy) return
        // The overlay is shown before launching and sets isBusy, so back navigation and further
        // imports are ignored until hideProgress.
        showProgress(getString(R.string.excel_import_importing, 0, selectedCount))
        lifecycleScope.launch {
            try {
                // Each progress report launches its own coroutine on lifecycleScope to update the
                // overlay text.
                val count = importExecutor.importRows(result.rows) { current, total ->
                    lifecycleScope.launch {
                        showProgress(getString(R.string.excel_import_importing, current, total))
                    }
                }
                hideProgress()
                Toast.makeText(
                    this@ExcelImportActivity,
                    getString(R.string.excel_import_success, count),
                    Toast.LENGTH_LONG
                ).show()
                // After success the parse result is closed before finishing, deleting its session
                // files.
                parseResult?.close()
                parseResult = null
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                hideProgress()
                Logger.e(TAG, "导入 Excel 单品失败", e)
                showError(e, R.string.excel_import_failed)
            }
        }
    }

    private fun requestImportAccess(
        openMemberOnDenied: Boolean,
        onAllowed: () -> Unit
    ) {
        lifecycleScope.launch {
            // onAllowed runs only on Allowed. A denial shows a login or membership message, and a
            // failed check only shows its own message.
            when (val result = memberFeatureAccessGate.checkItemExcelExportAccess()) {
                MemberFeatureAccessResult.Allowed -> onAllowed()
                is MemberFeatureAccessResult.Denied -> {
                    val messageResId = if (result.requiresLogin) {
                        R.string.excel_import_login_required
                    } else {
                        R.string.excel_import_member_required
                    }
                    Toast.makeText(this@ExcelImportActivity, messageResId, Toast.LENGTH_SHORT).show()
                    if (openMemberOnDenied) {
                        // The return flag is set only when an external file is pending, so
                        // onResume retries just that file; actions started from buttons are not
                        // resumed.
                        waitingForMembershipReturn = pendingExternalUri != null
                        startActivity(Intent(this@ExcelImportActivity, MemberActivity::class.java))
                    }
                }
                is MemberFeatureAccessResult.CheckFailed -> {
                    Toast.makeText(this@ExcelImportActivity, result.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun showProgress(message: String) {
        // isBusy is tied to the overlay: showing it sets the flag and hideProgress clears it.
        isBusy = true
        binding.tvProgress.text = message
        binding.progressOverlay.isVisible = true
    }

    private fun hideProgress() {
        isBusy = false
        binding.progressOverlay.isGone = true
    }

    private fun handleBack() {
        // Back is ignored while busy. From the editor it discards the edits and returns to the
        // preview, or to the entry screen if no result exists; from the preview it goes to the
        // entry screen and closes the result; from the entry screen it finishes.
        if (isBusy) return
        when (currentScreen) {
            Screen.EDITOR -> {
                editorState = null
                parseResult?.let(::showPreview) ?: showEntry()
            }
            Screen.PREVIEW -> showEntry()
            Screen.ENTRY -> finish()
        }
    }

    private fun showError(throwable: Throwable, fallbackResId: Int) {
        // A non-blank exception message is shown as it is; otherwise the fallback string is used.
        val message = throwable.message?.takeIf { it.isNotBlank() } ?: getString(fallbackResId)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun formatDate(timestamp: Long?): String {
        return timestamp?.let {
            // Formats in the default time zone with US-locale digits; null shows the not-set
            // label.
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(it))
        } ?: getString(R.string.excel_import_date_not_set)
    }

    /**
     * Converts dp to pixels and truncates, so 1 dp at density 1.5 gives 1 pixel.
     */
    private val Int.dp: Int
        get() = (this * resources.displayMetrics.density).toInt()

    /**
     * Describes one editor row; onClick changes editorState and triggers the rebuild.
     */
    private data class EditorOption(
        val title: String,
        val selected: Boolean = false,
        val detail: String? = null,
        val showArrow: Boolean = false,
        val onClick: () -> Unit
    )
}
