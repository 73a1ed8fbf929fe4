// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the data units.
package com.qweather.sdk.basic;

public enum Unit {
    METRIC("m"), IMPERIAL("i");

    private final String code;

    Unit(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
