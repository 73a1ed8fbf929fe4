/*
 * Builds the air-quality station request path by adding the parameter's location id to the end.
 * There is no index, so every instance maps to the one station endpoint.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.air.AirV1StationParameter;

public final class AirV1StationPath extends Object implements RequestPath {
    @Override
    public String getPath() {
        ApiParameter apiParameter = this.parameter;
        AirV1StationParameter stationParameter;
        // This fails only on a null parameter, and there the getClass call in the message throws a
        // NullPointerException first.
        if (!(apiParameter instanceof AirV1StationParameter)) {
            throw new RuntimeException("wrong parameter '" + this.parameter.getClass() + "' found");
        } else {
            stationParameter = (AirV1StationParameter)apiParameter;
            return "airquality/v1/sdk5/station/" + ((AirV1StationParameter)stationParameter).getLocationId();
        }
    }

    public final AirV1StationParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }

    public AirV1StationPath(AirV1StationParameter parameter) {
        this.parameter = parameter;
    }
}
