/*
 * Selects brush keep, brush remove or lasso editing for a stroke.
 */
package com.torlenor.cutout.core

/** 交互层向核心编辑层传递的笔刷模式。 */
enum class CutoutStrokeMode {
    KEEP,
    REMOVE,
    LASSO,
}
