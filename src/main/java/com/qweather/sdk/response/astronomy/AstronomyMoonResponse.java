/*
 * Extends BaseResponse with moonrise and moonset times as raw strings, a list of moon phases and a
 * Refer. All fields start null, and the list keeps the reference passed in.
 */
package com.qweather.sdk.response.astronomy;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class AstronomyMoonResponse extends BaseResponse {
    private String moonrise;
    private String moonset;
    /**
     * The entries keep whatever order the caller passed to setMoonPhase, because nothing here
     * sorts them.
     */
    private List<MoonPhase> moonPhase;
    private Refer refer;

    public List<MoonPhase> getMoonPhase() {
        return moonPhase;
    }

    public String getMoonrise() {
        return moonrise;
    }

    public String getMoonset() {
        return moonset;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setMoonPhase(List<MoonPhase> moonPhase) {
        this.moonPhase = moonPhase;
    }

    public void setMoonrise(String moonrise) {
        this.moonrise = moonrise;
    }

    public void setMoonset(String moonset) {
        this.moonset = moonset;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
