/*
 * Describes an alert message's kind by a code string plus a list of supersedes entries. Both are
 * raw values, kept by reference and never checked.
 */
package com.qweather.sdk.response.alert;

import java.io.Serializable;
import java.util.List;

public class WeatherAlertMessageType implements Serializable {
    private String code;
    private List<String> supersedes;

    public String getCode() {
        return this.code;
    }

    public List<String> getSupersedes() {
        return this.supersedes;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSupersedes(List<String> supersedes) {
        this.supersedes = supersedes;
    }
}
