/*
 * Lists the two ways a smart input can be given: by voice or by screenshot.
 */
package com.torlenor.wardrobe.ui.smartinput

enum class SmartInputMode {
    Voice,
    Screenshot
}
