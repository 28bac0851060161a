package dyte.io.uikit

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

internal object Utils {
    /**
     * Uses the system density, not the view's context, and truncates the result. At density 2.625,
     * 3.px gives 7.
     */
    val Int.px: Int
        get() = (this * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * This method can be used to get first two initials of any name.
     *
     * If the name is one word, initials would be first two letters of the name
     * If there are two or more words, initials would be
     * first letter of the first name + first letter of the last name
     * */
    fun getInitialsFromName(name: String): String {
        val nameTrimmed = name.trim()
        if (nameTrimmed.isBlank()) {
            return "NN"
        } else {
            val locale = Locale.getDefault()
            // A one-character name gets one letter, because substring(0, 2) below would throw.
            if (nameTrimmed.length < 2) {
                return nameTrimmed[0].toString().uppercase(locale)
            }
            // Splits on single spaces, and the first and last words give the initials, so "Ada B
            // Lovelace" gives "AL". Trimming means neither end is empty.
            val subNames = nameTrimmed.split(" ")
            return if (subNames.size >= 2) {
                "${subNames.first()[0]}${subNames.last()[0]}".uppercase(locale)
            } else {
                subNames.first().substring(0, 2).uppercase(locale)
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun getUtcTimeNow(): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'")
        // Formats in UTC so the literal 'Z' is true and the result fits the pattern getDiff
        // parses.
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date())
    }

    @SuppressLint("SimpleDateFormat")
    fun getDiff(startTime: String, endTime: String): String {
        // Parsed to the second: the six-digit fraction is left unread, as "S" would read it as
        // milliseconds. The times are UTC, so a local clock change between them does not count.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // Strings that don't match the pattern fail here and are not treated as zero.
        val date1 = requireNotNull(sdf.parse(startTime))
        val date2 = requireNotNull(sdf.parse(endTime))
        // Argument order doesn't matter. The Int cast holds gaps up to about 24 days.
        val difference = abs(date1.time - date2.time).toInt()
        var seconds = difference / 1000 % 60
        // Minutes never wrap into hours: 3725000 ms gives "62:05".
        var minutes = (difference - seconds) / (1000 * 60)
        var secondsStr = "$seconds"
        if (seconds < 10) secondsStr = "0$secondsStr"
        var minutesStr = "$minutes"
        if (minutes < 10) minutesStr = "0$minutesStr"
        return "$minutesStr:$secondsStr"
    }

    /**
     * The percentage is of the whole screen width from system metrics, not the parent's. This does
     * nothing until the dialog has a window.
     */
    fun DialogFragment.setWidthPercent(percentage: Int) {
        val percent = percentage.toFloat() / 100
        val dm = Resources.getSystem().displayMetrics
        val rect = dm.run { Rect(0, 0, widthPixels, heightPixels) }
        val percentWidth = rect.width() * percent
        dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)//To explicitly set the height of the child fragment
    }

    /**
     * Shows a short Snackbar despite the name. The view must be attached so the Snackbar can find
     * a parent.
     */
    fun Context.showToast(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
            .apply {
                this.view.setBackgroundColor(ContextCompat.getColor(
                    this@showToast,
                    R.color.defaultBgDark))
                this.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                    .setTextColor(Color.WHITE)
            }
            .show()
    }

    @JvmName("showToastOn")
    fun showToast(context: Context, view: View, message: String) = context.showToast(view, message)
}
