// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the historical weather reply.
package com.qweather.sdk.response.historical;

import com.qweather.sdk.response.BaseResponse;

import java.util.List;

public class HistoricalWeatherResponse extends BaseResponse {
    private Daily weatherDaily;
    private List<Hourly> weatherHourly;

    public Daily getWeatherDaily() {
        return weatherDaily;
    }

    public List<Hourly> getWeatherHourly() {
        return weatherHourly;
    }

    public static class Daily {
        private String date;
        private String tempMin;
        private String tempMax;

        public String getDate() {
            return date;
        }

        public String getTempMin() {
            return tempMin;
        }

        public String getTempMax() {
            return tempMax;
        }
    }

    public static class Hourly {
        private String text;
        private String icon;

        public String getText() {
            return text;
        }

        public String getIcon() {
            return icon;
        }
    }
}
