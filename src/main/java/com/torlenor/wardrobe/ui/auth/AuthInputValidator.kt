/*
 * Checks login input. Emails are trimmed, then matched loosely; passwords must be 6 to 12 ASCII
 * letters or digits.
 */
package com.torlenor.wardrobe.ui.auth

import kotlin.text.Regex

object AuthInputValidator {
    private val emailRegex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$")
    private val passwordRegex = Regex("^[A-Za-z0-9]{6,12}$")

    fun isValidEmail(value: String): Boolean {
        return emailRegex.matches(value.trim())
    }

    fun isValidPassword(value: String): Boolean {
        return passwordRegex.matches(value)
    }
}
