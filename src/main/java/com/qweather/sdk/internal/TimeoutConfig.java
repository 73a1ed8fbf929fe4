/*
 * An abstract class with an empty body, defining no fields or methods.
 */
package com.qweather.sdk.internal;

public abstract class TimeoutConfig {
}
