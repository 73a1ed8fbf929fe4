/*
 * Holds solar position results: hour angle, azimuth, elevation and solar hour, all as strings,
 * plus a status code and a Refer. Unlike its sibling responses it does not extend BaseResponse and
 * declares its own code field. As a result, code written against BaseResponse cannot accept this
 * type.
 */
package com.qweather.sdk.response.astronomy;

import com.qweather.sdk.response.Refer;

import java.io.Serializable;

public class AstronomySolarElevationAngleResponse implements Serializable {
    private String code;
    /**
     * The angle and hour values are strings, so arithmetic on them needs an explicit parse such as
     * Double.parseDouble. That parse fails on null or non-numeric text.
     */
    private String hourAngle;
    private Refer refer;
    private String solarAzimuthAngle;
    private String solarElevationAngle;
    private String solarHour;

    public String getCode() {
        return this.code;
    }

    public String getHourAngle() {
        return this.hourAngle;
    }

    public Refer getRefer() {
        return this.refer;
    }

    public String getSolarAzimuthAngle() {
        return this.solarAzimuthAngle;
    }

    public String getSolarElevationAngle() {
        return this.solarElevationAngle;
    }

    public String getSolarHour() {
        return this.solarHour;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHourAngle(String hourAngle) {
        this.hourAngle = hourAngle;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    public void setSolarAzimuthAngle(String solarAzimuthAngle) {
        this.solarAzimuthAngle = solarAzimuthAngle;
    }

    public void setSolarElevationAngle(String solarElevationAngle) {
        this.solarElevationAngle = solarElevationAngle;
    }

    public void setSolarHour(String solarHour) {
        this.solarHour = solarHour;
    }
}
