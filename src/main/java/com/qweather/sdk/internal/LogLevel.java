/*
 * Declares an empty abstract class that defines no constants or methods.
 */
package com.qweather.sdk.internal;

public abstract class LogLevel {
}
