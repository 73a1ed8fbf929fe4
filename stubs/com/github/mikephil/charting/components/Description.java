// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * This holds no text and is never drawn here, unlike MPAndroidChart's Description.
 */
public class Description extends ComponentBase {}
