// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: a day of the forecast reply.
package com.qweather.sdk.response.weather;

public class WeatherDaily {
    private String fxDate;
    private String textDay;
    private String tempMin;
    private String tempMax;
    private String iconDay;

    public String getFxDate() {
        return fxDate;
    }

    public String getTextDay() {
        return textDay;
    }

    public String getTempMin() {
        return tempMin;
    }

    public String getTempMax() {
        return tempMax;
    }

    public String getIconDay() {
        return iconDay;
    }
}
