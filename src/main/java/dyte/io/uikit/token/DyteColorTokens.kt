/*
 * Groups the brand, background, text and status palettes and a video background colour, all in
 * mutable fields.
 */
package dyte.io.uikit.token

import android.graphics.Color

class DyteColorTokens (
    var brand: BrandColor,
    var background: BackgroundColor,
    var text: TextColor,
    var status: StatusColor = StatusColor(),
    var videoBackground: Int = Color.parseColor("#333333")
)
