/*
 * Wraps android.util.Log behind a level gate. Every d, v, i, w and e call asks shouldLog first and
 * writes only when it returns true, which with the current table means WARN, ERROR and ASSERT.
 * Each level has two overloads: an eager String overload that Java sees as static, and an inline
 * lambda overload that builds its message only after the gate passes.
 */
package com.torlenor.wardrobe.utils

import android.util.Log

object Logger {
    
    const val DEFAULT_TAG = "WardrobeApp"
    
    @JvmStatic
    fun d(tag: String = DEFAULT_TAG, msg: String, tr: Throwable? = null) {
        if (shouldLog(Log.DEBUG)) {
            tr?.let { Log.d(tag, msg, it) } ?: Log.d(tag, msg)
        }
    }
    
    /**
     * The lambda runs only inside the gate, so at DEBUG it is never invoked and the cost of
     * building its string is skipped.
     */
    inline fun d(tag: String = DEFAULT_TAG, tr: Throwable? = null, msg: () -> String) {
        if (shouldLog(Log.DEBUG)) {
            val message = msg()
            tr?.let { Log.d(tag, message, it) } ?: Log.d(tag, message)
        }
    }
    
    @JvmStatic
    fun v(tag: String = DEFAULT_TAG, msg: String, tr: Throwable? = null) {
        if (shouldLog(Log.VERBOSE)) {
            tr?.let { Log.v(tag, msg, it) } ?: Log.v(tag, msg)
        }
    }
    
    inline fun v(tag: String = DEFAULT_TAG, tr: Throwable? = null, msg: () -> String) {
        if (shouldLog(Log.VERBOSE)) {
            val message = msg()
            tr?.let { Log.v(tag, message, it) } ?: Log.v(tag, message)
        }
    }
    
    @JvmStatic
    fun i(tag: String = DEFAULT_TAG, msg: String, tr: Throwable? = null) {
        if (shouldLog(Log.INFO)) {
            tr?.let { Log.i(tag, msg, it) } ?: Log.i(tag, msg)
        }
    }
    
    inline fun i(tag: String = DEFAULT_TAG, tr: Throwable? = null, msg: () -> String) {
        if (shouldLog(Log.INFO)) {
            val message = msg()
            tr?.let { Log.i(tag, message, it) } ?: Log.i(tag, message)
        }
    }
    
    @JvmStatic
    fun w(tag: String = DEFAULT_TAG, msg: String, tr: Throwable? = null) {
        if (shouldLog(Log.WARN)) {
            tr?.let { Log.w(tag, msg, it) } ?: Log.w(tag, msg)
        }
    }
    
    inline fun w(tag: String = DEFAULT_TAG, tr: Throwable? = null, msg: () -> String) {
        if (shouldLog(Log.WARN)) {
            val message = msg()
            tr?.let { Log.w(tag, message, it) } ?: Log.w(tag, message)
        }
    }
    
    @JvmStatic
    fun e(tag: String = DEFAULT_TAG, msg: String, tr: Throwable? = null) {
        if (shouldLog(Log.ERROR)) {
            tr?.let { Log.e(tag, msg, it) } ?: Log.e(tag, msg)
        }
    }
    
    inline fun e(tag: String = DEFAULT_TAG, tr: Throwable? = null, msg: () -> String) {
        if (shouldLog(Log.ERROR)) {
            val message = msg()
            tr?.let { Log.e(tag, message, it) } ?: Log.e(tag, message)
        }
    }
    
    // Only WARN and above are written
    fun shouldLog(priority: Int): Boolean {
        // This stays public because the inline overloads are copied into their callers and must be
        // able to reach it. Any priority not listed, such as an arbitrary int, is dropped.
        return when (priority) {
            Log.VERBOSE, Log.DEBUG, Log.INFO -> false
            Log.WARN, Log.ERROR, Log.ASSERT -> true
            else -> false
        }
    }
}
