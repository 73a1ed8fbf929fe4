/*
 * Pairs a list of alerts with shared metadata for one query. Both start null, and the list is kept
 * by reference, so no alerts may appear as null or as an empty list.
 */
package com.qweather.sdk.response.alert;

import java.io.Serializable;
import java.util.List;

public class WeatherAlertCurrentResponse implements Serializable {
    private List<WeatherAlert> alerts;
    private WeatherAlertMetadata metadata;

    public List<WeatherAlert> getAlerts() {
        return this.alerts;
    }

    public WeatherAlertMetadata getMetadata() {
        return this.metadata;
    }

    public void setAlerts(List<WeatherAlert> alerts) {
        this.alerts = alerts;
    }

    public void setMetadata(WeatherAlertMetadata weatherAlertMetadata) {
        this.metadata = weatherAlertMetadata;
    }
}
