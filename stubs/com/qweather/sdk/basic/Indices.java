// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the index type, only so the in-tree IndicesParameter compiles.
package com.qweather.sdk.basic;

public enum Indices {
    ALL("0");

    private final String code;

    Indices(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
