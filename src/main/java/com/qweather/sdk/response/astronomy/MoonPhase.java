/*
 * Describes one moon phase entry: a time, a value, a name, an illumination and an icon, all stored
 * as unparsed strings.
 */
package com.qweather.sdk.response.astronomy;

/**
 * The class has no superclass beyond Object and overrides nothing, so equals and hashCode compare
 * identity. Two entries with equal fields are therefore still unequal.
 */
public class MoonPhase {
    private String fxTime;
    private String value;
    private String name;
    private String illumination;
    private String icon;

    public String getFxTime() {
        return fxTime;
    }

    public String getIcon() {
        return icon;
    }

    public String getIllumination() {
        return illumination;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setFxTime(String fxTime) {
        this.fxTime = fxTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIllumination(String illumination) {
        this.illumination = illumination;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
