package dyte.io.uikit.screens

import androidx.lifecycle.Observer

/**
 * Adapts a plain function to an Observer, forwarding every value unchanged.
 */
internal class DyteMeetingActivityObserver<T>(
    private val function: (T) -> Unit,
) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        return other is DyteMeetingActivityObserver<*> && function == other.function
    }

    /**
     * Hash follows the wrapped function, keeping it consistent with equals.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }

}
