/*
 * Checks what kind of value a styled attribute holds before it is read.
 */
package dyte.io.uikit.utils

import android.content.res.TypedArray
import android.util.TypedValue

internal object AttributeUtils {
    fun isValueReferenceOrColor(attrs: TypedArray, index: Int): Boolean {
        if (!attrs.hasValue(index)) return false
        val type = attrs.getType(index)
        // False if the attribute is unset; true for a resource reference or any colour integer
        // type.
        return type == TypedValue.TYPE_REFERENCE ||
            type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT
    }

    fun isValueTextStyleFlag(attrs: TypedArray, index: Int): Boolean =
        attrs.hasValue(index) && attrs.getType(index) == TypedValue.TYPE_INT_HEX
}
