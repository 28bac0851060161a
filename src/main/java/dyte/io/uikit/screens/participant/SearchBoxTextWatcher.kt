/*
 * Sends each edit of a search field to the participants adapter; the other two callbacks do
 * nothing.
 */
package dyte.io.uikit.screens.participant

import android.text.Editable
import android.text.TextWatcher

class SearchBoxTextWatcher(private val adapter: DyteParticipantsAdapter) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * The adapter receives the whole current text, not only the changed span.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        adapter.onSearchTextChanged(text.toString())
    }

    override fun afterTextChanged(s: Editable?) {}
}
