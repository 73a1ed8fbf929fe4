/*
 * A closed set of typed values: a when over it can list every variant without an else branch, and
 * each variant compares by value.
 */
package com.torlenor.wardrobe.utils.smartinput

sealed interface SmartMappedValue {
    data class TimestampSeconds(val value: Long) : SmartMappedValue
    data class Id(val value: Long) : SmartMappedValue
    data class Text(val value: String) : SmartMappedValue
    data class IdString(val value: String) : SmartMappedValue
    data class DecimalNumber(val value: Double) : SmartMappedValue
    data class LongNumber(val value: Long) : SmartMappedValue
    data class PairString(val value: String) : SmartMappedValue
    data class Season(val season: String, val seasonInt: Long) : SmartMappedValue
    /**
     * subClassId may be null, leaving only the class id set.
     */
    data class Category(val classId: Long, val subClassId: Long?) : SmartMappedValue
    data class Temperature(val min: Int, val max: Int) : SmartMappedValue
}
