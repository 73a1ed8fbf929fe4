/*
 * Declares an abstract class with no fields, constructors or methods.
 */
package com.qweather.sdk.internal;

public abstract class ApiCache {
}
