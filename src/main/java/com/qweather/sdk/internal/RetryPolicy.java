/*
 * Declares an empty abstract class with no fields, methods or state.
 */
package com.qweather.sdk.internal;

public abstract class RetryPolicy {
}
