// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: only the calls this app makes, sent as real signed HTTP GETs.
package com.qweather.sdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.qweather.sdk.endpoint.GeoPath;
import com.qweather.sdk.endpoint.HistoricalPath;
import com.qweather.sdk.endpoint.RequestPath;
import com.qweather.sdk.endpoint.WeatherPath;
import com.qweather.sdk.internal.ResponseCallback;
import com.qweather.sdk.parameter.geo.GeoCityLookupParameter;
import com.qweather.sdk.parameter.historical.HistoricalWeatherParameter;
import com.qweather.sdk.parameter.weather.WeatherParameter;
import com.qweather.sdk.response.error.ErrorResponse;
import com.qweather.sdk.response.geo.GeoCityLookupResponse;
import com.qweather.sdk.response.historical.HistoricalWeatherResponse;
import com.qweather.sdk.response.weather.WeatherDailyResponse;
import com.qweather.sdk.state.RequestState;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class QWeather {
    public static QWeather instance;
    public boolean debug;
    public final RequestState requestState = new RequestState();
    public final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient();
    private final String host;
    private JWTGenerator tokenGenerator;

    private QWeather(String host) {
        this.host = host;
    }

    // A bare host is reached over https, one on this machine (localhost, 127.x: the weather
    // stand-in, which has no certificate) over http; a host given with its scheme is used as given.
    public static synchronized QWeather getInstance(Context context, String host) {
        if (instance == null || !instance.host.equals(host)) {
            instance = new QWeather(host);
        }
        return instance;
    }

    public QWeather setTokenGenerator(JWTGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
        return this;
    }

    public QWeather setLogEnable(boolean enable) {
        debug = enable;
        return this;
    }

    public void geoCityLookup(GeoCityLookupParameter parameter, Callback<GeoCityLookupResponse> callback) {
        request(new GeoPath(1, parameter), GeoCityLookupResponse.class, callback);
    }

    public void weather7d(WeatherParameter parameter, Callback<WeatherDailyResponse> callback) {
        request(new WeatherPath(3, parameter), WeatherDailyResponse.class, callback);
    }

    public void historicalWeather(HistoricalWeatherParameter parameter, Callback<HistoricalWeatherResponse> callback) {
        request(new HistoricalPath(1, parameter), HistoricalWeatherResponse.class, callback);
    }

    private <T> void request(RequestPath path, Class<T> type, Callback<T> callback) {
        if (requestState.isBlocked()) {
            callback.onFailure(ErrorResponse.tooManyRequests());
            return;
        }
        try {
            String base = host.contains("://") ? host : (host.matches("(localhost|127\\.[0-9.]+)(:\\d+)?") ? "http://" : "https://") + host;
            HttpUrl.Builder url = HttpUrl.get(base.replaceAll("/+$", "") + "/" + path.getPath().replaceFirst("^/+", "")).newBuilder();
            for (Map.Entry<String, String> e : path.getParameter().toMap().entrySet()) {
                if (e.getValue() != null) url.addQueryParameter(e.getKey(), e.getValue());
            }
            Request.Builder request = new Request.Builder().url(url.build());
            if (tokenGenerator != null) request.header("Authorization", "Bearer " + tokenGenerator.generate());
            if (debug) Log.i("QWeather", "Request " + url);
            client.newCall(request.build()).enqueue(new ResponseCallback(this, callback, type));
        } catch (Exception e) {
            callback.onException(e);
        }
    }
}
