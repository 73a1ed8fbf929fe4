/*
 * Acts as an app-wide singleton that exposes home refresh, app initialization and session expiry
 * as LiveData. Callers on any thread request a refresh through one of the on… callbacks. Each
 * callback fills in a source string, reason text and silent flag, then passes them to
 * triggerHomeRefresh. That method builds the event, stamping its time on the calling thread, and
 * posts the assignment to the main looper, because LiveData's value setter must run on the main
 * thread. Observers see only the latest value each LiveData holds.
 */
package com.torlenor.wardrobe.manager

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 刷新事件管理器
 */
@Singleton
class RefreshEventManager @Inject constructor() {

    companion object {
        private const val TAG = "RefreshEventManager"
    }

    /**
     * Private mutable holders are exposed through read-only LiveData views, so only this class can
     * emit.
     */
    private val _homeRefreshEvent = MutableLiveData<RefreshEvent>()
    val homeRefreshEvent: LiveData<RefreshEvent> = _homeRefreshEvent

    /**
     * APP初始化完成事件 - 当初始化完成时发送
     */
    private val _appInitializedEvent = MutableLiveData<Boolean>()
    val appInitializedEvent: LiveData<Boolean> = _appInitializedEvent

    /**
     * 会话过期事件
     */
    private val _sessionExpiredEvent = MutableLiveData<SessionExpiredEvent>()
    val sessionExpiredEvent: LiveData<SessionExpiredEvent> = _sessionExpiredEvent

    /**
     * 刷新事件数据类
     */
    data class RefreshEvent(
        val triggerSource: String, // 触发源："app_initialization", "data_change", "wardrobe_switch", "user_action", "network_restored"
        val changeType: String? = null, // 变更类型
        val reason: String? = null, // 刷新原因
        val silent: Boolean = false, // 是否静默刷新
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * 会话过期事件数据类
     */
    data class SessionExpiredEvent(
        val message: String,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * 触发首页刷新事件
     */
    fun triggerHomeRefresh(
        source: String,
        changeType: String? = null,
        reason: String? = null,
        silent: Boolean = false
    ) {
        /**
         * The timestamp default is evaluated here, before posting, so it records when the refresh
         * was requested rather than when it was delivered.
         */
        val event = RefreshEvent(
            triggerSource = source,
            changeType = changeType,
            reason = reason,
            silent = silent
        )
        // 确保在主线程中发送事件
        Handler(Looper.getMainLooper()).post {
            // Each call posts its own runnable, so events are assigned on the main thread in call
            // order.
            _homeRefreshEvent.value = event
        }
    }

    /**
     * 通知APP初始化完成
     */
    fun notifyAppInitialized() {
        // postValue works from any thread; if it is called several times before the main thread
        // runs, only the last value is kept.
        _appInitializedEvent.postValue(true)

        // 同时触发首页刷新事件
        triggerHomeRefresh(
            source = "app_initialization",
            reason = "应用初始化完成",
            silent = false
        )
    }

    /**
     * 通知会话过期
     */
    fun notifySessionExpired(message: String) {
        // 确保在主线程中发送事件
        Handler(Looper.getMainLooper()).post {
            // Posted the same way as refresh events, so a background caller can report expiry.
            _sessionExpiredEvent.value = SessionExpiredEvent(message = message)
        }
    }

    /**
     * 衣物数据变更回调
     */
    fun onDataChanged(changeType: String, details: String? = null) {
        // Example: changeType "X" with details "Y" gives the reason "数据变更: X - Y"; with null
        // details the reason is "数据变更: X". Data changes always refresh silently.
        triggerHomeRefresh(
            source = "data_change",
            changeType = changeType,
            reason = "数据变更: $changeType${if (details != null) " - $details" else ""}",
            silent = true
        )
    }

    /**
     * 衣橱切换回调
     */
    fun onWardrobeSwitched(wardrobeId: Long, wardrobeName: String?) {
        // A null name falls back to the id; for example, id 7 gives "切换到衣橱: ID:7".
        triggerHomeRefresh(
            source = "wardrobe_switch",
            reason = "切换到衣橱: ${wardrobeName ?: "ID:$wardrobeId"}",
            silent = false
        )
    }

    /**
     * 用户主动刷新回调
     */
    fun onUserRefresh(reason: String = "用户手动刷新") {
        triggerHomeRefresh(
            source = "user_action",
            reason = reason,
            silent = false
        )
    }

    /**
     * 网络状态变化回调
     */
    fun onNetworkStateChanged(isConnected: Boolean) {
        // 网络恢复时静默刷新
        if (isConnected) {
            // A lost connection (false) emits nothing.
            triggerHomeRefresh(
                source = "network_restored",
                reason = "网络连接已恢复",
                silent = true
            )
        }
    }

    /**
     * 获取刷新统计信息
     */
    fun getRefreshStats(): Map<String, Int> {
        return mapOf(
            "total_refresh_events" to 0
        )
    }

    /**
     * 重置初始化完成状态
     */
    fun reset() {
        // Only the initialization flag is reset; the last refresh and expiry events are still held
        // by their LiveData.
        _appInitializedEvent.postValue(false)
    }
}
