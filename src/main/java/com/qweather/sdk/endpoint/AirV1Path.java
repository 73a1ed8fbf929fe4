/*
 * Builds air-quality v1 request paths that end in the parameter's latitude and longitude, and
 * picks current, hourly or daily data from a one-based pathIndex. getPath checks the parameter
 * type before it reads the index, so a bad parameter is reported first.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.air.AirV1Parameter;

public final class AirV1Path extends Object implements RequestPath {
    public AirV1Path(int pathIndex, AirV1Parameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        ApiParameter apiParameter = this.parameter;
        AirV1Parameter airParameter;
        // The field is already typed AirV1Parameter, so this test fails only for null. The message
        // then calls getClass on null, and a NullPointerException escapes instead.
        if (!(apiParameter instanceof AirV1Parameter)) {
            throw new RuntimeException("wrong parameter '" + this.parameter.getClass() + "' found");
        } else {
            airParameter = (AirV1Parameter)apiParameter;
            switch (IndexUtils.toIndex(this.pathIndex)) {
                case 0:
                    return "airquality/v1/sdk5/current/" + ((AirV1Parameter)airParameter).getLatitude() + "/" + ((AirV1Parameter)airParameter).getLongitude();
                case 1:
                    // For example, pathIndex 2 becomes index 1 and gives
                    // airquality/v1/sdk5/hourly/ followed by the latitude, a slash and the
                    // longitude in their string forms.
                    return "airquality/v1/sdk5/hourly/" + ((AirV1Parameter)airParameter).getLatitude() + "/" + ((AirV1Parameter)airParameter).getLongitude();
                case 2:
                    return "airquality/v1/sdk5/daily/" + ((AirV1Parameter)airParameter).getLatitude() + "/" + ((AirV1Parameter)airParameter).getLongitude();
                default:
                    throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "AIR_V1_CURRENT" : (this.pathIndex == 2 ? "AIR_V1_HOURLY" : (this.pathIndex == 3 ? "AIR_V1_DAILY" : "null"))) + "' found");
            }
        }
    }

    public final int pathIndex;
    public final AirV1Parameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
