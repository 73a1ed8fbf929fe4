/*
 * Holds a v1 station air quality response: shared Metadata plus StationPollutant entries, which,
 * unlike Pollutant, carry no sub-index list.
 */
package com.qweather.sdk.response.air.v1;

import com.qweather.sdk.response.Metadata;

import java.io.Serializable;
import java.util.List;

public class AirV1StationResponse implements Serializable {

    private com.qweather.sdk.response.Metadata metadata;

    /**
     * Null until setPollutants is called; the getter returns the same list reference.
     */
    private java.util.List<StationPollutant> pollutants;

    public Metadata getMetadata() {
        return metadata;
    }

    public List<StationPollutant> getPollutants() {
        return pollutants;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setPollutants(List<StationPollutant> pollutants) {
        this.pollutants = pollutants;
    }
}
