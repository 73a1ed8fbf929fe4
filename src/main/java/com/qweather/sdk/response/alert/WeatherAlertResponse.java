/*
 * Wraps a single alert rather than a list, together with the same metadata type the current-alert
 * holder uses. Both fields start null until set.
 */
package com.qweather.sdk.response.alert;

import java.io.Serializable;

public class WeatherAlertResponse implements Serializable {
    private WeatherAlert alert;
    private WeatherAlertMetadata metadata;

    public WeatherAlert getAlert() {
        return this.alert;
    }

    public WeatherAlertMetadata getMetadata() {
        return this.metadata;
    }

    public void setAlert(WeatherAlert weatherAlert) {
        this.alert = weatherAlert;
    }

    public void setMetadata(WeatherAlertMetadata weatherAlertMetadata) {
        this.metadata = weatherAlertMetadata;
    }
}
