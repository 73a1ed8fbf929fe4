/*
 * Data holder extending BaseResponse with a Refer and a list of Warning objects; the setters store
 * the given references and the getters return those same references unchanged.
 */
package com.qweather.sdk.response.warning;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class WarningResponse extends BaseResponse {
    private Refer refer;
    private List<Warning> warning;

    public Refer getRefer() {
        return refer;
    }

    public List<Warning> getWarning() {
        return warning;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    public void setWarning(List<Warning> warning) {
        this.warning = warning;
    }
}
