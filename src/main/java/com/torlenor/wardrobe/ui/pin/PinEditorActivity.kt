package com.torlenor.wardrobe.ui.pin

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerTextModel
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.databinding.ActivityPinEditorBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.StickerDataSerializer
import com.torlenor.wardrobe.utils.SystemPhotoPicker
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 拼图编辑页：把单品图、相册图和文字摆到画布上，保存为搭配展示图并把结果返回调用方。 */
@AndroidEntryPoint(AppCompatActivity::class)
class PinEditorActivity : Hilt_PinEditorActivity() {
    @Inject lateinit var matchItemRepository: MatchItemRepository
    @Inject lateinit var occassionDao: OccassionDao
    @Inject lateinit var itemRepository: ItemRepository
    @Inject lateinit var refreshEventManager: RefreshEventManager

    lateinit var binding: ActivityPinEditorBinding
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var editingPin: MatchItemRepository.PinData? = null
    private val itemSelectionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val items = result.data?.getParcelableArrayListExtra<ItemModel>(ItemSelectionActivity.EXTRA_SELECTED_ITEMS)
        if (result.resultCode == RESULT_OK && !items.isNullOrEmpty()) lifecycleScope.launch { addItemStickers(items) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPinEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.configureAsSecondaryPage(getString(R.string.ui_create_outfit), getString(R.string.ui_save))
        binding.toolbar.setBackClickListener { finish() }
        binding.toolbar.setRightTextClickListener { savePin() }
        binding.stickerContainer.setFragmentManager(supportFragmentManager)
        keyboardHeightProvider = KeyboardHeightProvider(this, TextKeyboardHeightObserver(this))
        binding.btnItems.setOnClickListener { itemSelectionLauncher.launch(ItemSelectionActivity.createIntent(this)) }
        binding.btnAlbum.setOnClickListener { SystemPhotoPicker.pickSingle(this) { uri -> uri?.let(::addImageSticker) } }
        binding.btnBackground.setOnClickListener { showPanel(binding.backgroundPanel) }
        binding.btnText.setOnClickListener {
            showPanel(binding.textPanel)
            binding.etTextInput.requestFocus()
            keyboardHeightProvider?.start(binding.root)
        }
        binding.btnDismissBackgroundPanel.setOnClickListener { hidePanels() }
        binding.btnDismissTextPanel.setOnClickListener {
            binding.etTextInput.text?.toString()?.takeIf { it.isNotBlank() }?.let {
                binding.stickerContainer.addEditableTextSticker(StickerTextModel(text = it))
                binding.etTextInput.text = null
            }
            hidePanels()
        }
        binding.btnLayerUp.setOnClickListener { binding.stickerContainer.moveSelectedStickerUp() }
        binding.btnLayerDown.setOnClickListener { binding.stickerContainer.moveSelectedStickerDown() }
        binding.btnLayerFront.setOnClickListener { binding.stickerContainer.bringSelectedStickerToFront() }
        binding.btnLayerBack.setOnClickListener { binding.stickerContainer.sendSelectedStickerToBack() }
        binding.btnLayerOriginal.setOnClickListener { binding.stickerContainer.restoreSelectedStickerLayerOrder() }
        val items = if (Build.VERSION.SDK_INT >= 33) intent.getParcelableArrayListExtra("INITIAL_ITEMS", ItemModel::class.java)
        else @Suppress("DEPRECATION") intent.getParcelableArrayListExtra<ItemModel>("INITIAL_ITEMS")
        val editMatchId = intent.getLongExtra(EXTRA_EDIT_MATCH_ID, 0L)
        if (editMatchId > 0L) lifecycleScope.launch {
            val pinData = matchItemRepository.getPinData(editMatchId) ?: return@launch
            binding.canvasContainer.viewTreeObserver.addOnGlobalLayoutListener(
                WaitForContainerReadyLayoutListener(this@PinEditorActivity, binding.canvasContainer, RestorePinDataAction(this@PinEditorActivity, pinData))
            )
            binding.canvasContainer.requestLayout()
        }
        if (!items.isNullOrEmpty()) {
            binding.canvasContainer.viewTreeObserver.addOnGlobalLayoutListener(
                WaitForContainerReadyLayoutListener(this, binding.canvasContainer) { addItemStickers(items) }
            )
        }
    }

    private suspend fun addItemStickers(items: List<ItemModel>) {
        val models = enrichStickerModels(items.map { StickerItemModel(type = StickerType.ITEM, itemID = it.ID, imgName = it.imgName) }, this)
        models.forEach { model ->
            val name = model.imgName ?: return@forEach
            val bitmap = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(ImageStorageUtils.getImagePath(this@PinEditorActivity, name)) }
            bitmap?.let { binding.stickerContainer.addSticker(loadImageFromUriResizedBitmap(it), model) }
        }
    }

    private fun addImageSticker(uri: Uri) {
        lifecycleScope.launch {
            val original = withContext(Dispatchers.IO) { loadImageFromUriOriginalBitmap(this@PinEditorActivity, uri) } ?: return@launch
            val resized = loadImageFromUriResizedBitmap(original)
            val fileName = loadImageFromUriSavedFileName(this@PinEditorActivity, resized) ?: return@launch
            binding.stickerContainer.addSticker(resized, StickerItemModel(type = StickerType.IMAGE, imgName = fileName))
        }
    }

    private fun showPanel(panel: View) {
        hidePanels()
        panel.visibility = View.VISIBLE
        binding.bottomToolbar.visibility = View.GONE
    }

    private fun hidePanels() {
        binding.backgroundPanel.visibility = View.GONE
        binding.textPanel.visibility = View.GONE
        keyboardHeightProvider?.stop()
        binding.root.post(PinEditorDismissPanelsAction(this))
    }

    fun finishPanelDismissIfStillClosed() {
        if (binding.backgroundPanel.visibility != View.VISIBLE && binding.textPanel.visibility != View.VISIBLE) {
            binding.bottomToolbar.visibility = View.VISIBLE
        }
    }

    fun handleTextKeyboardHeightChanged(height: Int) {
        binding.textPanel.translationY = -height.toFloat()
    }

    fun isCanvasReadyForRestore(): Boolean =
        binding.canvasContainer.width > 0 && binding.canvasContainer.height > 0 && binding.stickerContainer.width > 0

    suspend fun restorePinData(pinData: MatchItemRepository.PinData) {
        editingPin = pinData
        binding.stickerContainer.restoreBackgroundFromInfo(StickerDataSerializer.deserializeBackground(pinData.backgroundJson))
        binding.stickerContainer.restoreStickersForEditor(enrichStickerModels(StickerDataSerializer.deserializeStickers(pinData.stickersJson), this))
    }

    private fun savePin() {
        if (!binding.stickerContainer.hasContent()) return
        binding.stickerContainer.deselectSticker()
        lifecycleScope.launch {
            val stickers = binding.stickerContainer.exportStickerData()
            val stickersJson = StickerDataSerializer.serializeStickers(stickers)
            val background = binding.stickerContainer.exportFullBackgroundInfo()
            background.bgImgName?.let { source -> background.bgImgName = ensureBackgroundImageStored(source, this@PinEditorActivity) }
            val backgroundJson = StickerDataSerializer.serializeBackground(background)
            val editing = editingPin
            val occasion = intent.getLongExtra("INITIAL_OCCASION_ID", 0L).takeIf { it > 0 }?.let { occassionDao.getById(it) }
            val match = MatchItemModel(
                ID = editing?.matchID ?: 0L,
                wardrobeID = editing?.wardrobeID ?: PreferenceManager(this@PinEditorActivity).getCurrentWardrobeId(),
                type = 0,
                itemsInfo = stickersJson,
                contentBgInfo = backgroundJson,
                relatedItemIDs = stickers.filter { it.type == StickerType.ITEM && it.itemID > 0 }.map { it.itemID }.distinct()
                    .joinToString(",").ifEmpty { null },
                occassionIDs = occasion?.ID?.toString(),
                occassionBitMask = occasion?.bitMask ?: 0L
            )
            val result = PinResultData(match, isEditMode = editing != null)
            val bitmap = binding.stickerContainer.renderToBitmap()
            withContext(Dispatchers.IO) { result.saveBitmapToFinalDirectory(bitmap, this@PinEditorActivity) } ?: return@launch
            if (editing != null) matchItemRepository.updatePinData(editing.matchID, stickersJson, backgroundJson, result.imageName)
            setResult(RESULT_OK, Intent().putExtra("pin_result_data", result))
            finish()
        }
    }

    companion object {
        /** 编辑已保存的拼图搭配：其 ID。 */
        const val EXTRA_EDIT_MATCH_ID = "EDIT_MATCH_ID"
    }

    override fun onDestroy() {
        keyboardHeightProvider?.release()
        super.onDestroy()
    }
}
