/*
 * Maps a one-based endpoint number to a geo path for city lookup, top cities, POI lookup or POI
 * range, and keeps the given parameter unchanged for the request.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;

public final class GeoPath extends Object implements RequestPath {
    public final int pathIndex;

    public GeoPath(int pathIndex, ApiParameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        // Valid pathIndex values run from 1 to 4. For example, 4 becomes index 3 and selects the
        // POI range path, while 0 or 5 throws.
        switch (IndexUtils.toIndex(this.pathIndex)) {
            case 0:
                return "geo/v2/sdk5/city/lookup";
            case 1:
                return "geo/v2/sdk5/city/top";
            case 2:
                return "geo/v2/sdk5/poi/lookup";
            case 3:
                return "geo/v2/sdk5/poi/range";
            default:
                throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "CITY_LOOKUP" : (this.pathIndex == 2 ? "CITY_TOP" : (this.pathIndex == 3 ? "POI_LOOKUP" : (this.pathIndex == 4 ? "POI_RANGE" : "null")))) + "' found");
        }
    }

    public final ApiParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
