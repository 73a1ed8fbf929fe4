/*
 * Reads a worksheet XML element's text content as raw cell text.
 */
package com.torlenor.wardrobe.ui.itemimport

import org.w3c.dom.Element

internal val WorksheetRawText: (Element) -> CharSequence = Element::getTextContent
