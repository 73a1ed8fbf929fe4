/*
 * Pairs an option name with the message for its failed batch save.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.batch

data class BatchOptionSaveFailure(val name: String, val message: String)
