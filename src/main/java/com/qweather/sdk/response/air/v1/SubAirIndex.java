/*
 * Holds one sub-index value for a pollutant: a numeric aqi, a display string and a code, with
 * plain accessors.
 */
package com.qweather.sdk.response.air.v1;

public class SubAirIndex {

    /**
     * A boxed Double, so a missing value stays null rather than 0; aqiDisplay carries the text
     * form separately.
     */
    private Double aqi;

    private String aqiDisplay;

    private String code;

    public Double getAqi() {
        return aqi;
    }

    public String getAqiDisplay() {
        return aqiDisplay;
    }

    public String getCode() {
        return code;
    }

    public void setAqi(Double aqi) {
        this.aqi = aqi;
    }

    public void setAqiDisplay(String aqiDisplay) {
        this.aqiDisplay = aqiDisplay;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
