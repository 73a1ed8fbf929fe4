/*
 * An abstract class that declares no members and holds no state.
 */
package com.qweather.sdk.internal;

public abstract class ConnectionPool {

}
