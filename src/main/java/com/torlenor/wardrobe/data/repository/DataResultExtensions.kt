package com.torlenor.wardrobe.data.repository

/**
 * True only for Success; every other result is false.
 */
val DataResult<*>.isSuccess: Boolean get() = this is DataResult.Success

/** The value of a Success, otherwise null. */
fun <T> DataResult<T>.getData(): T? = (this as? DataResult.Success)?.data

/** The message of an Error's exception, otherwise an empty string. */
fun DataResult<*>.getErrorMsg(): String = (this as? DataResult.Error)?.exception?.message.orEmpty()

/** Rethrows an Error's exception, so a transaction around the call rolls back. */
internal fun DataResult<*>.throwOnRepositoryError() {
    // Only an Error throws, and it rethrows its stored exception; any other result returns
    // normally.
    if (this is DataResult.Error) throw exception
}
