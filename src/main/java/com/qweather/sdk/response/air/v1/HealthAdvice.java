/*
 * Holds health advice as two strings, one for the general population and one for sensitive groups,
 * each with a getter and setter and null until set.
 */
package com.qweather.sdk.response.air.v1;

public class HealthAdvice {

    private String generalPopulation;

    private String sensitivePopulation;

    public String getGeneralPopulation() {
        return generalPopulation;
    }

    public String getSensitivePopulation() {
        return sensitivePopulation;
    }

    public void setGeneralPopulation(String generalPopulation) {
        this.generalPopulation = generalPopulation;
    }

    public void setSensitivePopulation(String sensitivePopulation) {
        this.sensitivePopulation = sensitivePopulation;
    }
}
