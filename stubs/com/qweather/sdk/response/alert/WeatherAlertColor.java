// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: a payload type the in-tree responses name; the app reads none of its fields.
package com.qweather.sdk.response.alert;

import java.io.Serializable;

public class WeatherAlertColor implements Serializable {
}
