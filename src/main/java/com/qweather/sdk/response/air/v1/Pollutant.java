/*
 * Describes one pollutant in a v1 air response: a code, short and full names, a concentration
 * object and a list of SubAirIndex entries. Its first four fields match StationPollutant's;
 * subIndexes is the only addition.
 */
package com.qweather.sdk.response.air.v1;

import java.util.List;

public class Pollutant {

    private String code;

    private PollutantConcentration concentration;

    private String fullName;

    private String name;

    /**
     * subIndexes may be null or empty; the getter hands back the list as stored.
     */
    private List<SubAirIndex> subIndexes;

    public String getCode() {
        return code;
    }

    public PollutantConcentration getConcentration() {
        return concentration;
    }

    public String getFullName() {
        return fullName;
    }

    public String getName() {
        return name;
    }

    public List<SubAirIndex> getSubIndexes() {
        return subIndexes;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setConcentration(PollutantConcentration concentration) {
        this.concentration = concentration;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubIndexes(List<SubAirIndex> subIndexes) {
        this.subIndexes = subIndexes;
    }
}
