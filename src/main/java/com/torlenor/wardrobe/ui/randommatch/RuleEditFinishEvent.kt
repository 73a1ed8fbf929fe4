/*
 * Outcomes of finishing a rule edit: saved with the rule's id, or deleted.
 */
package com.torlenor.wardrobe.ui.randommatch

sealed class RuleEditFinishEvent {
    data class Saved(val ruleId: Long) : RuleEditFinishEvent()
    object Deleted : RuleEditFinishEvent()
}
