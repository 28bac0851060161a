package dyte.io.uikit.callbacks

/**
 * Implement this interface to handle different lifecycle callbacks inside dyte
 */
interface DyteMeetingScreenCallback {
    /**
     * Empty default bodies let implementers override only the lifecycle events they need.
     */
    fun onResume() {
    }
    fun onPause() {
    }

    fun onDestroy() {
    }
}
