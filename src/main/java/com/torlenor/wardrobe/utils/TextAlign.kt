/*
 * The three horizontal text alignment choices: left, center and right.
 */
package com.torlenor.wardrobe.utils

enum class TextAlign {
    LEFT, CENTER, RIGHT
}
