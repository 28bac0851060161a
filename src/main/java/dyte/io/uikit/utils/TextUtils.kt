/*
 * Adds ellipsis truncation, an ASCII letter check and a user-perceived length limit for text
 * fields, with JVM-named plain-function aliases for Java callers.
 */
package dyte.io.uikit.utils

import android.text.InputFilter
import com.google.android.material.textfield.TextInputEditText

object TextUtils {
    fun String.ellipsize(maxLength: Int): String {
        return if (this.length > maxLength) {
            "${this.substring(0, maxLength)}..."
        } else {
            this
        }
    }

    fun Char.isAlphabet() = (this in 'a'..'z' || this in 'A'..'Z')

    /**
     * Existing filters are kept and the new limit is appended, so calling it twice stacks two
     * limits.
     */
    fun TextInputEditText.setMaxLength(maxLength: Int) {
        val currentFilters = filters.toMutableList<InputFilter>()

        currentFilters.add(
            UserPerceivedLengthFilter(maxLength)
        )

        filters = currentFilters.toTypedArray()
    }

    @JvmName("setMaxLengthOf")
    fun setMaxLength(editText: TextInputEditText, maxLength: Int) = editText.setMaxLength(maxLength)

    @JvmName("ellipsizeText")
    fun ellipsize(text: String, maxLength: Int) = text.ellipsize(maxLength)
}
