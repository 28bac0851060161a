/*
 * Chat message status whose toString gives the lowercase constant name, for example USER_LEFT
 * gives "user_left".
 */
package dyte.io.uikit.states

enum class DyteChatMessageState {
    READ, UNREAD, USER_LEFT;

    override fun toString() = super.toString().lowercase()
}
