/*
 * Tuning values for edge refinement; the refiner clamps radius, strength and offset.
 */
package com.torlenor.cutout.core

data class EdgeRefineOptions(
    val radius: Int = 3,
    val strength: Float = 0.72f,
    val edgeOffset: Int = 0,
    val colorSigma: Float = 36f,
)
