package com.torlenor.cutout.core

/** 一次补选、去除或套索连续笔划的领域快照。 */
data class CutoutStroke(
    val mode: CutoutStrokeMode,
    val points: List<CutoutPoint>,
    val completed: Boolean = true,
)
