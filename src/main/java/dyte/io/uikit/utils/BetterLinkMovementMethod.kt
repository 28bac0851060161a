package dyte.io.uikit.utils

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView

/**
 * Opens the links of a text view on a tap.
 */
class BetterLinkMovementMethod private constructor() : LinkMovementMethod() {
    companion object {
        /**
         * Made on first use and shared by every text view passed to linkify.
         */
        private val instance by lazy { BetterLinkMovementMethod() }

        /** Turns the links of the kinds in linkifyMask (Linkify.WEB_URLS, ...) in the text into tappable ones. */
        fun linkify(linkifyMask: Int, textView: TextView): BetterLinkMovementMethod {
            // addLinks puts link spans on the view's text for the kinds in the mask.
            Linkify.addLinks(textView, linkifyMask)
            textView.movementMethod = instance
            // The shared instance is returned, so every caller gets the same object.
            return instance
        }
    }
}
