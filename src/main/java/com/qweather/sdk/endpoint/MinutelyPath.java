/*
 * Pairs a MinutelyParameter with one fixed minutely request path. getPath takes no index, so it
 * cannot fail and does not read the parameter.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.minutely.MinutelyParameter;

public final class MinutelyPath extends Object implements RequestPath {
    @Override
    public String getPath() {
        return "v7/sdk5/minutely/5m";
    }

    public final MinutelyParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }

    public MinutelyPath(MinutelyParameter parameter) {
        this.parameter = parameter;
    }
}
