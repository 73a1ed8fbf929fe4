/*
 * Builds a selection key from the field name, display text, raw value hash and confidence.
 */
package com.torlenor.wardrobe.ui.batchedit.smartinput

fun BatchSmartInputSuggestion.selectionKey(): String {
    return "${fieldId.name}:$displayText:${rawValue.hashCode()}:$confidence"
}
