/*
 * Holds one set of wardrobe filter selections that can be tested, counted, reset, deep-copied and
 * sent through an Android Parcel. Each field's default means "not filtering": an empty set or map,
 * a zero pair, or a null range. hasAnyFilter, getActiveFilterCount and clearAll all rely on those
 * same defaults. writeToParcel and the private Parcel constructor must handle fields in the same
 * order: each set as a count plus its elements, each map as a count plus key, value count and
 * values, and the three pairs as serializable objects.
 */
package com.torlenor.wardrobe.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * All fields are var, so an instance is edited in place. A seasonBitMask of 0, a priceRange or
 * dateRange of (0, 0) and a null suitableTempRange each mean that criterion is unset.
 */
data class FilterCriteria(
    var seasonBitMask: Int = 0,
    var selectedColorIds: Set<Long> = emptySet(),
    var selectedStatuses: Set<Int> = emptySet(),
    var selectedBrandIds: Set<Long> = emptySet(),
    var selectedOccasionIds: Set<Long> = emptySet(),
    var selectedLocationIds: Set<Long> = emptySet(),
    var selectedRatings: Set<Int> = emptySet(),
    var selectedTagsByType: Map<Long, Set<Long>> = emptyMap(),
    var selectedSizesByType: Map<Long, Set<Long>> = emptyMap(),
    var priceRange: Pair<Float, Float> = Pair(0f, 0f),
    var dateRange: Pair<Long, Long> = Pair(0L, 0L),
    var suitableTempRange: Pair<Int, Int>? = null
) : Parcelable {

    fun hasAnyFilter(): Boolean {
        // Returns true as soon as any group differs from its default. For example, a priceRange of
        // (0f, 50f) counts as set because its upper bound is above 0, even though its lower bound
        // is 0.
        return seasonBitMask != 0 ||
                selectedColorIds.isNotEmpty() ||
                selectedStatuses.isNotEmpty() ||
                selectedBrandIds.isNotEmpty() ||
                selectedOccasionIds.isNotEmpty() ||
                selectedLocationIds.isNotEmpty() ||
                selectedRatings.isNotEmpty() ||
                selectedTagsByType.isNotEmpty() ||
                selectedSizesByType.isNotEmpty() ||
                priceRange.first > 0 || priceRange.second > 0 ||
                dateRange.first > 0 || dateRange.second > 0 ||
                suitableTempRange != null
    }

    fun getActiveFilterCount(): Int {
        // Counts filter groups, not selected values. Three chosen colours add 1, and a price range
        // with both bounds set also adds only 1, so the result is between 0 and 12.
        var count = 0
        if (seasonBitMask != 0) count++
        if (selectedColorIds.isNotEmpty()) count++
        if (selectedStatuses.isNotEmpty()) count++
        if (selectedBrandIds.isNotEmpty()) count++
        if (selectedOccasionIds.isNotEmpty()) count++
        if (selectedLocationIds.isNotEmpty()) count++
        if (selectedRatings.isNotEmpty()) count++
        if (selectedTagsByType.isNotEmpty()) count++
        if (selectedSizesByType.isNotEmpty()) count++
        if (priceRange.first > 0 || priceRange.second > 0) count++
        if (dateRange.first > 0 || dateRange.second > 0) count++
        if (suitableTempRange != null) count++
        return count
    }

    /**
     * Resets this instance in place rather than making a new one, so every holder of the reference
     * sees the cleared state. The values match the constructor defaults, so hasAnyFilter returns
     * false afterwards.
     */
    fun clearAll() {
        seasonBitMask = 0
        selectedColorIds = emptySet()
        selectedStatuses = emptySet()
        selectedBrandIds = emptySet()
        selectedOccasionIds = emptySet()
        selectedLocationIds = emptySet()
        selectedRatings = emptySet()
        selectedTagsByType = emptyMap()
        selectedSizesByType = emptyMap()
        priceRange = Pair(0f, 0f)
        dateRange = Pair(0L, 0L)
        suitableTempRange = null
    }

    // Deep copy: every set and map is duplicated so the copy can be edited independently
    fun copy(): FilterCriteria {
        return FilterCriteria(
            seasonBitMask = seasonBitMask,
            selectedColorIds = selectedColorIds.toSet(),
            selectedStatuses = selectedStatuses.toSet(),
            selectedBrandIds = selectedBrandIds.toSet(),
            selectedOccasionIds = selectedOccasionIds.toSet(),
            selectedLocationIds = selectedLocationIds.toSet(),
            selectedRatings = selectedRatings.toSet(),
            selectedTagsByType = selectedTagsByType.mapValues { it.value.toSet() },
            selectedSizesByType = selectedSizesByType.mapValues { it.value.toSet() },
            priceRange = priceRange.copy(),
            dateRange = dateRange.copy(),
            suitableTempRange = suitableTempRange?.copy()
        )
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Every set length and map entry
     * count is read before its elements, and LinkedHashSet and LinkedHashMap keep the elements in
     * written order. The casts on the last three reads are unchecked. The nullable cast lets a
     * null suitableTempRange come back as null.
     */
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        LinkedHashSet<Long>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) add(parcel.readLong())
        },
        LinkedHashSet<Int>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) add(parcel.readInt())
        },
        LinkedHashSet<Long>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) add(parcel.readLong())
        },
        LinkedHashSet<Long>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) add(parcel.readLong())
        },
        LinkedHashSet<Long>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) add(parcel.readLong())
        },
        LinkedHashSet<Int>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) add(parcel.readInt())
        },
        LinkedHashMap<Long, Set<Long>>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                // The map key is read before the value count, which mirrors how writeToParcel
                // writes each entry.
                put(parcel.readLong(), LinkedHashSet<Long>().apply {
                    val vSize = parcel.readInt()
                    for (j in 0 until vSize) add(parcel.readLong())
                })
            }
        },
        LinkedHashMap<Long, Set<Long>>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                put(parcel.readLong(), LinkedHashSet<Long>().apply {
                    val vSize = parcel.readInt()
                    for (j in 0 until vSize) add(parcel.readLong())
                })
            }
        },
        parcel.readSerializable() as Pair<Float, Float>,
        parcel.readSerializable() as Pair<Long, Long>,
        parcel.readSerializable() as Pair<Int, Int>?
    )

    /**
     * Writes fields in declaration order, with each collection prefixed by its size so the reader
     * knows how many elements follow. Changing this order without changing the Parcel constructor
     * would misalign every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(seasonBitMask)
        parcel.writeInt(selectedColorIds.size)
        for (id in selectedColorIds) parcel.writeLong(id)
        parcel.writeInt(selectedStatuses.size)
        for (status in selectedStatuses) parcel.writeInt(status)
        parcel.writeInt(selectedBrandIds.size)
        for (id in selectedBrandIds) parcel.writeLong(id)
        parcel.writeInt(selectedOccasionIds.size)
        for (id in selectedOccasionIds) parcel.writeLong(id)
        parcel.writeInt(selectedLocationIds.size)
        for (id in selectedLocationIds) parcel.writeLong(id)
        parcel.writeInt(selectedRatings.size)
        for (r in selectedRatings) parcel.writeInt(r)
        parcel.writeInt(selectedTagsByType.size)
        // Each map entry is written as its key, then the size of its value set, then the values.
        for ((key, values) in selectedTagsByType) {
            parcel.writeLong(key)
            parcel.writeInt(values.size)
            for (v in values) parcel.writeLong(v)
        }
        parcel.writeInt(selectedSizesByType.size)
        for ((key, values) in selectedSizesByType) {
            parcel.writeLong(key)
            parcel.writeInt(values.size)
            for (v in values) parcel.writeLong(v)
        }
        // kotlin.Pair is Serializable, which is why the ranges go through writeSerializable
        // instead of being written field by field.
        parcel.writeSerializable(priceRange)
        parcel.writeSerializable(dateRange)
        parcel.writeSerializable(suitableTempRange)
    }

    /**
     * Returns 0 because the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks for a static field named CREATOR on Parcelable classes, and naming the
     * companion object CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<FilterCriteria> {
        override fun createFromParcel(parcel: Parcel): FilterCriteria {
            return FilterCriteria(parcel)
        }

        /**
         * Returns an array of nulls for the caller to fill.
         */
        override fun newArray(size: Int): Array<FilterCriteria?> {
            return arrayOfNulls(size)
        }
    }
}
