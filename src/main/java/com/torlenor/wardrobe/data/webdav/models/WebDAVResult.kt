/*
 * Wraps a WebDAV outcome as either Success carrying data or Error carrying a WebDAVException.
 * Error extends WebDAVResult<Nothing>, so through the out variance it fits any WebDAVResult<T>.
 */
package com.torlenor.wardrobe.data.webdav.models

/**
 * WebDAV操作结果
 */
sealed class WebDAVResult<out T> {
    data class Success<T>(val data: T) : WebDAVResult<T>()
    data class Error(val exception: WebDAVException) : WebDAVResult<Nothing>()
    
    fun isSuccess(): Boolean = this is Success
    fun isError(): Boolean = this is Error
    
    fun getOrNull(): T? = when (this) {
        is Success -> data
        is Error -> null
    }
    
    fun getErrorOrNull(): WebDAVException? = when (this) {
        is Success -> null
        is Error -> exception
    }
}
