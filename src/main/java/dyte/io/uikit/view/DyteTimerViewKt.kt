/*
 * Sets the JVM class name for this file and declares a file-private TAG string.
 */
@file:JvmName("DyteTimerViewKt")

package dyte.io.uikit.view

private const val TAG = "DyteEventLogger"
