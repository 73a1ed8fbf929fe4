/*
 * An abstract class with no members, so it defines nothing to call.
 */
package com.qweather.sdk.internal;

public abstract class HeaderFactory {
}
