/*
 * Reads the active network through ConnectivityManager and reports it as a boolean, a NetworkType,
 * a Chinese label or a multi-line summary. Each query looks up the system service on every call,
 * so results reflect the moment of the call. The WiFi, mobile and label helpers build on
 * getNetworkType instead of repeating the lookup.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

object NetworkUtils {
    
    /**
     * 检查网络是否可用
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        
        val network = connectivityManager.activeNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        
        // Capabilities are null when there is no active network or its capabilities cannot be
        // read, and both cases give false. Only the INTERNET capability is checked.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }
    
    /**
     * 获取网络类型
     */
    fun getNetworkType(context: Context): NetworkType {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        
        val network = connectivityManager.activeNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        
        // The order decides mixed cases: a network reporting both WIFI and CELLULAR transports
        // counts as WIFI. Any other transport, such as Bluetooth, falls through to NONE, as does a
        // missing network.
        return when {
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> NetworkType.WIFI
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> NetworkType.MOBILE
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> NetworkType.ETHERNET
            else -> NetworkType.NONE
        }
    }
    
    /**
     * 检查WiFi是否连接
     */
    fun isWifiConnected(context: Context): Boolean {
        return getNetworkType(context) == NetworkType.WIFI
    }
    
    /**
     * 检查移动网络是否连接
     */
    fun isMobileConnected(context: Context): Boolean {
        return getNetworkType(context) == NetworkType.MOBILE
    }
    
    /**
     * 获取网络类型名称
     */
    fun getNetworkTypeName(context: Context): String {
        // This when is an exhaustive expression over the enum, so adding a NetworkType value stops
        // compilation until it has a label.
        return when (getNetworkType(context)) {
            NetworkType.WIFI -> "WiFi"
            NetworkType.MOBILE -> "移动网络"
            NetworkType.ETHERNET -> "以太网"
            NetworkType.NONE -> "无网络"
        }
    }
    
    /**
     * 检查网络是否为计费网络
     */
    fun isActiveNetworkMetered(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.isActiveNetworkMetered
    }
    
    /**
     * 获取网络详细信息
     */
    fun getNetworkInfo(context: Context): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        
        val network = connectivityManager.activeNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        
        // Status, type and metering each come from a separate lookup, so if the network changes
        // while the string is built, the lines can describe different moments.
        return buildString {
            append("网络状态: ${if (isNetworkAvailable(context)) "已连接" else "未连接"}\n")
            append("网络类型: ${getNetworkTypeName(context)}\n")
            append("计费网络: ${if (isActiveNetworkMetered(context)) "是" else "否"}\n")
            
            // The bandwidth lines are left out when no capabilities are available, and the final
            // line has no trailing newline.
            capabilities?.let { caps ->
                append("下行带宽: ${caps.linkDownstreamBandwidthKbps}Kbps\n")
                append("上行带宽: ${caps.linkUpstreamBandwidthKbps}Kbps")
            }
        }
    }
    
    /**
     * 网络类型枚举
     */
    enum class NetworkType {
        WIFI,
        MOBILE,
        ETHERNET,
        /**
         * NONE stands for both no active network and an unrecognised transport.
         */
        NONE
    }
}
