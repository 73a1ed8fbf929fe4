/*
 * The kind of typed input each batch edit field declares.
 */
package com.torlenor.wardrobe.ui.batchedit

enum class BatchEditInputKind {
    NONE,
    TEXT,
    DECIMAL,
    INTEGER,
    REMARK
}
