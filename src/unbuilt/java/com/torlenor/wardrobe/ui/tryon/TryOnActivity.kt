package com.torlenor.wardrobe.ui.tryon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.lxj.xpopup.core.BasePopupView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.network.models.TryOnStatusResponse
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.tryon.TryOnRepository
import com.torlenor.wardrobe.databinding.ActivityTryOnBinding
import com.torlenor.wardrobe.ui.auth.AuthActivity
import com.torlenor.wardrobe.ui.backup.CloudCoinPurchaseActivity
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import com.torlenor.wardrobe.utils.DistributionChannel
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.LinkedHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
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

    private lateinit var binding: ActivityTryOnBinding
    private var pollingJob: Job? = null
    private var activeJobNo: String? = null
    private var progressPopup: BasePopupView? = null
    private var imagePreviewDialog: ImagePreviewDialog? = null
    private var status: TryOnStatusResponse? = null
    private var isCreatingJob = false
    private var isRefreshingStatus = false
    private var isDownloadingResult = false
    private var resultImageFile: File? = null
    private var resultHistoryRecord: TryOnHistoryRecord? = null
    private var personImage: File? = null
    private var topImage: File? = null
    private var bottomImage: File? = null
    private var dressImage: File? = null
    private var selectedPersonImageName: String? = null
    private var selectedTopItemId: Long? = null
    private var selectedBottomItemId: Long? = null
    private var selectedDressItemId: Long? = null
    private var selectedTryOnModelName = ""
    private var pendingItemSlot: Slot? = null
    private var isAwaitingLogin = false
    private var activeTask: TryOnActiveTask? = null
    private var loadedOwnerUserId: String? = null
    private var imagePreparationCount = 0

    // Latest preparation version per slot; results of older preparations are discarded.
    private val imagePreparationVersions: MutableMap<Slot, Long> = LinkedHashMap()

    private val authLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        isAwaitingLogin = false
        // Login counts as done only if the screen returned OK and the preferences agree; otherwise
        // the screen cannot work and closes.
        if (it.resultCode == android.app.Activity.RESULT_OK && preferenceManager.isLoggedIn) {
            loadActiveTaskForCurrentOwner()
            refreshHistory()
            refreshStatus()
            // Prefill runs after login here because onCreate skips it while the user is signed
            // out.
            prefillItemFromIntent()
        } else {
            finish()
        }
    }
    private val itemPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Clear the pending slot before the early returns so a cancelled pick cannot leave a stale
        // slot for the next result.
        val slot = pendingItemSlot
        pendingItemSlot = null
        if (it.resultCode != android.app.Activity.RESULT_OK || slot == null) return@registerForActivityResult
        // Only the first selected item is used; an empty or missing list ends the pick without
        // changing the slot.
        val item = it.data
            ?.getParcelableArrayListExtra<ItemModel>("selected_items")
            ?.firstOrNull()
            ?: return@registerForActivityResult
        prepareSelectedItem(item, slot)
    }
    private val modelPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val modelImageName = result.data?.getStringExtra("model_image_name")
        if (result.resultCode != android.app.Activity.RESULT_OK || modelImageName.isNullOrBlank()) return@registerForActivityResult
        val output = createStagingFile("person-model") ?: return@registerForActivityResult
        // Take a new version before launching so that a later pick for the same slot supersedes
        // this one.
        val preparationVersion = beginImagePreparation(Slot.PERSON)
        lifecycleScope.launch {
            val prepared = withContext(Dispatchers.IO) {
                runCatching {
                    // The asset is copied to a sibling temp file first because compressImage works
                    // on a File; the finally block removes it whether or not compression succeeds.
                    val source = File(output.parentFile, "${output.nameWithoutExtension}-source.jpg")
                    try {
                        assets.open("models/$modelImageName").use { input ->
                            source.outputStream().use { input.copyTo(it) }
                        }
                        compressImage(source, output)
                    } finally {
                        source.delete()
                    }
                }.getOrNull()
            }
            // Decrement before the version check so every finished preparation releases its count,
            // even a stale or failed one; the floor of zero keeps a stray extra completion from
            // driving the counter negative.
            imagePreparationCount = (imagePreparationCount - 1).coerceAtLeast(0)
            // Only the newest preparation for the person slot may publish its file; if the user
            // picked again meanwhile, the version no longer matches and this result is dropped.
            if (imagePreparationVersions[Slot.PERSON] == preparationVersion && prepared != null) {
                personImage = prepared
                selectedPersonImageName = modelImageName
            }
            updateInputControls()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The try-on screen is unavailable in the Google Play build; finish before inflating so no
        // UI or login flow starts.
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
        binding.tryOnModelControl.setOnSelectionChangedListener { checkedId ->
            val selectedModel = when (checkedId) {
                R.id.button_model_plus -> MODEL_PLUS
                else -> MODEL_BASIC
            }
            // Reselecting the current model triggers no control refresh.
            if (selectedTryOnModelName == selectedModel) return@setOnSelectionChangedListener
            selectedTryOnModelName = selectedModel
            updateInputControls()
        }
        binding.cardTop.setOnClickListener { pickItem(Slot.TOP) }
        binding.cardBottom.setOnClickListener { pickItem(Slot.BOTTOM) }
        binding.cardDress.setOnClickListener { pickItem(Slot.DRESS) }
        binding.btnGenerate.setOnClickListener { createTryOn() }
        binding.tvRecharge.setOnClickListener { startActivity(Intent(this, CloudCoinPurchaseActivity::class.java)) }
        binding.tvHistoryAll.setOnClickListener { startActivity(Intent(this, TryOnHistoryActivity::class.java)) }
        binding.resultCard.setOnClickListener { previewCurrentResult() }
        binding.rvHistoryPreview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Restored inputs take precedence over the launch intent, so prefill is skipped when state
        // was restored after recreation.
        val restoredInputs = restoreUiState(savedInstanceState)
        // Staging files from earlier sessions are removed on each start; the age limit (24 h =
        // 86,400,000 ms) keeps recent files that restored state may still reference.
        cleanupOldStagingFiles()
        updateMode()
        updateInputControls()
        // Active-task loading waits for login because tasks are stored per owner.
        if (!preferenceManager.isLoggedIn) {
            isAwaitingLogin = true
            authLauncher.launch(Intent(this, AuthActivity::class.java))
        } else {
            loadActiveTaskForCurrentOwner()
            if (!restoredInputs) prefillItemFromIntent()
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume repeats the channel check because it runs after onCreate even when onCreate
        // called finish.
        if (!DistributionChannel.isGooglePlay() && preferenceManager.isLoggedIn) {
            loadActiveTaskForCurrentOwner()
            refreshHistory()
            refreshStatus()
        }
    }

    private enum class Slot { PERSON, TOP, BOTTOM, DRESS }

    companion object {
        const val TAG = "TryOnActivity"
        private const val MODEL_BASIC = "aitryon"
        private const val MODEL_PLUS = "aitryon-plus"
        /**
         * At 3000 ms per poll and at most 60 polls, status polling gives up after about 180
         * seconds.
         */
        const val POLL_INTERVAL_MILLIS = 3000L
        const val MAX_POLL_COUNT = 60
        const val DOWNLOAD_RETRY_COUNT = 3
        /**
         * Three download attempts with a 1500 ms gap wait about 3 seconds in total between
         * retries.
         */
        const val DOWNLOAD_RETRY_DELAY_MILLIS = 1500L
        const val HISTORY_PREVIEW_COUNT = 6
        const val HISTORY_PREVIEW_SIZE = 96
        private const val DRESS_MODE_INDEX = 1
        const val MIN_IMAGE_SIZE = 150
        /**
         * 5 × 1024 × 1024 = 5,242,880 bytes per prepared image.
         */
        const val MAX_IMAGE_BYTES = 5L * 1024L * 1024L
        const val MAX_IMAGE_EDGE = 2048
        private const val TRY_ON_STAGING_DIRECTORY = "try_on/staging"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
         */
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
        /**
         * Saved state records the owner and wardrobe so that restored selections can be checked
         * against the account that is current when the screen comes back.
         */
        private const val STATE_WARDROBE_ID = "try_on_wardrobe_id"
        private const val EXTRA_PREFILLED_ITEM_ID = "try_on_prefilled_item_id"
        private const val EXTRA_PREFILLED_SLOT = "try_on_prefilled_slot"
        /**
         * These names are resolved under the assets folder "models/" when a library model is
         * picked.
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

        fun createIntent(context: Context, itemId: Long, slot: PrefilledSlot): Intent =
            Intent(context, TryOnActivity::class.java).apply {
                putExtra(EXTRA_PREFILLED_ITEM_ID, itemId)
                // The slot is passed by enum name, so renaming a PrefilledSlot constant breaks
                // intents that are already pending.
                putExtra(EXTRA_PREFILLED_SLOT, slot.name)
            }
    }
}
