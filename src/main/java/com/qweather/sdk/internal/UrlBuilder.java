/*
 * Declares an abstract class with no members, so it builds nothing itself.
 */
package com.qweather.sdk.internal;

public abstract class UrlBuilder {
}
