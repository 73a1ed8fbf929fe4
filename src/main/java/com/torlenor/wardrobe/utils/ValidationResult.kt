/*
 * Collects schema-check messages into three lists by severity. getDetailedReport prints all
 * errors, then warnings, then infos, one prefixed line each, in the order they were added.
 */
package com.torlenor.wardrobe.utils

/** Findings of a database schema check, by severity. */
class ValidationResult {
    val errors = mutableListOf<String>()
    val warnings = mutableListOf<String>()
    val infos = mutableListOf<String>()

    fun addError(message: String) { errors += message }
    fun addWarning(message: String) { warnings += message }
    fun addInfo(message: String) { infos += message }

    /**
     * Infos never count as a problem; only errors and warnings have checks.
     */
    fun hasErrors(): Boolean = errors.isNotEmpty()
    fun hasWarnings(): Boolean = warnings.isNotEmpty()

    fun getDetailedReport(): String = buildString {
        errors.forEach { appendLine("ERROR: $it") }
        warnings.forEach { appendLine("WARNING: $it") }
        infos.forEach { appendLine("INFO: $it") }
    }
}
