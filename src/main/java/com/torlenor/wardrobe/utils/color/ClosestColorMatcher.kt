/*
 * Picks the palette entry whose colour is closest to a hex target. Each candidate's hex is parsed,
 * converted to CIELAB and compared with the CIEDE2000 distance. That distance is then scaled by
 * smartWeight, a factor built from HSV hue and saturation and Lab lightness, and the smallest
 * weighted value wins. The target is converted once, and candidates are converted one at a time.
 */
package com.torlenor.wardrobe.utils.color

import com.torlenor.wardrobe.data.model.ColorModel
import kotlin.math.abs
import kotlin.math.pow

object ClosestColorMatcher {

    data class Lab(val l: Double, val a: Double, val b: Double)

    fun findClosest(targetHex: String?, colors: List<ColorModel>): ColorModel? {
        /**
         * An unparseable target returns null. Candidates with unparseable hex are skipped, so an
         * empty or fully unparseable list also returns null.
         */
        val targetColor = HexColorUtils.parse(targetHex) ?: return null
        val targetLab = rgbToLab(targetColor)
        val targetHsv = FloatArray(3)
        android.graphics.Color.colorToHSV(targetColor, targetHsv)
        return colors.asSequence().mapNotNull { color ->
            val candidateColor = HexColorUtils.parse(color.hex) ?: return@mapNotNull null
            val candidateLab = rgbToLab(candidateColor)
            val candidateHsv = FloatArray(3)
            android.graphics.Color.colorToHSV(candidateColor, candidateHsv)
            val baseDistance = deltaE2000(targetLab, candidateLab)
            val weightedDistance = baseDistance * smartWeight(targetHsv, candidateHsv, targetLab, candidateLab)
            color to weightedDistance
        }
            .minByOrNull { it.second }
            ?.first
    }

    private fun rgbToLab(color: Int): Lab {
        // Converts sRGB to CIELAB with the D65 reference white: channels are scaled to 0..1 and
        // linearised, mixed into XYZ, normalised, then compressed. Black gives L=0, a=0, b=0 and
        // white gives L=100.
        var r = android.graphics.Color.red(color) / 255.0
        var g = android.graphics.Color.green(color) / 255.0
        var b = android.graphics.Color.blue(color) / 255.0
        r = pivotRgb(r)
        g = pivotRgb(g)
        b = pivotRgb(b)

        val x = (r * 0.4124 + g * 0.3576 + b * 0.1805) / 0.95047
        val y = (r * 0.2126 + g * 0.7152 + b * 0.0722) / 1.00000
        val z = (r * 0.0193 + g * 0.1192 + b * 0.9505) / 1.08883

        val fx = pivotXyz(x)
        val fy = pivotXyz(y)
        val fz = pivotXyz(z)

        return Lab(116.0 * fy - 16.0, 500.0 * (fx - fy), 200.0 * (fy - fz))
    }

    private fun pivotRgb(value: Double): Double {
        return if (value <= 0.04045) value / 12.92 else ((value + 0.055) / 1.055).pow(2.4)
    }

    private fun pivotXyz(value: Double): Double {
        // For very small values, CIELAB uses this linear segment in place of the cube root.
        return if (value > 0.008856) value.pow(1.0 / 3.0) else 7.787 * value + 16.0 / 116.0
    }

    private fun deltaE2000(lab1: Lab, lab2: Lab): Double {
        val avgLPrime = (lab1.l + lab2.l) / 2.0
        val c1 = kotlin.math.sqrt(lab1.a * lab1.a + lab1.b * lab1.b)
        val c2 = kotlin.math.sqrt(lab2.a * lab2.a + lab2.b * lab2.b)
        val avgC = (c1 + c2) / 2.0
        // g stretches the a axis for low-chroma pairs: at avgC 0 it is 0.5, and it falls towards 0
        // as chroma grows.
        val g = 0.5 * (1.0 - kotlin.math.sqrt(avgC.pow(7.0) / (avgC.pow(7.0) + 25.0.pow(7.0))))
        val a1Prime = (1.0 + g) * lab1.a
        val a2Prime = (1.0 + g) * lab2.a
        val c1Prime = kotlin.math.sqrt(a1Prime * a1Prime + lab1.b * lab1.b)
        val c2Prime = kotlin.math.sqrt(a2Prime * a2Prime + lab2.b * lab2.b)
        val avgCPrime = (c1Prime + c2Prime) / 2.0

        val h1Prime = hueDegrees(lab1.b, a1Prime)
        val h2Prime = hueDegrees(lab2.b, a2Prime)

        val deltaLPrime = lab2.l - lab1.l
        val deltaCPrime = c2Prime - c1Prime
        var deltaHPrime = 0.0
        // When either chroma is zero, hue is undefined and the hue difference stays 0.
        if (c1Prime * c2Prime != 0.0) {
            deltaHPrime = h2Prime - h1Prime
            if (abs(deltaHPrime) > 180.0) {
                // Wraps the difference into -180..180: h1=350 and h2=10 give -340, plus 360, which
                // is 20.
                deltaHPrime += if (h2Prime <= h1Prime) 360.0 else -360.0
            }
        }
        val deltaHCapPrime = 2.0 * kotlin.math.sqrt(c1Prime * c2Prime) * kotlin.math.sin(Math.toRadians(deltaHPrime / 2.0))

        val avgLPrimePlusMinus50 = avgLPrime - 50.0
        val avgHPrime = when {
            // With a zero chroma, the mean hue is the plain sum rather than an average.
            c1Prime * c2Prime == 0.0 -> h1Prime + h2Prime
            abs(h1Prime - h2Prime) <= 180.0 -> (h1Prime + h2Prime) / 2.0
            // Averages across the 0/360 seam: hues 340 and 10 sum to 350, giving (350+360)/2 =
            // 355.
            h1Prime + h2Prime < 360.0 -> ((h1Prime + h2Prime) + 360.0) / 2.0
            else -> ((h1Prime + h2Prime) - 360.0) / 2.0
        }
        val t = 1.0 -
            0.17 * kotlin.math.cos(Math.toRadians(avgHPrime - 30.0)) +
            0.24 * kotlin.math.cos(Math.toRadians(2.0 * avgHPrime)) +
            0.32 * kotlin.math.cos(Math.toRadians(3.0 * avgHPrime + 6.0)) -
            0.20 * kotlin.math.cos(Math.toRadians(4.0 * avgHPrime - 63.0))
        val deltaTheta = 30.0 * kotlin.math.exp(-(((avgHPrime - 275.0) / 25.0).pow(2.0)))
        val rc = 2.0 * kotlin.math.sqrt(avgCPrime.pow(7.0) / (avgCPrime.pow(7.0) + 25.0.pow(7.0)))
        val sl = 1.0 + (0.015 * avgLPrimePlusMinus50.pow(2.0)) / kotlin.math.sqrt(20.0 + avgLPrimePlusMinus50.pow(2.0))
        val sc = 1.0 + 0.045 * avgCPrime
        val sh = 1.0 + 0.015 * avgCPrime * t
        val rt = -rc * kotlin.math.sin(Math.toRadians(2.0 * deltaTheta))

        // The rt cross term couples the chroma and hue differences. deltaTheta peaks at 30 when
        // the mean hue is 275, so rt matters mainly near that hue.
        return kotlin.math.sqrt(
            (deltaLPrime / sl).pow(2.0) +
                (deltaCPrime / sc).pow(2.0) +
                (deltaHCapPrime / sh).pow(2.0) +
                rt * (deltaCPrime / sc) * (deltaHCapPrime / sh),
        )
    }

    private fun hueDegrees(b: Double, aPrime: Double): Double {
        val degrees = Math.toDegrees(kotlin.math.atan2(b, aPrime))
        // atan2 yields -180..180, so negative angles are shifted into 0..360.
        return if (degrees >= 0.0) degrees else degrees + 360.0
    }

    private fun smartWeight(
        targetHsv: FloatArray,
        candidateHsv: FloatArray,
        targetLab: Lab,
        candidateLab: Lab,
    ): Double {
        // Factors multiply, so conditions stack: two saturated colours 10 degrees apart, with
        // saturations within 0.12 and lightness within 12, get 0.72×0.92×0.94 ≈ 0.62.
        var weight = 1.0
        val targetSat = targetHsv[1]
        val candidateSat = candidateHsv[1]
        val hueDiff = circularHueDistance(targetHsv[0], candidateHsv[0])

        if (targetSat > 0.18f && candidateSat > 0.18f) {
            // Hue is only weighed when both colours exceed 0.18 saturation. Under 20 degrees and
            // 20–45 lower the weight, 45–60 is neutral, and the >100 case is checked before >60 so
            // larger gaps get the heavier penalty.
            weight *= when {
                hueDiff < 20f -> 0.72
                hueDiff < 45f -> 0.90
                hueDiff > 100f -> 1.45
                hueDiff > 60f -> 1.20
                else -> 1.0
            }
        }
        // Raises the distance when a clearly saturated target meets a near-grey candidate.
        if (targetSat > 0.25f && candidateSat < 0.12f) {
            weight *= 1.45
        }
        if (abs(targetSat - candidateSat) < 0.12f) {
            weight *= 0.92
        }
        val lDiff = abs(targetLab.l - candidateLab.l)
        if (lDiff < 12.0) {
            weight *= 0.94
        }
        // Lightness gaps between 12 and 35 leave the weight unchanged.
        if (lDiff > 35.0) {
            weight *= 1.18
        }
        return weight
    }

    /**
     * Takes the shorter way round the hue circle: 350 and 10 give 20, not 340.
     */
    private fun circularHueDistance(first: Float, second: Float): Float {
        val diff = abs(first - second)
        return minOf(diff, 360f - diff)
    }
}
