/*
 * Maps a one-based endpoint number to the sun, moon or solar-elevation-angle astronomy path and
 * keeps a generic ApiParameter for the request.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;

public final class AstronomyPath extends Object implements RequestPath {
    public final int pathIndex;

    public AstronomyPath(int pathIndex, ApiParameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        // pathIndex 1, 2 and 3 select cases 0 to 2. A value of 0 throws inside toIndex, and any
        // other value, negatives included, reaches the RuntimeException below.
        switch (IndexUtils.toIndex(this.pathIndex)) {
            case 0:
                return "/v7/sdk5/astronomy/sun";
            case 1:
                return "/v7/sdk5/astronomy/moon";
            case 2:
                return "/v7/sdk5/astronomy/solar-elevation-angle";
            default:
                throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "ASTRONOMY_SUN" : (this.pathIndex == 2 ? "ASTRONOMY_MOON" : (this.pathIndex == 3 ? "ASTRONOMY_SOLAR_ELEVATION_ANGEL" : "null"))) + "' found");
        }
    }

    public final ApiParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
