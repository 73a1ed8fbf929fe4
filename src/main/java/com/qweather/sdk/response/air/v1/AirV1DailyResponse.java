/*
 * Holds a v1 daily air quality response: a list of AirDaily forecasts in days plus shared
 * Metadata, with plain accessors.
 */
package com.qweather.sdk.response.air.v1;

import com.qweather.sdk.response.Metadata;

import java.io.Serializable;
import java.util.List;

public class AirV1DailyResponse implements Serializable {

    /**
     * Each entry covers one forecast window with its own start and end time.
     */
    private java.util.List<AirDaily> days;

    private com.qweather.sdk.response.Metadata metadata;

    public List<AirDaily> getDays() {
        return days;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setDays(List<AirDaily> days) {
        this.days = days;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
