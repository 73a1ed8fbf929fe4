/*
 * Maps a one-based endpoint number to the current-warning or warning-list path and keeps a generic
 * ApiParameter to send with it.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;

public final class WarningPath extends Object implements RequestPath {
    public final int pathIndex;

    public WarningPath(int pathIndex, ApiParameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        // pathIndex 1 selects current warnings and 2 selects the list. A value of 0 fails in
        // toIndex, and other values throw below.
        switch (IndexUtils.toIndex(this.pathIndex)) {
            case 0:
                return "v7/sdk5/warning/now";
            case 1:
                return "v7/sdk5/warning/list";
            default:
                throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "WARNING_NOW" : (this.pathIndex == 2 ? "WARNING_LIST" : "null")) + "' found");
        }
    }

    public final ApiParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
