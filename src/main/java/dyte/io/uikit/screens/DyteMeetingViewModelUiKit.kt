/*
 * Singleton supplier that returns, on each call, the DyteUIKit instance currently held by
 * DyteUIKitBuilder.
 */
package dyte.io.uikit.screens

import dyte.io.uikit.DyteUIKit
import dyte.io.uikit.DyteUIKitBuilder

internal object DyteMeetingViewModelUiKit : () -> DyteUIKit {
    override fun invoke(): DyteUIKit {
        return DyteUIKitBuilder.dyteUIKit
    }
}
