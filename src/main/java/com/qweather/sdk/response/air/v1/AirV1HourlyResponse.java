/*
 * Holds a v1 hourly air quality response: a list of AirHourly entries plus shared Metadata, set
 * and read with plain accessors.
 */
package com.qweather.sdk.response.air.v1;

import com.qweather.sdk.response.Metadata;

import java.io.Serializable;
import java.util.List;

public class AirV1HourlyResponse implements Serializable {

    /**
     * Each entry carries its own forecastTime; the list is returned as stored.
     */
    private java.util.List<AirHourly> hours;

    /**
     * 元数据
     */
    private com.qweather.sdk.response.Metadata metadata;

    public List<AirHourly> getHours() {
        return hours;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setHours(List<AirHourly> hours) {
        this.hours = hours;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
