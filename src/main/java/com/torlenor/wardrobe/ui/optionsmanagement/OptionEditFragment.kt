/*
 * Shows a single text field for renaming one option of any OptionType, taking the type, id,
 * current name and title from fragment arguments. onCreateView reads the arguments first because
 * the toolbar and label setup depend on them. It then creates the OptionEditViewModel before
 * observing it. The toolbar action and the save button both run the same validation and hand the
 * trimmed name to the ViewModel, whose saveResult drives the button state, the toasts and closing
 * the screen.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentOptionEditBinding
import com.torlenor.wardrobe.utils.ColorManager

import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * 通用选项编辑Fragment
 * 用于显示可编辑的输入框，直接修改选项名称
 */
@AndroidEntryPoint(Fragment::class)
class OptionEditFragment : Hilt_OptionEditFragment() {
    
    private var _binding: FragmentOptionEditBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it after _binding is cleared
     * throws.
     */
    private val binding get() = _binding!!
    
    private lateinit var viewModel: OptionEditViewModel
    
    /**
     * Stays BRAND only when the fragment has no arguments bundle; with arguments but no optionType
     * key the index defaults to 0, giving CATEGORY.
     */
    private var optionType: OptionEditViewModel.OptionType = OptionEditViewModel.OptionType.BRAND
    private var optionId: Long = 0
    private var optionName: String = ""
    private var pageTitle: String = ""
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOptionEditBinding.inflate(inflater, container, false)
        
        arguments?.let { args ->
            optionType = OptionEditViewModel.OptionType.values()[args.getInt("optionType", 0)]
            optionId = args.getLong("optionId", 0)
            optionName = args.getString("optionName", "")
            // Falls back to the generic edit-option title only when no pageTitle key is set.
            pageTitle = args.getString("pageTitle") ?: getString(R.string.leftovers_edit_option)
        }
        
        setupUI()
        setupToolbar()
        setupViews()
        setupViewModel()
        setupObservers()
        
        return binding.root
    }
    
    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }
    
    private fun setupToolbar() {
        binding.toolbar.apply {
            setTitleText(pageTitle)
            setBackClickListener {
                // 优先让宿主管理器接管
                if (!this@OptionEditFragment.tryNavigateUpOrDismissOptionsDialog()) {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
            setRightTextClickListener {
                saveOption()
            }
        }
    }
    
    private fun setupViews() {
        // 设置输入标签
        val label = when (optionType) {
            OptionEditViewModel.OptionType.CATEGORY -> getString(R.string.leftovers_category_name)
            OptionEditViewModel.OptionType.BRAND -> getString(R.string.leftovers_brand_name)
            OptionEditViewModel.OptionType.LOCATION -> getString(R.string.leftovers_location_name)
            OptionEditViewModel.OptionType.OCCASION -> getString(R.string.leftovers_occasion_name)
            OptionEditViewModel.OptionType.TAG_TYPE -> getString(R.string.leftovers_tag_type_name)
            OptionEditViewModel.OptionType.TAG -> getString(R.string.leftovers_tag_name)
            OptionEditViewModel.OptionType.SIZE_TYPE -> getString(R.string.leftovers_size_type_name)
            OptionEditViewModel.OptionType.SIZE -> getString(R.string.leftovers_size_name)
            OptionEditViewModel.OptionType.COLOR -> getString(R.string.leftovers_color_name)
        }
        binding.tvInputLabel.text = label
        binding.tvInputLabel.setTextColor(ColorManager.getTextColor(requireContext()))
        
        // 设置当前名称
        binding.etOptionName.setText(optionName)
        binding.etOptionName.selectAll() // 全选内容，方便用户修改
        
        // 设置保存按钮点击事件
        binding.btnSave.setOnClickListener {
            saveOption()
        }
    }
    
    private fun setupViewModel() {
        // Scoped to this fragment, so the save result is not shared with other screens.
        viewModel = ViewModelProvider(this)[OptionEditViewModel::class.java]
    }
    
    private fun setupObservers() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed and the
        // binding is null.
        viewModel.saveResult.observe(viewLifecycleOwner) { result: DataResult<Unit>? ->
            when (result) {
                is DataResult.Loading -> {
                    // 显示加载状态
                    binding.btnSave.isEnabled = false
                    binding.btnSave.text = getString(R.string.leftovers_saving)
                }
                
                is DataResult.Success -> {
                    Toast.makeText(requireContext(), R.string.leftovers_saved_successfully, Toast.LENGTH_SHORT).show()
                    // Closes the page after a successful save; the returned flag is ignored here,
                    // unlike in the back button handler.
                    this@OptionEditFragment.tryNavigateUpOrDismissOptionsDialog()
                }
                
                is DataResult.Error -> {
                    binding.btnSave.isEnabled = true
                    binding.btnSave.text = getString(R.string.save_action)
                    Toast.makeText(requireContext(), R.string.remaining_save_failed, Toast.LENGTH_SHORT).show()
                }
                
                // Null is the cleared state set after a result has been handled, so nothing is
                // shown.
                null -> {}
            }
            // 清除保存结果
            if (result != null) {
                // Resetting to null keeps a recreated view from replaying an old toast or
                // navigation; the guard stops the resulting null update from clearing again.
                viewModel.clearSaveResult()
            }
        }
    }
    
    private fun saveOption() {
        // The name is trimmed before both checks, so whitespace alone counts as empty and " Work "
        // against an original "Work" counts as unchanged.
        val newName = binding.etOptionName.text.toString().trim()
        if (newName.isEmpty()) {
            Toast.makeText(requireContext(), R.string.leftovers_name_empty, Toast.LENGTH_SHORT).show()
            return
        }
        
        if (newName == optionName) {
            Toast.makeText(requireContext(), R.string.leftovers_name_unchanged, Toast.LENGTH_SHORT).show()
            return
        }

        // 调用ViewModel的保存方法
        viewModel.saveOption(optionType, optionId, newName)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
