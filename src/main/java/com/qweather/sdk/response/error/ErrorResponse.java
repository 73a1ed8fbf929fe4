/*
 * Wraps an ErrorDetail describing a failed request. The field starts as a fresh empty detail
 * rather than null, so getError returns non-null unless setError is given null.
 */
package com.qweather.sdk.response.error;

import java.io.Serializable;

public class ErrorResponse implements Serializable {
    private ErrorDetail error = new ErrorDetail();

    /**
     * Builds a new response for status 429, filling type, title and detail text on a new
     * ErrorDetail. That detail replaces the default one.
     */
    public static ErrorResponse tooManyRequests(){
        ErrorResponse response = new ErrorResponse();
        ErrorDetail detail = new ErrorDetail();
        detail.setStatus(429);
        detail.setType("https://dev.qweather.com/docs/resource/error-code/#too-many-requests");
        detail.setTitle("Too Many Requests");
        detail.setDetail("Exceed the query-per-minute limit or accumulate a lot of invalid requests. Wait or fix the error before retrying.");
        response.setError(detail);
        return response;
    }

    public ErrorDetail getError() {
        return error;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }
}
