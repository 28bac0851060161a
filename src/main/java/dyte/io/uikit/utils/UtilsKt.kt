/*
 * Multiplies dp values by a display density and reads a view's own density.
 */
@file:JvmName("UtilsKt")

package dyte.io.uikit.utils

import android.view.View

fun Float.dpToPx(displayDensity: Float = 1f): Float = this * displayDensity

internal val View.displayDensity: Float
    get() = context.resources.displayMetrics.density
