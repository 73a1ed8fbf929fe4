/*
 * Lets the current options page consume a back press itself; true stops further handling.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

interface OptionsManagementBackHandler {
    fun handleOptionsManagementBack(): Boolean
}
