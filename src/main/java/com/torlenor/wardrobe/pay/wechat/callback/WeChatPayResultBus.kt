package com.torlenor.wardrobe.pay.wechat.callback

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

// Holds the last WeChat Pay callback until the member screen consumes it.
object WeChatPayResultBus {
    private val _events = MutableStateFlow<WeChatPayCallbackEvent?>(null)
    val events: StateFlow<WeChatPayCallbackEvent?> = _events

    fun markConsumed(id: Long) {
        // Clears only if the held event still has this id, so a callback that arrived meanwhile
        // survives.
        _events.update { if (it?.id == id) null else it }
    }
}
