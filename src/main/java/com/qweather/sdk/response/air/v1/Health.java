/*
 * Holds the health part of an air quality reading: an effect text and a HealthAdvice object split
 * by population group, both reached through plain accessors.
 */
package com.qweather.sdk.response.air.v1;

public class Health {

    /**
     * 健康建议
     */
    private HealthAdvice advice;

    /**
     * 健康效果
     */
    private String effect;

    public HealthAdvice getAdvice() {
        return advice;
    }

    public String getEffect() {
        return effect;
    }

    public void setAdvice(HealthAdvice advice) {
        this.advice = advice;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }
}
