/*
 * Implements DyteSelfEventsListener with no overrides, so every callback keeps the interface
 * default.
 */
package dyte.io.uikit.molecules.dytegrid

import io.dyte.core.listeners.DyteSelfEventsListener

internal class GridSelfEventsListener : DyteSelfEventsListener
