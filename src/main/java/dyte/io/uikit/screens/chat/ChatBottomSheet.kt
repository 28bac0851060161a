/*
 * Shows the meeting's chat in a fully expanded bottom sheet and lets the local user send text or
 * gallery images. When the view is created, the sheet binds its views and registers a meeting-room
 * listener whose chat updates feed refreshMessages. It then loads the client's current messages,
 * and onDestroyView removes the listener again. Send and attachment controls are wired only when
 * the local user's chat permissions allow them. An image send runs through a storage-permission
 * check, a multi-select gallery pick and onActivityResult, which resolves each picked image and
 * sends it as its own message.
 */
package dyte.io.uikit.screens.chat

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.utils.FileUtils

import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DyteMeetingRoomEventsListener
import io.dyte.core.models.DyteChatMessage

class ChatBottomSheet : BottomSheetDialogFragment() {

    private lateinit var chatRecyclerView: RecyclerView
    private lateinit var emptyChatView: LinearLayout
    private lateinit var messageListAdapter: ChatMessageListAdapter
    /**
     * Resolved on first access, which happens in onViewCreated, from the client held by
     * DyteUIKitBuilder.
     */
    private val meetingRoom: DyteMobileClient by lazy {
        DyteUIKitBuilder.dyteUIKit.meeting
    }
    private lateinit var messageEditText: EditText
    private lateinit var sendButton: ImageView
    private lateinit var optionsButton: ImageView
    private lateinit var optionsViewHandle: FrameLayout
    private lateinit var sendFileOptionView: LinearLayout
    private lateinit var sendImageOptionView: LinearLayout

    /**
     * Each update carries the full message list, so the sheet replaces what it shows instead of
     * appending; newMessage and message are not read here.
     */
    private val chatEventsListener = object : DyteMeetingRoomEventsListener {
        override fun onChatUpdates(
            newMessage: Boolean,
            message: DyteChatMessage?,
            messages: List<DyteChatMessage>
        ) {
            super.onChatUpdates(newMessage, message, messages)
            refreshMessages(messages)
        }
    }

    /**
     * Deferred action to run once the storage permission is granted; onSendImageOptionClicked
     * assigns it before asking, and the permission launcher's callback reads it.
     */
    lateinit var onPermissionGranted: () -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so that the theme is in place when the dialog is built
        // later in the lifecycle.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireDialog() as BottomSheetDialog).apply {
            setDismissWithAnimation(true)
        }

        setUpHeader(view)
        setUpChildViews(view)

        // The listener is added before the first refresh, so updates that arrive from here on
        // reach the sheet as well as the snapshot loaded on the next line.
        meetingRoom.addMeetingRoomEventsListener(chatEventsListener)
        refreshMessages(meetingRoom.chat.messages)

        // Runs on every view creation; the reset in onDestroyView is its counterpart.
        DyteUIKitBuilder.dyteUIKit.resetNewChat()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Each time the dialog is shown, its sheet frame is expanded and collapsed is skipped, so
        // a downward drag hides the sheet instead of stopping at peek height; if the frame is not
        // found, the sheet keeps its default behavior.
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.setOnShowListener {
                with(dialog as BottomSheetDialog) {
                    val bottomSheet =
                        findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                            ?: return@setOnShowListener
                    BottomSheetBehavior.from(bottomSheet).apply {
                        state = BottomSheetBehavior.STATE_EXPANDED
                        skipCollapsed = true
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DyteUIKitBuilder.dyteUIKit.resetNewChat()
        // Removing the listener here pairs with the add in onViewCreated, so later chat updates
        // stop driving views that no longer exist.
        meetingRoom.removeMeetingRoomEventsListener(chatEventsListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the gallery request is handled; a cancelled pick or a result without data is
        // ignored.
        if (requestCode == REQUEST_CODE_SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            processSelectedImages(data)
        }
    }

    private fun setUpHeader(view: View) {
        view.findViewById<TextView>(R.id.header_text_view_title).text = "Chat"
        view.findViewById<ImageButton>(R.id.header_button_close).setOnClickListener {
            dismiss()
        }
    }

    private fun setUpChildViews(view: View) {
        emptyChatView = view.findViewById(R.id.chat_empty_view)
        chatRecyclerView = view.findViewById(R.id.chat_recycler_view)
        messageEditText = view.findViewById(R.id.chat_edit_text_message)
        sendButton = view.findViewById(R.id.chat_image_view_send)
        optionsButton = view.findViewById(R.id.chat_image_view_options)
        optionsViewHandle = view.findViewById(R.id.chat_options_view_handle)
        sendFileOptionView = view.findViewById(R.id.chat_option_send_file)
        sendImageOptionView = view.findViewById(R.id.chat_option_send_image)

        // The adapter gets two callbacks: tapping an image opens it full screen, and tapping a
        // file enqueues a download of its link under its name.
        messageListAdapter = ChatMessageListAdapter(::showFullImage) { name, link -> ChatFileDownloader().enqueueDownload(requireContext(), name, link) }
        chatRecyclerView.adapter = messageListAdapter
        chatRecyclerView.addItemDecoration(
            ChatItemDecoration(
                resources.getDimensionPixelSize(R.dimen.dyte_vertical_spacing_chat)
            )
        )

        setUpTextInputViews()
        setUpMoreOptionsViews()
    }

    private fun setUpTextInputViews() {
        // Without send permission the button stays INVISIBLE, so it keeps its layout space, and it
        // never gets a click listener, so no text can be sent.
        if (!meetingRoom.localUser.permissions.chatPermission.canSend) {
            sendButton.visibility = View.INVISIBLE
            sendButton.isEnabled = false
            messageEditText.isEnabled = false
        } else {
            sendButton.setOnClickListener {
                onSendButtonClicked()
            }
        }
    }

    private fun setUpMoreOptionsViews() {
        // Without file permission the attachment panel can never be opened, because only the else
        // branch wires the toggle and the option actions.
        if (!meetingRoom.localUser.permissions.chatPermission.canSendFiles) {
            optionsButton.visibility = View.INVISIBLE
            optionsButton.isEnabled = false
        } else {
            optionsButton.setOnClickListener {
                onOptionsButtonClicked()
            }
            // Tapping the area around the options closes the panel, and each option also closes it
            // after its action runs.
            optionsViewHandle.setOnClickListener {
                dismissMoreOptions()
            }
            sendFileOptionView.setOnClickListener {
                onSendFileOptionClicked()
                dismissMoreOptions()
            }
            sendImageOptionView.setOnClickListener {
                onSendImageOptionClicked()
                dismissMoreOptions()
            }
        }
    }

    private fun dismissMoreOptions() {
        optionsViewHandle.visibility = View.GONE
    }

    private fun refreshMessages(messages: List<DyteChatMessage>) {
        // Chat updates can arrive while the fragment is not attached, and the views are not bound
        // then, so the update is dropped.
        if (!isAdded) {
            return
        }
        if (messages.isNotEmpty()) {
            emptyChatView.visibility = View.GONE
            chatRecyclerView.visibility = View.VISIBLE
            // The list is copied, so the adapter holds its own snapshot that later changes to the
            // client's list cannot alter.
            messageListAdapter.submitList(ArrayList(messages))
        } else {
            // An empty list only swaps visibility; the adapter keeps its previous items, hidden.
            emptyChatView.visibility = View.VISIBLE
            chatRecyclerView.visibility = View.GONE
        }
    }

    private fun onSendButtonClicked() {
        // Trimming means "  hi  " is sent as "hi". Whitespace-only input is neither sent nor
        // cleared from the field.
        val message = messageEditText.text.toString().trim()
        if (message.isNotBlank()) {
            meetingRoom.chat.sendTextMessage(message)
            messageEditText.text.clear()
        }
    }

    private fun onOptionsButtonClicked() {
        // Toggles the options panel: any state other than VISIBLE, including INVISIBLE, opens it.
        if (optionsViewHandle.visibility != View.VISIBLE) {
            optionsViewHandle.visibility = View.VISIBLE
        } else {
            optionsViewHandle.visibility = View.GONE
        }
    }

    private fun onSendImageOptionClicked() {
        // With the permission already held, the gallery opens at once; otherwise opening it is
        // stored as the deferred action and the request starts.
        if (isMediaPermissionGranted()) {
            openImageGallery()
        } else {
            onPermissionGranted = {
                openImageGallery()
            }
            requestReadMediaPermission()
        }
    }

    private fun openImageGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // With multiple selection allowed, several picks arrive in clipData, while a single pick
        // may arrive only in data.
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(galleryIntent, REQUEST_CODE_SELECT_IMAGE)
    }

    private fun processSelectedImages(imageData: Intent) {
        val images = mutableListOf<FileUtils.ImageFile>()
        // clipData is checked first. Each item's URI is resolved through FileUtils, and items that
        // resolve to null are skipped, so if 3 images are picked and one cannot be resolved, 2 are
        // sent.
        if (imageData.clipData != null) {
            repeat(imageData.clipData?.itemCount ?: 0) {
                imageData.clipData?.getItemAt(it)?.uri?.also { imageUri ->
                    FileUtils.getImageNameAndPath(requireContext(), imageUri)?.also(images::add)
                }
            }
        } else if (imageData.data != null) {
            imageData.data?.also { imageUri ->
                FileUtils.getImageNameAndPath(requireContext(), imageUri)?.also(images::add)
            }
        }
        // An empty list sends nothing.
        sendSelectedImages(images)
    }

    private fun sendSelectedImages(images: List<FileUtils.ImageFile>) {
        // Sends one image message per resolved image, in the order they were picked.
        images.forEach { image ->
            meetingRoom.chat.sendImageMessage(image.path, image.name)
        }
    }

    private fun showFullImage(imageUrl: String) {
        val viewImageIntent = DyteImageViewerActivity.getIntent(requireContext(), imageUrl)
        startActivity(viewImageIntent)
    }

    private fun onSendFileOptionClicked() {
        Toast.makeText(requireContext(), "Files support coming soon!", Toast.LENGTH_SHORT).show()
    }

    private fun isMediaPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestReadMediaPermission() {
        // When the system suggests a rationale, the explanation dialog is shown first and its
        // Allow button makes the request; otherwise the request is made directly.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showPermissionPurpose()
        } else {
            requestPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Registered as a property initializer, so registration happens when the fragment is
     * constructed, ahead of the lifecycle point after which registration is no longer allowed.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            onPermissionGranted.invoke()
        } else {
            // On denial the deferred action is not run, and an explanatory dialog is shown
            // instead.
            showPermissionDenied()
        }
    }

    private fun showPermissionPurpose() {
        AlertDialog.Builder(requireContext())
            .apply {
                setTitle("Allow gallery access?")
                setMessage("We require the Storage permission to access images in your Gallery.")
                setPositiveButton("Allow") { _, _ ->
                    requestPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
                // Cancel only closes the dialog; the stored deferred action is left unused.
                setNegativeButton("Cancel") { _, _ -> }
            }
            .show()
    }

    private fun showPermissionDenied() {
        AlertDialog.Builder(requireContext())
            .apply {
                setTitle("Feature unavailable")
                setMessage("We require the Storage permission in order to send images in chat, but it has been permanently denied. Please enable the \"Storage\" permission from app settings.")
                setPositiveButton("Got it") { _, _ -> }
            }
            .show()
    }

    companion object {
        /**
         * Matched in onActivityResult to recognize the gallery pick started by openImageGallery.
         */
        private const val REQUEST_CODE_SELECT_IMAGE = 201
        private const val REQUEST_CODE_SELECT_DOC = 202
    }
}
