/*
 * Maps a one-based endpoint number to the ocean tide or ocean currents path and carries the
 * OceanParameter used for the request.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.ocean.OceanParameter;

public final class OceanPath extends Object implements RequestPath {
    public final int pathIndex;

    public OceanPath(int pathIndex, OceanParameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        // pathIndex 1 gives the tide path and 2 gives the currents path. A value of 0 fails in
        // toIndex, and any other value reaches the default throw.
        switch (IndexUtils.toIndex(this.pathIndex)) {
            case 0:
                return "v7/sdk5/ocean/tide";
            case 1:
                return "v7/sdk5/ocean/currents";
            default:
                throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "OCEAN_TIDE" : (this.pathIndex == 2 ? "OCEAN_CURRENTS" : "null")) + "' found");
        }
    }

    public final OceanParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
