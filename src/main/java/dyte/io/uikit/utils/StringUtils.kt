package dyte.io.uikit.utils

object StringUtils {
    /**
     * Return a string that has a maximum length of [maxLength] characters and has "..." added to
     * the end if any more characters were present in the original String.
     */
    fun String.ellipsize(maxLength: Int): String {
        // Length here is in UTF-16 units, so a cut at maxLength can split a surrogate pair or a
        // cluster. The result can be up to maxLength + 3 characters long.
        return if (this.length > maxLength) {
            "${this.substring(0, maxLength)}..."
        } else {
            this
        }

    }
}
