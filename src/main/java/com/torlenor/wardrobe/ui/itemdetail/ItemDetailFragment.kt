/*
 * Shows one item as a vertical list of cards inside the container's ViewPager2, sharing
 * ItemContainerViewModel with the container and every other page. When its view is created the
 * page asks the container to push its display data; updateData then turns that data into
 * DetailItemData cards, which CardAdapter maps to card views by type. User actions on cards go
 * back to the view model by this page's position, usually through update(), and picker dialogs
 * shown on childFragmentManager report through callbacks. Long-wear records are read and changed
 * through the repository, after which the item is refreshed so the container can push new data.
 */
package com.torlenor.wardrobe.ui.itemdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.ITEM_TAG_TYPE_FIELD_PREFIX
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.toDetailItemDataList
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.ItemLongWearRepository
import com.torlenor.wardrobe.data.repository.getData
import com.torlenor.wardrobe.data.repository.getErrorMsg
import com.torlenor.wardrobe.data.repository.isSuccess
import com.torlenor.wardrobe.databinding.FragmentItemDetailBinding
import com.torlenor.wardrobe.databinding.LayoutCalendarDaysCardBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dialogs.BrandPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.CategoryPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.ColorPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.CustomDatePickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.LocationPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.SeasonPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.SizePickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.SuitableTemperaturePickerDialog
import com.torlenor.wardrobe.ui.common.widgets.BaseCardView
import com.torlenor.wardrobe.ui.common.widgets.ImageDisplayCardView
import com.torlenor.wardrobe.ui.common.widgets.ImageGalleryCardView
import com.torlenor.wardrobe.ui.common.widgets.InfoGroupCardView
import com.torlenor.wardrobe.ui.common.widgets.RatingCardView
import com.torlenor.wardrobe.ui.common.widgets.RelatedMatchCardView
import com.torlenor.wardrobe.ui.common.widgets.RemarkCardView
import com.torlenor.wardrobe.ui.common.widgets.WearStatsCardView
import com.torlenor.wardrobe.ui.itemcontainer.ItemContainerFragment
import com.torlenor.wardrobe.ui.itemcontainer.ItemContainerViewModel
import com.torlenor.wardrobe.ui.itemcontainer.removeRemarkImage
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailAttributeConfigManager
import com.torlenor.wardrobe.ui.itemdetail.longwear.ItemLongWearRecordEditDialogFragment
import com.torlenor.wardrobe.ui.itemdetail.longwear.ItemLongWearRecordListDialogFragment
import com.torlenor.wardrobe.ui.sizedetails.SizeDetailsEditorDialogFragment
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.ImagePreviewHelper
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.setPurchaseDateFromTimestamp
import com.torlenor.wardrobe.utils.ItemDetailDataParser
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class ItemDetailFragment : Hilt_ItemDetailFragment(), InfoGroupCardView.OnInfoItemClickListener {

    @Inject lateinit var dataParser: ItemDetailDataParser
    @Inject lateinit var preferenceManager: PreferenceManager
    @Inject lateinit var attributeConfigManager: ItemDetailAttributeConfigManager
    @Inject lateinit var itemLongWearRepository: ItemLongWearRepository

    /**
     * Scoped to the parent fragment, so this page reads and writes the same view model instance as
     * the container and the other pages.
     */
    private val containerViewModel: ItemContainerViewModel by viewModels({ requireParentFragment() })
    private var _binding: FragmentItemDetailBinding? = null
    /**
     * Backing list of CardAdapter; it is cleared and refilled in full on each updateData call.
     */
    private val cards = mutableListOf<DetailItemData>()
    private var errorMessage: String? = null
    /**
     * Comes from the container's pager adapter; -1 when the argument is missing, and several
     * handlers return early on a negative value.
     */
    private val position get() = arguments?.getInt("position", -1) ?: -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentItemDetailBinding.inflate(inflater, container, false)
        _binding = binding
        binding.rvDetailCards.layoutManager = LinearLayoutManager(requireContext())
        binding.rvDetailCards.adapter = CardAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The size details editor is shown on childFragmentManager, so its result comes back here;
        // only a changed result is applied, and a blank value is stored as null.
        childFragmentManager.setFragmentResultListener(SizeDetailsEditorDialogFragment.RESULT_KEY, viewLifecycleOwner) { _, result ->
            if (result.getBoolean(SizeDetailsEditorDialogFragment.KEY_CHANGED, false)) {
                update("sizeDetails") { sizeDetails = result.getString(SizeDetailsEditorDialogFragment.KEY_SIZE_DETAILS)?.ifBlank { null } }
            }
        }
        (parentFragment as? ItemContainerFragment)?.pushDisplayData(this)
    }

    /**
     * Does nothing once the view is gone. The card list depends on the current attribute configs,
     * tag-type splitting and add-new mode, so a change to any of them needs another push.
     */
    fun updateData(data: ItemDisplayData) {
        val binding = _binding ?: return
        cards.clear()
        cards += data.toDetailItemDataList(
            requireContext(),
            attributeConfigs = attributeConfigManager.getConfigs(),
            splitTagTypes = attributeConfigManager.shouldSplitTagTypes(),
            isCreateMode = containerViewModel.isAddNew.value == true
        )
        // The whole list is rebound because the new cards may differ in count and type from the
        // old ones.
        binding.rvDetailCards.adapter?.notifyDataSetChanged()
    }

    fun updateLoadingState(isLoading: Boolean) {
        _binding?.rvDetailCards?.isEnabled = !isLoading
    }

    fun updateErrorMessage(error: String?) {
        // A toast is shown only for a non-blank error that differs from the last one; storing null
        // resets this, so "A", "A", null, "A" toasts twice.
        if (!error.isNullOrBlank() && error != errorMessage) {
            android.widget.Toast.makeText(requireContext(), error, android.widget.Toast.LENGTH_SHORT).show()
        }
        errorMessage = error
    }

    /** 保存前把输入框中尚未提交的文字交给容器。 */
    fun commitPendingInput() {
        val rv = _binding?.rvDetailCards ?: return
        // Only children the RecyclerView has laid out are visited, so only cards currently
        // attached are asked to save.
        for (i in 0 until rv.childCount) (rv.getChildAt(i) as? InfoGroupCardView)?.forceSaveAllEditTextData()
    }

    override fun onInfoItemClick(fieldName: String, currentValue: String?, interactionType: InfoGroupCardView.InteractionType) {
        if (position < 0) return
        // Text and other non-selection edits go straight to the view model; only selection fields
        // open a picker.
        if (interactionType != InfoGroupCardView.InteractionType.SELECTION) {
            containerViewModel.updateTextField(position, fieldName, currentValue.orEmpty())
            return
        }
        // Text typed but not yet committed is handed on first, so the picker's update does not redraw it away.
        commitPendingInput()
        // With no item model at this position, no picker opens; unknown field names also fall
        // through and do nothing.
        val item = containerViewModel.itemModels.value?.getOrNull(position) ?: return
        when {
            fieldName == "category" -> showCategoryPicker(item)
            // Colour ids are stored comma-separated: " 3, 7,x" parses to 3 and 7, and an empty
            // selection is stored as null.
            fieldName == "color" -> ColorPickerDialog.newInstance(item.wardrobeID, item.color.orEmpty().split(",").mapNotNull { it.trim().toLongOrNull() })
                .apply { setOnColorsSelectedListener { ids, _ -> update("color") { color = ids.joinToString(",").ifBlank { null } } } }
                .show(childFragmentManager, "ColorPicker")
            // The season name and bit mask are saved together; a blank name becomes null.
            fieldName == "season" -> SeasonPickerDialog.newInstance().setInitialBitMask(item.season_int.toInt())
                .setOnSeasonSelected { name, mask -> update("season") { season = name.ifBlank { null }; season_int = mask.toLong() } }
                .show(childFragmentManager, "SeasonPicker")
            fieldName == "suitableTemperature" -> showTemperaturePicker(item)
            // A location of 0 means none, so the picker is given -1 as its current selection then,
            // and clearing stores 0 again.
            fieldName == "location" -> LocationPickerDialog.newInstance().setCurrentSelectedId(item.location.takeIf { it > 0L } ?: -1L)
                .setOnLocationSelected { update("location") { location = it.ID } }
                .setOnLocationCleared { update("location") { location = 0L } }
                .show(childFragmentManager, "LocationPicker")
            // A brand of 0 or below opens the picker with no current brand, and a null selection
            // stores 0.
            fieldName == "brand" -> BrandPickerDialog.newInstance(item.wardrobeID, item.brand.takeIf { it > 0L }, { brand ->
                update("brand") { this.brand = brand?.ID ?: 0L }
            }).show(childFragmentManager, "BrandPicker")
            fieldName == "size" -> SizePickerDialog.newInstance(1, item.wardrobeID, item.size) { ids, _ ->
                update("size") { size = ids.ifBlank { null } }
            }.show(childFragmentManager, "SizePicker")
            // Any tag-type field writes to tags; the suffix after the prefix becomes the focused
            // tag type, and a field that does not parse, such as "tags" itself, focuses type 0.
            fieldName == "tags" || fieldName.startsWith(ITEM_TAG_TYPE_FIELD_PREFIX) -> SizePickerDialog.newInstance(0, item.wardrobeID, item.tags,
                focusedTagTypeId = fieldName.removePrefix(ITEM_TAG_TYPE_FIELD_PREFIX).toLongOrNull() ?: 0L) { ids, _ ->
                update("tags") { tags = ids.ifBlank { null } }
            }.show(childFragmentManager, "TagPicker")
            fieldName == "sizeDetails" -> SizeDetailsEditorDialogFragment.show(childFragmentManager, item.sizeDetails, item.className,
                item.subclassName, item.wardrobeID, item.classID, item.subClassID)
            fieldName == "purchaseDate" -> CustomDatePickerDialog.newInstance(getString(R.string.item_flow_batch_field_purchase_date),
                System.currentTimeMillis()) { date -> update("purchaseDate") { setPurchaseDateFromTimestamp(date) } }
                .show(childFragmentManager, "DatePicker")
            fieldName == "status" -> showStatusPicker(item)
        }
    }

    /**
     * Every card edit goes through this helper so it reaches the view model with this page's
     * position and the field name.
     */
    private fun update(fieldName: String, change: ItemModel.() -> Unit) = containerViewModel.updateItemField(position, fieldName, change)

    /**
     * Splits remarkImgs into trimmed, non-blank names: "a.jpg, ,b.jpg" gives a.jpg and b.jpg, and
     * null gives an empty list.
     */
    private fun remarkNames(item: ItemModel) = item.remarkImgs.orEmpty().split(",").map { it.trim() }.filter { it.isNotBlank() }

    private fun showCategoryPicker(item: ItemModel) {
        // The initial selection is "class-subclass" when a subclass exists, else the class id,
        // else empty; class 5 with subclass 12 gives "5-12", class 5 alone gives "5".
        val initial = if (item.subClassID > 0L) "${item.classID}-${item.subClassID}" else item.classID.takeIf { it > 0L }?.toString().orEmpty()
        CategoryPickerDialog.newInstanceForSingle(item.wardrobeID, initial) { parent, child ->
            val parentName = parent?.let { localizedSystemName(requireContext(), it) }.orEmpty()
            // With a child the path is the formatted parent/child string; without one it is just
            // the parent name, empty when nothing was chosen.
            val path = child?.let { getString(R.string.item_flow_category_path, parentName, localizedSystemName(requireContext(), it)) } ?: parentName
            containerViewModel.updateCategory(position, parent?.ID ?: 0L, child?.ID, path)
        }.show(childFragmentManager, "CategoryPicker")
    }

    private fun showTemperaturePicker(item: ItemModel) {
        // An item without an enabled temperature opens on the helper's default selection instead
        // of its stored min and max.
        val selection = if (item.suitableTempEnabled) SuitableTemperatureHelper.normalize(item.suitableTempMin, item.suitableTempMax)
        else SuitableTemperatureHelper.defaultSelection()
        SuitableTemperaturePickerDialog.newInstance(getString(R.string.item_flow_batch_field_temperature), selection).apply {
            onConfirmSelection = { value ->
                update("suitableTemperature") { suitableTempEnabled = true; suitableTempMin = value.min; suitableTempMax = value.max }
            }
            // Clearing only turns the range off; the stored min and max stay as they were.
            onClearSelection = { update("suitableTemperature") { suitableTempEnabled = false } }
        }.show(childFragmentManager, "TemperaturePicker")
    }

    /** 状态单选；改为卖掉时可一并归档，离开卖掉归档时可放回衣橱。 */
    private fun showStatusPicker(item: ItemModel) {
        val statuses = ItemStatus.entries
        AlertDialog.Builder(requireContext()).setTitle(R.string.item_status)
            .setItems(statuses.map { getString(it.displayNameResId) }.toTypedArray()) { _, which ->
                val status = statuses[which]
                // Compares with false, so a null add-new value counts as unsaved and skips both
                // follow-up questions.
                val saved = item.ID > 0L && containerViewModel.isAddNew.value == false
                // Two cases ask a follow-up question: setting SOLD on a saved item that is neither
                // archived nor in trash, and leaving SOLD for a saved item archived by that status
                // and not in trash; every other choice updates at once with both flags false.
                val (message, no, yes) = when {
                    saved && status == ItemStatus.SOLD && !item.memory && !item.trash -> Triple(R.string.item_status_batch_archive_when_sold_message,
                        R.string.item_status_do_not_archive, R.string.item_status_archive)
                    saved && status != ItemStatus.SOLD && item.archivedBySoldStatus && item.memory && !item.trash -> Triple(
                        R.string.item_status_batch_restore_when_leave_sold_message, R.string.item_status_keep_archived, R.string.item_status_restore_to_wardrobe)
                    else -> return@setItems containerViewModel.updateItemStatus(position, status, false, false)
                }
                // Declining passes both flags false and accepting passes both true.
                AlertDialog.Builder(requireContext()).setMessage(message)
                    .setNegativeButton(no) { _, _ -> containerViewModel.updateItemStatus(position, status, false, false) }
                    .setPositiveButton(yes) { _, _ -> containerViewModel.updateItemStatus(position, status, true, true) }
                    .show()
            }.show()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private inner class CardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = cards.size
        /**
         * These numbers must match the cases in onCreateViewHolder, because onBindViewHolder casts
         * itemView to the view created for that type; every other subclass gets type 0 and an
         * ImageDisplayCardView.
         */
        override fun getItemViewType(position: Int): Int = when (cards[position]) {
            is DetailItemData.InfoGroupItem -> 1
            is DetailItemData.RatingItem -> 2
            is DetailItemData.WearStatsItem -> 3
            is DetailItemData.RemarkItem -> 4
            is DetailItemData.ImageGalleryItem -> 5
            is DetailItemData.RelatedMatchItem -> 6
            is DetailItemData.CalendarDaysItem -> 7
            else -> 0
        }

        /**
         * Listeners are set once per created view and read position and view model state at click
         * time, so a recycled view never acts on stale data.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = when (viewType) {
                1 -> InfoGroupCardView(parent.context).also { it.setOnInfoItemClickListener(this@ItemDetailFragment) }
                2 -> RatingCardView(parent.context).also { card ->
                    card.setOnRatingSelectedListener { value -> update("rating") { rating = value } }
                    card.setOnClearRatingListener { update("rating") { rating = 0 } }
                }
                3 -> WearStatsCardView(parent.context).also { it.setOnWearStatsActionListener(WearStatsActions()) }
                4 -> RemarkCardView(parent.context).also { it.setOnRemarkActionListener(RemarkActions()) }
                5 -> ImageGalleryCardView(parent.context).also { it.setOnImageGalleryActionListener(GalleryActions(it)) }
                6 -> RelatedMatchCardView(parent.context).also { card ->
                    card.setOnOverviewClickListener { openRelatedMatches() }
                    card.setOnMatchClickListener { matchId ->
                        if (matchId > 0L) findNavController().navigate(R.id.action_item_container_to_match_container, bundleOf("matchId" to matchId))
                    }
                }
                7 -> LayoutCalendarDaysCardBinding.inflate(LayoutInflater.from(parent.context), parent, false).root.also { card ->
                    card.setOnClickListener { (parentFragment as? ItemContainerFragment)?.showUsageCalendar() }
                }
                else -> ImageDisplayCardView(parent.context).also { card ->
                    card.setOnImageActionListener(object : ImageDisplayCardView.OnImageActionListener {
                        override fun onEditImageClick() = onImageClick()
                        // Here position is the page position, not the adapter position, because
                        // onCreateViewHolder has no parameter of that name.
                        override fun onImageClick() { (parentFragment as? ItemContainerFragment)?.onItemImageClick(position, card) }
                    })
                }
            }
            (view as? BaseCardView<*>)?.setupOnce()
            // Each card is full width and as tall as its content.
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val card = cards[position]) {
                is DetailItemData.InfoGroupItem -> (holder.itemView as InfoGroupCardView).setInfoItems(card.infoItems)
                is DetailItemData.RatingItem -> (holder.itemView as RatingCardView).bind(card.rating)
                is DetailItemData.WearStatsItem -> (holder.itemView as WearStatsCardView).bindData(WearStatsCardView.WearStatsData(
                    calendarCount = card.wearCount.toLong(), usageDateCount = card.totalDays.toLong(), manualCount = card.manualWearCount.toLong(),
                    itemPrice = card.price, wearStatsMode = card.wearStatsMode, longWearDays = card.longWearDays,
                    isLongWearing = card.isLongWearing, longWearStartDate = card.longWearStartDate))
                is DetailItemData.RemarkItem -> (holder.itemView as RemarkCardView).bindData(RemarkCardView.RemarkData(card.imagePaths, card.remark))
                is DetailItemData.ImageGalleryItem -> (holder.itemView as ImageGalleryCardView).bindData(ImageGalleryCardView.ImageGalleryData(
                    imagePaths = card.imagePaths, selectedIndex = card.currentIndex, maxImageCount = card.totalCount,
                    showEditButton = card.hasEditButton, showAddButton = card.showAddButton, showDeleteButtons = card.showDeleteButtons,
                    showManageButton = card.isCreateMode))
                is DetailItemData.RelatedMatchItem -> (holder.itemView as RelatedMatchCardView).bindData(
                    RelatedMatchCardView.RelatedMatchData(card.title, card.totalCount, card.imagePaths))
                is DetailItemData.CalendarDaysItem -> LayoutCalendarDaysCardBinding.bind(holder.itemView).apply {
                    tvTitle.setText(R.string.item_flow_section_wear_days)
                    tvDaysCount.text = card.wearDates.size.toString()
                    tagsDates.setTags(card.wearDates)
                }
                is DetailItemData.ImageItem -> (holder.itemView as ImageDisplayCardView).setImageData(ImageDisplayCardView.ImageDisplayData(
                    imagePath = card.imagePath, showEditButton = card.showEditButton, markItems = card.markItems, markItemImageMap = card.subItemsInfo))
                else -> Unit
            }
        }
    }

    /**
     * Thumbnail clicks only move the selection inside the card. Delete, add and manage all open
     * the image manager for this page, with the page position named explicitly because the
     * callback parameter shadows it.
     */
    private inner class GalleryActions(private val card: ImageGalleryCardView) : ImageGalleryCardView.OnImageGalleryActionListener {
        private val container get() = parentFragment as? ItemContainerFragment
        override fun onEditImageClick() { container?.onItemImageClick(position, card.getCurrentImageView()) }
        override fun onMainImageClick() = onEditImageClick()
        override fun onThumbnailClick(imagePath: String, position: Int) = card.updateSelectionIndex(position)
        override fun onThumbnailDeleteClick(imagePath: String, position: Int) { container?.openImageManager(this@ItemDetailFragment.position) }
        override fun onAddImageClick() { container?.openImageManager(this@ItemDetailFragment.position) }
        override fun onManageImagesClick() { container?.openImageManager(this@ItemDetailFragment.position) }
    }

    private fun openRelatedMatches() {
        // Uses the container's current display data, so the match ids are those of the page the
        // view model holds as current.
        val data = containerViewModel.currentDisplayData.value
        findNavController().navigate(R.id.action_item_container_to_related_matches, bundleOf("itemId" to containerViewModel.itemIdAt(position),
            "matchIds" to ArrayList(data?.relatedMatches.orEmpty().map { it.matchId })))
    }

    /** 长穿记录：列表中追加、编辑、删除，改动后刷新本页。 */
    private fun showLongWearRecords(itemId: Long) {
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed read gives an empty list, so the records dialog still opens.
            val records = itemLongWearRepository.getPeriodsByItem(itemId).getData().orEmpty()
            ItemLongWearRecordListDialogFragment.newInstance(records,
                onAdd = { editLongWearRecord(itemId, ItemLongWearRecordEditDialogFragment.InitialRecord()) },
                onEdit = { editLongWearRecord(itemId, ItemLongWearRecordEditDialogFragment.InitialRecord(it.ID, it.startDate, it.endDate)) },
                onDelete = { record -> changeLongWear { itemLongWearRepository.deletePeriod(record.ID) } }
            ).show(childFragmentManager, "LongWearRecords")
        }
    }

    private fun editLongWearRecord(itemId: Long, initial: ItemLongWearRecordEditDialogFragment.InitialRecord) {
        (childFragmentManager.findFragmentByTag("LongWearRecords") as? androidx.fragment.app.DialogFragment)?.dismiss()
        ItemLongWearRecordEditDialogFragment.newInstance(initial) { periodId, start, end ->
            changeLongWear {
                // A period id above 0 edits an existing record; otherwise a new period is saved
                // for the item.
                if (periodId > 0L) itemLongWearRepository.updatePeriod(periodId, start, end) else itemLongWearRepository.savePeriod(itemId, start, end)
            }
        }.show(childFragmentManager, "LongWearEdit")
    }

    /**
     * Runs the repository change, shows its error or a generic failure message, and refreshes the
     * item at this position whether or not the change succeeded.
     */
    private fun changeLongWear(change: suspend () -> com.torlenor.wardrobe.data.repository.DataResult<*>) {
        viewLifecycleOwner.lifecycleScope.launch {
            val result = change()
            if (!result.isSuccess) updateErrorMessage(result.getErrorMsg().ifBlank { getString(R.string.ui_update_failed) })
            containerViewModel.refreshItemAt(position)
        }
    }

    private inner class WearStatsActions : WearStatsCardView.OnWearStatsActionListener {
        override fun onDateClick(date: String) = Unit
        override fun onManualCountSet(count: Long) = update("manualCount") { manualCount = count }
        override fun onWearStatsModeChange(mode: Int) = update("wearStatsMode") { wearStatsMode = mode }
        override fun onLongWearActionClick() {
            // Long wear applies only to saved items, so items without a positive id do nothing.
            val item = containerViewModel.itemModels.value?.getOrNull(position)?.takeIf { it.ID > 0L } ?: return
            // Whether a long wear is ongoing comes from the loaded display data; if none is loaded
            // the action starts a new one.
            val ongoing = containerViewModel.currentDisplayData.value?.isLongWearing == true
            changeLongWear { if (ongoing) itemLongWearRepository.endOngoingLongWear(item.ID) else itemLongWearRepository.startLongWear(item.ID) }
        }
        override fun onLongWearRecordsClick() {
            containerViewModel.itemModels.value?.getOrNull(position)?.takeIf { it.ID > 0L }?.let { showLongWearRecords(it.ID) }
        }
    }

    private inner class RemarkActions : RemarkCardView.OnRemarkActionListener {
        /** 备注插图：选一张图存入文档目录，追加到 remarkImgs。 */
        override fun onAddImageClick() = ImagePickerHelper.launchSingleImagePickerNew(this@ItemDetailFragment) { uri ->
            uri ?: return@launchSingleImagePickerNew
            viewLifecycleOwner.lifecycleScope.launch {
                val name = ImageStorageUtils.saveImageFromUri(requireContext(), uri) ?: return@launch updateErrorMessage(getString(R.string.item_flow_image_save_failed))
                update("remarkImgs") { remarkImgs = (remarkNames(this) + name).joinToString(",") }
            }
        }
        override fun onImageClick(imagePath: String, position: Int, sourceView: ImageView) {
            // Previews the images of the first remark card, starting at the tapped index.
            val paths = cards.filterIsInstance<DetailItemData.RemarkItem>().firstOrNull()?.imagePaths.orEmpty()
            ImagePreviewHelper.previewRemarkImages(requireContext(), paths, position)
        }
        override fun onDeleteImageClick(imagePath: String, position: Int) {
            val item = containerViewModel.itemModels.value?.getOrNull(this@ItemDetailFragment.position) ?: return
            // The index refers to the stored name list; an index beyond it does nothing.
            val name = remarkNames(item).getOrNull(position) ?: return
            viewLifecycleOwner.lifecycleScope.launch {
                containerViewModel.removeRemarkImage(item, this@ItemDetailFragment.position, requireContext(), name, position)
            }
        }
        override fun onTextChanged(text: String) {
            // A negative page position drops the text instead of writing it to an unknown item.
            if (position >= 0) containerViewModel.updateTextField(position, "remark", text)
        }
    }
}
