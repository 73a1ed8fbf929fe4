/*
 * Enumerates failure categories for WebDAV operations, from network errors to cancellation.
 */
package com.torlenor.wardrobe.data.webdav.models

/**
 * WebDAV操作错误类型
 */
enum class WebDAVErrorType {
    NETWORK_ERROR,
    AUTHENTICATION_FAILED,
    FILE_NOT_FOUND,
    SERVER_ERROR,
    INVALID_RESPONSE,
    IOS_MIGRATION_FAILED,
    CANCELLED,
    UNKNOWN
}
