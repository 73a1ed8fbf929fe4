// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: a city of the lookup reply.
package com.qweather.sdk.response.geo;

public class Location {
    private String id;

    public String getId() {
        return id;
    }
}
