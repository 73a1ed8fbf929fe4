package com.torlenor.wardrobe.ui.matchcontainer

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.lxj.xpopup.XPopup
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.databinding.FragmentMatchContainerBinding
import com.torlenor.wardrobe.ui.matchdetail.MatchDetailFragment
import com.torlenor.wardrobe.ui.member.localizedLimitMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 搭配容器：按参数进入查看（matchIds/currentMatchId 或 matchId）、拼图新增（isPinMode + pinResultData）
 * 或照片标注新增（isAddNew + 图片路径列表），每页一个 MatchDetailFragment。
 */
@AndroidEntryPoint(Fragment::class)
class MatchContainerFragment : Hilt_MatchContainerFragment() {

    @Inject lateinit var wearLogRepository: WearLogRepository

    internal val viewModel: MatchContainerViewModel by viewModels()
    private var _binding: FragmentMatchContainerBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMatchContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model outlives the view, so arguments are applied only once and edits survive
        // view recreation.
        if (!viewModel.hasInitializedContent()) initFromArguments(arguments ?: Bundle())
        binding.toolbar.configureAsSecondaryPage("")
        binding.toolbar.setBackClickListener { findNavController().navigateUp() }
        binding.toolbar.setRightTextClickListener { saveNewMatches() }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = viewModel.updateCurrentIndex(position)
        })
        binding.llCalendar.setOnClickListener { viewModel.showWearDatePicker(childFragmentManager) }
        binding.llCopyMatch.setOnClickListener { viewModel.copyCurrentMatch() }
        binding.llDeleteMatch.setOnClickListener { viewModel.deleteCurrentMatch() }
        observeViewModel()
    }

    private fun initFromArguments(args: Bundle) {
        val context = requireContext()
        // API 33 and later use the typed lookup; older versions use the deprecated untyped one.
        val pinResultData = if (Build.VERSION.SDK_INT >= 33) args.getParcelable("pinResultData", PinResultData::class.java)
        else @Suppress("DEPRECATION") args.getParcelable("pinResultData")
        // Processed image paths win over the original paths when both are given.
        val paths = args.getStringArrayList("processedImagePathList") ?: args.getStringArrayList("originalImagePathList")
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val matchIds = args.getSerializable("matchIds") as? List<Long>
        // The checks run in order: pin mode, then add-new, then a list of matches, then a single
        // match. Pin mode needs its data, and add-new needs at least one path.
        when {
            args.getBoolean("isPinMode") && pinResultData != null -> viewModel.initForPinMode(pinResultData, context)
            // An absent ID reads as 0, and any ID of 0 or less is passed as null.
            args.getBoolean("isAddNew") && !paths.isNullOrEmpty() -> viewModel.initForAddNewWithPaths(
                paths, context, args.getBoolean("isMulti"),
                args.getLong("initialRelatedItemId").takeIf { it > 0L },
                args.getLong("initialOccasionId").takeIf { it > 0L }
            )
            !matchIds.isNullOrEmpty() -> viewModel.initForEditByMatchIds(matchIds, args.getLong("currentMatchId"))
            else -> viewModel.initForEdit(args.getLong("matchId"))
        }
    }

    private fun observeViewModel() {
        val owner = viewLifecycleOwner
        viewModel.titleText.observe(owner) { binding.toolbar.setTitleText(it) }
        viewModel.showSaveButton.observe(owner) { show ->
            if (show == true) binding.toolbar.setRightButtonText(R.string.ui_save) else binding.toolbar.hideRightTextButton()
        }
        viewModel.bottomToolbarVisible.observe(owner) { binding.bottomToolbar.isVisible = it == true }
        viewModel.matchModels.observe(owner) { models ->
            if (binding.viewPager.adapter?.itemCount == models.size) return@observe
            binding.viewPager.adapter = DetailPagerAdapter(models.size)
            // Jumps without animation to the index kept in the view model.
            binding.viewPager.setCurrentItem(viewModel.currentIndex.value ?: 0, false)
        }
        // Only pages that are currently attached are updated here. A page created later gets its
        // data from its own observer.
        viewModel.matchDisplayDataList.observe(owner) { list ->
            childFragmentManager.fragments.filterIsInstance<MatchDetailFragment>().forEach { page ->
                list.getOrNull(page.position)?.let { if (it != page.lastDisplayData) page.updateData(it) }
            }
        }
        viewModel.currentDisplayData.observe(owner) { data ->
            val index = viewModel.currentIndex.value ?: return@observe
            childFragmentManager.fragments.filterIsInstance<MatchDetailFragment>()
                .firstOrNull { it.position == index }?.let { page -> data?.let { if (it != page.lastDisplayData) page.updateData(it) } }
        }
        viewModel.isLoading.observe(owner) { binding.loadingContainer.isVisible = it == true }
        viewModel.loadingText.observe(owner) { binding.tvLoadingText.text = it.orEmpty() }
        viewModel.errorMessage.observe(owner) { message ->
            if (!message.isNullOrBlank()) {
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                // The message is cleared after showing, so a re-attached observer does not toast
                // it again.
                viewModel.clearErrorMessage()
            }
        }
        viewModel.membershipQuotaPrompt.observe(owner) { prompt ->
            prompt ?: return@observe
            Toast.makeText(requireContext(), prompt.localizedLimitMessage(requireContext()), Toast.LENGTH_LONG).show()
            // The prompt is cleared after showing, so it appears once.
            viewModel.clearMembershipQuotaPrompt()
        }
        viewModel.saveSuccess.observe(owner) { saved ->
            if (saved == true) {
                // The flag is cleared before leaving, so it cannot trigger a second navigateUp.
                viewModel.clearSaveSuccess()
                findNavController().navigateUp()
            }
        }
        viewModel.showDeleteConfirmDialog.observe(owner) { match ->
            match ?: return@observe
            // Confirm and cancel both report back, so the view model can drop the pending match.
            XPopup.Builder(requireContext()).asConfirm(getString(R.string.ui_delete), getString(R.string.ui_delete_confirmation), null, null,
                { viewModel.onDeleteConfirmed() }, { viewModel.onDeleteCancelled() }, false).show()
        }
        viewModel.deleteSuccess.observe(owner) { deleted ->
            if (deleted == true) {
                viewModel.clearDeleteSuccess()
                findNavController().navigateUp()
            }
        }
        viewModel.copyMatchNavigation.observe(owner) { args ->
            args ?: return@observe
            // The event is cleared before navigating, so returning here does not open the copy
            // again.
            viewModel.clearCopyMatchNavigation()
            findNavController().navigate(R.id.navigation_match_container, args)
        }
    }

    private fun saveNewMatches() {
        // Pending text in attached pages is flushed into the view model first; otherwise typed
        // text not yet committed would be left out of the save.
        childFragmentManager.fragments.filterIsInstance<MatchDetailFragment>().forEach { it.commitPendingInput() }
        viewModel.saveAllMatches()
    }

    /** 标签选择：打开标签管理页。 */
    internal fun navigateToTagManagement() {
        findNavController().navigate(R.id.navigation_tag_management)
    }

    override fun onDestroyView() {
        // The adapter is dropped while the pager still exists; the next view builds a new one.
        binding.viewPager.adapter = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * Pages are child fragments of this one and receive only their position. Their data comes from
     * the shared view model.
     */
    private inner class DetailPagerAdapter(private val count: Int) : FragmentStateAdapter(this) {
        override fun getItemCount(): Int = count
        override fun createFragment(position: Int): Fragment =
            MatchDetailFragment().apply { arguments = bundleOf("position" to position) }
    }
}
