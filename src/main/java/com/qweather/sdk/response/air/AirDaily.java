/*
 * Holds one day of an AQI forecast as strings: date, AQI value, level, category and primary
 * pollutant. Every field has a getter and setter and is null until set; no parsing or validation
 * is done.
 */
package com.qweather.sdk.response.air;

/**
 * AQI预报
 */
public class AirDaily {

    /**
     * 预报日期
     */
    private String fxDate;

    /**
     * 预报的AQI
     */
    private String aqi;

    /**
     * 预报当日AQI污染等级
     */
    private String level;

    /**
     * 预报当日AQI类别
     */
    private String category;

    /**
     * 预报当日的首要污染物
     */
    private String primary;


    /**
     * aqi is kept as text, so callers must convert it before any numeric comparison.
     */
    public String getAqi() {
        return aqi;
    }

    public String getCategory() {
        return category;
    }

    public String getFxDate() {
        return fxDate;
    }

    public String getLevel() {
        return level;
    }

    public String getPrimary() {
        return primary;
    }


    public void setAqi(String aqi) {
        this.aqi = aqi;
    }


    public void setCategory(String category) {
        this.category = category;
    }


    public void setFxDate(String fxDate) {
        this.fxDate = fxDate;
    }


    public void setLevel(String level) {
        this.level = level;
    }


    public void setPrimary(String primary) {
        this.primary = primary;
    }
}
