package com.torlenor.cutout.core

/** A point in image (or normalized) coordinates. */
data class CutoutPoint(val x: Float, val y: Float)
