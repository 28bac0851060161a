/*
 * Density helpers: dpToPx multiplies by a density defaulting to 1, which leaves values unchanged.
 */
package dyte.io.uikit

import android.view.View

internal fun Float.dpToPx(displayDensity: Float = 1.0f): Float {
    return this * displayDensity
}

internal val View.displayDensity: Float
    get() = context.resources.displayMetrics.density
