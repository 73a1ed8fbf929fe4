/*
 * Maps a one-based endpoint number to the one-day or three-day indices path and carries the
 * IndicesParameter that the request sends with it.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.indices.IndicesParameter;

public final class IndicesPath extends Object implements RequestPath {
    public final int pathIndex;

    public IndicesPath(int pathIndex, IndicesParameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        // Only pathIndex 1 and 2 are accepted. For 2, subtracting one gives case 1, the three-day
        // path, and other values throw.
        switch (IndexUtils.toIndex(this.pathIndex)) {
            case 0:
                return "v7/sdk5/indices/1d";
            case 1:
                return "v7/sdk5/indices/3d";
            default:
                throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "INDICES_1D" : (this.pathIndex == 2 ? "INDICES_3D" : "null")) + "' found");
        }
    }

    public final IndicesParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
