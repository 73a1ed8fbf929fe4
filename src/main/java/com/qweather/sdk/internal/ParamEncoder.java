/*
 * An abstract class with no fields or methods, so it encodes nothing.
 */
package com.qweather.sdk.internal;

public abstract class ParamEncoder {
}
