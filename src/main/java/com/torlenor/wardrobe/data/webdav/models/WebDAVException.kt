package com.torlenor.wardrobe.data.webdav.models

/**
 * WebDAV异常类
 */
data class WebDAVException(
    val type: WebDAVErrorType,
    val code: Int = 0,
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause)
