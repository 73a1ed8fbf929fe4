// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the error body of a failed request.
package com.qweather.sdk.response.error;

import java.io.Serializable;

public class ErrorDetail implements Serializable {
    private int status;
    private String type;
    private String title;
    private String detail;

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
