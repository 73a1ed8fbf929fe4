/*
 * Gives activities a ViewBinding-based setup. onCreate gets the binding from the subclass, sets
 * its root as the content view, and then calls initView, initListeners and initData in that order.
 * The binding is cleared in onDestroy, and the loading and error hooks do nothing unless
 * overridden.
 */
package com.torlenor.wardrobe.ui.base

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * 基础Activity类
 * 提供通用的Activity功能和ViewBinding支持
 */
abstract class BaseActivity<VB : ViewBinding> : ThemeAwareAppCompatActivity() {
    
    // 直接使用ViewBinding实例，但使用可空类型
    private var _binding: VB? = null
    /**
     * Reading this before getViewBinding runs in onCreate, or after onDestroy, throws a
     * NullPointerException through !!.
     */
    protected val binding: VB
        get() = _binding!!
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 初始化ViewBinding
        _binding = getViewBinding()
        // _binding must be assigned before this line because the getter asserts it is not null.
        setContentView(binding.root)
        
        // 初始化视图和数据
        initView()
        // Listeners are attached after initView has set up the views, and data is loaded last.
        initListeners()
        initData()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }
    
    /**
     * 设置ViewBinding
     * 子类需要实现此方法
     */
    protected abstract fun getViewBinding(): VB
    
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
     * 设置点击事件
     */
    protected fun setOnClickListener(vararg views: View, onClick: (View) -> Unit) {
        // Each view gets its own listener around the same onClick, which receives the clicked view
        // so one handler can tell them apart.
        views.forEach { view ->
            view.setOnClickListener { onClick(it) }
        }
    }
}
