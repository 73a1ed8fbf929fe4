package com.torlenor.wardrobe.data.repository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Base of the DAO-backed repositories. T is the model type, D the DAO; the DAO is passed to the
 * constructor or supplied by overriding [dao].
 */
abstract class BaseRepository<T, D>(dao: D? = null) {
    private val baseDao: D? = dao

    /**
     * A subclass that passes no DAO to the constructor must override this, or every access throws
     * IllegalStateException naming the subclass.
     */
    open val dao: D
        get() = baseDao ?: throw IllegalStateException("${javaClass.simpleName} has no dao")
}

/**
 * Runs [block] on the IO dispatcher and wraps its value in [DataResult.Success], or any exception
 * in [DataResult.Error]. Cancellation is rethrown.
 */
suspend fun <T> safeCall(block: suspend () -> T): DataResult<T> = try {
    DataResult.Success(withContext(Dispatchers.IO) { block() })
} catch (e: CancellationException) {
    // Cancellation has to propagate so the calling coroutine stops, instead of being reported as
    // an Error.
    throw e
} catch (e: Exception) {
    DataResult.Error(e)
}

/**
 * Maps each emission to [DataResult.Success]; an upstream failure becomes a final
 * [DataResult.Error].
 */
fun <T> Flow<T>.asDataResult(): Flow<DataResult<T>> =
    map<T, DataResult<T>> { DataResult.Success(it) }.catch { emit(DataResult.Error(it)) }
