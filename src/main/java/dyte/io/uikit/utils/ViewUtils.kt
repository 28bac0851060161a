/*
 * Gives views visibility helpers and rounded solid-colour backgrounds built from
 * DyteBorderRadiusToken radii, plus attribute checks and an orientation lookup. Radii are scaled
 * by the view's own display density from UtilsKt, not the system density. Several extensions also
 * have a view-first twin with its own JVM name, so Java callers can use either form.
 */
package dyte.io.uikit.utils

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.ColorInt
import dyte.io.uikit.token.DyteBorderRadiusToken

object ViewUtils {
    fun View.visible() {
        this.visibility = View.VISIBLE
    }
    fun View.gone() {
        this.visibility = View.GONE
    }
    fun View.invisible() {
        this.visibility = View.INVISIBLE
    }
    /**
     * Only fades alpha to 0 and leaves visibility unchanged, so the view keeps its layout space.
     * In the same way, visibleAnimate only restores alpha: it undoes this fade but not a call to
     * gone().
     */
    fun View.goneAnimate() {
        this.animate().alpha(0f)
    }
    fun View.visibleAnimate() {
        this.animate().alpha(1f)
    }

    /**
     * Rounds all four corners with the size ONE radius; use the other overload to choose the size
     * or the corners.
     */
    fun View.setBackground(
        radiusToken: DyteBorderRadiusToken, color: Int,
    ) {
        val shape = GradientDrawable()
        shape.cornerRadius = radiusToken.getRadius(DyteBorderRadiusToken.BorderRadiusSize.ONE, displayDensity)
        shape.setColor(color)
        background = shape
    }

    /**
     * Checks if an attribute is defined and its type is not none.
     */
    internal fun isBackgroundAttributeSet(
        attributes: TypedArray,
        backgroundAttrIndex: Int,
    ): Boolean = AttributeUtils.isValueReferenceOrColor(attributes, backgroundAttrIndex)

    /**
     * Checks if an attribute is defined and its type is not none.
     */
    internal fun isTextColorAttributeSet(
        attributes: TypedArray,
        textColorAttrIndex: Int,
    ): Boolean = AttributeUtils.isValueReferenceOrColor(attributes, textColorAttrIndex)

    /**
     * Checks if an attribute is defined and its type is not none.
     */
    internal fun isTextStyleAttributeSet(
        attributes: TypedArray,
        textStyleAttrIndex: Int,
    ): Boolean = AttributeUtils.isValueTextStyleFlag(attributes, textStyleAttrIndex)

    /**
     * Returns one of Configuration's ORIENTATION_ constants for the current configuration.
     */
    internal fun Context.getOrientation(): Int =
        resources.configuration.orientation

    /**
     * The corners array lists, in order, top-left, top-right, bottom-right and bottom-left. A null
     * array rounds all four, while a false or missing entry leaves that corner square, so
     * booleanArrayOf(true, true) rounds only the top two.
     */
    internal fun View.setBackground(
        @ColorInt color: Int,
        borderRadiusToken: DyteBorderRadiusToken,
        borderRadiusSize: DyteBorderRadiusToken.BorderRadiusSize,
        corners: BooleanArray? = null,
    ) {
        val cornerRadius = borderRadiusToken.getRadius(borderRadiusSize, displayDensity)

        val topLeftCornerRadius = if (corners == null || corners.getOrNull(index = 0) == true) {
            cornerRadius
        } else {
            0f
        }
        val topRightCornerRadius = if (corners == null || corners.getOrNull(index = 1) == true) {
            cornerRadius
        } else {
            0f
        }
        val bottomRightCornerRadius = if (corners == null || corners.getOrNull(index = 2) == true) {
            cornerRadius
        } else {
            0f
        }
        val bottomLeftCornerRadius = if (corners == null || corners.getOrNull(index = 3) == true) {
            cornerRadius
        } else {
            0f
        }

        val backgroundDrawable = GradientDrawable()
        // GradientDrawable takes an x and a y radius per corner in this same clockwise order, so
        // each value appears twice.
        backgroundDrawable.cornerRadii = floatArrayOf(
            topLeftCornerRadius,
            topLeftCornerRadius,
            topRightCornerRadius,
            topRightCornerRadius,
            bottomRightCornerRadius,
            bottomRightCornerRadius,
            bottomLeftCornerRadius,
            bottomLeftCornerRadius,
        )
        backgroundDrawable.setColor(color)
        background = backgroundDrawable
    }

    // The same helpers in the form that takes the view first, as most callers write them.
    @JvmName("visibleView")
    fun visible(view: View) = view.visible()

    @JvmName("goneView")
    fun gone(view: View) = view.gone()

    @JvmName("invisibleView")
    fun invisible(view: View) = view.invisible()

    /**
     * Both view-first setBackground overloads share one JVM name; their differing parameter lists
     * keep them apart.
     */
    @JvmName("setViewBackground")
    fun setBackground(view: View, radiusToken: DyteBorderRadiusToken, color: Int) =
        view.setBackground(radiusToken, color)

    @JvmName("setViewBackground")
    internal fun setBackground(
        view: View,
        @ColorInt color: Int,
        borderRadiusToken: DyteBorderRadiusToken,
        borderRadiusSize: DyteBorderRadiusToken.BorderRadiusSize,
        corners: BooleanArray? = null,
    ) = view.setBackground(color, borderRadiusToken, borderRadiusSize, corners)

    @JvmName("orientationOf")
    internal fun getOrientation(context: Context) = context.getOrientation()
}
