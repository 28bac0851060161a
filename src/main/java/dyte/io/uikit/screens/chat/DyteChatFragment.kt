/*
 * Shows the meeting's chat as an Android fragment: it lists messages, sends text, images and files
 * to everyone or to one chosen participant, and downloads shared files. onViewCreated binds and
 * styles the views, registers chat, self and participant listeners on the shared meeting, and
 * loads the messages already present; onDestroy removes those listeners and resets the kit-wide
 * chat mode. The chat mode lives in DyteUIKitBuilder.dyteUIKit and is read afresh on each access,
 * so message filtering, send targets, labels and the options check follow the latest choice from
 * the selector dialog. Picking and downloading pass through runtime-permission launchers that run
 * a stored pending action, then through activity results told apart by two request codes, and end
 * in the meeting's chat send calls, whose errors become toasts.
 */
package dyte.io.uikit.screens.chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.screens.chat.participantselector.DyteChatParticipantSelectorFragment
import dyte.io.uikit.screens.chat.participantselector.DyteParticipantSelectorPlank
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.token.DyteColorTokens
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.TextUtils
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.view.DyteImageButton
import dyte.io.uikit.view.DyteImageView
import dyte.io.uikit.view.DyteInputField
import dyte.io.uikit.view.DyteLabel
import io.dyte.core.ChatErrorCodes
import io.dyte.core.DyteError
import io.dyte.core.feat.DyteChatMessage
import io.dyte.core.listeners.DyteChatEventsListener
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.network.info.SelfPermissions

/**
 * Hosts may call hideHeader, setBottomSheetEnabled, refreshMessages and setUpMoreOptionsViews; all
 * but hideHeader reach lateinit views, so they need onViewCreated to have run first or Kotlin
 * throws UninitializedPropertyAccessException.
 */
class DyteChatFragment : Fragment() {
    private lateinit var sendButton: DyteImageButton
    private lateinit var messageEditText: DyteInputField
    private lateinit var emptyChatView: LinearLayout
    private lateinit var chatRecyclerView: RecyclerView
    /**
     * Built in setUpChildViews with the image-tap and download callbacks; refreshMessages feeds it
     * and reads its currentList to pick the scroll target.
     */
    private lateinit var messageListAdapter: ChatMessageListAdapter

    private lateinit var optionsButton: DyteImageButton

    /**
     * Overlay holding the send-file and send-image options; its visibility is the whole menu
     * state, toggled by the options button and hidden by a tap on the overlay or after either
     * option runs.
     */
    private lateinit var optionsViewHandle: FrameLayout
    private lateinit var sendFileOptionView: LinearLayout
    private lateinit var sendImageOptionView: LinearLayout

    private lateinit var closeButton: View

    /**
     * These four only get their text and tint colors from the design tokens in setUpChildViews.
     */
    private lateinit var divFile: DyteImageView;
    private lateinit var dlaFile: DyteLabel;
    private lateinit var divImage: DyteImageView;
    private lateinit var dlaImage: DyteLabel;

    private lateinit var chatInputView: View
    private lateinit var chatModeSelector: View
    private lateinit var labelChatMode: DyteLabel
    /**
     * Public and lateinit, bound in setUpChildViews; within this class the length watcher shows it
     * and the empty-text watcher is the only code that hides it.
     */
    lateinit var labelCharLimit: DyteLabel

    /**
     * Unread marker toggled by refreshNewChatIcon from the kit's isUnreadPrivateChatAvailable
     * flag.
     */
    private lateinit var viewNewChat: View

    /**
     * Registered during construction, which meets the Activity Result API rule that registration
     * happen before the fragment is started; on a grant it runs whatever
     * onReadImagesPermissionGranted holds at that moment, otherwise it shows the denied dialog.
     */
    private val requestReadImagesPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    onReadImagesPermissionGranted.invoke()
                } else {
                    showReadImagesPermissionDenied()
                }
            }

    /**
     * Receives the whole permission array from requestReadFilesPermission and gets back a map from
     * each permission to its grant result.
     */
    private val requestReadFilesPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                permissionGrantMap: MutableMap<String, Boolean> ->
                var allReadMediaPermissionsGranted = true
                // Every entry must be true; the first false ends the loop. An empty map leaves the
                // flag true, so the pending action runs. Example: READ_MEDIA_IMAGES true and
                // READ_MEDIA_AUDIO false lead to the denied dialog.
                for (permission in permissionGrantMap.keys) {
                    if (permissionGrantMap[permission] == false) {
                        allReadMediaPermissionsGranted = false
                        break
                    }
                }
                if (allReadMediaPermissionsGranted) {
                    onReadFilesPermissionGranted.invoke()
                } else {
                    showReadFilesPermissionDenied()
                }
            }

    /**
     * Built on first download only, so a chat that never downloads never creates it.
     */
    private val chatFileDownloader: ChatFileDownloader by lazy { ChatFileDownloader() }

    /**
     * Same shape as the image launcher, but for the single write-storage permission and the
     * download action kept in onWriteStoragePermissionGranted.
     */
    private val requestWriteStoragePermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    onWriteStoragePermissionGranted.invoke()
                } else {
                    showWriteStoragePermissionDenied()
                }
            }

    /**
     * Captured once when the fragment is constructed; listener registration, reads of permissions
     * and all sends go through this instance.
     */
    private val meeting = DyteUIKitBuilder.meeting
    /**
     * Custom getter, so each read sees the kit's current mode; it also means Kotlin cannot
     * smart-cast it, which is why the branches below cast chatMode explicitly after an is check.
     */
    private val chatMode
        get() = DyteUIKitBuilder.dyteUIKit.chatMode

    /**
     * Joins and leaves only re-evaluate the unread marker; the message list is not touched here.
     */
    private val participantEventsListener =
            object : DyteParticipantEventsListener {
                override fun onParticipantJoin(participant: DyteJoinedMeetingParticipant) {
                    refreshNewChatIcon()
                }

                override fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) {
                    refreshNewChatIcon()
                }
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dyte_chat, container, false)
    }

    /**
     * Both handled modes read the same kit-wide flag, so the marker does not depend on which peer
     * is selected; any other mode leaves the marker as it was.
     */
    fun refreshNewChatIcon(){
        when (chatMode) {
            is DyteParticipantSelectorPlank.EveryOne,
            is DyteParticipantSelectorPlank.PrivateChat -> {
                if(DyteUIKitBuilder.dyteUIKit.isUnreadPrivateChatAvailable){
                    ViewUtils.visible(viewNewChat)
                } else {
                    ViewUtils.gone(viewNewChat)
                }
            }
            else -> {}
        }
    }

    /**
     * Added in onViewCreated and removed in onDestroy; its callbacks use views bound in
     * setUpChildViews.
     */
    private val chatEventsListener =
            object : DyteChatEventsListener {
                override fun onChatUpdates(messages: List<DyteChatMessage>) {
                    super.onChatUpdates(messages)
                    // refreshMessages re-filters in private mode, so the list passed here is
                    // replaced by the private thread when a peer is selected.
                    refreshMessages(messages)
                }

                override fun onNewChatMessage(message: DyteChatMessage) {
                    super.onNewChatMessage(message)
                    // A message from someone else may leave unread chats, so refresh the dot on the chat icon
                    if (message.userId != meeting.localUser.userId) {
                        refreshNewChatIcon()
                        when (chatMode) {
                            is DyteParticipantSelectorPlank.EveryOne -> {
                                refreshNewChatIcon()
                            }
                            is DyteParticipantSelectorPlank.PrivateChat -> {
                                val selectedPeer =
                                        (chatMode as DyteParticipantSelectorPlank.PrivateChat).participant
                                if (message.userId != selectedPeer.userId) {
                                    refreshNewChatIcon()
                                }
                            }
                            else -> {}
                        }
                    }
                }

                // Re-enables the same three controls that the rate-limit branch of
                // onSendButtonClicked disables.
                override fun onMessageRateLimitReset() {
                    super.onMessageRateLimitReset()
                    // requireContext needs the fragment attached when this callback arrives; the
                    // toast itself is shown on the application context.
                    Toast.makeText(
                                    requireContext().applicationContext,
                                    "You can now send messages.",
                                    Toast.LENGTH_LONG
                            )
                            .show()
                    messageEditText.isEnabled = true
                    sendButton.isEnabled = true
                    optionsButton.isEnabled = true
                }
            }

    private val selfEventsListener =
            object : DyteSelfEventsListener {
                override fun onPermissionsUpdated(permission: SelfPermissions) {
                    super.onPermissionsUpdated(permission)
                    // Text input is set up first and the options step second, so the options step
                    // may hide the whole input bar for the current mode after text input showed
                    // it.
                    setUpTextInputViews()
                    setUpMoreOptionsViews()
                }
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Header and child views are bound before the listeners are added, because the listener
        // callbacks reach these lateinit views.
        setUpHeader(view)
        setUpChildViews(view)
        meeting.addChatEventsListener(chatEventsListener)
        meeting.addSelfEventsListener(selfEventsListener)
        meeting.addParticipantEventsListener(participantEventsListener)
        // Loads messages that arrived before the chat listener existed.
        refreshMessages(meeting.chat.messages)
        // resetNewChat runs before the refreshNewChatIcon call at the end, so the marker reflects
        // the kit state after the reset.
        DyteUIKitBuilder.dyteUIKit.resetNewChat()
        // This block runs after setUpChildViews already called setUpTextInputViews and
        // setUpMoreOptionsViews, so on first display the group chat permissions have the last word
        // on these visibilities, whatever the mode.
        if (meeting.localUser.permissions.chat.canSend) {
            ViewUtils.visible(chatInputView)

            if (meeting.localUser.permissions.chat.canSendFiles) {
                ViewUtils.visible(optionsButton)
            } else {
                ViewUtils.gone(optionsButton)
            }

            if (meeting.localUser.permissions.chat.canSendText) {
                ViewUtils.visible(messageEditText)
                ViewUtils.visible(sendButton)
            } else {
                ViewUtils.gone(messageEditText)
                ViewUtils.gone(sendButton)
            }
        } else {
            // Remove unwanted views
            ViewUtils.gone(chatInputView)
        }

        refreshNewChatIcon()
    }

    /**
     * Receives picker results started with startActivityForResult; the request code tells images
     * from files, and a canceled or data-less result sends nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_SELECT_IMAGE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Images and files share one extraction that covers both multi-select and
                    // single-select results.
                    val imageUris = extractSelectedImagesUris(data)
                    sendChatImageMessages(imageUris)
                }
            }
            REQUEST_CODE_SELECT_FILE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val fileUris = extractSelectedFilesUris(data)
                    sendChatFileMessages(fileUris)
                }
            }
        }
    }

    /**
     * Uses the nullable view, so a call before onCreateView or after the view is gone does
     * nothing.
     */
    fun hideHeader() {
        val headerView: View? = view?.findViewById(R.id.chat_header)
        headerView?.let { ViewUtils.gone(it) }
    }

    /**
     * The close button starts hidden; only setBottomSheetEnabled shows it.
     */
    private fun setUpHeader(view: View) {
        val headerTextView = view.findViewById<TextView>(R.id.header_text_view_title)
        headerTextView.text = "Chat"
        closeButton = view.findViewById<View>(R.id.header_button_close)
        ViewUtils.gone(closeButton)
    }

    /**
     * Needs onViewCreated to have run, since closeButton is lateinit; each call replaces the
     * previous click listener.
     */
    fun setBottomSheetEnabled(onClick: () -> Unit) {
        ViewUtils.visible(closeButton)
        closeButton.setOnClickListener { onClick() }
    }

    /**
     * Binds every lateinit view and applies the design tokens, then ends with both permission
     * setup methods so their listeners find the views already bound.
     */
    private fun setUpChildViews(view: View) {
        chatInputView = view.findViewById(R.id.chat_input_view)

        emptyChatView = view.findViewById(R.id.chat_empty_view)

        chatRecyclerView = view.findViewById(R.id.chat_recycler_view)

        messageEditText = view.findViewById(R.id.chat_edit_text_message)
        labelCharLimit = view.findViewById(R.id.labelCharLimit)

        sendButton = view.findViewById(R.id.chat_dyteimagebutton_send)
        sendButton.applyDesignTokens(tokens)
        // The tint lists pick a color per pressed, disabled or default state; the order rules are
        // in the companion functions.
        sendButton.backgroundTintList =
                getSendButtonBackgroundTintList(tokens.colors)
        sendButton.imageTintList =
                ColorStateList.valueOf(
                        tokens.colors.text.onBackground.shade1000,
                )

        optionsButton = view.findViewById(R.id.chat_dyteimagebutton_options)
        optionsButton.applyDesignTokens(tokens)
        optionsButton.backgroundTintList =
                getOptionsButtonBackgroundTintList(tokens.colors)
        optionsButton.imageTintList =
                ColorStateList.valueOf(
                        tokens.colors.text.onBackground.shade700,
                )

        optionsViewHandle = view.findViewById(R.id.chat_options_view_handle)
        sendFileOptionView = view.findViewById(R.id.chat_option_send_file)
        sendImageOptionView = view.findViewById(R.id.chat_option_send_image)

        dlaFile = view.findViewById(R.id.dlaFile)
        divFile = view.findViewById(R.id.divFile)
        dlaImage = view.findViewById(R.id.dlaImage)
        divImage = view.findViewById(R.id.divImage)

        dlaFile.setTextColor(tokens.colors.text.onBackground.shade900 )
        divFile.imageTintList = ColorStateList.valueOf(tokens.colors.text.onBackground.shade700)
        dlaImage.setTextColor(tokens.colors.text.onBackground.shade900)
        divImage.imageTintList = ColorStateList.valueOf(tokens.colors.text.onBackground.shade700)

        val chatOptionsViews = view.findViewById<View>(R.id.chat_options_view)
        ViewUtils.setBackground(
            chatOptionsViews,
            tokens.colors.background.shade900,
            tokens.borderRadius,
            DyteBorderRadiusToken.BorderRadiusSize.ONE,
            booleanArrayOf(
                true,
                true,
                false,
                false,
            )
        )

        // Image taps go to showFullImage and download taps to onDownloadFileClicked, which may ask
        // for storage permission before downloading.
        messageListAdapter =
                ChatMessageListAdapter(
                        onImageClick = ::showFullImage,
                        onDownloadFileClick = ::onDownloadFileClicked,
                )

        chatRecyclerView.adapter = messageListAdapter
        // Spacing between messages comes from a dimension resource, converted to pixels.
        chatRecyclerView.addItemDecoration(
            ChatItemDecoration(
                resources.getDimensionPixelSize(R.dimen.dyte_vertical_spacing_chat)
            )
        )

        chatInputView.setBackgroundColor(tokens.colors.background.shade900)

        // Read once here; both watchers below close over this value, so a later change to the
        // meeting's limit is not seen by this view.
        val charLimit = meeting.chat.characterLimit
        TextUtils.setMaxLength(
                messageEditText,
                charLimit
        )
        
        ViewUtils.setBackground(
                messageEditText,
                tokens.borderRadius,
                tokens.colors.background.shade900
        )

        // First of two watchers: it hides the limit label when the field becomes empty, for
        // example after a successful send clears it.
        messageEditText.addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                    ) {
                    }

                    override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                    ) {
                        if(s.isNullOrEmpty()){
                            ViewUtils.gone(labelCharLimit)
                        }
                    }
                }
        )
        // Second watcher: shows the label once the text reaches the limit. Example with a limit of
        // 500: the 500th character shows it, and deleting back to 499 leaves it shown until the
        // field is emptied.
        messageEditText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Show the limit hint once the message reaches the character limit
                    if ((s?.length ?: 0) >= charLimit) {
                        ViewUtils.visible(labelCharLimit)
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            }
        )

        chatModeSelector = view.findViewById(R.id.chat_mode_selector)
        // The selector appears if the user may either send or receive private messages.
        val canSeePrivateChat =
                meeting.localUser.permissions.privateChat.canSend ||
                        meeting.localUser.permissions.privateChat.canReceiveMessages
        if (canSeePrivateChat) {
            ViewUtils.visible(chatModeSelector)
            chatModeSelector.setBackgroundColor(
                tokens.colors.background.shade800
            )
            chatModeSelector.setOnClickListener {
                // The selector gets the current mode; its callback stores the new mode kit-wide,
                // reloads messages (which also relabels the mode) and re-checks the options button
                // for that mode.
                val fragment =
                        DyteChatParticipantSelectorFragment(chatMode) {
                            DyteUIKitBuilder.dyteUIKit.chatMode = it
                            refreshMessages(meeting.chat.messages)
                            setUpMoreOptionsViews()
                        }
                // childFragmentManager ties the dialog to this fragment's lifecycle.
                fragment.show(childFragmentManager, DyteChatFragment::class.java.simpleName)
            }
        } else {
            ViewUtils.gone(chatModeSelector)
        }
        labelChatMode = view.findViewById(R.id.labelChatMode)
        refreshChatModeLabel()

        viewNewChat = view.findViewById(R.id.newChat)
        val imageview: DyteImageView = view.findViewById(R.id.chatModeIcon)
        imageview.setImageTintList(ColorStateList.valueOf(tokens.colors.text.onBackground.shade600))

        // Run last, once every view they touch is bound.
        setUpTextInputViews()
        setUpMoreOptionsViews()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshChatModeLabel() {
        // Modes other than everyone and private leave the label's previous text.
        when (chatMode) {
            is DyteParticipantSelectorPlank.EveryOne -> {
                labelChatMode.text = "Everyone in meeting"
            }
            is DyteParticipantSelectorPlank.PrivateChat -> {
                val receiver =
                        (chatMode as DyteParticipantSelectorPlank.PrivateChat).participant
                labelChatMode.text = "To ${receiver.name} (direct)"
            }
            else -> {}
        }
    }

    /**
     * Uses only the group chat permissions whatever the mode; the later setUpMoreOptionsViews
     * applies the mode-specific send check.
     */
    private fun setUpTextInputViews() {
        if (meeting.localUser.permissions.chat.canSend) {
            ViewUtils.visible(chatInputView)

            if (meeting.localUser.permissions.chat.canSendText) {
                sendButton.visibility = View.VISIBLE
                sendButton.isEnabled = true

                ViewUtils.visible(messageEditText)

                // setOnClickListener replaces the previous handler, so repeated permission updates
                // do not stack click handlers.
                sendButton.setOnClickListener { onSendButtonClicked() }
            } else {
                // INVISIBLE keeps the button's space in the layout, unlike GONE used for the text
                // field.
                sendButton.visibility = View.INVISIBLE
                sendButton.isEnabled = false

                ViewUtils.gone(messageEditText)
            }
        } else {
            // Remove unwanted views
            ViewUtils.gone(chatInputView)
        }
    }

    /**
     * Both flags start true, so a mode that is neither everyone nor private leaves the input bar
     * and the options button enabled.
     */
    fun setUpMoreOptionsViews() {
        var hasChatPermissions = true
        var hasChatFilesPermissions = true

        when (chatMode) {
            is DyteParticipantSelectorPlank.EveryOne -> {
                hasChatPermissions = meeting.localUser.permissions.chat.canSend
                hasChatFilesPermissions = meeting.localUser.permissions.chat.canSendFiles
            }
            is DyteParticipantSelectorPlank.PrivateChat -> {
                hasChatPermissions = meeting.localUser.permissions.privateChat.canSend
                hasChatFilesPermissions = meeting.localUser.permissions.privateChat.canSendFiles
            }
            else -> {}
        }

        // Without send rights for the mode the whole input bar goes, which also hides the text
        // field set up earlier. Example: private mode with privateChat.canSend false hides the bar
        // even when group chat allows sending.
        if (hasChatPermissions) {
            ViewUtils.visible(chatInputView)
            if (hasChatFilesPermissions) {
                ViewUtils.visible(optionsButton)
                optionsButton.isEnabled = true

                // Listeners are assigned only on this branch; on the other branch the button is
                // disabled, and a disabled view does not deliver clicks.
                optionsButton.setOnClickListener { onOptionsButtonClicked() }

                optionsViewHandle.setOnClickListener { dismissMoreOptions() }

                sendFileOptionView.setOnClickListener {
                    onSendFileOptionClicked()
                    dismissMoreOptions()
                }

                sendImageOptionView.setOnClickListener {
                    onSendImageOptionClicked()
                    dismissMoreOptions()
                }
            } else {
                optionsButton.visibility = View.INVISIBLE
                optionsButton.isEnabled = false
            }
        } else {
            ViewUtils.gone(chatInputView)
        }
    }

    /**
     * Shared by the overlay tap and both option clicks.
     */
    private fun dismissMoreOptions() {
        optionsViewHandle.visibility = View.GONE
    }

    /**
     * Called by the chat listener, the selector callback and onViewCreated.
     */
    fun refreshMessages(messages: List<DyteChatMessage>) {
        // Returns while the fragment is not attached, so late chat updates do not touch the views.
        if (!isAdded) return
        var newMessages = messages
        when (chatMode) {
            is DyteParticipantSelectorPlank.PrivateChat -> {
                val receiver =
                        (chatMode as DyteParticipantSelectorPlank.PrivateChat).participant
                // In private mode the argument is discarded and the meeting's private thread with
                // the receiver is shown instead.
                newMessages = meeting.chat.getPrivateChatMessages(receiver)
            }
            else -> {}
        }
        // The mode label is refreshed with every message refresh, which is how the selector
        // callback updates it.
        refreshChatModeLabel()
        if (newMessages.isNotEmpty()) {
            emptyChatView.visibility = View.GONE
            chatRecyclerView.visibility = View.VISIBLE

            // A fresh ArrayList gives the adapter a new list object each time, even when the
            // caller passes the same list again.
            messageListAdapter.submitList(ArrayList(newMessages))

            // The scroll runs 500 ms later to the last index of the adapter's list at that moment;
            // for example 12 messages scroll to position 11.
            chatRecyclerView.postDelayed({chatRecyclerView.scrollToPosition(messageListAdapter.currentList.size - 1)}, 500)
        } else {
            // An empty result swaps in the placeholder view.
            emptyChatView.visibility = View.VISIBLE
            chatRecyclerView.visibility = View.GONE
        }
    }

    /**
     * The trimmed text is sent; a blank or whitespace-only field sends nothing and keeps its
     * content.
     */
    private fun onSendButtonClicked() {
        val text = messageEditText.text.toString().trim()
        if (text.isNotBlank()) {
            // Group mode sends to everyone; private mode passes the selected participant's id as
            // the only recipient.
            val error =
                    when (chatMode) {
                        is DyteParticipantSelectorPlank.EveryOne ->
                                meeting.chat.sendTextMessage(text)
                        is DyteParticipantSelectorPlank.PrivateChat ->
                                meeting.chat.sendTextMessage(
                                        text,
                                        listOf(
                                                (chatMode as
                                                                DyteParticipantSelectorPlank.PrivateChat)
                                                        .participant
                                                        .id
                                        )
                                )
                        else -> null
                    }
            // A null error means the send went through, so the field is cleared; the error
            // branches keep the text for another try.
            when (error?.code) {
                null -> {
                    messageEditText.text?.clear()
                }
                ChatErrorCodes.Rate_Limit_Breached.code -> {
                    // The wait comes from the error's userInfo; a missing key or a value that is
                    // not a Long shows 0s.
                    val resetSeconds =
                            error?.userInfo?.get("dytechat_seconds_until_reset") as? Long ?: 0L
                    Toast.makeText(
                                    requireContext(),
                                    "Message limit reached. Please wait ${resetSeconds}s before sending more messages.",
                                    Toast.LENGTH_LONG
                            )
                            .show()
                    // These stay disabled until the chat listener's onMessageRateLimitReset turns
                    // them back on.
                    messageEditText.isEnabled = false
                    sendButton.isEnabled = false
                    optionsButton.isEnabled = false
                }
                else -> {
                    // Any other error shows its message text as a long toast.
                    Toast.makeText(
                                    requireContext().applicationContext,
                                    error?.message,
                                    Toast.LENGTH_LONG
                            )
                            .show()
                }
            }
        }
    }

    /**
     * Toggles the overlay: any state but VISIBLE, including INVISIBLE, opens it.
     */
    private fun onOptionsButtonClicked() {
        if (optionsViewHandle.visibility != View.VISIBLE) {
            optionsViewHandle.visibility = View.VISIBLE
        } else {
            optionsViewHandle.visibility = View.GONE
        }
    }

    /**
     * These three actions are assigned just before their permission request is launched and are
     * invoked by the matching launcher on grant. Only the latest pending action is kept. A chat
     * re-created while the request is shown opens the picker, or, not knowing the file, downloads
     * nothing.
     */
    private var onReadImagesPermissionGranted: () -> Unit = ::openImagePicker

    private var onReadFilesPermissionGranted: () -> Unit = ::openFilePicker

    private var onWriteStoragePermissionGranted: () -> Unit = {}

    /**
     * With the permission already held the picker opens at once; otherwise the action is stored
     * first so the launcher callback can run it.
     */
    private fun onSendImageOptionClicked() {
        if (isReadImagesPermissionGranted()) {
            openImagePicker()
        } else {
            onReadImagesPermissionGranted = ::openImagePicker
            requestReadImagesPermission()
        }
    }

    private fun onSendFileOptionClicked() {
        if (isReadFilesPermissionGranted()) {
            openFilePicker()
        } else {
            onReadFilesPermissionGranted = ::openFilePicker
            requestReadFilesPermission()
        }
    }

    /**
     * The closure captures this file's name and link so the grant callback downloads exactly the
     * file that was tapped.
     */
    private fun onDownloadFileClicked(fileName: String, link: String) {
        if (isWriteStoragePermissionGranted()) {
            downloadFile(fileName, link)
        } else {
            onWriteStoragePermissionGranted = { downloadFile(fileName, link) }
            requestWriteStoragePermission()
        }
    }

    private fun showFullImage(imageUrl: String) {
        val viewImageIntent = DyteImageViewerActivity.getIntent(requireContext(), imageUrl)
        startActivity(viewImageIntent)
    }

    /**
     * Picks from the external images collection with EXTRA_ALLOW_MULTIPLE set; the result returns
     * to onActivityResult under REQUEST_CODE_SELECT_IMAGE.
     */
    private fun openImagePicker() {
        val galleryIntent =
                Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(galleryIntent, REQUEST_CODE_SELECT_IMAGE)
    }

    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.type = "*/*"
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE)
    }

    private fun extractSelectedImagesUris(imageData: Intent): List<Uri> {
        return extractSelectedFilesUris(imageData)
    }

    private fun extractSelectedFilesUris(fileData: Intent): List<Uri> {
        val fileUris = mutableListOf<Uri>()
        // Multi-select results arrive in clipData and then data is ignored; a single choice may
        // come only in data. Example: three picked files give itemCount 3 and three URIs, and
        // items without a URI are skipped.
        if (fileData.clipData != null) {
            val count: Int = fileData.clipData?.itemCount ?: 0
            for (i in 0 until count) {
                fileData.clipData?.getItemAt(i)?.uri?.let { uri -> fileUris.add(uri) }
            }
        } else if (fileData.data != null) {
            fileData.data?.let { uri -> fileUris.add(uri) }
        }
        // Empty when neither field holds a URI, in which case the send loops do nothing.
        return fileUris
    }

    /**
     * One send call per URI, each with its own callback, so n images may raise up to n toasts; a
     * null error shows nothing.
     */
    private fun sendChatImageMessages(imageUris: List<Uri>) {
        val onResult: (error: DyteError?) -> Unit = onResult@{ error ->
            // A chat closed before the result came has no context left to show it in.
            val context = context ?: return@onResult
            when (error?.code) {
                ChatErrorCodes.Rate_Limit_Breached.code -> {
                    // Same Long-or-0 rule as the text path, but here no controls are disabled.
                    val resetSeconds =
                        error?.userInfo?.get("dytechat_seconds_until_reset") as? Long ?: 0L
                    Toast.makeText(
                        context,
                        "Message limit reached. Please wait ${resetSeconds}s before sending more messages.",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                else -> {
                    if (error != null) {
                        Toast.makeText(
                                context.applicationContext,
                                error.message,
                                Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            }
        }
        // Modes other than everyone and private send nothing.
        when (chatMode) {
            is DyteParticipantSelectorPlank.EveryOne -> {
                for (imageUri in imageUris) {
                    meeting.chat.sendImageMessage(imageUri) { onResult.invoke(it) }
                }
            }
            is DyteParticipantSelectorPlank.PrivateChat -> {
                for (imageUri in imageUris) {
                    meeting.chat.sendImageMessage(
                        imageUri,
                        listOf((chatMode as DyteParticipantSelectorPlank.PrivateChat).participant.id)
                    ) {
                        onResult.invoke(it)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Mirrors sendChatImageMessages, with sendFileMessage in place of sendImageMessage.
     */
    private fun sendChatFileMessages(fileUris: List<Uri>) {
        val onResult: (error: DyteError?) -> Unit = onResult@{ error ->
            // A chat closed before the result came has no context left to show it in.
            val context = context ?: return@onResult
            when (error?.code) {
                ChatErrorCodes.Rate_Limit_Breached.code -> {
                    val resetSeconds =
                        error?.userInfo?.get("dytechat_seconds_until_reset") as? Long ?: 0L
                    Toast.makeText(
                        context,
                        "Message limit reached. Please wait ${resetSeconds}s before sending more messages.",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                else -> {
                    if (error != null) {
                        Toast.makeText(
                            context.applicationContext,
                            error.message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            }
        }
        when (chatMode) {
            is DyteParticipantSelectorPlank.EveryOne -> {
                for (fileUri in fileUris) {
                    meeting.chat.sendFileMessage(fileUri) { onResult.invoke(it) }
                }
            }
            is DyteParticipantSelectorPlank.PrivateChat -> {
                for (fileUri in fileUris) {
                    meeting.chat.sendFileMessage(
                        fileUri,
                        listOf((chatMode as DyteParticipantSelectorPlank.PrivateChat).participant.id)
                    ) {
                        onResult.invoke(it)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * The toast only confirms the request was handed to ChatFileDownloader; requireContext needs
     * the fragment attached.
     */
    private fun downloadFile(name: String, url: String) {
        Toast.makeText(requireContext(), "Downloading file...", Toast.LENGTH_SHORT).show()
        chatFileDownloader.enqueueDownload(requireContext(), name, url)
    }

    /**
     * API 33 and newer check READ_MEDIA_IMAGES; older releases check READ_EXTERNAL_STORAGE.
     */
    private fun isReadImagesPermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestReadImagesPermission() {
        val readImagesPermission =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Manifest.permission.READ_MEDIA_IMAGES
                } else {
                    Manifest.permission.READ_EXTERNAL_STORAGE
                }
        // When the system says a rationale is due, the purpose dialog comes first and its Allow
        // button launches the same request; otherwise the request goes straight out.
        if (shouldShowRequestPermissionRationale(readImagesPermission)) {
            showReadImagePermissionPurpose(readImagesPermission)
        } else {
            requestReadImagesPermissionLauncher.launch(readImagesPermission)
        }
    }

    private fun showReadImagePermissionPurpose(readImagesPermission: String) {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        // Allow launches the request; Cancel does nothing, leaving the pending action stored until
        // a later grant or replacement.
        dialogBuilder
                .setTitle("Allow gallery access?")
                .setMessage("We require the read permission to send the images selected by you in the Chat.")
                .setPositiveButton("Allow") { _, _ ->
                    requestReadImagesPermissionLauncher.launch(readImagesPermission)
                }
                .setNegativeButton("Cancel") { _, _ -> }
                .show()
    }

    /**
     * Shown on every refusal the launcher reports.
     */
    private fun showReadImagesPermissionDenied() {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder
                .setTitle("Feature unavailable")
                .setMessage(
                        "We require the Storage permission in order to send images in chat, but it has been permanently denied. Please enable the \"Storage\" permission from app settings.",
                )
                .setPositiveButton("Got it") { _, _ -> }
                .show()
    }

    /**
     * Runs at fragment destruction rather than view destruction; the chat mode returns to everyone
     * so a later chat starts in group mode, and all three listeners are removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        DyteUIKitBuilder.dyteUIKit.chatMode = DyteParticipantSelectorPlank.EveryOne(true)
        meeting.removeChatEventsListener(chatEventsListener)
        meeting.removeSelfEventsListener(selfEventsListener)
        meeting.removeParticipantEventsListener(participantEventsListener)
    }

    /**
     * On API 33 and newer all three media permissions must be granted; one missing sends the
     * picker path through a new request.
     */
    private fun isReadFilesPermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredMediaFilePermissionsApi33.all {
                ContextCompat.checkSelfPermission(requireContext(), it) ==
                        PackageManager.PERMISSION_GRANTED
            }
        } else {
            ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Same version split as isReadFilesPermissionGranted, so the request covers the same
     * permissions the check looks at.
     */
    private fun requestReadFilesPermission() {
        val readFilesPermissions =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requiredMediaFilePermissionsApi33
                } else {
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
        if (shouldShowRequestFilesPermissionRationale(readFilesPermissions)) {
            showReadFilesPermissionPurpose(readFilesPermissions)
        } else {
            requestReadFilesPermissionLauncher.launch(readFilesPermissions)
        }
    }

    /**
     * True as soon as any permission in the list wants a rationale; an empty list gives false.
     */
    private fun shouldShowRequestFilesPermissionRationale(
            permissionList: Array<out String>
    ): Boolean {
        for (permission in permissionList) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true
            }
        }
        return false
    }

    /**
     * Same flow as the image purpose dialog, relaunching the request with the full permission
     * array.
     */
    private fun showReadFilesPermissionPurpose(readFilesPermissions: Array<out String>) {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder
                .setTitle("Allow files access?")
                .setMessage("We require the read permission to send the files selected by you in the Chat.")
                .setPositiveButton("Allow") { _, _ ->
                    requestReadFilesPermissionLauncher.launch(readFilesPermissions)
                }
                .setNegativeButton("Cancel") { _, _ -> }
                .show()
    }

    private fun showReadFilesPermissionDenied() {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder
                .setTitle("Feature unavailable")
                .setMessage(
                        "We require the Storage permission in order to send files in chat, but it has been permanently denied. Please enable the \"Storage\" permission from app settings.",
                )
                .setPositiveButton("Got it") { _, _ -> }
                .show()
    }

    /**
     * On Android 10 and newer without legacy external storage the permission is treated as held
     * and never requested; legacy mode and older releases check WRITE_EXTERNAL_STORAGE.
     */
    private fun isWriteStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            true
        } else {
            ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Reached only when the check above failed, that is before Android 10 or with legacy storage.
     */
    private fun requestWriteStoragePermission() {
        val writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (shouldShowRequestPermissionRationale(writeStoragePermission)) {
            showWriteStoragePermissionPurpose()
        } else {
            requestWriteStoragePermissionLauncher.launch(writeStoragePermission)
        }
    }

    /**
     * Allow relaunches the write-storage request; Cancel leaves the stored download action in
     * place.
     */
    private fun showWriteStoragePermissionPurpose() {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder
                .setTitle("Allow storage access?")
                .setMessage(
                        "We require the storage permission to download and save the files from Chat.",
                )
                .setPositiveButton("Allow") { _, _ ->
                    requestWriteStoragePermissionLauncher
                            .launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                .setNegativeButton("Cancel") { _, _ -> }
                .show()
    }

    private fun showWriteStoragePermissionDenied() {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder
                .setTitle("Feature unavailable")
                .setMessage(
                        "We require the Storage permission in order to download files from Chat, but it has been permanently denied. Please enable the \"Storage\" permission from app settings.",
                )
                .setPositiveButton("Got it") { _, _ -> }
                .show()
    }

    companion object {
        /**
         * The two request codes must differ so onActivityResult can route image and file picks
         * apart.
         */
        private const val REQUEST_CODE_SELECT_IMAGE = 201

        private const val REQUEST_CODE_SELECT_FILE = 202

        /**
         * Read only behind TIRAMISU version checks, as the annotation requires.
         */
        @RequiresApi(Build.VERSION_CODES.TIRAMISU)
        private val requiredMediaFilePermissionsApi33 =
                arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO
                )

        /** Get color state list for the send button background tint */
        private fun getSendButtonBackgroundTintList(
                colorTokens: DyteColorTokens
        ): ColorStateList {
            // ColorStateList uses the first state set that matches, so order matters: a pressed
            // button shows shade700 even when disabled, and the wildcard must stay last as the
            // fallback.
            val states =
                    arrayOf(
                            // Pressed state
                            intArrayOf(android.R.attr.state_pressed),

                            // Disabled state
                            intArrayOf(-android.R.attr.state_enabled),

                            // Default state
                            StateSet.WILD_CARD
                    )

            // Alpha 128 of 255 makes the disabled color the default brand color at about half
            // opacity.
            val disabledStateColor =
                    ColorUtils.setAlphaComponent(colorTokens.brand.shade500, 128)
            val backgroundColors =
                    intArrayOf(
                            colorTokens.brand.shade700,
                            disabledStateColor,
                            colorTokens.brand.shade500,
                    )

            return ColorStateList(states, backgroundColors)
        }

        /** Get color state list for the options button background tint */
        private fun getOptionsButtonBackgroundTintList(
                colorTokens: DyteColorTokens
        ): ColorStateList {
            // Same order rule as the send button; here pressed uses background shade900 and the
            // default is shade800.
            val states =
                    arrayOf(
                            // Pressed state
                            intArrayOf(android.R.attr.state_pressed),

                            // Disabled state
                            intArrayOf(-android.R.attr.state_enabled),

                            // Default state
                            StateSet.WILD_CARD
                    )

            // Half-opacity version of the default shade800 for the disabled state.
            val disabledStateColor =
                    ColorUtils.setAlphaComponent(
                            colorTokens.background.shade800,
                            128
                    )
            val backgroundColors =
                    intArrayOf(
                            colorTokens.background.shade900,
                            disabledStateColor,
                            colorTokens.background.shade800,
                    )

            return ColorStateList(states, backgroundColors)
        }
    }
}
