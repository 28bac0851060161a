/*
 * A full-screen error panel with danger-coloured text on the shade1000 background and a retry
 * button. refresh shows the exception's localized message and replaces the button's click
 * listener, so only the latest callback runs. A null message leaves the text empty.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.view.button.DyteButton

class FullScreenErrorView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, style: Int = 0) :
    LinearLayout(context, attr, style) {

    private lateinit var tvMessage: TextView
    private lateinit var btnRetry: DyteButton

    init {
        init()
    }

    private fun init() {
        inflate(context, R.layout.full_screen_error, this)
        tvMessage = findViewById(R.id.tvErrorMessage)
        btnRetry = findViewById(R.id.btnRetry)
        tvMessage.setTextColor(tokens.colors.status.danger)
        setBackgroundColor(tokens.colors.background.shade1000)

        // Tokens are applied only once, at construction; a later token change does not restyle
        // this view.
        applyDesignTokens(tokens)
    }

    private fun applyDesignTokens(designTokens: DyteDesignTokens) {
        btnRetry.applyDesignTokens(designTokens)
    }

    fun refresh(e: Exception, onRetryClicked: () -> Unit) {
        tvMessage.text = e.localizedMessage
        btnRetry.setOnClickListener {
            onRetryClicked()
        }
    }
}
