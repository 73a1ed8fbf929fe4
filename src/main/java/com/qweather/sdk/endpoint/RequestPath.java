/*
 * Pairs a relative endpoint path with the parameter object sent with it.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.parameter.ApiParameter;

public interface RequestPath {
    String getPath();

    ApiParameter getParameter();
}
