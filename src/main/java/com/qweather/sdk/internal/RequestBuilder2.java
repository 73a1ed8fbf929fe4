/*
 * Declares an abstract class whose body is empty, with no members to call.
 */
package com.qweather.sdk.internal;

public abstract class RequestBuilder2 {
}
