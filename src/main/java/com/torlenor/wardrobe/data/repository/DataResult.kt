/*
 * Wraps a repository outcome as success data, a thrown error, or loading.
 */
package com.torlenor.wardrobe.data.repository

sealed class DataResult<out T> {
    data class Success<T>(val data: T) : DataResult<T>()
    data class Error(val exception: Throwable) : DataResult<Nothing>()
    object Loading : DataResult<Nothing>()
}
