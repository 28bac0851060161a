/*
 * Adapts a list of DyteParticipantSelectorPlank items into a RecyclerView of chat targets: an
 * "everyone" row, a search box and one row per participant. Each item's viewType picks the holder
 * in onCreateViewHolder, and onBindViewHolder hands the item to that holder's bind, which casts it
 * back to its own subtype. Taps first update read state on DyteUIKitBuilder.dyteUIKit, then pass a
 * fresh item marked selected to onClick. Typing in the search box forwards the whole text to
 * onSearch. The diff callback decides which rows are kept, moved or rebound when a new list is
 * submitted.
 */
package dyte.io.uikit.screens.chat.participantselector

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.view.DyteImageView
import dyte.io.uikit.view.DyteLabel
import dyte.io.uikit.view.avatarview.DyteAvatarView

/**
 * onSearch and onClick are the only ways rows report back to the owner; the adapter holds no
 * selection state of its own and shows whatever flags the submitted items carry.
 */
class DyteChatParticipantSelectorAdapter(
    private val onSearch: (text: String) -> Unit,
    private val onClick: (item: DyteParticipantSelectorPlank) -> Unit
    ) : ListAdapter<DyteParticipantSelectorPlank, DyteChatParticipantSelectorAdapter.DyteParticipantSelectorBaseViewHolder>(participantSelectorDiffCallback) {

    companion object {
        private val participantSelectorDiffCallback =
            object : DiffUtil.ItemCallback<DyteParticipantSelectorPlank>() {
                override fun areItemsTheSame(
                    oldItem: DyteParticipantSelectorPlank,
                    newItem: DyteParticipantSelectorPlank
                ): Boolean {
                    // Because && short-circuits, the cast below only runs once both view types
                    // match, so it relies on a matching viewType meaning newItem is also
                    // PrivateChat. Participant rows match by id, so a renamed participant keeps
                    // its row.
                    return oldItem.viewType == newItem.viewType && when(oldItem) {
                        is DyteParticipantSelectorPlank.EveryOne -> true
                        DyteParticipantSelectorPlank.Search -> true
                        is DyteParticipantSelectorPlank.PrivateChat -> {
                            oldItem.participant.id == (newItem as DyteParticipantSelectorPlank.PrivateChat).participant.id
                        }
                    }
                }

                override fun areContentsTheSame(
                    oldItem: DyteParticipantSelectorPlank,
                    newItem: DyteParticipantSelectorPlank
                ): Boolean {
                    // DiffUtil only calls this after areItemsTheSame returned true, which is what
                    // makes the cast on newItem hold.
                    return when(oldItem) {
                        is DyteParticipantSelectorPlank.EveryOne -> true
                        DyteParticipantSelectorPlank.Search -> true
                        is DyteParticipantSelectorPlank.PrivateChat -> {
                            newItem as DyteParticipantSelectorPlank.PrivateChat
                            // For example, the same id with isSelected going from false to true
                            // returns false, so the row is rebound and its background changes
                            // shade.
                            oldItem.participant.id == newItem.participant.id &&
                                    oldItem.isSelected == newItem.isSelected &&
                                    oldItem.isNewMessageAvailable == newItem.isNewMessageAvailable
                        }
                    }
                }
            }
    }

    /**
     * Gives onBindViewHolder one bind call for every row kind; as inner classes, the holders can
     * reach the adapter's onClick and onSearch.
     */
    abstract inner class DyteParticipantSelectorBaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(dyteParticipantSelectorPlank : DyteParticipantSelectorPlank)
    }

    inner class DyteParticipantSelectorViewHolder(view: View) : DyteParticipantSelectorBaseViewHolder(view) {

        private val avatar: DyteAvatarView = view.findViewById(R.id.davAvatar)
        private val name: DyteLabel = view.findViewById(R.id.tvParticipantName)
        private val bgView = view.findViewById<View>(R.id.clBgContainer)
        private val newChat = view.findViewById<View>(R.id.newChat)

        override fun bind(dyteParticipantSelectorPlank : DyteParticipantSelectorPlank) {
            // The cast holds only while onCreateViewHolder maps this plank's viewType to this
            // holder; a mismatch throws ClassCastException.
            val participant = (dyteParticipantSelectorPlank as DyteParticipantSelectorPlank.PrivateChat).participant
            avatar.activate(participant)
            name.setText(participant.name)

            // A selected row is filled with shade800 and an unselected one with shade900. Both get
            // a corner radius of size ONE scaled by screen density, and a new drawable is made on
            // every bind.
            if (dyteParticipantSelectorPlank.isSelected) {
                bgView.background = GradientDrawable().apply {
                    setColor(tokens.colors.background.shade800)
                    this.cornerRadius = tokens.borderRadius.getRadius(
                        DyteBorderRadiusToken.BorderRadiusSize.ONE,
                        density = bgView.context.resources.displayMetrics.density
                    )
                }
            } else {
                bgView.background = GradientDrawable().apply {
                    setColor(tokens.colors.background.shade900)
                    this.cornerRadius = tokens.borderRadius.getRadius(
                        DyteBorderRadiusToken.BorderRadiusSize.ONE,
                        density = bgView.context.resources.displayMetrics.density
                    )
                }
            }

            // The listener is set again on each bind, so a recycled holder reports the participant
            // it now shows. setReadFor runs before onClick, and onClick gets a new PrivateChat
            // with isSelected true, not the bound item.
            itemView.setOnClickListener {
                DyteUIKitBuilder.dyteUIKit.setReadFor(participant)
                onClick(DyteParticipantSelectorPlank.PrivateChat(participant, true))
            }

            // Both branches set visibility because holders are reused; setting only one would
            // leave a dot from a previous row showing.
            if(dyteParticipantSelectorPlank.isNewMessageAvailable) {
                ViewUtils.visible(newChat )
            } else {
                ViewUtils.gone(newChat)
            }

            // The chevron is looked up on each bind rather than kept in a field like the other
            // views.
            itemView.findViewById<DyteImageView>(R.id.ivChevron).apply {
                imageTintList = ColorStateList.valueOf(tokens.colors.text.onBackground.shade600)
            }
        }
    }

    inner class EveryOneViewHolder(view: View) : DyteParticipantSelectorBaseViewHolder(view) {

        private val bgView = view.findViewById<View>(R.id.clBgContainer)
        private val newChat = view.findViewById<View>(R.id.newChat)

        override fun bind(dyteParticipantSelectorPlank : DyteParticipantSelectorPlank) {
            // Used as a bare statement, the cast smart-casts the parameter to EveryOne for the
            // rest of bind and throws if the item is any other type.
            dyteParticipantSelectorPlank as DyteParticipantSelectorPlank.EveryOne
            if (dyteParticipantSelectorPlank.isSelected) {
                bgView.background = GradientDrawable().apply {
                    setColor(tokens.colors.background.shade800)
                    this.cornerRadius = tokens.borderRadius.getRadius(
                        DyteBorderRadiusToken.BorderRadiusSize.ONE,
                        density = bgView.context.resources.displayMetrics.density
                    )
                }
            } else {
                bgView.background = GradientDrawable().apply {
                    setColor(tokens.colors.background.shade900)
                    this.cornerRadius = tokens.borderRadius.getRadius(
                        DyteBorderRadiusToken.BorderRadiusSize.ONE,
                        density = bgView.context.resources.displayMetrics.density
                    )
                }
            }

            if(dyteParticipantSelectorPlank.isNewMessageAvailable) {
                ViewUtils.visible(newChat )
            } else {
                ViewUtils.gone(newChat)
            }

            // resetNewChat runs before onClick, which receives a new EveryOne with isSelected
            // true.
            itemView.setOnClickListener {
                DyteUIKitBuilder.dyteUIKit.resetNewChat()
                onClick(DyteParticipantSelectorPlank.EveryOne(true))
            }

            itemView.findViewById<DyteImageView>(R.id.ivChevron).apply {
                imageTintList = ColorStateList.valueOf(tokens.colors.text.onBackground.shade600)
            }
        }
    }

    inner class SearchViewHolder(view: View) : DyteParticipantSelectorBaseViewHolder(view) {
        private val etSearch = view.findViewById<EditText>(R.id.etSearchBox)

        override fun bind(dyteParticipantSelectorPlank : DyteParticipantSelectorPlank)  {
            dyteParticipantSelectorPlank as DyteParticipantSelectorPlank.Search
            // The search row has no selected state, so it always uses the shade900 fill.
            etSearch.background = GradientDrawable().apply {
                setColor(tokens.colors.background.shade900)
                this.cornerRadius = tokens.borderRadius.getRadius(
                    DyteBorderRadiusToken.BorderRadiusSize.ONE,
                    density = itemView.context.resources.displayMetrics.density
                )
            }
            etSearch.setTextColor(tokens.colors.text.onBackground.shade1000)
            etSearch.setHintTextColor(tokens.colors.text.onBackground.shade800)
            // A bind replaces the watcher of the bind before. Each text change calls onSearch with
            // the box's full current text.
            (etSearch.tag as? TextWatcher)?.let { etSearch.removeTextChangedListener(it) }
            // Only onTextChanged does any work. It also fires when the text is set in code, so
            // that would call onSearch too.
            val watcher = object: TextWatcher {
                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    onSearch(text.toString())
                }

                override fun afterTextChanged(s: Editable?) {

                }
            }
            // The tag is the only reference kept to the watcher; writing anything else into the
            // tag would leave this watcher attached for good.
            etSearch.tag = watcher
            etSearch.addTextChangedListener(watcher)
        }
    }

    /**
     * The plank itself carries its row type, so the list can mix the three kinds in any order.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DyteParticipantSelectorBaseViewHolder {
        // Types 0, 1 and 2 inflate the everyone, search and participant layouts. Any other value
        // throws before a holder is made.
        return when (viewType) {
            0 -> EveryOneViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_everyone_item, parent, false))
            1 -> SearchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_participant_search_box, parent, false))
            2 -> DyteParticipantSelectorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_participant_item, parent, false))
            else -> throw IllegalArgumentException("PlankType $viewType not supported")
        }
    }

    /**
     * All per-row state is applied in the holders' bind methods, so nothing from an earlier item
     * survives when a holder is reused.
     */
    override fun onBindViewHolder(holder: DyteParticipantSelectorBaseViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
