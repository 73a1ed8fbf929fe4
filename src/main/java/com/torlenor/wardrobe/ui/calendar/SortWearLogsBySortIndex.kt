package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.model.WearLogModel

// Primary sort key for calendar wear logs
internal val SortWearLogsBySortIndex: (WearLogModel) -> Comparable<*> = { it.sortIndex }
