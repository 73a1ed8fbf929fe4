/*
 * Shows one match as a vertical list of cards built from MatchDisplayData, and sends every edit to
 * the parent fragment's MatchContainerViewModel instead of saving on its own. Once the view
 * exists, the fragment observes the view model's display data list through a PrefillDataObserver
 * given its position argument and itself. updateData replaces the card list and redraws the whole
 * RecyclerView. CardAdapter picks a view for each kind of card and forwards clicks, rating changes
 * and remark edits to the view model. The image flows open the mark, pin, crop or picker screens,
 * and their results come back through activity result launchers before reaching the view model.
 */
package com.torlenor.wardrobe.ui.matchdetail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.MatchType
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.data.model.toDetailItemDataList
import com.torlenor.wardrobe.databinding.FragmentMatchDetailBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.common.dialogs.ImageEditPopupDialog
import com.torlenor.wardrobe.ui.common.dialogs.OccasionPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.SeasonPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.SuitableTemperaturePickerDialog
import com.torlenor.wardrobe.ui.common.widgets.ImageDisplayCardView
import com.torlenor.wardrobe.ui.common.widgets.InfoGroupCardView
import com.torlenor.wardrobe.ui.common.widgets.RelatedItemsCardView
import com.torlenor.wardrobe.ui.common.widgets.RemarkCardView
import com.torlenor.wardrobe.ui.itemdetail.DetailItemData
import com.torlenor.wardrobe.ui.mark.MarkEditorActivity
import com.torlenor.wardrobe.ui.matchcontainer.MatchContainerFragment
import com.torlenor.wardrobe.ui.matchcontainer.MatchContainerViewModel
import com.torlenor.wardrobe.ui.pin.PinEditorActivity
import com.torlenor.wardrobe.ui.wardrobe.WardrobeUCropActivity
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.MatchDetailDataParser
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.TempFileManager
import com.yalantis.ucrop.UCrop
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 搭配详情页（容器中的一页）：图片、场合/季节/适宜温度/总价、评分、标签、备注、关联单品和穿着日期；
 * 修改经容器的 MatchContainerViewModel 保存。
 */
@AndroidEntryPoint(Fragment::class)
class MatchDetailFragment : Hilt_MatchDetailFragment(), InfoGroupCardView.OnInfoItemClickListener {

    /**
     * Turns the stored occasion IDs into the picker's starting selection, and turns the picked IDs
     * back into the string saved for the occasion field.
     */
    @Inject lateinit var dataParser: MatchDetailDataParser
    @Inject lateinit var itemDao: ItemDao
    @Inject lateinit var refreshEventManager: RefreshEventManager

    /**
     * The parent fragment owns this view model, so sibling fragments under the same parent get the
     * same instance and the same current match.
     */
    internal val containerViewModel: MatchContainerViewModel by viewModels({ requireParentFragment() })
    private var _binding: FragmentMatchDetailBinding? = null
    /**
     * The adapter reads this list directly, so it may only change together with a notify call, as
     * it does in updateData.
     */
    private val cards = mutableListOf<DetailItemData>()
    /**
     * Set by each updateData call and null before the first one. The image, remark-image and
     * remark-text handlers read their values from here rather than from the views.
     */
    internal var lastDisplayData: MatchDisplayData? = null
    /**
     * Falls back to -1 when the arguments or the key are missing.
     */
    internal val position get() = arguments?.getInt("position", -1) ?: -1

    /**
     * It is registered as a field because result launchers must exist before the fragment starts.
     * A result is dropped when it has no data, is not OK, or lacks the mark items JSON. The
     * related item IDs may be null.
     */
    private val markEditorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data ?: return@registerForActivityResult
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val json = data.getStringExtra(MarkEditorActivity.EXTRA_RESULT_MARK_ITEMS_JSON) ?: return@registerForActivityResult
        containerViewModel.applyMarkEditorResult(json, data.getStringExtra(MarkEditorActivity.EXTRA_RESULT_RELATED_ITEM_IDS))
    }

    /**
     * Only an OK result that carries a PinResultData under pin_result_data reaches the view model.
     */
    private val pinEditorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        @Suppress("DEPRECATION")
        result.data?.getParcelableExtra<PinResultData>("pin_result_data")?.let { containerViewModel.applyPinEditorResult(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMatchDetailBinding.inflate(inflater, container, false)
        _binding = binding
        binding.rvDetailCards.layoutManager = LinearLayoutManager(requireContext())
        // The adapter starts empty. Rows appear only after updateData fills the cards.
        binding.rvDetailCards.adapter = CardAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tying the observer to viewLifecycleOwner stops updates once the view is destroyed and
        // the binding has been cleared.
        containerViewModel.matchDisplayDataList.observe(viewLifecycleOwner, PrefillDataObserver(position, this))
    }

    /**
     * Does nothing when there is no view. An empty card list shows the empty state layout. The
     * full notify is used because the list is replaced as a whole, and rows may change their type.
     */
    fun updateData(data: MatchDisplayData) {
        val binding = _binding ?: return
        lastDisplayData = data
        cards.clear()
        cards += data.toDetailItemDataList(requireContext())
        binding.layoutEmptyState.isVisible = cards.isEmpty()
        binding.rvDetailCards.adapter?.notifyDataSetChanged()
    }

    internal fun updateRemarkImages(images: List<String>) {
        // The same comma-joined string is passed as both the stored value and the display text. An
        // empty list gives an empty string.
        val joined = images.joinToString(",")
        containerViewModel.updateMatchField("remarkImgs", joined, joined)
    }

    /** 本页不弹进度框：加载状态由容器按 isLoading 显示，这里无需收起。 */
    internal fun hideProgressDialog() = Unit

    /** 保存前把输入框中尚未提交的文字交给容器。 */
    fun commitPendingInput() {
        val rv = _binding?.rvDetailCards ?: return
        // Only rows attached to the RecyclerView are visited, so a card that has been scrolled off
        // and recycled has no view to commit from.
        for (i in 0 until rv.childCount) {
            when (val child = rv.getChildAt(i)) {
                is InfoGroupCardView -> child.forceSaveAllEditTextData()
                is RemarkCardView -> child.forceCommitText()
            }
        }
    }

    override fun onInfoItemClick(fieldName: String, currentValue: String?, interactionType: InfoGroupCardView.InteractionType) {
        // The current match may be null. The pickers then start from defaults: season mask 0, a
        // disabled 0-to-0 temperature range, and the current wardrobe for occasions. A stored
        // wardrobeID of 0 or less also falls back to the current wardrobe. Field names other than
        // these four are ignored.
        val match = containerViewModel.getCurrentMatch()
        when (fieldName) {
            "season" -> SeasonPickerDialog.newInstance()
                .setInitialBitMask((match?.season_int ?: 0L).toInt())
                .setOnSeasonSelected { seasons, seasonsInt -> onSeasonSelected(seasons, seasonsInt) }
                .show(childFragmentManager, "season_picker")
            "suitableTemperature" -> SuitableTemperaturePickerDialog.newInstance(
                initialSelection = SuitableTemperatureHelper.normalize(
                    match?.suitableTempEnabled == true, match?.suitableTempMin ?: 0, match?.suitableTempMax ?: 0
                )
            ).apply {
                onConfirmSelection = { onSuitableTemperatureSelected(it) }
                onClearSelection = { onSuitableTemperatureReset() }
            }.show(childFragmentManager, "temperature_picker")
            "tags" -> onTagPickerRequested()
            "occasion" -> OccasionPickerDialog.newInstance(
                wardrobeId = match?.wardrobeID?.takeIf { it > 0L } ?: containerViewModel.wardrobeManager.getCurrentWardrobeID(),
                initialSelectedIds = dataParser.parseOccasionIds(match?.occassionIDs)
            ) { ids, names ->
                containerViewModel.updateMatchField("occasion", dataParser.formatIdsToString(ids), names.joinToString(", "))
            }.show(childFragmentManager, "occasion_picker")
        }
    }

    private fun openImageEditor() {
        val match = containerViewModel.getCurrentMatch() ?: return
        val data = lastDisplayData ?: return
        // MARK matches open the mark editor with the image and the stored items JSON. PIN matches
        // open the pin editor only when they already have a positive ID. Any other type does
        // nothing, and so does a missing match or missing display data.
        if (match.type == MatchType.MARK) {
            markEditorLauncher.launch(Intent(requireContext(), MarkEditorActivity::class.java)
                .putExtra(MarkEditorActivity.EXTRA_IMAGE_SOURCE, data.imagePath)
                .putExtra(MarkEditorActivity.EXTRA_MARK_ITEMS_JSON, match.itemsInfo))
        } else if (match.type == MatchType.PIN && match.ID > 0L) {
            pinEditorLauncher.launch(Intent(requireContext(), PinEditorActivity::class.java).putExtra(PinEditorActivity.EXTRA_EDIT_MATCH_ID, match.ID))
        }
    }

    /**
     * Set just before the crop screen launches, because the result callback has no other way to
     * learn which file to read.
     */
    private var cropOutput: File? = null
    private val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val output = cropOutput?.takeIf { result.resultCode == Activity.RESULT_OK && it.length() > 0L } ?: return@registerForActivityResult
        containerViewModel.updateMatchImage(requireContext(), output.absolutePath)
    }

    /** 点按搭配图片：裁剪/旋转（WardrobeUCropActivity）或换一张图片，经容器的 updateMatchImage 保存。 */
    private fun showImageEditPopup() {
        // No popup appears for a missing or blank image path.
        val source = lastDisplayData?.imagePath?.takeIf { it.isNotBlank() } ?: return
        // The popup is anchored to the first attached row; with no rows it is not shown.
        val anchor = _binding?.rvDetailCards?.getChildAt(0) ?: return
        ImageEditPopupDialog.show(requireActivity(), anchor, object : ImageEditPopupDialog.OnImageEditActionListener {
            override fun onCropRotateClick() {
                // The timestamp in the name gives each crop its own output file in the cache
                // directory.
                val output = File(requireContext().cacheDir, "crop_${System.currentTimeMillis()}.png").also { cropOutput = it }
                cropLauncher.launch(Intent(requireContext(), WardrobeUCropActivity::class.java)
                    .putExtra(UCrop.EXTRA_INPUT_URI, Uri.fromFile(File(source))).putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(output)))
            }

            override fun onReplaceImageClick() = ImagePickerHelper.launchSingleImagePickerNew(this@MatchDetailFragment) { uri ->
                val context = context ?: return@launchSingleImagePickerNew
                uri ?: return@launchSingleImagePickerNew
                // Compression and the temp file write run on the IO dispatcher. If either step
                // returns null, nothing is saved.
                viewLifecycleOwner.lifecycleScope.launch {
                    val path = withContext(Dispatchers.IO) {
                        ImageUtils.compressImage(context, uri, 1280, 1280, 0L)?.let { TempFileManager.createTempImageFile(context, it, "match") }
                    } ?: return@launch
                    containerViewModel.updateMatchImage(context, path)
                }
            }
        })
    }

    override fun onDestroyView() {
        // Later callbacks see a null binding and return early instead of touching views that are
        // gone.
        _binding = null
        super.onDestroyView()
    }

    /**
     * As an inner class it reads cards and calls the fragment's handlers directly. It also serves
     * as the listener for image and remark cards.
     */
    private inner class CardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        ImageDisplayCardView.OnImageActionListener, RemarkCardView.OnRemarkActionListener {

        override fun getItemCount(): Int = cards.size

        /**
         * Any other kind of card, such as the wear dates card, becomes type 5 and is drawn as a
         * plain TextView.
         */
        override fun getItemViewType(position: Int): Int = when (cards[position]) {
            is DetailItemData.ImageItem -> 0
            is DetailItemData.InfoGroupItem -> 1
            is DetailItemData.RatingItem -> 2
            is DetailItemData.RemarkItem -> 3
            is DetailItemData.RelatedItemsItem -> 4
            else -> 5
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context
            val view: View = when (viewType) {
                0 -> ImageDisplayCardView(context).also { it.setOnImageActionListener(this) }
                1 -> InfoGroupCardView(context).also { it.setOnInfoItemClickListener(this@MatchDetailFragment) }
                2 -> RatingBar(context).also { bar ->
                    bar.numStars = 5
                    bar.stepSize = 1f
                    // Only changes made by the user are saved, so setting the rating in
                    // onBindViewHolder does not write back. A step size of 1 keeps ratings at
                    // whole stars.
                    bar.setOnRatingBarChangeListener { _, rating, fromUser ->
                        if (fromUser) containerViewModel.updateMatchRating(rating.toInt())
                    }
                }
                3 -> RemarkCardView(context).also { it.setOnRemarkActionListener(this) }
                4 -> RelatedItemsCardView(context).also { card ->
                    card.setOnItemClickListener { itemId ->
                        findNavController().navigate(R.id.action_match_container_to_item_container, bundleOf("itemId" to itemId))
                    }
                }
                else -> TextView(context).also { text ->
                    text.setOnClickListener { containerViewModel.showWearDatePicker(childFragmentManager) }
                }
            }
            // The rating bar keeps its five stars' width; the cards take the page's.
            val width = if (view is RatingBar) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            // RecyclerView requires its own LayoutParams type on every row.
            view.layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Wear dates example: three dates show the label followed by " (3)", with the dates on
            // a second line separated by two spaces.
            when (val card = cards[position]) {
                is DetailItemData.ImageItem -> (holder.itemView as ImageDisplayCardView).setImageData(
                    ImageDisplayCardView.ImageDisplayData(
                        imagePath = card.imagePath, showEditButton = card.showEditButton,
                        markItems = card.markItems, markItemImageMap = card.subItemsInfo
                    )
                )
                is DetailItemData.InfoGroupItem -> (holder.itemView as InfoGroupCardView).setInfoItems(card.infoItems)
                is DetailItemData.RatingItem -> (holder.itemView as RatingBar).rating = card.rating.toFloat()
                is DetailItemData.RemarkItem -> (holder.itemView as RemarkCardView).bindData(RemarkCardView.RemarkData(card.imagePaths, card.remark))
                is DetailItemData.RelatedItemsItem -> (holder.itemView as RelatedItemsCardView).bindData(RelatedItemsCardView.RelatedItemsData(items = card.subItems))
                is DetailItemData.CalendarDaysItem -> (holder.itemView as TextView).text =
                    getString(R.string.item_flow_section_wear_days) + " (" + card.wearDates.size + ")\n" + card.wearDates.joinToString("  ")
                else -> Unit
            }
        }

        override fun onEditImageClick() = openImageEditor()
        override fun onImageClick() = showImageEditPopup()
        /**
         * Adding an image and tapping a remark image do nothing on this page.
         */
        override fun onAddImageClick() = Unit
        override fun onImageClick(imagePath: String, position: Int, sourceView: ImageView) = Unit
        override fun onDeleteImageClick(imagePath: String, position: Int) {
            // position is the index of the image to delete among the remark images. Example: with
            // images a, b, c and position 1, the saved value is "a,c".
            updateRemarkImages(lastDisplayData?.remarkImagePaths.orEmpty().filterIndexed { index, _ -> index != position })
        }
        override fun onTextChanged(text: String) {
            // Text equal to the remark last shown is not sent, so only real changes reach the view
            // model.
            if (text != lastDisplayData?.remarkText) containerViewModel.updateMatchField("remark", text, text)
        }
    }
}
