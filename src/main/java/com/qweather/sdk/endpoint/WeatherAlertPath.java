/*
 * Builds the current weather-alert path from the parameter's latitude and longitude. It has no
 * index field and always targets this one endpoint.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.alert.WeatherAlertCurrentParameter;

public final class WeatherAlertPath extends Object implements RequestPath {
    @Override
    public String getPath() {
        // toIndex(1) returns 0, so this check passes and execution always moves on to the
        // parameter test.
        if (IndexUtils.toIndex(1) != 0) {
            throw new RuntimeException("unknown path 'ALERT_CURRENT' found");
        } else {
            ApiParameter apiParameter = this.parameter;
            WeatherAlertCurrentParameter alertParameter;
            // The field type makes this test fail only for null, where getClass in the message
            // throws a NullPointerException. Otherwise the path ends in latitude/longitude.
            if (!(apiParameter instanceof WeatherAlertCurrentParameter)) {
                throw new RuntimeException("wrong parameter '" + this.parameter.getClass() + "' found");
            } else {
                alertParameter = (WeatherAlertCurrentParameter)apiParameter;
                return "weatheralert/v1/current/" + ((WeatherAlertCurrentParameter)alertParameter).getLatitude() + "/" + ((WeatherAlertCurrentParameter)alertParameter).getLongitude();
            }
        }
    }

    public final WeatherAlertCurrentParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }

    public WeatherAlertPath(WeatherAlertCurrentParameter parameter) {
        this.parameter = parameter;
    }
}
