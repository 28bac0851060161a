/*
 * Maps a corner style and a size step to a radius. Sharp always gives zero. Rounded, ExtraRounded
 * and Circular multiply their own factor by the step (ZERO 0, ONE 1, TWO 2, THREE 3) and pass the
 * result through dpToPx with the given density. Circular's ONE step is the exception.
 */
package dyte.io.uikit.token

import dyte.io.uikit.utils.dpToPx

sealed class DyteBorderRadiusToken {
    enum class BorderRadiusSize {
        ZERO, ONE, TWO, THREE
    }

    /**
     * Without a density argument the default 1f applies, and the overrides inherit it.
     */
    internal abstract fun getRadius(size: BorderRadiusSize, density: Float = 1f): Float

    object Sharp: DyteBorderRadiusToken() {
        override fun getRadius(size: BorderRadiusSize, displayDensity: Float): Float = 0f
    }

    object Rounded: DyteBorderRadiusToken() {
        private const val roundnessFactor = 4f
        override fun getRadius(size: BorderRadiusSize, displayDensity: Float): Float =
            when (size) {
                BorderRadiusSize.ZERO -> 0f
                BorderRadiusSize.ONE -> roundnessFactor
                BorderRadiusSize.TWO -> 2 * roundnessFactor
                // Rounded gives 0, 4, 8 and 12 before conversion; ExtraRounded doubles each of
                // these to 0, 8, 16 and 24.
                BorderRadiusSize.THREE -> 3 * roundnessFactor
            }.dpToPx(displayDensity)
    }

    object ExtraRounded: DyteBorderRadiusToken() {
        private const val roundnessFactor = 8f
        override fun getRadius(size: BorderRadiusSize, displayDensity: Float): Float =
            when (size) {
                BorderRadiusSize.ZERO -> 0f
                BorderRadiusSize.ONE -> roundnessFactor
                BorderRadiusSize.TWO -> 2 * roundnessFactor
                BorderRadiusSize.THREE -> 3 * roundnessFactor
            }.dpToPx(displayDensity)
    }

    object Circular: DyteBorderRadiusToken() {
        private const val roundnessFactor = 12f
        override fun getRadius(size: BorderRadiusSize, displayDensity: Float): Float {
            // ONE returns a fixed 9999f before any conversion, so it ignores density. ZERO, TWO
            // and THREE give 0, 24 and 36 before dpToPx.
            if(size == BorderRadiusSize.ONE) return 9999f
            return when (size) {
                BorderRadiusSize.ZERO -> 0f
                BorderRadiusSize.ONE -> roundnessFactor
                BorderRadiusSize.TWO -> 2 * roundnessFactor
                BorderRadiusSize.THREE -> 3 * roundnessFactor
            }.dpToPx(displayDensity)
        }
    }
}
