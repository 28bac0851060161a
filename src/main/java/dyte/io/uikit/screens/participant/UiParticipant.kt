/*
 * The base list-row model holds an id, a name, an optional photo and a last-row flag.
 */
package dyte.io.uikit.screens.participant

open class UiParticipant (
     val id: String,
     val name: String,
     val photo: String?,
     val isLast: Boolean = false,
)
