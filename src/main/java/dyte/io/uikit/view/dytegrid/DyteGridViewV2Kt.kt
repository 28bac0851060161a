package dyte.io.uikit.view.dytegrid

/**
 * Private to this file, so only code in this file can read these mode names.
 */
private const val MODE_CUSTOM = "custom"
private const val MODE_ACTIVE = "active"
