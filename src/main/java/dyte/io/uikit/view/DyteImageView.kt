/*
 * Plain AppCompatImageView under the kit's name; @JvmOverloads generates the constructors that XML
 * inflation calls.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class DyteImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
