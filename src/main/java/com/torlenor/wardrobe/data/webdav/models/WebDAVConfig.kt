/*
 * Holds WebDAV connection settings as an immutable value: recording a connection test or wiping
 * the password returns a changed copy. By default it uses a preset server URL with empty
 * credentials and no successful test. Masking helpers shorten the URL and username for display,
 * and separate checks cover completeness, URL scheme and username format. The parcel writer and
 * CREATOR must keep the same field order, and booleans travel as ints of 0 or 1.
 */
package com.torlenor.wardrobe.data.webdav.models

import android.os.Parcel
import android.os.Parcelable

/**
 * WebDAV连接配置数据模型
 * 与iOS版本兼容的数据结构
 */
data class WebDAVConfig(
    val serverUrl: String = DEFAULT_NUTCLOUD_URL,
    val username: String = "",
    val password: String = "",
    val allowUnsafeConnections: Boolean = false,
    val isValid: Boolean = false,
    val lastTestTime: Long = 0L,
    val lastTestSuccess: Boolean = false
) : Parcelable {
    
    /**
     * 检查配置是否完整
     */
    fun isConfigComplete(): Boolean {
        // isNotBlank rejects whitespace-only values, so a password of spaces counts as missing.
        return serverUrl.isNotBlank() && username.isNotBlank() && password.isNotBlank()
    }
    
    /**
     * 获取显示用的服务器信息（隐藏敏感信息）
     */
    fun getDisplayServerInfo(): String {
        return if (serverUrl.length > 20) {
            "${serverUrl.take(10)}...${serverUrl.takeLast(7)}"
        } else {
            serverUrl
        }
    }
    
    /**
     * 获取显示用的用户名（部分隐藏）
     */
    fun getDisplayUsername(): String {
        return if (username.contains("@") && username.length > 6) {
            val parts = username.split("@")
            val localPart = parts[0]
            val domain = parts[1]
            if (localPart.length > 3) {
                "${localPart.take(2)}***@$domain"
            } else {
                "***@$domain"
            }
        } else if (username.length > 4) {
            "${username.take(2)}***${username.takeLast(1)}"
        } else {
            "***"
        }
    }
    
    /**
     * 清除敏感信息（密码）
     */
    fun clearSensitiveInfo(): WebDAVConfig {
        // The validity and test fields are reset as well, so the copy reads as never tested.
        return copy(
            password = "",
            isValid = false,
            lastTestTime = 0L,
            lastTestSuccess = false
        )
    }
    
    /**
     * 更新测试结果
     */
    fun updateTestResult(success: Boolean): WebDAVConfig {
        // isValid becomes true only when the test succeeded and all three credentials are
        // non-blank, while lastTestSuccess keeps the raw outcome.
        return copy(
            isValid = success && isConfigComplete(),
            lastTestTime = System.currentTimeMillis(),
            lastTestSuccess = success
        )
    }
    
    /**
     * 检查服务器URL格式是否有效
     */
    fun isValidServerUrl(): Boolean {
        return try {
            serverUrl.startsWith("http://") || serverUrl.startsWith("https://")
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * 检查是否使用HTTP（不安全）连接
     */
    fun isHttpUrl(): Boolean {
        return serverUrl.startsWith("http://", ignoreCase = true)
    }
    
    /**
     * 检查是否使用HTTPS（安全）连接
     */
    fun isHttpsUrl(): Boolean {
        return serverUrl.startsWith("https://", ignoreCase = true)
    }
    
    /**
     * 检查坚果云用户名格式（必须包含@符号）
     */
    fun isValidUsername(): Boolean {
        // Requires only a non-blank value containing @, with no check on the parts around it.
        return username.isNotBlank() && username.contains("@")
    }
    
    /**
     * 获取应用备份目录名
     */
    fun getAppBackupDirectoryName(): String {
        // Returns a fixed name that does not depend on any field.
        return "无忧衣橱"
    }
    
    /**
     * createFromParcel reads fields in this same order, so adding or reordering one means changing
     * both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serverUrl)
        parcel.writeString(username)
        parcel.writeString(password)
        parcel.writeInt(if (allowUnsafeConnections) 1 else 0)
        parcel.writeInt(if (isValid) 1 else 0)
        parcel.writeLong(lastTestTime)
        parcel.writeInt(if (lastTestSuccess) 1 else 0)
    }
    
    override fun describeContents(): Int = 0
    
    companion object {
        const val DEFAULT_NUTCLOUD_URL = "https://dav.jianguoyun.com/dav/"
        
        @JvmField
        val CREATOR: Parcelable.Creator<WebDAVConfig> = object : Parcelable.Creator<WebDAVConfig> {
            override fun createFromParcel(parcel: Parcel): WebDAVConfig {
                return WebDAVConfig(
                    serverUrl = parcel.readString()!!,
                    username = parcel.readString()!!,
                    password = parcel.readString()!!,
                    allowUnsafeConnections = parcel.readInt() != 0,
                    isValid = parcel.readInt() != 0,
                    lastTestTime = parcel.readLong(),
                    lastTestSuccess = parcel.readInt() != 0
                )
            }
            
            override fun newArray(size: Int): Array<WebDAVConfig?> = arrayOfNulls(size)
        }

        /**
         * 创建默认的坚果云配置
         */
        fun createDefault(): WebDAVConfig {
            return WebDAVConfig()
        }

        /**
         * 创建用户的WebDAV配置
         */
        fun create(
            username: String,
            password: String,
            serverUrl: String = DEFAULT_NUTCLOUD_URL,
            allowUnsafeConnections: Boolean = false
        ): WebDAVConfig {
            // isValid and the test fields keep their false or zero defaults until updateTestResult
            // is called.
            return WebDAVConfig(
                serverUrl = serverUrl,
                username = username,
                password = password,
                allowUnsafeConnections = allowUnsafeConnections
            )
        }
    }
}
