package dyte.io.uikit.view

import android.app.Application
import dyte.io.uikit.DyteUIKitBuilder
import io.dyte.core.DyteMobileClient

/**
 * An application whose meeting is the kit's; the older grid pages read it from the application
 * context.
 */
open class DyteApplication : Application() {
    /**
     * Read on every access, so it always matches DyteUIKitBuilder.meeting.
     */
    val meeting: DyteMobileClient
        get() = DyteUIKitBuilder.meeting
}
