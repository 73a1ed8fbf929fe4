/*
 * Holds loading and error state as LiveData that is exposed read-only, and runs coroutines in
 * viewModelScope that send failures to handleException. By default handleException prints the
 * stack trace, and subclasses override it. launchWithException relies on the coroutine exception
 * handler alone, while safeLaunch also catches Exceptions inside the coroutine.
 */
package com.torlenor.wardrobe.ui.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 基础ViewModel类
 * 提供通用的ViewModel功能
 */
abstract class BaseViewModel : ViewModel() {
    
    private val _isLoading = MutableLiveData<Boolean>()
    /**
     * Only this class's methods write the mutable backing field, and outside code observes this
     * read-only view.
     */
    val isLoading: LiveData<Boolean> = _isLoading
    
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage
    
    // 定义CoroutineExceptionHandler
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        handleException(throwable)
    }
    
    /**
     * 处理异常
     */
    protected open fun handleException(throwable: Throwable) {
        // 默认实现打印堆栈跟踪，可以在子类中重写以添加其他处理逻辑
        throwable.printStackTrace()
    }
    
    /**
     * 在协程中安全执行代码块，自动添加异常处理
     */
    protected fun launchWithException(block: suspend CoroutineScope.() -> Unit) {
        // An uncaught failure in block reaches exceptionHandler, which calls handleException after
        // the coroutine has failed.
        viewModelScope.launch(exceptionHandler) {
            block()
        }
    }
    
    /**
     * 在协程中执行代码块，捕获的异常交给handleException处理
     */
    fun safeLaunch(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(exceptionHandler) {
            // Exceptions go to handleException directly here. Throwables that are not Exceptions
            // still reach exceptionHandler.
            try {
                block()
            } catch (e: Exception) {
                handleException(e)
            }
        }
    }
    
    /**
     * 显示加载中
     */
    protected open fun showLoading() {
        // Setting value directly must happen on the main thread.
        _isLoading.value = true
    }
    
    /**
     * 隐藏加载中
     */
    protected open fun hideLoading() {
        _isLoading.value = false
    }
    
    /**
     * 显示错误信息
     */
    open fun showError(message: String) {
        // Each call sets the value again, so observers are notified even when the same message
        // repeats.
        _errorMessage.value = message
    }
    
    /**
     * 显示成功信息
     */
    protected open fun showSuccess(message: String) {
    }
}
