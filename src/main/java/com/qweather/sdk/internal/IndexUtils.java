package com.qweather.sdk.internal;

public abstract class IndexUtils {
    // Turns a one-based path constant into a zero-based index; 0 stands for no value.
    public static int toIndex(int index) {
        if (index == 0) {
            // Throwing null raises a NullPointerException, so an unset constant of 0 fails here
            // and not in a switch.
            throw null;
        }
        return index - 1;
    }
}
