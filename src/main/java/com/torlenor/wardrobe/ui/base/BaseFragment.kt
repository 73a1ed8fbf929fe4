/*
 * Gives fragments a ViewBinding-based setup tied to the view's lifecycle. onCreateView creates the
 * binding, and onViewCreated then calls initView, initListeners and initData. lazyLoadData runs on
 * the first onResume after each view is created, guarded by isLoaded. onDestroyView clears both
 * the binding and the flag, so a fragment whose view is rebuilt sets everything up again.
 */
package com.torlenor.wardrobe.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * 基础Fragment类
 * 提供通用的Fragment功能和ViewBinding支持
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    
    // 直接使用ViewBinding实例，但使用可空类型
    private var _binding: VB? = null
    /**
     * Valid only between onCreateView and onDestroyView. Outside that span, !! throws a
     * NullPointerException.
     */
    protected val binding: VB
        get() = _binding!!
    
    // 标志：是否已经加载过数据
    private var isLoaded = false
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 初始化ViewBinding
        _binding = getViewBinding(inflater, container)
        // The root returned here is the view that onViewCreated later receives.
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 初始化视图和数据
        initView()
        initListeners()
        // initData runs every time a view is created, while lazyLoadData runs at most once per
        // view.
        initData()
    }
    
    // 只在第一次可见时加载数据
    override fun onResume() {
        super.onResume()
        // For example, the first resume loads data, but pausing and resuming again skips it. After
        // onDestroyView resets the flag, the next view's first resume loads again.
        if (!isLoaded) {
            lazyLoadData()
            isLoaded = true
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here. Resetting isLoaded
        // makes a recreated view trigger lazyLoadData again.
        _binding = null
        isLoaded = false
    }
    
    /**
     * 设置ViewBinding
     * 子类需要实现此方法
     */
    protected abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB
    
    /**
     * 初始化视图
     * 子类需要实现此方法
     */
    protected abstract fun initView()
    
    /**
     * 初始化监听器
     * 子类可以选择性实现
     */
    protected open fun initListeners() {
        // 默认实现为空，子类可以选择性重写
    }
    
    /**
     * 初始化数据
     * 子类需要实现此方法
     */
    protected abstract fun initData()
    
    /**
     * 懒加载数据
     * 子类可以选择性重写，在Fragment第一次可见时调用
     */
    protected open fun lazyLoadData() {
        // 默认实现为空，子类可以选择性重写
    }
    
    /**
     * 显示加载中
     */
    protected open fun showLoading() {
    }
    
    /**
     * 隐藏加载中
     */
    protected open fun hideLoading() {
    }
    
    /**
     * 显示错误信息
     */
    protected open fun showError(message: String) {
    }
    
    /**
     * 显示空状态
     */
    protected open fun showEmpty() {
    }
    
    /**
     * 设置点击事件
     */
    protected fun setOnClickListener(vararg views: View, onClick: (View) -> Unit) {
        // Every listed view shares the same onClick, which is passed the view that was clicked.
        views.forEach { view ->
            view.setOnClickListener { onClick(it) }
        }
    }
}
