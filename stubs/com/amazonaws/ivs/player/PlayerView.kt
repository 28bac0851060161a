// Stand-in for the IVS player's view: a plain view holding its player; it draws nothing.
package com.amazonaws.ivs.player

import android.content.Context
import android.widget.FrameLayout

enum class ResizeMode { FIT, ZOOM }

class PlayerView(context: Context) : FrameLayout(context) {
    val player = Player()
    var resizeMode = ResizeMode.FIT
}
