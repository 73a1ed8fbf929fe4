package com.torlenor.wardrobe.data.network

/**
 * Result of a backend call. Error keeps the HTTP or mapped code (-1 when unknown), a message that
 * may be blank, and the cause.
 */
sealed class NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>()

    data class Error<T>(
        val code: Int = -1,
        val message: String = "",
        val exception: Throwable? = null
    ) : NetworkResult<T>()

    /**
     * Typed as Nothing so one instance fits any NetworkResult<T>.
     */
    object Loading : NetworkResult<Nothing>()

    companion object {
        fun <T> success(data: T): NetworkResult<T> = Success(data)

        /**
         * The argument order is message then code, unlike Error. A null message is stored as "".
         */
        fun <T> error(message: String?, errorCode: Int = -1, exception: Throwable? = null): NetworkResult<T> =
            Error(errorCode, message.orEmpty(), exception)

        fun <T> loading(): NetworkResult<T> = Loading
    }
}
