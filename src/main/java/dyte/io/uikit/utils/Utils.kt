/*
 * Formats short strings for the UI kit and applies small view tweaks. The strings are initials
 * from a name, a UTC timestamp and an elapsed-time label. The tweaks size a dialog, show a styled
 * Snackbar and convert dp to pixels. The two elapsed-time functions share one formatting scheme:
 * one takes two timestamp strings, the other a millisecond start time read against the device
 * clock. The Snackbar gets its rounded background through ViewUtils. Members that exist both as
 * extensions and as plain functions carry JVM names so the two forms do not clash for Java
 * callers.
 */
package dyte.io.uikit.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.Snackbar
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteBorderRadiusToken
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

object Utils {
    /**
     * Uses the system display density, not a view's own context, and truncates the result; at
     * density 2.75, 10.px gives 27.
     */
    val Int.px: Int
        get() = (this * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Blank or whitespace-only input gives "NN", and a single character gives that character
     * uppercased. Several words split on single spaces give the first letters of the first and
     * last words, so "ab cd ef" gives "AE". One longer word gives its first two characters, so
     * "alex" gives "AL".
     */
    fun getInitialsFromName(name: String): String {
        val trimmedName = name.trim()

        return when {
            trimmedName.isBlank() -> "NN"
            trimmedName.length < 2 -> trimmedName.first().toString().uppercase(
                Locale.getDefault()
            )
            else -> {
                val subNames = trimmedName.split(" ")
                if (subNames.size >= 2) {
                    (subNames.first().first().toString() + subNames.last().first().toString()).uppercase(Locale.getDefault())
                } else {
                    subNames.first().substring(0, 2).uppercase(Locale.getDefault())
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun getUtcTimeNow(): String {
        // The quoted "000Z" is written literally after the milliseconds, so the fraction always
        // has six digits ending in Z, a shape the string getDiff below can parse.
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'")
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(Date())
    }

    @SuppressLint("SimpleDateFormat")
    fun getDiff(startTime: String, endTime: String): String {
        // Parsed to the second: the rest, a fraction of six digits, is left unread, as "S" would
        // read those digits as milliseconds.
        val dates = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        // The times are UTC, so a local daylight-saving change between them does not count.
        dates.timeZone = TimeZone.getTimeZone("UTC")

        //Setting dates
        val date1 = requireNotNull(dates.parse(startTime))
        val date2 = requireNotNull(dates.parse(endTime))

        //Comparing dates
        val diff: Int = abs(date1.time - date2.time).toInt()
        // Seconds is the remainder within the current minute and minutes is the whole count. The
        // order of the two times does not matter, since only the absolute difference is used.
        val seconds = diff / 1000 % 60
        val minutes = (diff - seconds) / 1000 / 60
        var time: String
        var newSeconds: String = seconds.toString()
        var newMinutes: String
        if (seconds < 10)
            newSeconds = "0$newSeconds"
        newMinutes = minutes.toString()

        var newHours = ""
        // The result is "MM:SS" under an hour and "0H:MM:SS" from one to nine hours. For example,
        // 3,725,000 ms gives seconds 5 and minutes 62, so hourCount is 1, the remaining minutes
        // are 2, and the result is "01:02:05".
        if (minutes < 10) {
            newMinutes = "0$newMinutes"
        } else if (minutes >= 60) {
            val hourCount = minutes / 60
            if (hourCount >= 10) {
                // Ten hours or more drops minutes and seconds entirely, so a 12-hour span returns
                // just "12".
                return hourCount.toString()
            }
            newHours = "0$hourCount"
            val newMinutesAfterHours = minutes - (hourCount * 60)
            newMinutes = if (newMinutesAfterHours < 10) {
                "0$newMinutesAfterHours"
            } else {
                newMinutesAfterHours.toString()
            }
        }

        time = newMinutes + ":" + newSeconds

        if (newHours.isNotEmpty()) {
            time = "$newHours:$time"
        }

        return time
    }

    /**
     * Uses the same formatting as the string version, measured from startTime in epoch
     * milliseconds to System.currentTimeMillis(). A start time in the future also gives a positive
     * span.
     */
    fun getDiff(startTime: Long): String {
        val endTime = System.currentTimeMillis()

        //Comparing dates
        val diff: Int = abs(endTime - startTime).toInt()
        val seconds = diff / 1000 % 60
        val minutes = (diff - seconds) / 1000 / 60
        var time : String
        var newSeconds: String = seconds.toString()
        var newMinutes : String
        if (seconds < 10)
            newSeconds = "0$newSeconds"
        newMinutes = minutes.toString()

        var newHours = ""
        if (minutes < 10) {
            newMinutes = "0$newMinutes"
        } else if (minutes >= 60) {
            val hourCount = minutes / 60
            if (hourCount >= 10) {
                return hourCount.toString()
            }
            newHours = "0$hourCount"
            val newMinutesAfterHours = minutes - (hourCount * 60)
            newMinutes = if (newMinutesAfterHours < 10) {
                "0$newMinutesAfterHours"
            } else {
                newMinutesAfterHours.toString()
            }
        }

        time = newMinutes + ":" + newSeconds

        if (newHours.isNotEmpty()) {
            time = "$newHours:$time"
        }

        return time
    }

    /**
     * The width is a share of the whole display width from system resources, and the height wraps
     * content; 80 on a 1080-pixel-wide display gives 864. Nothing happens while the dialog or its
     * window is null, so a call before the dialog exists has no effect.
     */
    fun DialogFragment.setWidthPercent(percentage: Int) {
        val percent = percentage.toFloat() / 100
        val dm = Resources.getSystem().displayMetrics
        val rect = dm.run { Rect(0, 0, widthPixels, heightPixels) }
        val percentWidth = rect.width() * percent
        dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Shows a short Snackbar, not a Toast, styled with rounded corners and white text.
     */
    fun Context.showToast(
        view: View, message: String
    ) {
        val snackbar: Snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)

        // Margins and centering apply only when the Snackbar view has FrameLayout params; other
        // parents keep the default placement. The margins are raw pixels, not dp.
        if (snackbar.view.layoutParams is FrameLayout.LayoutParams) {
            val params = snackbar.view.layoutParams as FrameLayout.LayoutParams
            params.setMargins(50, 0, 50, 0)
            params.gravity = Gravity.CENTER
            snackbar.view.layoutParams = params
        }

        // The ViewUtils scope is needed for its extension setBackground, which rounds all corners
        // with the size ONE radius.
        with(ViewUtils) {
            snackbar.view.setBackground(
                DyteBorderRadiusToken.Rounded, ContextCompat.getColor(
                    this@showToast,
                    R.color.colorPrimary50
                )
            )
        }

        // Looks up the Snackbar's own text view by its material id, so the text shows white over
        // the primary-colour background.
        val tv: TextView =
            snackbar.view.findViewById(com.google.android.material.R.id.snackbar_text)
        tv.setTextColor(Color.WHITE)

        snackbar.show()
    }

    /**
     * The extension Context.showToast compiles to the same JVM signature as this function, so the
     * JVM name keeps both.
     */
    @JvmName("showToastOn")
    fun showToast(context: Context, view: View, message: String) = context.showToast(view, message)

    /**
     * The px getter compiles to getPx(int), so this function is renamed pxOf to avoid a clash.
     */
    @JvmName("pxOf")
    fun getPx(value: Int) = value.px
}
