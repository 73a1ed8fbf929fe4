/*
 * Shows the list of option categories and opens the matching management screen when one is tapped.
 * onCreateView builds the view model, binding, background, toolbar, list and observer;
 * onViewCreated then asks the view model to fill the list, which reaches the adapter through that
 * observer. A tap maps the item's type to a navigation action, navigates only while this screen is
 * current, then runs the item's own action.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.FragmentOptionsManagementBinding
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.OptionsManagementAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.model.OptionsManagementItem
import com.torlenor.wardrobe.ui.optionsmanagement.model.OptionsType
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger

/**
 * 选项管理器界面
 */
class OptionsManagementFragment : Fragment() {
    
    private var _binding: FragmentOptionsManagementBinding? = null
    /**
     * Non-null access to _binding; it is valid only between onCreateView and onDestroyView and
     * throws if read outside that span.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: OptionsManagementViewModel
    private lateinit var adapter: OptionsManagementAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel = ViewModelProvider(this)[OptionsManagementViewModel::class.java]
        _binding = FragmentOptionsManagementBinding.inflate(inflater, container, false)
        setupUI()
        setupToolbar()
        setupRecyclerView()
        // Comes after setupRecyclerView because the observer's callback hands each list to the
        // adapter.
        setupObservers()
        
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so the list is rebuilt and resubmitted each time the view
        // is recreated.
        viewModel.loadOptionsData()
    }

    private fun setupUI() {
        // 设置根视图背景颜色
        val backgroundColor = ColorManager.getBgColor(requireContext())
        binding.root.setBackgroundColor(backgroundColor)
    }

    private fun setupToolbar() {
        binding.toolbar.setBackClickListener {
            // 优先尝试向上导航或关闭选项弹窗，否则交由系统返回处理
            if (!this.tryNavigateUpOrDismissOptionsDialog()) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = OptionsManagementAdapter { item ->
            handleItemClick(item)
        }
        
        binding.rvOptionsManagement.adapter = adapter
        binding.rvOptionsManagement.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun setupObservers() {
        viewModel.optionsItems.observe(viewLifecycleOwner) { items ->
            adapter.submitList(items)
        }
    }

    private fun handleItemClick(item: OptionsManagementItem) {
        // Used as an expression, this when must cover every OptionsType value, so a new type will
        // not compile until it gets an action here.
        val destinationId = when (item.type) {
            OptionsType.CATEGORY -> R.id.action_options_management_to_category_management
            OptionsType.COLOR -> R.id.action_options_management_to_color_management
            OptionsType.BRAND -> R.id.action_options_management_to_brand_management
            OptionsType.SIZE -> R.id.action_options_management_to_size_type_management
            OptionsType.LOCATION -> R.id.action_options_management_to_location_management
            OptionsType.TAG -> R.id.action_options_management_to_tag_type_management
            OptionsType.OCCASION -> R.id.action_options_management_to_occasion_management
        }
        navigateFromOptionsManagement(destinationId)
        // Runs after the navigation attempt whether it went ahead, was skipped or failed.
        item.action()
    }

    /** 仅在当前位于本界面时执行导航；失败时记录日志。 */
    private fun navigateFromOptionsManagement(destinationId: Int) {
        val nav = findNavController()
        // If a first tap has already left this screen, a quick second tap sees another destination
        // and is ignored instead of firing an action meant for this screen.
        if (nav.currentDestination?.id != R.id.navigation_options_management) return
        try {
            nav.navigate(destinationId)
        } catch (e: Exception) {
            Logger.e("OptionsManagementFragment", "导航失败", e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not hold on to the destroyed view.
        _binding = null
    }
}
