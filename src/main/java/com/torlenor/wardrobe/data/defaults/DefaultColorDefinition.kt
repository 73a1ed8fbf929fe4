/*
 * Holds one built-in color's display name, system key and hex string.
 */
package com.torlenor.wardrobe.data.defaults

data class DefaultColorDefinition(
    val name: String,
    val systemKey: String,
    val hex: String
)
