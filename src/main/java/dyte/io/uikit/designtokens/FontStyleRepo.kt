/*
 * Turns the token's font-style name into an android.graphics.Typeface style constant in two steps:
 * first the name to a FontStyleToken, then that token to a Typeface constant. An unknown name
 * falls back to BOLD, so it yields Typeface.BOLD, the same as "font-style-regular".
 */
package dyte.io.uikit.designtokens

import android.graphics.Typeface

class FontStyleRepo(private val dyteDesignToken: DyteDesignToken) : FontStyleRepoType {
    private val fontStyleToTokenName = hashMapOf(
        "font-style-regular" to FontStyleToken.BOLD,
        "font-style-italic" to FontStyleToken.MEDIUM,
        "font-style-underline" to FontStyleToken.THIN
    )

    override val fontStyle: Int
        get() = fontStyleToTokenName[dyteDesignToken.fontStyle].let {
            when (it ?: FontStyleToken.BOLD) {
                FontStyleToken.BOLD -> Typeface.BOLD
                FontStyleToken.MEDIUM -> Typeface.NORMAL
                FontStyleToken.THIN -> Typeface.ITALIC
            }
        }
}
