/*
 * Holds a v1 current air quality response: index values, pollutants, stations and shared Metadata,
 * each exposed by a getter and setter. It declares Serializable but holds no logic, so every field
 * is whatever the last setter assigned, or null.
 */
package com.qweather.sdk.response.air.v1;

import com.qweather.sdk.response.Metadata;

import java.io.Serializable;
import java.util.List;

/**
 * 空气质量 v1 实时响应
 */
public class AirV1CurrentResponse implements Serializable {

    private java.util.List<AirIndex> indexes;

    /**
     * This is the same Metadata type used by the daily, hourly and station v1 responses.
     */
    private com.qweather.sdk.response.Metadata metadata;

    private java.util.List<Pollutant> pollutants;

    private java.util.List<Station> stations;

    public List<AirIndex> getIndexes() {
        return indexes;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public List<Pollutant> getPollutants() {
        return pollutants;
    }

    public List<Station> getStations() {
        return stations;
    }

    public void setIndexes(List<AirIndex> indexes) {
        this.indexes = indexes;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setPollutants(List<Pollutant> pollutants) {
        this.pollutants = pollutants;
    }

    public void setStations(List<Station> stations) {
        this.stations = stations;
    }
}
