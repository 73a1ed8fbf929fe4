/*
 * Holds one question and its answer, identified by a numeric id.
 */
package com.torlenor.wardrobe.ui.tutorial

data class TutorialItem(
    val id: Int,
    val question: String,
    val answer: String
)
