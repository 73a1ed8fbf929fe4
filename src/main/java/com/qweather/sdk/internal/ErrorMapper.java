/*
 * Declares an abstract class with an empty body and no behavior.
 */
package com.qweather.sdk.internal;

public abstract class ErrorMapper {
}
