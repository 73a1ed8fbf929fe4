package com.torlenor.wardrobe.pay.wechat.core

import android.app.Activity
import android.content.Context
import com.torlenor.wardrobe.pay.wechat.model.WeChatPayRequest

// Stand-in for the WeChat Pay bridge (its SDK is not served here): WeChat counts as not installed, so no payment starts.
object WeChatPayManager {
    fun isWeChatInstalled(context: Context): Boolean = false

    /**
     * Always returns false, because it defers to isWeChatInstalled.
     */
    fun registerApp(context: Context): Boolean = isWeChatInstalled(context)

    /**
     * Returns false without using the request, so callers never see a payment start.
     */
    fun startPay(activity: Activity, request: WeChatPayRequest): Boolean = isWeChatInstalled(activity)
}
