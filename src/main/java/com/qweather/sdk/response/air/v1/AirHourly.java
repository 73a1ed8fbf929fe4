/*
 * Holds one hour of a v1 air quality forecast: a single forecast time string with its index and
 * pollutant lists, set and read through plain accessors.
 */
package com.qweather.sdk.response.air.v1;

import java.util.List;

public class AirHourly {

    private String forecastTime;

    /**
     * The getters and setters share these lists with callers rather than copying them.
     */
    private java.util.List<AirIndex> indexes;

    private java.util.List<Pollutant> pollutants;

    public String getForecastTime() {
        return forecastTime;
    }

    public List<AirIndex> getIndexes() {
        return indexes;
    }

    public List<Pollutant> getPollutants() {
        return pollutants;
    }

    public void setForecastTime(String forecastTime) {
        this.forecastTime = forecastTime;
    }

    public void setIndexes(List<AirIndex> indexes) {
        this.indexes = indexes;
    }

    public void setPollutants(List<Pollutant> pollutants) {
        this.pollutants = pollutants;
    }
}
