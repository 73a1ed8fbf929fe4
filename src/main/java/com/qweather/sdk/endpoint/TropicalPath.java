/*
 * Maps a one-based endpoint number to the storm list, storm track or storm forecast tropical path
 * and keeps a generic ApiParameter for the request.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;

public final class TropicalPath extends Object implements RequestPath {
    public final int pathIndex;

    public TropicalPath(int pathIndex, ApiParameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        // Accepted pathIndex values are 1 to 3, shifted to cases 0 to 2. For example, 3 gives the
        // storm-forecast path, and any other value throws.
        switch (IndexUtils.toIndex(this.pathIndex)) {
            case 0:
                return "v7/sdk5/tropical/storm-list";
            case 1:
                return "v7/sdk5/tropical/storm-track";
            case 2:
                return "v7/sdk5/tropical/storm-forecast";
            default:
                throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "TROPICAL_LIST" : (this.pathIndex == 2 ? "TROPICAL_TRACK" : (this.pathIndex == 3 ? "TROPICAL_FORECAST" : "null"))) + "' found");
        }
    }

    public final ApiParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
