/*
 * Exercises the chat sheet over a joined meeting: sending and receiving text, private messages,
 * character and rate limits, and sharing images and files through the activity-result picker. The
 * helpers show the sheet, pump the main looper until the list's background diffs land, type and
 * send, and flatten every visible TextView into a list of strings. Results are checked on screen
 * and on remote clients' chat state, so a message must reach the others and not only the local
 * list.
 */
package dyte.io.uikit.screens.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.KitRun
import dyte.io.uikit.R
import io.dyte.core.feat.DyteFileMessage
import io.dyte.core.feat.DyteImageMessage
import io.dyte.core.feat.DyteTextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Environment
import android.os.Looper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    /** Opens the chat sheet over the meeting, as the options sheet's chat row does. */
    private fun KitRun.openChat(): DyteChatFragment {
        val sheet = DyteChatBottomSheet()
        sheet.show(activity.supportFragmentManager, null)
        // The chat fragment is the sheet's single child only after settling.
        settle()
        return sheet.childFragmentManager.fragments.single() as DyteChatFragment
    }

    /** Runs the main looper while the list's diffs, computed on other threads, come back. */
    private fun settle() = repeat(10) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun DyteChatFragment.send(text: String) {
        requireView().findViewById<EditText>(R.id.chat_edit_text_message).setText(text)
        requireView().findViewById<View>(R.id.chat_dyteimagebutton_send).performClick()
        settle()
    }

    /**
     * Walks the tree depth first and skips a non-VISIBLE view together with all its children.
     * EditTexts are TextViews, so their text is collected too.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun DyteChatFragment.shown() = texts(requireView())

    /** The chat in the sheet that [openChat] showed on this activity. */
    private fun FragmentActivity.chat() = supportFragmentManager.fragments
        .filterIsInstance<DyteChatBottomSheet>().single().childFragmentManager.fragments.single() as DyteChatFragment

    @Test
    fun aTextSentFromTheChatIsListedAndReachesTheOthers() {
        val run = KitRun()
        val grace = run.remote("Grace")
        run.join()
        val chat = run.openChat()
        chat.send("Hello all")
        assertTrue("Hello all" in chat.shown())
        // A successful send clears the input.
        assertEquals("", chat.requireView().findViewById<EditText>(R.id.chat_edit_text_message).text.toString())
        // single() also proves that Grace received exactly one message.
        assertEquals("Hello all", (grace.chat.messages.single() as DyteTextMessage).message)
    }

    @Test
    fun anotherParticipantsMessageShowsWithItsSenderAndItsUnreadFlagClearsOnOpening() {
        val run = KitRun()
        val grace = run.remote("Grace")
        run.join()
        grace.chat.sendTextMessage("Hi Ada")
        run.idle()
        // The unread flag lives on the built kit and is set before the sheet opens; opening the
        // sheet alone clears it.
        assertTrue(DyteUIKitBuilder.dyteUIKit.isUnreadChatAvailable)

        val chat = run.openChat()
        assertFalse(DyteUIKitBuilder.dyteUIKit.isUnreadChatAvailable)
        assertTrue(chat.shown().containsAll(listOf("Grace", "Hi Ada")))
        grace.chat.sendTextMessage("Agenda is up")
        settle()
        // A message that arrives while the chat is open reaches the list without reopening it.
        assertTrue("Agenda is up" in chat.shown())
    }

    @Test
    fun aPrivateMessageReachesOnlyTheChosenParticipant() {
        val run = KitRun()
        val grace = run.remote("Grace")
        val linus = run.remote("Linus")
        run.join()
        val chat = run.openChat()
        // The selector opens as a child of the chat fragment, which is why the next line reads the
        // chat's child manager.
        chat.requireView().findViewById<View>(R.id.chat_mode_selector).performClick()
        settle()
        val selector = chat.childFragmentManager.fragments.single().requireView()
        // The row is found by its text, so the selector's order does not matter.
        val graceRow = selector.findViewById<ViewGroup>(R.id.rvParticipantView).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.single { "Grace" in texts(it) }
        }
        graceRow.performClick()
        settle()
        assertTrue("To Grace (direct)" in chat.shown())

        chat.send("Just between us")
        val ada = grace.participants.joined.single { it.name == "Ada" }
        // Grace finds the message under Ada as Grace's own participant list sees her.
        assertEquals("Just between us", (grace.chat.getPrivateChatMessages(ada).single() as DyteTextMessage).message)
        assertTrue("Just between us" in chat.shown())
        // Nobody's public chat and not Linus's private chat with Ada received it.
        assertTrue(linus.chat.messages.isEmpty() && grace.chat.messages.isEmpty())
        assertTrue(linus.chat.getPrivateChatMessages(linus.participants.joined.single { it.name == "Ada" }).isEmpty())

        // Turned while the selector is open, the re-created screen closes it: its caller is gone.
        chat.requireView().findViewById<View>(R.id.chat_mode_selector).performClick()
        settle()
        run.controller.recreate()
        settle()
        // controller.get() returns the re-created activity, so the chat is looked up again instead
        // of reusing the old reference.
        assertTrue(run.controller.get().chat().childFragmentManager.fragments.isEmpty())
    }

    @Test
    fun textOverTheCharacterLimitOrBeyondTheRateLimitIsRefusedAsTheChatShows() {
        val run = KitRun()
        run.join()
        val chat = run.openChat()
        val input = chat.requireView().findViewById<EditText>(R.id.chat_edit_text_message)
        // Typing one character past the limit leaves exactly characterLimit characters, so the
        // limit is enforced as the user types.
        input.setText("x".repeat(run.meeting.chat.characterLimit + 1))
        assertEquals(run.meeting.chat.characterLimit, input.text.length)
        assertEquals(View.VISIBLE, chat.requireView().findViewById<View>(R.id.labelCharLimit).visibility)

        repeat(10) { chat.send("Message $it") }
        chat.send("One too many")
        // The first ten sends are accepted and the eleventh hits the rate limit, so the count
        // stays at 10.
        assertEquals(10, run.meeting.chat.messages.size)
        assertTrue(ShadowToast.getTextOfLatestToast().matches(Regex("Message limit reached. Please wait \\d+s before sending more messages.")))
        assertFalse(input.isEnabled)
        // The refused text stays in the disabled input so it can be sent later.
        assertEquals("One too many", input.text.toString())

        // Sixty seconds of looper time runs the timer that enables the input again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(input.isEnabled)
        assertEquals("You can now send messages.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPickedImageAndFileAreSentListedOpenedAndDownloaded() {
        val run = KitRun()
        val grace = run.remote("Grace")
        run.join()
        // The media permissions are granted first so that the pickers open without a permission
        // request.
        shadowOf(run.activity.application).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO
        )
        val chat = run.openChat()
        val photo = File(run.activity.cacheDir, "photo.png").apply { writeBytes(ByteArray(16)) }
        // "agenda" is six bytes, which is the "6 B" size checked below.
        val notes = File(run.activity.cacheDir, "notes.txt").apply { writeText("agenda") }
        for ((option, file) in listOf(R.id.chat_option_send_image to photo, R.id.chat_option_send_file to notes)) {
            chat.requireView().findViewById<View>(R.id.chat_dyteimagebutton_options).performClick()
            chat.requireView().findViewById<View>(option).performClick()
            val pick = shadowOf(run.activity).nextStartedActivityForResult
            // Answering the started picker with RESULT_OK and the file's URI takes the place of
            // the user's choice.
            shadowOf(run.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            settle()
        }

        // Destructuring takes the first two messages in send order, image then file.
        val (image, file) = grace.chat.messages
        assertEquals("photo.png", (image as DyteImageMessage).name)
        assertEquals("notes.txt", (file as DyteFileMessage).name)
        assertNotNull(chat.requireView().findViewById(R.id.chat_message_image_view))
        assertTrue(chat.shown().containsAll(listOf("notes.txt", "6 B")))

        chat.requireView().findViewById<View>(R.id.chat_message_image_view).performClick()
        assertEquals(DyteImageViewerActivity::class.java.name, shadowOf(run.activity).nextStartedActivity.component?.className)
        chat.requireView().findViewById<View>(R.id.chat_message_button_download).performClick()
        // Download writes the file under the app's external Downloads directory with its name and
        // contents.
        assertEquals("agenda", File(run.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "notes.txt").readText())

        // Refused once the chat has closed, an image shows nothing there and does not fail.
        repeat(10) { run.meeting.chat.sendTextMessage("Message $it") }
        chat.requireView().findViewById<View>(R.id.chat_dyteimagebutton_options).performClick()
        chat.requireView().findViewById<View>(R.id.chat_option_send_image).performClick()
        val pick = shadowOf(run.activity).nextStartedActivityForResult
        shadowOf(run.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        (chat.parentFragment as DialogFragment).dismiss()
        // Running the pending transactions removes the sheet at once, while the refused send is
        // still in flight.
        run.activity.supportFragmentManager.executePendingTransactions()
        run.idle()
        // Only the first image arrived, and the closed chat did not throw.
        assertEquals(1, grace.chat.messages.count { it is DyteImageMessage })
    }
}
