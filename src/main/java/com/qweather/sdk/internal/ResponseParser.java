/*
 * An abstract class with no members, holding no state and no logic.
 */
package com.qweather.sdk.internal;

public abstract class ResponseParser {
}
