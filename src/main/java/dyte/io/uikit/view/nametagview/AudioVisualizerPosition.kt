/*
 * Marks Int values that say where the audio indicator sits beside the name, kept at source level
 * only.
 */
package dyte.io.uikit.view.nametagview

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class AudioVisualizerPosition {
    companion object {
        const val START = 0
        const val END = 1
    }
}
