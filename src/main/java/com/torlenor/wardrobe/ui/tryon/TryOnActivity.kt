/*
 * Lets a logged-in user choose a person image (a bundled model or a gallery photo) and wardrobe
 * garments, turns each into a compressed staging JPEG, and sends them to a cloud try-on job that
 * is polled until the result image is downloaded into history. Each input goes through
 * beginImagePreparation and endImagePreparation, and a per-slot version number lets late results
 * be dropped. createTryOn copies the inputs into a persisted TryOnActiveTask before calling
 * createJob, so loadActiveTaskForCurrentOwner and refreshStatus can resume the job after a
 * restart. pollJob feeds each job response to handleJob, which downloads the result, records it
 * and calls clearActiveJob. Buttons read shared busy flags and the active task, so updateBilling
 * and updateInputControls must run after each change to them.
 */
package com.torlenor.wardrobe.ui.tryon

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.network.ApiException
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.TryOnJobResponse
import com.torlenor.wardrobe.data.network.models.TryOnModelResponse
import com.torlenor.wardrobe.data.network.models.TryOnStatusResponse
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.tryon.TryOnRepository
import com.torlenor.wardrobe.databinding.ActivityTryOnBinding
import com.torlenor.wardrobe.ui.auth.AuthActivity
import com.torlenor.wardrobe.ui.backup.CloudCoinPurchaseActivity
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.ui.pin.PinEditorActivity
import com.torlenor.wardrobe.utils.DistributionChannel
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import java.util.LinkedHashMap
import java.util.UUID
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Injected stores are only available after super.onCreate runs, because field injection happens
 * there. The result launchers below are registered while the activity is being constructed, which
 * the Activity Result API requires before the activity is started.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class TryOnActivity : Hilt_TryOnActivity() {

    @Inject
    lateinit var tryOnRepository: TryOnRepository

    @Inject
    lateinit var itemRepository: ItemRepository

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var historyStore: TryOnHistoryStore

    @Inject
    lateinit var activeTaskStore: TryOnActiveTaskStore

    internal lateinit var binding: ActivityTryOnBinding
    /**
     * Holds at most one polling coroutine. pollJob cancels the previous one before starting a new
     * one, and onStop and onDestroy cancel it.
     */
    private var pollingJob: Job? = null
    /**
     * Job number of the active task. pollJob uses it to skip starting a second poll for the same
     * job, and previewCurrentResult uses it to resume polling.
     */
    private var activeJobNo: String? = null
    private var progressPopup: BasePopupView? = null
    internal var imagePreviewDialog: ImagePreviewDialog? = null
    /**
     * Last server status, or null until the first successful refreshStatus. While it is null,
     * updateBilling does nothing and createTryOn returns early.
     */
    private var status: TryOnStatusResponse? = null
    /**
     * True while createTryOn or recoverActiveTask is submitting. It blocks re-entry and disables
     * the generate button.
     */
    internal var isCreatingJob = false
    /**
     * Keeps refreshStatus from running twice at once. While it is set, the generate button stays
     * disabled.
     */
    private var isRefreshingStatus = false
    /**
     * Makes handleJob report success for repeated result URLs instead of starting a second
     * download of the same result.
     */
    private var isDownloadingResult = false
    /**
     * Downloaded result shown in the result card. It is saved across recreation together with the
     * matching history record.
     */
    private var resultImageFile: File? = null
    private var resultHistoryRecord: TryOnHistoryRecord? = null
    /**
     * Slot image files. They start as staging files in the cache directory, and after
     * adoptPersistedTaskInputs they point at the copies in the request directory.
     * deleteStagingFile removes only the staging ones.
     */
    internal var personImage: File? = null
    internal var topImage: File? = null
    internal var bottomImage: File? = null
    internal var dressImage: File? = null
    /**
     * Asset name when a library model was chosen, and null for a gallery photo. It is passed back
     * to the model picker so the current choice can be preselected.
     */
    internal var selectedPersonImageName: String? = null
    /**
     * Wardrobe item ids for the garment slots. In saved state and in history selections, 0 stands
     * for no item.
     */
    private var selectedTopItemId: Long? = null
    private var selectedBottomItemId: Long? = null
    private var selectedDressItemId: Long? = null
    /**
     * Empty until applyStatus picks an enabled model. createTryOn refuses to start while it is
     * blank.
     */
    internal var selectedTryOnModelName = ""
    /**
     * Set by pickItem just before the item picker opens, and read and cleared by itemPicker. It is
     * also saved in state so a result that arrives after recreation still reaches the right slot.
     */
    private var pendingItemSlot: Slot? = null
    /**
     * Prevents createTryOn from opening the login screen a second time while a login is already
     * pending.
     */
    private var isAwaitingLogin = false
    /**
     * While a task is present, the generate button reads as view progress and all inputs are
     * locked.
     */
    private var activeTask: TryOnActiveTask? = null
    /**
     * Owner whose task was loaded first. If a different user appears later,
     * loadActiveTaskForCurrentOwner closes the screen instead of mixing the two accounts.
     */
    private var loadedOwnerUserId: String? = null
    /**
     * Number of image preparations still running. The generate button and createTryOn are blocked
     * while it is above zero.
     */
    private var imagePreparationCount = 0

    // Latest preparation version per slot; results of older preparations are discarded.
    internal val imagePreparationVersions: MutableMap<Slot, Long> = LinkedHashMap()

    /**
     * After login returns with OK and the user is really logged in, the owner's task, history and
     * status are loaded, and any prefilled item is applied. A cancel or a still-logged-out state
     * closes the screen, because nothing here works without an account.
     */
    private val authLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        isAwaitingLogin = false
        if (it.resultCode == android.app.Activity.RESULT_OK && preferenceManager.isLoggedIn) {
            loadActiveTaskForCurrentOwner()
            refreshHistory()
            refreshStatus()
            prefillItemFromIntent()
        } else {
            finish()
        }
    }
    /**
     * The slot is read and cleared before the result is checked, so a cancelled pick never leaves
     * a stale pending slot. Only the first selected item is used, matching the limit of 1 that
     * pickItem passes.
     */
    private val itemPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val slot = pendingItemSlot
        pendingItemSlot = null
        if (it.resultCode != android.app.Activity.RESULT_OK || slot == null) return@registerForActivityResult
        val item = it.data
            ?.getParcelableArrayListExtra<ItemModel>("selected_items")
            ?.firstOrNull()
            ?: return@registerForActivityResult
        prepareSelectedItem(item, slot)
    }
    /**
     * Copies the chosen bundled asset into a temporary sibling file, compresses it into the
     * staging file, and removes the temporary file in every case.
     */
    private val modelPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val modelImageName = result.data?.getStringExtra("model_image_name")
        if (result.resultCode != android.app.Activity.RESULT_OK || modelImageName.isNullOrBlank()) return@registerForActivityResult
        // The staging file is created before a version is taken. If creation fails, an error is
        // shown and the preparation counter is never raised.
        val output = createStagingFile("person-model") ?: return@registerForActivityResult
        val preparationVersion = beginImagePreparation(Slot.PERSON)
        lifecycleScope.launch {
            val prepared = withContext(Dispatchers.IO) {
                runCatching {
                    // The sibling name comes from the staging name. For example,
                    // person-model-123.jpg gets person-model-123-source.jpg in the same directory.
                    val source = File(output.parentFile, "${output.nameWithoutExtension}-source.jpg")
                    try {
                        assets.open("try_on_models/$modelImageName").use { input ->
                            source.outputStream().use { input.copyTo(it) }
                        }
                        compressImage(source, output)
                    } finally {
                        source.delete()
                    }
                }.getOrNull()
            }
            // Lowers the counter directly without letting it drop below zero, as
            // endImagePreparation does.
            imagePreparationCount = (imagePreparationCount - 1).coerceAtLeast(0)
            // The image is applied only if no newer PERSON preparation started meanwhile and
            // compression succeeded. Otherwise the newer pick wins.
            if (imagePreparationVersions[Slot.PERSON] == preparationVersion && prepared != null) {
                personImage = prepared
                // Remembers the asset name, unlike gallery photos, so the model picker can
                // highlight it next time.
                selectedPersonImageName = modelImageName
                showSelectedImage(prepared, binding.ivModel, binding.modelPlaceholder)
            }
            updateInputControls()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is unavailable on this distribution channel. finish runs before inflation, so
        // binding is never initialised in that case.
        if (DistributionChannel.isGooglePlay()) {
            finish()
            return
        }
        binding = ActivityTryOnBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.configureAsSecondaryPage(getString(R.string.try_on_title))
        binding.toolbar.setBackClickListener { finish() }
        binding.btnModelLibrary.setOnClickListener { showModelPicker() }
        binding.btnModelPhoto.setOnClickListener { pickModelPhoto() }
        binding.segmentMode.setOnSelectionChangedListener { updateMode() }
        binding.tryOnModelControl.setOnSelectionChangedListener(TryOnModelSelector(this))
        binding.cardTop.setOnClickListener { pickItem(Slot.TOP) }
        binding.cardBottom.setOnClickListener { pickItem(Slot.BOTTOM) }
        binding.cardDress.setOnClickListener { pickItem(Slot.DRESS) }
        binding.btnGenerate.setOnClickListener { createTryOn() }
        binding.tvRecharge.setOnClickListener { startActivity(Intent(this, CloudCoinPurchaseActivity::class.java)) }
        binding.tvHistoryAll.setOnClickListener { startActivity(Intent(this, TryOnHistoryActivity::class.java)) }
        binding.resultCard.setOnClickListener { previewCurrentResult() }
        binding.rvHistoryPreview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // State must be restored before updateMode, so the saved mode index decides which garment
        // cards show. It must also come before cleanupOldStagingFiles, which captures the restored
        // files as paths to keep.
        val restoredInputs = restoreUiState(savedInstanceState)
        cleanupOldStagingFiles()
        updateMode()
        updateInputControls()
        // Without a login, task loading and prefill are deferred to the authLauncher callback.
        if (!preferenceManager.isLoggedIn) {
            isAwaitingLogin = true
            authLauncher.launch(Intent(this, AuthActivity::class.java))
        } else {
            loadActiveTaskForCurrentOwner()
            // Prefill runs only on a fresh start, so recreation does not overwrite a restored
            // selection with the intent's item.
            if (!restoredInputs) prefillItemFromIntent()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. loadActiveTaskForCurrentOwner does nothing for the same owner, and
        // refreshStatus restarts polling of a server job that onStop cancelled. The distribution
        // check also keeps this away from an uninitialised binding.
        if (!DistributionChannel.isGooglePlay() && preferenceManager.isLoggedIn) {
            loadActiveTaskForCurrentOwner()
            refreshHistory()
            refreshStatus()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Owner and wardrobe are saved alongside the inputs so restoreUiState can reject state
        // that belongs to another account or wardrobe.
        outState.putString("try_on_owner_user_id", preferenceManager.userId)
        outState.putLong("try_on_wardrobe_id", preferenceManager.getCurrentWardrobeId())
        outState.putString("try_on_pending_slot", pendingItemSlot?.name)
        outState.putString("try_on_person_image_path", personImage?.absolutePath)
        outState.putString("try_on_top_image_path", topImage?.absolutePath)
        outState.putString("try_on_bottom_image_path", bottomImage?.absolutePath)
        outState.putString("try_on_dress_image_path", dressImage?.absolutePath)
        outState.putString("try_on_person_image_name", selectedPersonImageName)
        // Bundle has no nullable long, so a missing id is stored as 0. restoreUiState turns values
        // of 0 or below back into null.
        outState.putLong("try_on_top_item_id", selectedTopItemId ?: 0L)
        outState.putLong("try_on_bottom_item_id", selectedBottomItemId ?: 0L)
        outState.putLong("try_on_dress_item_id", selectedDressItemId ?: 0L)
        outState.putString("try_on_model_name", selectedTryOnModelName)
        outState.putInt("try_on_mode_index", binding.segmentMode.selectedIndex)
        outState.putString("try_on_result_image_path", resultImageFile?.absolutePath)
        outState.putSerializable("try_on_result_history_record", resultHistoryRecord)
    }

    /**
     * Returns true only when the saved state was applied. onCreate uses this to decide whether to
     * apply the intent's prefill.
     */
    private fun restoreUiState(savedInstanceState: Bundle?): Boolean {
        savedInstanceState ?: return false
        val ownerUserId = savedInstanceState.getString("try_on_owner_user_id")
        val wardrobeId = savedInstanceState.getLong("try_on_wardrobe_id", 0L)
        // Only restore state saved for the current user and wardrobe.
        if (ownerUserId.isNullOrBlank() ||
            ownerUserId != preferenceManager.userId ||
            wardrobeId != preferenceManager.getCurrentWardrobeId()
        ) {
            return false
        }
        // Looking up the slot by name yields null for an unknown key, where valueOf would throw.
        pendingItemSlot = savedInstanceState.getString("try_on_pending_slot")
            ?.let { key -> Slot.entries.firstOrNull { it.name == key } }
        // Files deleted while the activity was gone come back as null, so their slot shows its
        // placeholder again.
        personImage = savedInstanceState.restoredFile("try_on_person_image_path")
        topImage = savedInstanceState.restoredFile("try_on_top_image_path")
        bottomImage = savedInstanceState.restoredFile("try_on_bottom_image_path")
        dressImage = savedInstanceState.restoredFile("try_on_dress_image_path")
        selectedPersonImageName = savedInstanceState.getString("try_on_person_image_name")
        // A saved 0 becomes null through takeIf. For example, no top selected is saved as 0 and
        // restored as null.
        selectedTopItemId = savedInstanceState.getLong("try_on_top_item_id").takeIf { it > 0 }
        selectedBottomItemId = savedInstanceState.getLong("try_on_bottom_item_id").takeIf { it > 0 }
        selectedDressItemId = savedInstanceState.getLong("try_on_dress_item_id").takeIf { it > 0 }
        selectedTryOnModelName = savedInstanceState.getString("try_on_model_name").orEmpty()
        binding.segmentMode.setSelectedIndex(savedInstanceState.getInt("try_on_mode_index", 0))

        // showSelectedImage ignores null files, so only slots that still have a file switch away
        // from the placeholder.
        showSelectedImage(personImage, binding.ivModel, binding.modelPlaceholder)
        showSelectedImage(topImage, binding.ivTop, binding.topPlaceholder)
        showSelectedImage(bottomImage, binding.ivBottom, binding.bottomPlaceholder)
        showSelectedImage(dressImage, binding.ivDress, binding.dressPlaceholder)

        resultImageFile = savedInstanceState.restoredFile("try_on_result_image_path")
        // The record is kept only if its owner, wardrobe and image path match the restored result.
        // If the result file is gone, resultImageFile is null, the path check fails, and the
        // record is dropped.
        val record = savedInstanceState.getSerializable("try_on_result_history_record") as? TryOnHistoryRecord
        resultHistoryRecord = record?.takeIf {
            it.ownerUserId == ownerUserId &&
                it.wardrobeId == wardrobeId &&
                it.imagePath == resultImageFile?.absolutePath
        }
        resultImageFile?.let(::showResult)
        return true
    }

    // Returns the saved file only if it still exists as a regular file.
    private fun Bundle.restoredFile(key: String): File? =
        getString(key)
            ?.let(::File)
            ?.takeIf { it.isFile }

    private fun refreshHistory() {
        lifecycleScope.launch {
            // The store is read off the main thread, and only the first HISTORY_PREVIEW_COUNT (6)
            // records are shown.
            val records = withContext(Dispatchers.IO) { historyStore.recordsForCurrentWardrobe().take(HISTORY_PREVIEW_COUNT) }
            binding.historySection.isVisible = records.isNotEmpty()
            // A new adapter is set on every refresh rather than updating the old one. The section
            // is hidden when there are no records.
            binding.rvHistoryPreview.adapter = HistoryPreviewAdapter(
                records,
                ::previewHistoryRecord
            )
        }
    }

    internal fun refreshStatus() {
        // lifecycleScope dispatches immediately on the main thread, so the flag below is set
        // before this function returns, and a second call in the same frame is rejected.
        if (isRefreshingStatus || !preferenceManager.isLoggedIn) return
        lifecycleScope.launch {
            isRefreshingStatus = true
            // Called with the flag already set, so the generate button is disabled while the
            // request runs.
            updateBilling()
            try {
                when (val result = tryOnRepository.getStatus()) {
                    is NetworkResult.Success -> {
                        status = result.data
                        applyStatus(result.data)
                        // Only a server job whose status is active and whose number is not blank
                        // counts as recoverable.
                        val recoverableJob = result.data.recoverableJob
                            ?.takeIf { isTryOnJobActive(it.status) }
                            ?.jobNo
                            ?.takeIf { jobNo -> jobNo.isNotBlank() }
                        // Drops a local task that has a job number other than the server's
                        // recoverable job. For example, a local job A with no recoverable job on
                        // the server is discarded. Tasks without a job number (not yet submitted)
                        // and tasks waiting to download their result again are kept.
                        activeTask
                            ?.takeIf { task ->
                                !task.resultDownloadFailed &&
                                    task.jobNo != null &&
                                    task.jobNo != recoverableJob
                            }
                            ?.let(::discardStaleActiveTask)
                        // Resumes polling with the recovery message. pollJob ignores the call if
                        // that job is already being polled.
                        recoverableJob?.let { jobNo -> pollJob(jobNo, isRecovery = true) }
                    }

                    is NetworkResult.Error -> showError(result.message)

                    is NetworkResult.Loading -> Unit
                }
            } finally {
                // Runs even on cancellation, so the refresh guard never stays stuck and the button
                // is re-evaluated.
                isRefreshingStatus = false
                updateBilling()
            }
        }
    }

    /**
     * Only enabled models are offered, and the selector is shown only when there is more than one
     * to choose from.
     */
    private fun applyStatus(data: TryOnStatusResponse) {
        val enabledModels = data.models.filter { it.enabled }
        // Keep the current choice if still enabled, otherwise fall back to the default, then the first enabled model.
        val nextModelName = selectedTryOnModelName.takeIf { selected ->
            enabledModels.any { it.modelName == selected }
        } ?: data.defaultModel.takeIf { default ->
            enabledModels.any { it.modelName == default }
        } ?: enabledModels.firstOrNull()?.modelName.orEmpty()
        selectedTryOnModelName = nextModelName
        binding.tryOnModelSection.visibility = if (enabledModels.size > 1) View.VISIBLE else View.GONE
        updateTryOnModelSelection(enabledModels)
    }

    /**
     * Searches all models, not only enabled ones, so a price is still found for a name picked
     * earlier.
     */
    private fun selectedTryOnModel(): TryOnModelResponse? {
        val data = status ?: return null
        return data.models.firstOrNull { it.modelName == selectedTryOnModelName }
    }

    /**
     * The price is 0 while free trials remain for the selected model. Otherwise it is the model's
     * price, falling back to the next billing price. The flag tells whether the coin balance
     * covers it. For example, a balance of 10 against a price of 12 gives (12, false).
     */
    private fun currentBilling(): Pair<Int, Boolean> {
        val data = status ?: return 0 to false
        val price = if (data.freeTrial.remaining > 0 && data.freeTrial.modelName == selectedTryOnModelName) {
            0
        } else {
            selectedTryOnModel()?.priceCoins ?: data.nextBilling.priceCoins
        }
        return price to (data.coins.balanceCoins >= price)
    }

    internal fun updateBilling() {
        val data = status ?: return
        val (price, sufficient) = currentBilling()
        // The free-trial wording is used only when the price came from the free trial. Otherwise
        // the label shows both the cost and the current balance.
        binding.tvBilling.text = if (price == 0 && data.freeTrial.remaining > 0 && data.freeTrial.modelName == selectedTryOnModelName) {
            getString(R.string.try_on_free_remaining, data.freeTrial.remaining)
        } else {
            getString(R.string.try_on_cost_and_balance, price, data.coins.balanceCoins)
        }
        // With an active task, the button resumes or reopens that task instead of creating a new
        // one, so its label changes to view progress.
        binding.btnGenerate.text = if (activeTask != null) {
            getString(R.string.try_on_view_progress)
        } else if (price == 0 && data.freeTrial.remaining > 0 && data.freeTrial.modelName == selectedTryOnModelName) {
            getString(R.string.try_on_free_remaining, data.freeTrial.remaining)
        } else {
            getString(R.string.try_on_generate_with_price, price)
        }
        // Every busy flag disables generation. With an active task, the button stays enabled
        // regardless of price, because using it then costs nothing.
        binding.btnGenerate.isEnabled = !isCreatingJob &&
            !isDownloadingResult &&
            !isRefreshingStatus &&
            imagePreparationCount == 0 &&
            data.enabled &&
            (activeTask != null || price == 0 || sufficient)
    }

    internal fun updateInputControls() {
        // Inputs are frozen while a job is being created, is running or downloading, or while an
        // image is being prepared, so the selection cannot change under a submitted task.
        val enabled = !isTryOnBusy()
        binding.btnModelLibrary.isEnabled = enabled
        binding.btnModelPhoto.isEnabled = enabled
        binding.segmentMode.isEnabled = enabled
        binding.tryOnModelControl.isEnabled = enabled
        binding.cardTop.isEnabled = enabled
        binding.cardBottom.isEnabled = enabled
        binding.cardDress.isEnabled = enabled
    }

    private fun isTryOnBusy(): Boolean =
        isCreatingJob || activeTask != null || isDownloadingResult || imagePreparationCount > 0

    private fun updateMode() {
        // Index 1 is dress mode. Only card visibility changes; selections in hidden slots are
        // kept, and currentHistorySelection zeroes them for history.
        val dress = binding.segmentMode.selectedIndex == 1
        binding.cardTop.visibility = if (dress) View.GONE else View.VISIBLE
        binding.cardBottom.visibility = if (dress) View.GONE else View.VISIBLE
        binding.cardDress.visibility = if (dress) View.VISIBLE else View.GONE
    }

    private fun showModelPicker() {
        // Passes the current asset name so the picker can preselect it. The picker returns the
        // chosen name in "model_image_name".
        modelPickerLauncher.launch(
            Intent(this, TryOnModelPickerActivity::class.java).putExtra(
                "selected_image_name",
                selectedPersonImageName
            )
        )
    }

    internal fun selectTryOnModel(index: Int) {
        // The index refers to the list of enabled models, the same list updateTryOnModelSelection
        // labels. An index outside that list is ignored.
        val enabledModels = status?.models?.filter { it.enabled }.orEmpty()
        val selected = enabledModels.getOrNull(index) ?: return
        selectedTryOnModelName = selected.modelName
        updateTryOnModelSelection(enabledModels)
        updateBilling()
    }

    private fun updateTryOnModelSelection(models: List<TryOnModelResponse>) {
        // The control shows exactly two choices, the first two models. With fewer than two, it is
        // left untouched, and applyStatus also hides the whole section.
        val base = models.getOrNull(0) ?: return
        val plus = models.getOrNull(1) ?: return
        binding.tryOnModelControl.setTexts(localizedModelName(base), localizedModelName(plus))
        binding.tryOnModelControl.setSelectedIndex(if (plus.modelName == selectedTryOnModelName) 1 else 0)
        // The description explains the second model when it is selected. Otherwise it shows the
        // remaining free trials if there are any, and is hidden when empty.
        val description = when {
            plus.modelName == selectedTryOnModelName -> getString(R.string.try_on_plus_model_description)
            (status?.freeTrial?.remaining ?: 0) > 0 -> getString(
                R.string.try_on_free_remaining,
                status?.freeTrial?.remaining ?: 0
            )
            else -> ""
        }
        binding.tvTryOnModelDescription.text = description
        binding.tvTryOnModelDescription.visibility = if (description.isBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Two known model names get localized labels. Any other model uses the server's display name.
     */
    private fun localizedModelName(model: TryOnModelResponse): String = when (model.modelName) {
        "aitryon" -> getString(R.string.try_on_base_model)
        "aitryon-plus" -> getString(R.string.try_on_plus_model)
        else -> model.displayName
    }

    private fun pickModelPhoto() {
        // A null uri means the user picked nothing and is ignored. A gallery image always fills
        // the person slot.
        ImagePickerHelper.launchSingleImagePickerNew(this) { uri: Uri? ->
            if (uri != null) preparePickedImage(uri, Slot.PERSON)
        }
    }

    private fun pickItem(slot: Slot) {
        val selectedId: Long?
        val titleRes: Int
        when (slot) {
            Slot.TOP -> {
                selectedId = selectedTopItemId
                titleRes = R.string.try_on_select_top
            }
            Slot.BOTTOM -> {
                selectedId = selectedBottomItemId
                titleRes = R.string.try_on_select_bottom
            }
            Slot.DRESS -> {
                selectedId = selectedDressItemId
                titleRes = R.string.try_on_select_dress
            }
            // The person slot has its own pickers, so no item picker is opened for it.
            Slot.PERSON -> return
        }
        // Recorded before launch so itemPicker knows which slot the returned item fills.
        pendingItemSlot = slot
        itemPicker.launch(
            ItemSelectionActivity.createIntent(
                this,
                getString(titleRes),
                1,
                if (selectedId != null) longArrayOf(selectedId) else longArrayOf()
            )
        )
    }

    private fun prefillItemFromIntent() {
        val itemId = intent.getLongExtra(EXTRA_PREFILLED_ITEM_ID, 0L)
        val slotName = intent.getStringExtra(EXTRA_PREFILLED_SLOT) ?: return
        // Both extras must be present, and the slot name must be a PrefilledSlot value. An unknown
        // name makes valueOf throw, which runCatching turns into a silent return.
        val prefilledSlot = runCatching { PrefilledSlot.valueOf(slotName) }.getOrNull() ?: return
        if (itemId <= 0) return

        val mappedSlot = when (prefilledSlot) {
            PrefilledSlot.TOP -> Slot.TOP
            PrefilledSlot.BOTTOM -> Slot.BOTTOM
            PrefilledSlot.DRESS -> Slot.DRESS
        }
        // Dress mode is switched on before the item loads, so the dress card is already visible
        // when its image arrives.
        if (mappedSlot == Slot.DRESS) {
            binding.segmentMode.setSelectedIndex(1)
            updateMode()
        }

        lifecycleScope.launch {
            when (val result = itemRepository.getItemById(itemId)) {
                is DataResult.Success -> {
                    val item = result.data
                    if (item != null) {
                        prepareSelectedItem(item, mappedSlot)
                    } else {
                        showError(getString(R.string.try_on_image_invalid))
                    }
                }
                is DataResult.Error, DataResult.Loading -> showError(getString(R.string.try_on_image_invalid))
            }
        }
    }

    private fun prepareSelectedItem(item: ItemModel, slot: Slot) {
        // Works from the item's original image. If there is none, an error is shown and no
        // preparation starts.
        val originalImage = ImagePathManager.getOriginalImageFile(this, item.imgName)
        if (originalImage == null) {
            showError(getString(R.string.try_on_image_invalid))
            return
        }
        val outputFile = createStagingFile(slot.name.lowercase()) ?: return
        // Takes a new version for the slot. For example, two quick picks for the top get versions
        // 3 and 4, and if version 3 finishes last its file is deleted instead of replacing version
        // 4.
        val version = beginImagePreparation(slot)
        lifecycleScope.launch {
            // Once the prepared image is assigned to a slot, the staging file must be kept
            var consumed = false
            try {
                val preparedImage = withContext(Dispatchers.IO) {
                    compressImage(originalImage, outputFile)
                }
                // compressImage returns null when the image is smaller than 150 pixels on a side
                // or cannot be brought into the size range.
                if (preparedImage == null) {
                    showError(getString(R.string.try_on_image_invalid))
                } else if (imagePreparationVersions[slot] != version) {
                    preparedImage.delete()
                } else {
                    when (slot) {
                        Slot.TOP -> {
                            // The previous staging file of the slot is deleted before the field
                            // points at the new one, so replaced images do not pile up in the
                            // cache.
                            replacePreparedImage(topImage, preparedImage)
                            selectedTopItemId = item.ID
                            topImage = preparedImage
                            consumed = true
                            showSelectedImage(preparedImage, binding.ivTop, binding.topPlaceholder)
                        }
                        Slot.BOTTOM -> {
                            replacePreparedImage(bottomImage, preparedImage)
                            selectedBottomItemId = item.ID
                            bottomImage = preparedImage
                            consumed = true
                            showSelectedImage(preparedImage, binding.ivBottom, binding.bottomPlaceholder)
                        }
                        Slot.DRESS -> {
                            replacePreparedImage(dressImage, preparedImage)
                            selectedDressItemId = item.ID
                            dressImage = preparedImage
                            consumed = true
                            showSelectedImage(preparedImage, binding.ivDress, binding.dressPlaceholder)
                        }
                        // The item picker and prefill only ever pass garment slots, so nothing is
                        // done for PERSON.
                        Slot.PERSON -> Unit
                    }
                }
            } catch (cause: CancellationException) {
                // Cancellation is rethrown so it stops the coroutine without an error dialog. The
                // finally block still cleans up.
                throw cause
            } catch (exception: Exception) {
                Logger.e("TryOnActivity", "准备单品图片失败", exception)
                showError(getString(R.string.try_on_image_invalid))
            } finally {
                // The staging file is kept only once it was assigned to a slot. The counter is
                // always released, which re-enables the controls.
                if (!consumed) outputFile.delete()
                endImagePreparation()
            }
        }
    }

    /**
     * Same flow as prepareSelectedItem, but for a gallery uri, and it can also fill the person
     * slot.
     */
    private fun preparePickedImage(uri: Uri, slot: Slot) {
        val output = createStagingFile(slot.name.lowercase()) ?: return
        val version = beginImagePreparation(slot)
        lifecycleScope.launch {
            // The staging file is kept only once it has become the slot's image.
            var adopted = false
            try {
                val prepared = withContext(Dispatchers.IO) { compressImage(uri, output) }
                if (prepared == null) {
                    showError(getString(R.string.try_on_image_invalid)); return@launch
                }
                if (imagePreparationVersions[slot] != version) {
                    prepared.delete(); return@launch
                }
                when (slot) {
                    Slot.PERSON -> {
                        replacePreparedImage(personImage, prepared); personImage = prepared
                        adopted = true
                        // A gallery photo is not a bundled model, so the remembered asset name is
                        // cleared.
                        selectedPersonImageName = null; showSelectedImage(prepared, binding.ivModel, binding.modelPlaceholder)
                    }
                    Slot.TOP -> {
                        replacePreparedImage(topImage, prepared); topImage = prepared
                        adopted = true
                        showSelectedImage(prepared, binding.ivTop, binding.topPlaceholder)
                    }
                    Slot.BOTTOM -> {
                        replacePreparedImage(bottomImage, prepared); bottomImage = prepared
                        adopted = true
                        showSelectedImage(prepared, binding.ivBottom, binding.bottomPlaceholder)
                    }
                    Slot.DRESS -> {
                        replacePreparedImage(dressImage, prepared); dressImage = prepared
                        adopted = true
                        showSelectedImage(prepared, binding.ivDress, binding.dressPlaceholder)
                    }
                }
            } catch (error: CancellationException) { throw error } catch (error: Exception) {
                Logger.e("TryOnActivity", "准备相册图片失败", error)
                showError(getString(R.string.try_on_image_invalid))
            } finally {
                if (!adopted) output.delete()
                endImagePreparation()
            }
        }
    }

    /**
     * Versions count up per slot, starting at 1. The counter goes up, and the controls are
     * refreshed so generation is blocked until endImagePreparation runs.
     */
    private fun beginImagePreparation(slot: Slot): Long {
        val version = (imagePreparationVersions[slot] ?: 0L) + 1L
        imagePreparationVersions[slot] = version
        imagePreparationCount += 1
        updateInputControls(); updateBilling(); return version
    }

    internal fun endImagePreparation() {
        // Never drops below zero, even if more ends than begins are reported.
        imagePreparationCount = (imagePreparationCount - 1).coerceAtLeast(0)
        updateInputControls(); updateBilling()
    }

    internal fun replacePreparedImage(previous: File?, replacement: File) {
        // Nothing is deleted when the same file is passed again. deleteStagingFile only removes
        // files in the staging directory, so persisted request copies survive.
        if (previous != null && previous != replacement) deleteStagingFile(previous)
    }

    /**
     * The staging directory lives under the cache directory. If it cannot be created, check throws
     * into runCatching, the failure is logged, an error is shown, and null is returned.
     */
    private fun createStagingFile(prefix: String): File? = runCatching {
        val directory = File(cacheDir, "try_on/staging").apply {
            check(exists() || mkdirs()) { "无法创建试衣图片暂存目录" }
        }
        // createTempFile adds a unique part to the prefix, for example a top image becomes
        // "top-<random>.jpg", so concurrent preparations never share a file.
        File.createTempFile("$prefix-", ".jpg", directory)
    }.onFailure { Logger.e("TryOnActivity", "创建试衣图片暂存文件失败", it) }
        .getOrElse {
            showError(getString(R.string.try_on_image_invalid)); null
        }

    private fun deleteStagingFile(file: File?) {
        // File equality compares paths, so only files directly inside the staging directory are
        // removed. Null, request copies and result files are left alone.
        if (file?.parentFile == File(cacheDir, "try_on/staging")) file.delete()
    }

    /**
     * After a task is persisted, the slots point at its request-directory copies and the matching
     * staging files are deleted. A path that is missing or no longer a file leaves that slot
     * empty.
     */
    private fun adoptPersistedTaskInputs(task: TryOnActiveTask) {
        fun adopt(current: File?, path: String?): File? {
            val next = path?.let(::File)?.takeIf(File::isFile)
            deleteStagingFile(current)
            return next
        }
        personImage = adopt(personImage, task.personImagePath)
        topImage = adopt(topImage, task.topImagePath)
        bottomImage = adopt(bottomImage, task.bottomImagePath)
        dressImage = adopt(dressImage, task.dressImagePath)
    }

    private fun cleanupOldStagingFiles() {
        // Captured when this is called, which is after restoreUiState in onCreate, so restored
        // selections are never swept.
        val retainedPaths = listOfNotNull(personImage, topImage, bottomImage, dressImage)
            .map { it.absolutePath }
            .toSet()
        lifecycleScope.launch(Dispatchers.IO) {
            // Staging files older than one day are deleted unless they are still selected.
            val cutoff = System.currentTimeMillis() - 86_400_000L
            File(cacheDir, "try_on/staging")
                .listFiles()
                .orEmpty()
                .filter {
                    it.isFile &&
                        it.absolutePath !in retainedPaths &&
                        it.lastModified() < cutoff
                }
                .forEach { it.delete() }
        }
    }

    private fun createTryOn() {
        // Ignored while a job is being created or an image is still being prepared.
        if (isCreatingJob || imagePreparationCount > 0) return
        // With an active task, the button continues that task: it polls the known job, or
        // resubmits the stored request if no job number was assigned yet.
        activeTask?.let { task ->
            task.jobNo?.let { pollJob(it) } ?: recoverActiveTask(task)
            return
        }
        val currentStatus = status ?: return
        val isDress = binding.segmentMode.selectedIndex == 1
        // Dress mode needs a dress. Separate mode needs a top or a bottom, or both.
        val hasGarment = if (isDress) dressImage != null else topImage != null || bottomImage != null
        if (personImage == null || selectedTryOnModelName.isBlank() || !hasGarment) {
            showError(getString(R.string.try_on_selection_required))
            return
        }
        // The second value is whether the balance covers the price. For example, a price of 12
        // with the second value false opens the coin purchase screen instead of creating a job.
        val (price, byokActive) = currentBilling()
        if (price > 0 && !byokActive) {
            startActivity(Intent(this, CloudCoinPurchaseActivity::class.java))
            return
        }

        // A blank user id counts as logged out, and login is requested at most once.
        val ownerUserId = preferenceManager.userId?.takeIf { it.isNotBlank() }
        if (ownerUserId == null) {
            if (!isAwaitingLogin) {
                isAwaitingLogin = true
                authLauncher.launch(Intent(this, AuthActivity::class.java))
            }
            return
        }
        val currentWardrobeId = preferenceManager.getCurrentWardrobeId()
        // A request without a valid wardrobe is dropped without a message.
        if (currentWardrobeId <= 0L) return

        // The selection and a fresh request number are taken now, before the coroutine, so later
        // UI changes cannot alter this request.
        val historySelection = currentHistorySelection(isDress)
        val requestNo = UUID.randomUUID().toString()
        // The flag is set before launching, so a second tap is ignored and the inputs lock
        // immediately.
        isCreatingJob = true
        updateBilling()
        updateInputControls()

        lifecycleScope.launch {
            val processingMessage = getString(R.string.try_on_processing)
            showProgress(processingMessage)
            showResultPending()
            try {
                val task = withContext(Dispatchers.IO) {
                    createTryOnTask(
                        ownerUserId = ownerUserId,
                        wardrobeId = currentWardrobeId,
                        requestNo = requestNo,
                        isDress = isDress,
                        current = currentStatus,
                        price = price,
                        selection = historySelection,
                    )
                }
                // A null task means the inputs could not be persisted, and no server call has been
                // made.
                if (task == null) {
                    dismissProgress()
                    showError(getString(R.string.try_on_image_invalid))
                    return@launch
                }
                // Order matters. The task becomes active first, then the slots switch to its
                // persisted copies (deleting the staging files), and only then is the request
                // sent.
                activateTask(task)
                adoptPersistedTaskInputs(task)
                submitTaskRequest(task)
            } finally {
                // Reset even when submission fails or is cancelled, so the button and inputs come
                // back.
                isCreatingJob = false
                updateBilling()
                updateInputControls()
            }
        }
    }

    /**
     * Resubmits a persisted task that never got a job number. It does nothing if a creation is
     * already running or the task already has a job.
     */
    private fun recoverActiveTask(task: TryOnActiveTask, isRecovery: Boolean = false) {
        if (isCreatingJob || task.jobNo != null) return
        isCreatingJob = true
        updateBilling()
        updateInputControls()
        lifecycleScope.launch {
            try {
                refreshStatus()
                // Stops if the active task was cleared or replaced by a different request or owner
                // in the meantime.
                val stillActive = activeTask
                    ?.takeIf { it.requestNo == task.requestNo && it.ownerUserId == task.ownerUserId }
                    ?: return@launch
                stillActive.jobNo?.let { pollJob(it) }
                    ?: submitTaskRequest(stillActive)
            } catch (exception: Exception) {
                // Cancellation is caught by the Exception clause, so it is rethrown here to keep
                // coroutine cancellation working.
                if (exception is CancellationException) throw exception
                dismissProgress()
                // A recovery attempt fails quietly. A user-started one shows a request-failed
                // message.
                if (!isRecovery) {
                    showError(getString(R.string.common_request_failed))
                }
            } finally {
                isCreatingJob = false
                updateBilling()
                updateInputControls()
            }
        }
    }

    internal suspend fun submitTaskRequest(task: TryOnActiveTask) {
        val personFile = File(task.personImagePath)
        val topFile = task.topImagePath?.let(::File)
        val bottomFile = task.bottomImagePath?.let(::File)
        val dressFile = task.dressImagePath?.let(::File)
        // The persisted copies must still exist. "DRESS" needs the dress file, "SEPARATE" needs a
        // top or a bottom file, and any other mode needs only the person file.
        val createInputsReady = task.canRetryCreation &&
            personFile.isFile &&
            when (task.tryOnMode) {
                "DRESS" -> dressFile?.isFile == true
                "SEPARATE" -> topFile?.isFile == true || bottomFile?.isFile == true
                else -> true
            }
        // A task that cannot be rebuilt is cleared, which also empties the selected inputs, and
        // the user is told the images are invalid.
        if (!createInputsReady) {
            clearActiveJob()
            dismissProgress()
            showError(getString(R.string.try_on_image_invalid))
            return
        }
        when (val result = tryOnRepository.createJob(
            requestNo = task.requestNo,
            modelName = task.modelName,
            tryOnMode = task.tryOnMode,
            billingVersion = task.billingVersion,
            maxCloudCoins = task.maxCloudCoins,
            personImage = personFile,
            topImage = topFile,
            bottomImage = bottomFile,
            dressImage = dressFile,
        )) {
            is NetworkResult.Success -> {
                // The job number is stored before polling starts, so a restart can resume the same
                // job.
                rememberActiveJob(result.data.jobNo, task)
                // If another user logged in during the request, polling is skipped. The job is
                // still stored for its owner but not activated here, because rememberActiveJob
                // activates only the current user's task.
                if (preferenceManager.userId != task.ownerUserId) {
                    dismissProgress()
                    return
                }
                pollJob(result.data.jobNo)
            }
            is NetworkResult.Error -> {
                dismissProgress()
                showError(result.message)
                val apiError = result.exception as? ApiException
                // When the error means the request can be dropped, the task is cleared and the
                // status is refreshed. Otherwise it stays active, so the button can resubmit the
                // same request number.
                if (shouldDiscardTryOnPendingRequest(result.code, apiError?.errorCode)) {
                    clearActiveJob()
                    refreshStatus()
                }
            }
            is NetworkResult.Loading -> Unit
        }
    }

    /**
     * Copies the inputs into the app's files directory under try_on/requests/<owner
     * key>/<requestNo>, naming them person.jpg, top.jpg and so on, then saves the task. Returns
     * null if the directory cannot be made, the person image is missing or empty, a copy fails, or
     * saving fails.
     */
    internal fun createPersistedTask(
        ownerUserId: String,
        wardrobeId: Long,
        requestNo: String,
        modelName: String,
        tryOnMode: String,
        billingVersion: String,
        maxCloudCoins: Int,
        personImage: File,
        topImage: File?,
        bottomImage: File?,
        dressImage: File?,
        selection: TryOnHistorySelection
    ): TryOnActiveTask? {
        val targetDir = File(
            filesDir,
            "try_on/requests/${TryOnActiveTaskStore.ownerStorageKey(ownerUserId)}/$requestNo"
        )
        // mkdirs returns false for a directory that already exists, so that case still proceeds.
        if (!targetDir.mkdirs() && !targetDir.isDirectory) {
            return null
        }
        return runCatching {
            fun copyInput(source: File?, name: String): String? {
                // Missing or empty optional garments become null paths. For the person image, null
                // makes requireNotNull throw.
                if (source == null || !source.isFile || source.length() <= 0L) {
                    return null
                }
                return source.copyTo(File(targetDir, "$name.jpg"), overwrite = true).absolutePath
            }

            val task = TryOnActiveTask(
                ownerUserId = ownerUserId,
                wardrobeId = wardrobeId,
                requestNo = requestNo,
                modelName = modelName,
                tryOnMode = tryOnMode,
                billingVersion = billingVersion,
                maxCloudCoins = maxCloudCoins,
                personImagePath = requireNotNull(copyInput(personImage, "person")),
                topImagePath = copyInput(topImage, "top"),
                bottomImagePath = copyInput(bottomImage, "bottom"),
                dressImagePath = copyInput(dressImage, "dress"),
                selection = selection
            )
            check(activeTaskStore.save(task)) { "持久化 AI 试衣请求失败" }
            task
        }.onFailure { error ->
            targetDir.deleteRecursively()
            Logger.e("TryOnActivity", "准备 AI 试衣请求失败", error)
        }.getOrNull()
    }

    internal fun pollJob(jobNo: String, isRecovery: Boolean = false) {
        // A blank job number cannot be polled and is ignored.
        if (jobNo.isBlank()) {
            return
        }
        val currentJob = pollingJob
        // Avoids restarting a poll that is already running for this same job.
        if (currentJob?.isActive == true && activeJobNo == jobNo) {
            return
        }
        // Persists the job number against the current task, or creates a minimal task if there is
        // none, before the old poll is cancelled.
        rememberActiveJob(jobNo)
        pollingJob?.cancel()
        // 60 polls 3,000 ms apart give about three minutes of waiting plus request time. When that
        // runs out, the task stays active, so the button can resume polling.
        pollingJob = lifecycleScope.launch {
            val messageRes = if (isRecovery) R.string.try_on_recovering_result else R.string.try_on_processing
            showProgress(getString(messageRes))
            showResultPending(messageRes)
            // At most MAX_POLL_COUNT attempts POLL_INTERVAL_MILLIS apart, then progress is dismissed
            // with no result.
            repeat(MAX_POLL_COUNT) {
                // A success stops polling only when handleJob reports a final state. Network
                // errors other than those handled below are retried on the next poll.
                val result = tryOnRepository.getJob(jobNo)
                if (result is NetworkResult.Success && handleJob(result.data)) return@launch
                // The server no longer knows the job, so the local task is dropped and the status
                // is refreshed.
                if (result is NetworkResult.Error && result.code == 404) {
                    clearActiveJob()
                    dismissProgress()
                    refreshStatus()
                    return@launch
                }
                // Authorization errors stop polling with a message but keep the task for a later
                // retry.
                if (result is NetworkResult.Error && result.code in setOf(401, 403)) {
                    dismissProgress()
                    showError(result.message)
                    return@launch
                }
                delay(POLL_INTERVAL_MILLIS)
            }
            dismissProgress()
        }
    }

    internal fun handleJob(job: TryOnJobResponse): Boolean {
        // Every response updates the shown free trials and coins, even while the job is still
        // running.
        applyJobBilling(job)
        val resultImageUrl = job.resultImageUrl
        if (!resultImageUrl.isNullOrBlank()) {
            // A second response with a result while a download is running still ends polling,
            // without starting another download.
            if (isDownloadingResult) {
                return true
            }
            // Without an active task there is nowhere to store the result, so polling continues.
            val task = activeTask ?: return false
            isDownloadingResult = true
            // The download runs in its own coroutine, not in pollingJob. Polling ends once true is
            // returned, while the download goes on.
            lifecycleScope.launch {
                try {
                    val resultFile = downloadResultWithRetry(
                        jobNo = job.jobNo,
                        url = resultImageUrl,
                        ownerUserId = task.ownerUserId,
                        wardrobeId = task.wardrobeId
                    )
                    dismissProgress()
                    if (resultFile == null) {
                        // The task is marked as failed rather than cleared. refreshStatus then
                        // keeps it, a reload shows the retry message, and the button resumes
                        // polling and downloads again.
                        markResultDownloadFailed(task)
                        showResultDownloadFailed()
                        showError(getString(R.string.try_on_result_download_failed))
                        return@launch
                    }
                    val historyRecord = try {
                        historyStore.addResult(
                            jobNo = job.jobNo,
                            file = resultFile,
                            ownerUserId = task.ownerUserId,
                            wardrobeId = task.wardrobeId,
                            selection = task.selection
                        )
                    } catch (error: Exception) {
                        Logger.e("TryOnActivity", "保存 AI 试衣历史失败", error)
                        null
                    }
                    // The task is kept when the history entry could not be saved, so the result
                    // can be fetched again.
                    if (historyRecord == null) {
                        showError(getString(R.string.try_on_result_save_failed))
                        return@launch
                    }
                    // Clearing the job also deletes the request copies and empties the selected
                    // inputs.
                    clearActiveJob()
                    val sameOwner = preferenceManager.userId == task.ownerUserId
                    val sameWardrobe = preferenceManager.getCurrentWardrobeId() == task.wardrobeId
                    // If the user or wardrobe changed during the download, the result is stored
                    // only under the task's owner and not shown, and the screen closes.
                    if (sameOwner && sameWardrobe) {
                        resultHistoryRecord = historyRecord
                        resultImageFile = resultFile
                        showResult(resultFile)
                        refreshHistory()
                        refreshStatus()
                    } else {
                        finish()
                    }
                } finally {
                    isDownloadingResult = false
                    updateInputControls()
                    updateBilling()
                }
            }
            return true
        }
        // Matches status text case-insensitively. For example, "FAILED" or "cancelled" ends the
        // task and shows the server's error message.
        if (job.status.contains("FAIL", ignoreCase = true) ||
            job.status.contains("CANCEL", ignoreCase = true)
        ) {
            clearActiveJob()
            dismissProgress()
            showError(job.errorMessage.orEmpty())
            refreshStatus()
            return true
        }
        // Any other status means the job is still running, so polling continues.
        return false
    }

    internal fun copyModelAsset(fileName: String, outputFile: File): File {
        assets.open("try_on_models/$fileName").use { input ->
            FileOutputStream(outputFile).use { output ->
                input.copyTo(output)
            }
        }
        // An empty copy is treated as an error rather than returned.
        if (outputFile.length() <= 0L) {
            throw IllegalStateException("模特图片为空")
        }
        return outputFile
    }

    private suspend fun downloadResultWithRetry(
        jobNo: String,
        url: String,
        ownerUserId: String,
        wardrobeId: Long
    ): File? {
        // Only letters, digits, '-' and '_' are kept so the job number is safe as a file name.
        val safeJobNo = jobNo.filter { it.isLetterOrDigit() || it == '-' || it == '_' }.ifBlank { "result" }
        // Example: job number "job/12:3" becomes "job123", and a number with no kept characters
        // becomes "result". Results are grouped by owner key and wardrobe.
        val resultDir = File(
            filesDir,
            "try_on/results/${TryOnActiveTaskStore.ownerStorageKey(ownerUserId)}/$wardrobeId"
        )
        resultDir.mkdirs()
        // The download goes to a ".download" file first, so a half-written file never carries a
        // real image extension.
        val tempFile = File(resultDir, "$safeJobNo.download")
        repeat(3) attempt@{ attempt ->
            val temporaryFile = tryOnRepository.downloadResult(url, tempFile).getOrNull()
            // Up to 3 attempts. A file whose image type is not recognised is deleted and counts as
            // a failed attempt.
            if (temporaryFile != null) {
                val extension = TryOnImageUtils.detectFileExtension(temporaryFile)
                if (extension == null) {
                    temporaryFile.delete()
                } else {
                    val resultFile = File(resultDir, "$safeJobNo.$extension")
                    // If renaming fails, the file is copied with overwrite and the temporary file
                    // deleted. Either way counts as moved only if the final file exists.
                    val moved = temporaryFile.renameTo(resultFile) || runCatching {
                        temporaryFile.copyTo(resultFile, overwrite = true)
                        temporaryFile.delete()
                    }.isSuccess
                    if (moved && resultFile.isFile) {
                        return resultFile
                    }
                }
            }
            // Waits 1,500 ms between attempts but not after the third, so a total failure returns
            // null right away.
            if (attempt < 2) {
                delay(1_500L)
            }
        }
        return null
    }

    private fun applyJobBilling(job: TryOnJobResponse) {
        // Without a loaded status there is nothing to update. Otherwise the free trials remaining
        // and the coin balance are replaced with the job's values.
        val currentStatus = status ?: return
        status = currentStatus.copy(
            freeTrial = currentStatus.freeTrial.copy(
                remaining = job.freeTrialRemaining
            ),
            coins = job.coins
        )
        updateBilling()
    }

    internal fun rememberActiveJob(
        jobNo: String,
        baseTask: TryOnActiveTask? = activeTask
    ) {
        // With no task to build on, a minimal task is made for the current user and wardrobe with
        // an empty request number. clearActiveJob then has no request directory to delete for it.
        val task = baseTask ?: run {
            val ownerUserId = preferenceManager.userId?.takeIf { it.isNotBlank() } ?: return
            TryOnActiveTask(
                ownerUserId = ownerUserId,
                wardrobeId = preferenceManager.getCurrentWardrobeId(),
                requestNo = "",
                jobNo = jobNo
            )
        }
        val updatedTask = task.copy(jobNo = jobNo)
        // A failed save is only logged. The task is still used in memory for this session.
        if (!activeTaskStore.save(updatedTask)) {
            Logger.e("TryOnActivity", "保存 AI 试衣任务编号失败")
        }
        // The task becomes active here only for its owner, so another account never sees it on
        // this screen.
        if (preferenceManager.userId == updatedTask.ownerUserId) {
            activateTask(updatedTask)
        }
    }

    private fun activateTask(activeTask: TryOnActiveTask) {
        this.activeTask = activeTask
        // The job number is copied along with the task so pollJob and previewCurrentResult stay in
        // step with it.
        activeJobNo = activeTask.jobNo
        updateInputControls()
        updateBilling()
    }

    private fun loadActiveTaskForCurrentOwner() {
        val ownerUserId = preferenceManager.userId?.takeIf { it.isNotBlank() }
            ?: return
        // Example: the screen loaded user A's task, and then B appears on resume. The screen
        // closes rather than showing B inside A's session.
        if (loadedOwnerUserId != null && loadedOwnerUserId != ownerUserId) {
            finish()
            return
        }
        // Returns early when the owner is unchanged, so repeated onResume calls do not reload the
        // task or adopt its inputs again.
        if (loadedOwnerUserId == ownerUserId) return
        loadedOwnerUserId = ownerUserId
        val task = activeTaskStore.load(ownerUserId)
        if (task != null) {
            activateTask(task)
            adoptPersistedTaskInputs(task)
            // Restores the retry prompt for a result that failed to download earlier.
            if (task.resultDownloadFailed) showResultDownloadFailed()
        } else {
            activeTask = null
            activeJobNo = null
            updateInputControls()
            updateBilling()
        }
    }

    private fun currentHistorySelection(isDress: Boolean): TryOnHistorySelection {
        // Mode is 0 for separate and 1 for dress. Slots outside the mode are written as 0. For
        // example, dress mode with top id 5 still selected records topItemId 0.
        return TryOnHistorySelection(
            mode = if (isDress) 1 else 0,
            topItemId = if (isDress) 0L else selectedTopItemId ?: 0L,
            bottomItemId = if (isDress) 0L else selectedBottomItemId ?: 0L,
            dressItemId = if (isDress) selectedDressItemId ?: 0L else 0L
        )
    }

    internal fun clearActiveJob() {
        val finishedTask = activeTask
        // The in-memory task is cleared before the store, so the controls unlock even if the store
        // clear fails.
        activeJobNo = null
        activeTask = null
        updateInputControls()
        updateBilling()
        // Falls back to the loaded owner when no task is in memory. An empty id is passed if
        // neither is known.
        val cleared = activeTaskStore.clear(finishedTask?.ownerUserId ?: loadedOwnerUserId.orEmpty())
        if (!cleared) {
            Logger.e("TryOnActivity", "清理 AI 试衣任务编号失败")
        }
        // The request copies are deleted only when the stored task was really cleared and had a
        // request number, so files a stored task still points at are never removed.
        finishedTask?.requestNo
            ?.takeIf { it.isNotBlank() && cleared }
            ?.let { requestNo ->
                File(
                    filesDir,
                    "try_on/requests/${TryOnActiveTaskStore.ownerStorageKey(finishedTask.ownerUserId)}/$requestNo"
                ).deleteRecursively()
            }
        clearSelectedInputs()
    }

    /**
     * Unlike clearActiveJob, this leaves the request directory and the selected inputs in place
     * and only forgets the task.
     */
    private fun discardStaleActiveTask(task: TryOnActiveTask) {
        activeTask = null
        activeJobNo = null
        updateInputControls()
        updateBilling()
        if (!activeTaskStore.clear(task.ownerUserId)) {
            Logger.e("TryOnActivity", "清理过期 AI 试衣任务编号失败")
        }
    }

    private fun clearSelectedInputs() {
        // Only staging files are deleted. Request copies the slots may point at are left for
        // clearActiveJob.
        listOf(personImage, topImage, bottomImage, dressImage).forEach(::deleteStagingFile)
        personImage = null
        topImage = null
        bottomImage = null
        dressImage = null
        selectedPersonImageName = null
        selectedTopItemId = null
        selectedBottomItemId = null
        selectedDressItemId = null

        listOf(
            binding.ivModel to binding.modelPlaceholder,
            binding.ivTop to binding.topPlaceholder,
            binding.ivBottom to binding.bottomPlaceholder,
            binding.ivDress to binding.dressPlaceholder
        ).forEach { (imageView, placeholder) ->
            Glide.with(this).clear(imageView)
            imageView.setImageDrawable(null)
            imageView.visibility = View.GONE
            placeholder.visibility = View.VISIBLE
        }
    }

    internal fun showSelectedImage(file: File?, imageView: ImageView, placeholder: View) {
        // A null file keeps the placeholder showing.
        file ?: return
        placeholder.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        Glide.with(this)
            .load(file)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(imageView)
    }

    private fun markResultDownloadFailed(task: TryOnActiveTask) {
        // Saving may fail with only a log entry. The marked copy is still activated in memory.
        val updatedTask = task.copy(resultDownloadFailed = true)
        if (!activeTaskStore.save(updatedTask)) {
            Logger.e("TryOnActivity", "保存 AI 试衣结果下载失败状态失败")
        }
        activateTask(updatedTask)
    }

    internal fun showResultPending(messageRes: Int = R.string.try_on_processing) {
        // Shows the result card with its placeholder and a status message in place of an image.
        binding.resultCard.visibility = View.VISIBLE
        binding.ivResult.visibility = View.GONE
        binding.resultPlaceholder.visibility = View.VISIBLE
        binding.tvResultStatus.text = getString(messageRes)
    }

    private fun showResult(file: File?) {
        binding.resultCard.visibility = View.VISIBLE
        binding.resultPlaceholder.visibility = View.GONE
        binding.ivResult.visibility = View.VISIBLE
        Glide.with(this).load(file).into(binding.ivResult)
    }

    private fun showResultDownloadFailed() {
        binding.resultCard.visibility = View.VISIBLE
        binding.ivResult.visibility = View.GONE
        binding.resultPlaceholder.visibility = View.VISIBLE
        binding.tvResultStatus.text = getString(R.string.try_on_result_download_retry)
    }

    private fun previewCurrentResult() {
        // An existing result opens in the preview with its history record.
        resultImageFile?.let { file ->
            previewResult(file, binding.ivResult, resultHistoryRecord)
            return
        }
        // With no result yet, tapping the card resumes polling for the known job, unless a
        // download is already running.
        activeJobNo?.takeIf { !isDownloadingResult }?.let(::pollJob)
    }

    internal fun previewHistoryRecord(
        record: TryOnHistoryRecord,
        sourceView: ImageView
    ) {
        // History items are previewed from their stored image path together with their record.
        previewResult(File(record.imagePath), sourceView, record)
    }

    private fun previewResult(
        source: File,
        sourceView: ImageView,
        historyRecord: TryOnHistoryRecord?
    ) {
        lifecycleScope.launch {
            // Items for a match are looked up first. Nothing is looked up without a record.
            val matchItems = historyRecord?.let { record ->
                loadMatchItems(record)
            }
            // The lookup suspends, so the activity may be closing by the time it returns. No
            // dialog is shown then.
            if (isFinishing || isDestroyed) return@launch
            imagePreviewDialog = TryOnResultPreview.show(
                activity = this@TryOnActivity,
                file = source,
                sourceView = sourceView,
                onCreateMatch = matchItems?.let { items -> { createMatch(items) } }
            )
        }
    }

    // Returns the record's top and bottom items only when both still exist in the record's wardrobe.
    internal suspend fun loadMatchItems(record: TryOnHistoryRecord): List<ItemModel>? {
        if (!record.hasSeparateItemPair) return null
        // Example: the record has top 5 and bottom 7, but only item 5 comes back. The list has one
        // entry, and null is returned.
        return when (val result = itemRepository.getItemsByIds(listOf(record.topItemId, record.bottomItemId))) {
            is DataResult.Success -> {
                val itemIndex = result.data.associateBy { it.ID }
                listOfNotNull(
                    itemIndex[record.topItemId],
                    itemIndex[record.bottomItemId]
                ).takeIf { it.size == 2 && it.all { item -> item.wardrobeID == record.wardrobeId } }
            }
            is DataResult.Loading,
            is DataResult.Error -> null
        }
    }

    internal fun createMatch(items: List<ItemModel>) {
        startActivity(
            Intent(this, PinEditorActivity::class.java).apply {
                // Passes the two items as the initial items for a new match.
                putParcelableArrayListExtra("INITIAL_ITEMS", ArrayList(items))
            }
        )
    }

    internal fun compressImage(sourceUri: Uri, outputFile: File): File? {
        // The stream is opened three times: once for the EXIF orientation, once for the bounds,
        // and once to decode. Any EXIF failure falls back to normal orientation.
        val orientation = runCatching {
            contentResolver.openInputStream(sourceUri)?.use { input ->
                ExifInterface(input).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            } ?: ExifInterface.ORIENTATION_NORMAL
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(sourceUri)?.use { input ->
            BitmapFactory.decodeStream(input, null, options)
        }
        // If no stream could be opened, the bounds stay at -1 and the image is rejected. Images
        // under 150 pixels on either side are refused too.
        if ((options.outWidth < 150 || options.outHeight < 150)) {
            return null
        }
        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        // A stream or decode failure yields null rather than an exception.
        val bitmap = contentResolver.openInputStream(sourceUri)?.use { input ->
            BitmapFactory.decodeStream(input, null, decodeOptions)
        } ?: return null
        return compressDecodedBitmap(bitmap, orientation, outputFile)
    }

    /**
     * Same steps as the Uri version, but reading from a file path.
     */
    internal fun compressImage(source: File, outputFile: File): File? {
        val orientation = runCatching {
            ExifInterface(source.absolutePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        source.inputStream().use { input -> BitmapFactory.decodeStream(input, null, options) }
        // Rejected below 150 pixels on either side, the same limit as the Uri version.
        if ((options.outWidth < 150 || options.outHeight < 150)) return null
        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val bitmap = source.inputStream()
            .use { input -> BitmapFactory.decodeStream(input, null, decodeOptions) }
            ?: return null
        return compressDecodedBitmap(bitmap, orientation, outputFile)
    }

    private fun compressDecodedBitmap(bitmap: Bitmap, orientation: Int, outputFile: File): File? {
        val oriented = TryOnImageUtils.applyExifOrientation(bitmap, orientation)
        // The decoded bitmap is recycled only when rotation produced a new one, so the bitmap
        // still in use is never recycled.
        if (oriented !== bitmap) bitmap.recycle()
        // Scales the longest edge down to 2048. For example, 4000×3000 gives a scale of 0.512 and
        // becomes 2048×1536. Sides are kept at 1 pixel or more.
        val scaled = if (max(oriented.width, oriented.height) > 2048) {
            val scale = 2048f / max(oriented.width, oriented.height)
            val resized = Bitmap.createScaledBitmap(
                oriented,
                (oriented.width * scale).toInt().coerceAtLeast(1),
                (oriented.height * scale).toInt().coerceAtLeast(1),
                true
            )
            if (resized !== oriented) oriented.recycle()
            resized
        } else {
            oriented
        }
        // Transparent areas are flattened onto white before JPEG encoding.
        val flattened = TryOnImageUtils.flattenOnWhiteBackground(scaled)
        try {
            // Lower the JPEG quality step by step until the file is between 5 KB and 5 MB.
            listOf(90, 78, 65, 50).forEach { quality ->
                outputFile.outputStream()
                    .use { output ->
                        flattened.compress(
                            Bitmap.CompressFormat.JPEG,
                            quality,
                            output
                        )
                    }
                // The accepted range is 5,120 to 5,242,880 bytes. The first quality that lands in
                // it wins. If even quality 50 falls outside it, the file is deleted and null is
                // returned.
                if (outputFile.length() in 5 * 1024..5 * 1024 * 1024) return outputFile
            }
            outputFile.delete()
            return null
        } finally {
            flattened.recycle()
            scaled.recycle()
        }
    }

    /**
     * Doubles the sample size until both sides fit within 4096 pixels when decoded. For example,
     * 9000×3000 needs 4, since 9000/2 is 4500, which is still over the limit.
     */
    private fun calculateInSampleSize(width: Int, height: Int): Int {
        var sample = 1
        while (width / sample > 4096 || height / sample > 4096) {
            sample *= 2
        }
        return sample
    }

    internal fun showProgress(message: String) {
        // A second call while a loading popup is showing is ignored, so popups never stack.
        if (progressPopup?.isShow == true) return
        progressPopup = XPopup.Builder(this).asLoading(message).show()
    }

    internal fun dismissProgress() {
        progressPopup?.dismiss()
        progressPopup = null
    }

    internal fun showError(message: String) {
        // A blank message is replaced by a generic failure text.
        XPopup.Builder(this).asConfirm(
            getString(R.string.account_operation_failed),
            message.ifBlank { getString(R.string.account_loading_failed) },
            null
        ).show()
    }

    override fun onStop() {
        // Polling stops while the screen is hidden. onResume calls refreshStatus, which restarts
        // it for a job the server still reports as active.
        pollingJob?.cancel()
        super.onStop()
    }

    override fun onDestroy() {
        pollingJob?.cancel()
        // Staging files are removed only when the activity is really finishing, so their paths
        // stay valid across recreation. Request copies and results are never deleted here.
        if (isFinishing && !isChangingConfigurations) {
            listOf(personImage, topImage, bottomImage, dressImage).forEach(::deleteStagingFile)
        }
        imagePreviewDialog?.dismissImmediately()
        imagePreviewDialog = null
        dismissProgress()
        super.onDestroy()
    }

    /**
     * Converts dp to pixels with rounding. For example, 10 dp at density 2.75 gives 27.5 + 0.5,
     * which becomes 28.
     */
    private fun Int.dp(): Int = (this * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Builds square 96 dp thumbnails in code and forwards taps together with the tapped view for
     * the preview transition.
     */
    private inner class HistoryPreviewAdapter(
        private val records: List<TryOnHistoryRecord>,
        private val onClick: (TryOnHistoryRecord, ImageView) -> Unit
    ) : RecyclerView.Adapter<HistoryPreviewAdapter.ViewHolder>() {

        inner class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val imageView = ImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(96.dp(), 96.dp()).apply {
                    marginEnd = 10.dp()
                }
                background = getDrawable(R.drawable.card_background)
                clipToOutline = true
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            return ViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val record = records[position]
            Glide.with(holder.imageView).load(record.imagePath).fitCenter().into(holder.imageView)
            holder.imageView.setOnClickListener { onClick(record, holder.imageView) }
        }

        override fun getItemCount(): Int = records.size
    }

    /**
     * PERSON is the person image. The other three are garment slots.
     */
    internal enum class Slot { PERSON, TOP, BOTTOM, DRESS }

    /**
     * Public so other screens can use it with createIntent. prefillItemFromIntent maps it to Slot
     * by name.
     */
    enum class PrefilledSlot { TOP, BOTTOM, DRESS }

    companion object {
        const val TAG = "TryOnActivity"
        /**
         * 60 polls 3,000 ms apart give about three minutes before pollJob gives up.
         */
        const val POLL_INTERVAL_MILLIS = 3000L
        const val MAX_POLL_COUNT = 60
        const val DOWNLOAD_RETRY_COUNT = 3
        const val DOWNLOAD_RETRY_DELAY_MILLIS = 1500L
        const val HISTORY_PREVIEW_COUNT = 6
        const val HISTORY_PREVIEW_SIZE = 96
        private const val DRESS_MODE_INDEX = 1
        const val MIN_IMAGE_SIZE = 150
        const val MAX_IMAGE_BYTES = 5L * 1024L * 1024L
        const val MAX_IMAGE_EDGE = 2048
        private const val TRY_ON_STAGING_DIRECTORY = "try_on/staging"
        private const val STAGING_FILE_MAX_AGE_MILLIS = 24L * 60L * 60L * 1000L
        private const val STATE_MODE_INDEX = "try_on_mode_index"
        private const val STATE_TOP_ITEM_ID = "try_on_top_item_id"
        private const val STATE_BOTTOM_ITEM_ID = "try_on_bottom_item_id"
        private const val STATE_DRESS_ITEM_ID = "try_on_dress_item_id"
        private const val STATE_PERSON_IMAGE_NAME = "try_on_person_image_name"
        private const val STATE_PERSON_IMAGE_PATH = "try_on_person_image_path"
        private const val STATE_TOP_IMAGE_PATH = "try_on_top_image_path"
        private const val STATE_BOTTOM_IMAGE_PATH = "try_on_bottom_image_path"
        private const val STATE_DRESS_IMAGE_PATH = "try_on_dress_image_path"
        private const val STATE_PENDING_SLOT = "try_on_pending_slot"
        private const val STATE_MODEL_NAME = "try_on_model_name"
        private const val STATE_RESULT_IMAGE_PATH = "try_on_result_image_path"
        private const val STATE_RESULT_HISTORY_RECORD = "try_on_result_history_record"
        private const val STATE_OWNER_USER_ID = "try_on_owner_user_id"
        private const val STATE_WARDROBE_ID = "try_on_wardrobe_id"
        private const val EXTRA_PREFILLED_ITEM_ID = "try_on_prefilled_item_id"
        private const val EXTRA_PREFILLED_SLOT = "try_on_prefilled_slot"
        /**
         * These names are resolved under the assets folder "try_on_models/" when a library model
         * is picked.
         */
        val MODEL_IMAGES = arrayOf(
            "female_rouyan_01.jpg", "female_rouyan_02.jpg", "female_rouyan_03.jpg",
            "male_yifeng_01.jpg", "male_yifeng_02.jpg", "male_yifeng_03.jpg",
            "female_eva_01.jpg", "female_eva_02.jpg", "female_eva_03.jpg",
            "female_yufei_01.jpg", "female_yufei_02.jpg", "female_yufei_03.jpg", "female_yufei_04.jpg",
            "female_yaqi_01.jpg", "female_yaqi_02.jpg",
            "male_simon_01.jpg", "male_simon_02.jpg",
            "male_xiaoxuan_01.jpg", "male_xiaoxuan_02.jpg", "male_xiaoxuan_03.jpg"
        )

        /**
         * The slot is sent by name. prefillItemFromIntent reads the item id and the slot back, and
         * ignores ids of 0 or below.
         */
        fun createIntent(context: Context, itemId: Long, slot: PrefilledSlot): Intent =
            Intent(context, TryOnActivity::class.java).apply {
                putExtra(EXTRA_PREFILLED_ITEM_ID, itemId)
                putExtra(EXTRA_PREFILLED_SLOT, slot.name)
            }
    }
}
