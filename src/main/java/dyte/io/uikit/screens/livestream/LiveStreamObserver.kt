/*
 * Wraps a Kotlin function as a LiveData Observer, forwarding each changed value to it.
 */
package dyte.io.uikit.screens.livestream

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class LiveStreamObserver<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(value: T) {
        function.invoke(value)
    }
    override fun getFunctionDelegate(): Function<*> = function
    /**
     * Equal to any observer adapter around the same function, so a fresh wrapper can remove an
     * earlier one.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }
    override fun hashCode(): Int = functionDelegate.hashCode()
}
