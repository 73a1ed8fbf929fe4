/*
 * Describes one pollutant measured at a station: code, short name, full name and concentration.
 * These are the same fields as Pollutant without the sub-index list, all set and read with plain
 * accessors.
 */
package com.qweather.sdk.response.air.v1;

public class StationPollutant {

    /**
     * Every field here is null until its setter runs.
     */
    private String code;

    private PollutantConcentration concentration;

    private String fullName;

    private String name;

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
}
