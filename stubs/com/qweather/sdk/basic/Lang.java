// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the languages this app asks for.
package com.qweather.sdk.basic;

public enum Lang {
    EN("en"), JA("ja"), FR("fr"), DE("de"), ES("es"), RU("ru"), ZH_HANT("zh-hant"), ZH_HANS("zh");

    private final String code;

    Lang(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
