/*
 * Extracts the full text content of a shared-strings XML element.
 */
package com.torlenor.wardrobe.ui.itemimport

import org.w3c.dom.Element

internal val SharedStringsText: (Element) -> CharSequence = Element::getTextContent
