/*
 * Holds the string constants that both sides of the calendar quick-match flow must agree on:
 * argument keys, the two flow values for ARG_FLOW_TYPE, and the result keys.
 */
package com.torlenor.wardrobe.ui.calendar

object CalendarQuickMatchContract {
    const val ARG_FLOW_TYPE = "calendar_quick_match_flow_type"
    const val ARG_DATE = "calendar_quick_match_date"
    const val ARG_SELECTED_ITEM_IDS = "calendar_quick_match_selected_item_ids"
    const val ARG_SELECTED_WEAR_LOG_IDS = "calendar_quick_match_selected_wear_log_ids"

    const val FLOW_CREATE_FROM_SELECTED_ITEMS = "create_from_selected_items"
    const val FLOW_COMPOSE_EXISTING_LOGS = "compose_existing_logs"

    const val RESULT_KEY_SAVED = "calendar_quick_match_saved"
    const val RESULT_MATCH_ID = "calendar_quick_match_result_match_id"
}
