/*
 * Carries attribution strings, a tag and a zero-result flag for an alert query. The list and tag
 * start null, while the primitive flag reads false until setZeroResult is called.
 */
package com.qweather.sdk.response.alert;

import java.io.Serializable;
import java.util.List;

public class WeatherAlertMetadata implements Serializable {
    private List<String> attributions;
    private String tag;
    private boolean zeroResult;

    public List<String> getAttributions() {
        return this.attributions;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isZeroResult() {
        return this.zeroResult;
    }

    public void setAttributions(List<String> attributions) {
        this.attributions = attributions;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setZeroResult(boolean zeroResult) {
        this.zeroResult = zeroResult;
    }
}
