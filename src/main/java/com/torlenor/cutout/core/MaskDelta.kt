/*
 * Stores the smallest rectangle in which two same-size masks differ, along with that rectangle's
 * old and new bytes packed row by row. between builds the delta. apply writes either side back
 * into a full mask, which lets a caller undo or redo one edit.
 */
package com.torlenor.cutout.core

data class MaskDelta(
    val region: PixelRegion,
    val before: ByteArray,
    val after: ByteArray,
) {
    /**
     * Both patches count, so a 3×3 region costs 18 bytes.
     */
    val byteSize: Int get() = before.size + after.size

    /**
     * The mask must have the width the delta was built against; the patch rows are placed by
     * y·width + left.
     */
    fun apply(mask: AlphaMask, useAfter: Boolean): AlphaMask {
        val output = mask.toByteArray()
        val patch = if (useAfter) after else before
        var sourceOffset = 0
        for (y in region.top until region.bottom) {
            val target = y * mask.width + region.left
            patch.copyInto(output, target, sourceOffset, sourceOffset + region.width)
            sourceOffset += region.width
        }
        return AlphaMask.fromBytes(mask.width, mask.height, output, false)
    }

    companion object {
        /**
         * Returns null when no byte differs. For example, changes at (2,1) and (4,3) give region
         * (2,1,5,4): 3×3 pixels, with 9 bytes per side.
         */
        fun between(before: AlphaMask, after: AlphaMask): MaskDelta? {
            require(before.width == after.width && before.height == after.height)
            var left = before.width
            var top = before.height
            var right = -1
            var bottom = -1
            for (y in 0 until before.height) {
                val offset = y * before.width
                for (x in 0 until before.width) {
                    if (before.pixels[offset + x] != after.pixels[offset + x]) {
                        if (x < left) left = x
                        if (x > right) right = x
                        if (y < top) top = y
                        if (y > bottom) bottom = y
                    }
                }
            }
            // Bounds still at their start values mean no pixel changed.
            if (right < left || bottom < top) return null
            // Right and bottom are exclusive, hence the +1.
            val region = PixelRegion(left, top, right + 1, bottom + 1)
            val beforeBytes = ByteArray(region.width * region.height)
            val afterBytes = ByteArray(beforeBytes.size)
            var output = 0
            for (y in region.top until region.bottom) {
                val row = y * before.width + region.left
                before.pixels.copyInto(beforeBytes, output, row, row + region.width)
                after.pixels.copyInto(afterBytes, output, row, row + region.width)
                output += region.width
            }
            return MaskDelta(region, beforeBytes, afterBytes)
        }
    }
}
