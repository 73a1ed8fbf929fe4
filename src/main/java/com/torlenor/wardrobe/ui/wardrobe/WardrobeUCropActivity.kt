package com.torlenor.wardrobe.ui.wardrobe

private const val ROTATE_WHEEL_COEFFICIENT = 42f

private const val SCALE_EPSILON = 0.001f
