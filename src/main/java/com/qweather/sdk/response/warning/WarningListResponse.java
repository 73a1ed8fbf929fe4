/*
 * Data holder extending BaseResponse with a Refer and a list of WarningLocation entries, each
 * reached through a plain getter and setter.
 */
package com.qweather.sdk.response.warning;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class WarningListResponse extends BaseResponse {
    private Refer refer;
    /**
     * Has no initializer, so it is null unless set; the getter hands back the stored list itself,
     * not a copy.
     */
    private List<WarningLocation> warningLocList;

    public Refer getRefer() {
        return refer;
    }

    public List<WarningLocation> getWarningLocList() {
        return warningLocList;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    public void setWarningLocList(List<WarningLocation> warningLocList) {
        this.warningLocList = warningLocList;
    }
}
