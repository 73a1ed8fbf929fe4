/*
 * Holds one day of a v1 air quality forecast: a time window given by start and end strings, plus
 * lists of index values and pollutants. Fields are null until their setters run.
 */
package com.qweather.sdk.response.air.v1;

import java.util.List;

public class AirDaily {

    /**
     * Start and end times are plain strings with no ordering check between them.
     */
    private String forecastEndTime;

    private String forecastStartTime;

    /**
     * Both lists are stored and returned by reference.
     */
    private java.util.List<AirIndex> indexes;

    private java.util.List<Pollutant> pollutants;

    public String getForecastEndTime() {
        return forecastEndTime;
    }

    public String getForecastStartTime() {
        return forecastStartTime;
    }

    public List<AirIndex> getIndexes() {
        return indexes;
    }

    public List<Pollutant> getPollutants() {
        return pollutants;
    }

    public void setForecastEndTime(String forecastEndTime) {
        this.forecastEndTime = forecastEndTime;
    }

    public void setForecastStartTime(String forecastStartTime) {
        this.forecastStartTime = forecastStartTime;
    }

    public void setIndexes(List<AirIndex> indexes) {
        this.indexes = indexes;
    }

    public void setPollutants(List<Pollutant> pollutants) {
        this.pollutants = pollutants;
    }
}
