/*
 * Builds a control-bar button from an inflated layout holding an icon, a spacer and a label, then
 * styles it from XML attributes, subclass defaults and design tokens. Every constructor runs init,
 * which binds the three child views, reads the icon, label, variant and showLabel attributes, and
 * falls back to defaultIconResId and defaultLabelResId when an attribute is missing. It then sets
 * visibility, orientation, spacer size, tokens, icon and label in that order. Subclasses change
 * the defaults and the background through the open members.
 */
package dyte.io.uikit.view.controlbarbuttons

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.utils.dpToPx
import dyte.io.uikit.utils.displayDensity

@SuppressLint("ViewConstructor")
open class DyteControlBarButton : LinearLayoutCompat {
    companion object {
        private const val DEFAULT_ICON_SPACING_DP_BUTTON = 2f
        private const val DEFAULT_ICON_SPACING_DP_HORIZONTAL = 12f
        /**
         * The stored attribute integer 1 gives HORIZONTAL; any other value, including the default
         * 0, gives BUTTON.
         */
        private fun Int.toVariant(): Variant {
            return when (this) {
                1 -> Variant.HORIZONTAL
                else -> Variant.BUTTON
            }
        }
    }

    lateinit var iconImageView: AppCompatImageView
    lateinit var labelTextView: AppCompatTextView
    lateinit var iconSpace: Space
    /**
     * init reads this during the superclass constructor, so an override must return its value from
     * a getter, as the subclasses do; a subclass field would not be initialized yet.
     */
    open val defaultIconResId: Int = 0
    var variant: Variant = Variant.BUTTON
    var showLabel: Boolean = true
    /**
     * Pixels, not dp; applyVariant sets it and applyIconSpacing reads it, so it stays 0 until
     * applyVariant runs.
     */
    private var iconSpacing = 0f

    /**
     * Variant of control bar button
     */
    enum class Variant {
        /**
         * default button variant - icon on the top, label below
         */
        BUTTON,

        /**
         * horizontal
         * horizontal layout for the button - icon on left side, label on right side
         */
        HORIZONTAL
    }

    open val defaultLabelResId: Int = 0

    constructor(
        context: Context,
    ) : super(context) {
        init(null)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(context, attrs) {
        init(attrs)
    }

    /**
     * init has already applied the default tokens; this call then replaces them with the given
     * ones.
     */
    constructor(context: Context, uiTokens: DyteDesignTokens) : super(context) {
        init(null)
        applyDesignTokens(uiTokens)
    }

    /**
     * @param context a context
     * @param attrs an attributeset
     * @param defStyleAttr optional default style value
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(
        context, attrs, defStyleAttr
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Inflating with this view as root makes the icon, spacer and label direct children, which
        // the findViewById calls below require.
        View.inflate(context, R.layout.view_dyte_controlbar_button, this)

        iconImageView = findViewById(R.id.imageview_dyte_controlbar_button_icon)
        labelTextView = findViewById(R.id.textview_dyte_controlbar_button_label)
        iconSpace = findViewById(R.id.space_dyte_controlbar_button_icon)

        // With null attrs, as from the code-only constructors, every read returns its default, so
        // the resource fallbacks below are used.
        val attributes = context.obtainStyledAttributes(
            attrs, R.styleable.DyteControlBarButton,
            0, 0
        );

        var iconDrawable: Drawable? = attributes.getDrawable(R.styleable.DyteControlBarButton_dyte_cbb_icon)
        if (iconDrawable == null) {
            try {
                // With the base default of 0 no resource is found and the call throws; the catch
                // leaves iconDrawable null, so no icon is shown.
                iconDrawable = ContextCompat.getDrawable(context, defaultIconResId)
            } catch (e: Exception) {
                // no usable default icon resource
            }
        }

        var textToUse = attributes.getString(R.styleable.DyteControlBarButton_dyte_cbb_label)
        if (textToUse == null) {
            try {
                // Same fallback for the label: a missing resource leaves textToUse null, and
                // setLabel then shows empty text.
                textToUse = resources.getString(defaultLabelResId)
            } catch (e: Exception) {
                // no usable default label resource
            }
        }

        val variantAttribute = attributes.getInt(R.styleable.DyteControlBarButton_dyte_cbb_variant, 0)
        variant = variantAttribute.toVariant();

        this.showLabel = attributes.getBoolean(R.styleable.DyteControlBarButton_dyte_cbb_showLabel, true)

        // The array must not be read after recycling, so every attribute is read above this line.
        attributes.recycle()

       // The spacer is shown or hidden together with the label, so a button without a label gets
       // no gap after its icon.
       if (this.showLabel) {
           this.showLabel()
       } else {
           this.hideLabel()
       }

        // applyVariant must run before applyIconSpacing, because it sets the iconSpacing value
        // that the spacer size is built from.
        this.applyVariant()
        this.applyIconSpacing()
        this.applyDesignTokens()
        this.setIconDrawable(iconDrawable)
        this.setLabel(textToUse)
    }

    /**
     * configure the layout for visible label
     */
    private fun showLabel() {
        labelTextView.visibility = View.VISIBLE
        iconSpace.visibility = View.VISIBLE
    }

    /**
     * configure the layout for hidden label
     */
    private fun hideLabel() {
        labelTextView.visibility = View.GONE
        iconSpace.visibility = View.GONE
    }

    /**
     * applyVariant applies the configured variant layout
     */
    private fun applyVariant() {
        when (variant) {
            Variant.BUTTON -> {
                this.orientation = VERTICAL
                this.gravity = Gravity.CENTER
                this.iconSpacing = DEFAULT_ICON_SPACING_DP_BUTTON.dpToPx(this.displayDensity)
            }

            Variant.HORIZONTAL -> {
                this.orientation = HORIZONTAL
                this.gravity = Gravity.CENTER_VERTICAL
                this.iconSpacing = DEFAULT_ICON_SPACING_DP_HORIZONTAL.dpToPx(this.displayDensity)
            }
        }
    }

    /**
     * applyIconSpacing applies the icon spacing value for the configured variant
     */
    private fun applyIconSpacing() {
        when (variant) {
            Variant.BUTTON -> {
                // In the vertical BUTTON layout the spacing is the spacer's height; in HORIZONTAL
                // it is its width. toInt drops any fractional pixel.
                this.iconSpace.layoutParams = LayoutParams(0, this.iconSpacing.toInt())
            }

            Variant.HORIZONTAL -> {
                this.iconSpace.layoutParams = LayoutParams(this.iconSpacing.toInt(), 0)
            }
        }
    }

    /**
     * applyDesignTokens applies design tokens to the component visual
     */
    fun applyDesignTokens(uiTokens: DyteDesignTokens = dyte.io.uikit.tokens) {
        // Runs from init and again whenever a parent bar re-applies tokens; each call builds a new
        // background, so a subclass's createBackgroundDrawable override applies every time.
        this.background = this.createBackgroundDrawable(uiTokens)
        // Icon tint and label color come from the same token, and this replaces any color set
        // earlier by setIconTint.
        iconImageView.imageTintList = ColorStateList.valueOf(uiTokens.colors.text.onBackground.shade1000)
        labelTextView.setTextColor(uiTokens.colors.text.onBackground.shade1000)
    }

    /**
     * create a background drawable for the configured design tokens
     */
    open fun createBackgroundDrawable(uiTokens: DyteDesignTokens): GradientDrawable {
        val shape = GradientDrawable()
        shape.setShape(GradientDrawable.RECTANGLE)
        shape.setColor(uiTokens.colors.background.shade900)
        // The corner radius comes from the tokens' ONE size, scaled by the display density.
        shape.cornerRadius = uiTokens.borderRadius.getRadius(DyteBorderRadiusToken.BorderRadiusSize.ONE, this.displayDensity)

        return shape
    }

    /**
     * set the icon image drawable
     */
    fun setIconDrawable(iconDrawable: Drawable?) {
        iconImageView.setImageDrawable(iconDrawable)
    }

    /**
     * set the icon image tint
     */
    fun setIconTint(color: Int) {
        // The tint holds only until the next applyDesignTokens call, which resets it to the token
        // color.
        iconImageView.imageTintList = ColorStateList.valueOf(color)
    }

    /**
     * set the label text
     */
    fun setLabel(text: String?) {
        labelTextView.text = text
    }
}
