// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the query parameter contract.
package com.qweather.sdk.parameter;

import java.util.Map;

public interface ApiParameter {
    Map<String, String> toMap();
}
