package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.model.WearLogModel

// Secondary sort key for calendar wear logs
internal val SortWearLogsByCreateDate: (WearLogModel) -> Comparable<*> = { it.createDate }
