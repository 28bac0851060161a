package dyte.io.uikit.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.appcompat.widget.LinearLayoutCompat
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.view.controlbarbuttons.DyteControlBarButton

@SuppressLint("ViewConstructor", "PrivateResource")
open class DyteControlBarView: LinearLayoutCompat {
    constructor(context: Context): super(context) {
        init()
    }
    /**
     * The uiTokens argument is not used; init() always takes the default tokens.
     */
    constructor(context: Context, uiTokens: DyteDesignTokens): super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        this.gravity = Gravity.CENTER
        applyDesignTokens()
    }

    /**
     * applyDesignTokens applies the uiTokens to the view styling
     */
    fun applyDesignTokens(uiTokens: DyteDesignTokens = dyte.io.uikit.tokens) {
        // Only direct DyteControlBarButton children are restyled, and the Space dividers are
        // skipped. During init() there are no children yet, so only the background changes.
        this.setBackgroundColor(uiTokens.colors.background.shade900)
        val childCount = this.childCount
        for (i in 0 until childCount) {
            if (this.getChildAt(i) is DyteControlBarButton) {
                val controlBarButton = this.getChildAt(i) as DyteControlBarButton
                controlBarButton.applyDesignTokens(uiTokens)
            }
        }
    }

    /**
     * addView adds a child view
     * @param child a child view
     * @param index an index for position of child view
     * @param params a layout parameter to be used by child view
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Children that are neither null nor a DyteControlBarButton, such as a layout's own
        // spacers, are added as they are.
        if (!(child == null || child is DyteControlBarButton)) {
            return super.addView(child, index, params)
        }

        // A weighted zero-size Space goes between two buttons added one after the other,
        // spreading them evenly. The requested index places only the divider; the child is always
        // appended. Three appended buttons give B, S, B, S, B.
        if (this.childCount > 0 && this.getChildAt(this.childCount - 1) is DyteControlBarButton) {
            val divider = Space(this.context)
            val spaceParams = LayoutParams(0, 0)
            spaceParams.weight = 1f
            super.addView(divider, index, spaceParams)
        }

        super.addView(child, -1, params)
    }
}
