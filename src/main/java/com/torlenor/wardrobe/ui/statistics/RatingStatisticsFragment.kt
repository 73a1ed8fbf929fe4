/*
 * Shows the rating distribution of the current wardrobe as a list and opens a result screen when a
 * rating is tapped. onCreateView inflates the binding and then runs the setup steps in a fixed
 * order: background, back navigation, list adapter, view model with the data load, and finally the
 * observer that feeds the adapter. The wardrobe ID read during setup is kept so that navigation
 * passes the same wardrobe whose data was loaded. The binding is usable only between onCreateView
 * and onDestroyView.
 */
package com.torlenor.wardrobe.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.RatingStatistics
import com.torlenor.wardrobe.databinding.FragmentRatingStatisticsBinding
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.RatingStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 等级分布统计页面 Fragment
 * 
 * 负责显示衣柜中衣物的等级分布统计信息
 */
@AndroidEntryPoint(Fragment::class)
class RatingStatisticsFragment : Hilt_RatingStatisticsFragment() {
    
    // ========== 视图绑定 ==========
    
    /** 视图绑定对象 */
    private var _binding: FragmentRatingStatisticsBinding? = null
    
    /** 视图绑定对象的安全访问器 */
    private val binding get() = _binding!!
    
    // ========== 依赖注入 ==========
    
    /** 衣柜管理器 */
    @Inject
    lateinit var wardrobeManager: WardrobeManager
    
    // ========== 视图模型 ==========
    
    /** 等级统计视图模型 */
    private lateinit var viewModel: RatingStatisticsViewModel
    
    // ========== 适配器 ==========
    
    /** 等级统计列表适配器 */
    private lateinit var adapter: RatingStatisticsAdapter
    
    // ========== Fragment生命周期方法 ==========
    
    /**
     * 创建并返回 Fragment 的视图层次结构
     * 
     * @param inflater 用于填充布局的 LayoutInflater
     * @param container 父视图容器
     * @param savedInstanceState 之前保存的状态
     * @return 填充后的视图
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must come first, because every setup step below reads `binding`.
        _binding = FragmentRatingStatisticsBinding.inflate(inflater, container, false)

        setupUI()
        setupToolbar()
        setupRecyclerView()
        // Runs before setupObservers because `viewModel` is lateinit and the observer reads it.
        setupViewModel()
        // Comes after setupRecyclerView so that the lateinit `adapter` already exists when the
        // first list arrives.
        setupObservers()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvRatingStatistics.applyStatisticsWindowInsets()
    }
    
    // ========== 初始化方法 ==========
    
    /**
     * 设置UI
     * 
     * 设置根视图的背景色
     */
    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }
    
    /**
     * 设置工具栏
     * 
     * 配置顶部导航栏的按钮和事件监听器
     */
    private fun setupToolbar() {
        binding.toolbar.setBackClickListener {
            findNavController().navigateUp()
        }
    }
    
    /**
     * 设置视图模型
     * 
     * 初始化视图模型并加载等级统计数据
     */
    private fun setupViewModel() {
        // Scoped to this fragment, so the ViewModel outlives view recreation. Even so,
        // setupViewModel runs on every onCreateView and therefore triggers a fresh load each time.
        viewModel = ViewModelProvider(this)[RatingStatisticsViewModel::class.java]

        // Read once per view creation and reused for the navigation arguments, so the result
        // screen filters the same wardrobe this list was loaded for.
        statisticsWardrobeId = wardrobeManager.getCurrentWardrobeID()
        viewModel.loadRatingStatistics(statisticsWardrobeId)
    }
    
    /** 统计页面使用的衣柜ID（复用 WardrobeManager 中的 currentWardrobeID） */
    private var statisticsWardrobeId: Long = 0

    /**
     * 设置RecyclerView
     * 
     * 配置RecyclerView的适配器、布局管理器和点击事件
     */
    private fun setupRecyclerView() {
        adapter = RatingStatisticsAdapter { statistics ->
            navigateToStatisticsResult(statistics)
        }

        binding.rvRatingStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The label is needed because inside `apply` a bare `adapter` would refer to the
            // RecyclerView's own property.
            adapter = this@RatingStatisticsFragment.adapter
        }
    }
    
    /**
     * 设置观察者
     * 
     * 观察视图模型数据变化并更新UI
     */
    private fun setupObservers() {
        // Tied to the view lifecycle, so the observer is removed with the view and a recreated
        // view does not get duplicate observers.
        viewModel.ratingStatistics.observe(viewLifecycleOwner) { statisticsList ->
            adapter.submitList(statisticsList)
        }
    }
    
    // ========== 业务方法 ==========
    
    /**
     * 导航到统计结果页面
     * 
     * @param statistics 等级统计项
     */
    private fun navigateToStatisticsResult(statistics: RatingStatistics) {
        // The rating number goes in as filterId, and ratingName fills both filterValue and
        // filterName.
        val args = Bundle().apply {
            putString("statisticsType", "RATING")
            putLong("filterId", statistics.rating.toLong())
            putString("filterValue", statistics.ratingName)
            putString("filterName", statistics.ratingName)
            putLong("wardrobeId", statisticsWardrobeId)
        }

        findNavController().navigate(R.id.action_rating_statistics_to_statistics_result, args)
    }
    
    /**
     * 当视图被销毁时调用
     * 
     * 清理视图绑定对象的引用
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference once the view is gone, and any later `binding` access throws
        // instead of touching a destroyed view.
        _binding = null
    }
}
