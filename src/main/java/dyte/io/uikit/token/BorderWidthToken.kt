/*
 * Picks a border thickness from a style object and a size step. None always gives zero, while Thin
 * and Fat multiply their own thickness factor by a step multiplier and pass the dp value through
 * dpToPx with the caller's density.
 */
package dyte.io.uikit.token

import dyte.io.uikit.utils.dpToPx

sealed class BorderWidthToken {
    enum class BorderWidthSize {
        ZERO, ONE, TWO, THREE
    }

    /**
     * Callers that omit the density get 1f, and the overriding methods inherit that default.
     */
    internal abstract fun getWidth(size: BorderWidthSize, displayDensity: Float = 1f): Float

    object None: BorderWidthToken() {
        override fun getWidth(size: BorderWidthSize, displayDensity: Float): Float = 0f
    }

    object Thin: BorderWidthToken() {
        private const val thicknessFactor = 1f
        override fun getWidth(size: BorderWidthSize, displayDensity: Float): Float =
            when (size) {
                BorderWidthSize.ZERO -> 0f
                BorderWidthSize.ONE -> thicknessFactor
                BorderWidthSize.TWO -> 2 * thicknessFactor
                // THREE doubles TWO rather than adding one more step, so Thin gives 0, 1, 2, 4 and
                // Fat gives 0, 2, 4, 8 before conversion.
                BorderWidthSize.THREE -> 4 * thicknessFactor
            }.dpToPx(displayDensity)
    }

    object Fat: BorderWidthToken() {
        private const val thicknessFactor = 2f
        /**
         * Same steps as Thin with a factor of 2; for example, TWO gives 4 dp before dpToPx.
         */
        override fun getWidth(size: BorderWidthSize, displayDensity: Float): Float =
            when (size) {
                BorderWidthSize.ZERO -> 0f
                BorderWidthSize.ONE -> thicknessFactor
                BorderWidthSize.TWO -> 2 * thicknessFactor
                BorderWidthSize.THREE -> 4 * thicknessFactor
            }.dpToPx(displayDensity)
    }
}
