// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: failure tracking; five failures within a minute hold back further requests.
package com.qweather.sdk.state;

public class RequestState {
    public static long failureTime = Long.MIN_VALUE;
    public int failureCount;
    public String state;

    public void mark(String state) {
        this.state = state;
    }

    public synchronized void recordFailure() {
        failureCount++;
        failureTime = System.currentTimeMillis();
        mark("Failure");
    }

    public boolean isBlocked() {
        return failureCount >= 5 && System.currentTimeMillis() - failureTime < 60_000;
    }
}
