/*
 * Lays out up to six participant tiles in a three-row grid inflated from view_peer_page, choosing
 * which tiles and rows show from the participant count. The first row holds cl1 and cl2, the
 * second cl3 and cl4, and the third cl5 and cl6. The meeting client is used both to check for
 * active screenshares and to look up joined participants by id. refreshGrid fills tiles in list
 * order, refresh(participantId) redraws the one tile whose tag matches, and onAttach/onDetach
 * toggle tile visibility.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import dyte.io.uikit.R
import dyte.io.uikit.utils.ViewUtils
import io.dyte.core.DyteMobileClient

class PeerPageView : LinearLayout {
  /**
   * Lazy, so the cast runs on first use, from refreshGrid or refresh; the application context must
   * be a DyteApplication or that first use throws ClassCastException.
   */
  private val meeting: DyteMobileClient by lazy {
    (context.applicationContext as DyteApplication).meeting
  }

  constructor(context: Context) : super(context) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
      context,
      attrs,
      defStyleAttr) {
    init()
  }

  /**
   * Every constructor calls this, because all row and tile fields are lateinit and any public
   * method would throw if it ran before they were bound.
   */
  private fun init() {
    println("DyteMobileClient | PeerPageView init ${this.hashCode()}")
    inflate(context, R.layout.view_peer_page, this)
    llFirstRow = findViewById(R.id.ll1)
    llSecondRow = findViewById(R.id.ll2)
    llThirdRow = findViewById(R.id.ll3)
    cl1 = findViewById(R.id.tripleFirst)
    cl2 = findViewById(R.id.tripleSecond)
    cl3 = findViewById(R.id.tripleThird)
    cl4 = findViewById(R.id.tripleFourth)
    cl5 = findViewById(R.id.tripleFifth)
    cl6 = findViewById(R.id.tripleSixth)
  }

  private lateinit var llFirstRow: View
  private lateinit var llSecondRow: View
  private lateinit var llThirdRow: View
  private lateinit var cl1: DytePeerView
  private lateinit var cl2: DytePeerView
  private lateinit var cl3: DytePeerView
  private lateinit var cl4: DytePeerView
  private lateinit var cl5: DytePeerView
  private lateinit var cl6: DytePeerView

  /**
   * Tiles are filled in list order, so participants[i] goes to tile cl(i+1); a size outside 1 to 6
   * matches no branch and leaves every view as it was.
   */
  fun refreshGrid(participants: List<GridView.GridViewPeer>) {
    println("DyteMobileClient | PeerPageView refreshGrid ${participants.size}")
    val isScreenShareOn = meeting.participants.screenshares.isNotEmpty()
    when (participants.size) {
      // Only the first row stays, holding cl1 alone once cl2 is hidden and gone.
      1 -> {
        cl1.refresh(participants[0].participant)
        // Hide all other participants
        cl2.hideView()
        ViewUtils.gone(cl2)
        ViewUtils.visible(llFirstRow)
        ViewUtils.gone(llSecondRow)
        ViewUtils.gone(llThirdRow)
      }
      2 -> {
        val firstParticipant = participants[0].participant
        val secondParticipant = participants[1].participant
        // With a screenshare, both people sit side by side in the first row; otherwise they stack
        // vertically, cl1 in the first row and cl3 in the second, with their row partners cl2 and
        // cl4 gone.
        if (isScreenShareOn) {
          // show them in first row and hide second row cls
          cl1.refresh(firstParticipant)
          ViewUtils.visible(cl1)

          cl2.refresh(secondParticipant)
          ViewUtils.visible(cl2)

          ViewUtils.visible(llFirstRow)
          ViewUtils.gone(llSecondRow)
          ViewUtils.gone(llThirdRow)
        } else {
          cl1.refresh(firstParticipant)
          ViewUtils.visible(cl1)

          cl3.refresh(secondParticipant)
          ViewUtils.visible(cl3)

          cl2.hideView()
          ViewUtils.gone(cl2)
          cl4.hideView()
          ViewUtils.gone(cl4)

          ViewUtils.visible(llFirstRow)
          ViewUtils.visible(llSecondRow)
          ViewUtils.gone(llThirdRow)
        }
      }
      // For three people cl4 is made invisible rather than gone, so the second row keeps its slot
      // next to cl3.
      3 -> {
        cl1.refresh(participants[0].participant)
        ViewUtils.visible(cl1)
        cl2.refresh(participants[1].participant)
        ViewUtils.visible(cl2)
        cl3.refresh(participants[2].participant)
        ViewUtils.visible(cl3)
        // hide fourth
        cl4.hideView()
        ViewUtils.invisible(cl4)

        ViewUtils.visible(llFirstRow)
        ViewUtils.visible(llSecondRow)
        ViewUtils.gone(llThirdRow)
      }
      4 -> {
        cl1.refresh(participants[0].participant)
        ViewUtils.visible(cl1)
        cl2.refresh(participants[1].participant)
        ViewUtils.visible(cl2)
        cl3.refresh(participants[2].participant)
        ViewUtils.visible(cl3)
        cl4.refresh(participants[3].participant)
        ViewUtils.visible(cl4)

        ViewUtils.visible(llFirstRow)
        ViewUtils.visible(llSecondRow)
        ViewUtils.gone(llThirdRow)
      }
      // The third row is shown for cl5, while cl6 is gone and cleared.
      5 -> {
        cl1.refresh(participants[0].participant)
        ViewUtils.visible(cl1)
        cl2.refresh(participants[1].participant)
        ViewUtils.visible(cl2)
        cl3.refresh(participants[2].participant)
        ViewUtils.visible(cl3)
        cl4.refresh(participants[3].participant)
        ViewUtils.visible(cl4)
        cl5.refresh(participants[4].participant)
        ViewUtils.visible(cl5)
        // hide 6th
        ViewUtils.gone(cl6)
        cl6.hideView()

        ViewUtils.visible(llFirstRow)
        ViewUtils.visible(llSecondRow)
        ViewUtils.visible(llThirdRow)
      }
      6 -> {
        cl1.refresh(participants[0].participant)
        ViewUtils.visible(cl1)
        cl2.refresh(participants[1].participant)
        ViewUtils.visible(cl2)
        cl3.refresh(participants[2].participant)
        ViewUtils.visible(cl3)
        cl4.refresh(participants[3].participant)
        ViewUtils.visible(cl4)
        cl5.refresh(participants[4].participant)
        ViewUtils.visible(cl5)
        cl6.refresh(participants[5].participant)
        ViewUtils.visible(cl6)

        ViewUtils.visible(llFirstRow)
        ViewUtils.visible(llSecondRow)
        ViewUtils.visible(llThirdRow)
      }
    }
  }

  /**
   * A refresh order for individual participant
   */
  fun refresh(participantId: String) {
    // Only joined participants are searched; an unknown id changes nothing.
    val participant = meeting.participants.joined.find { it.id == participantId }
    if (participant != null) {
      // Tiles are checked in order, so if several share a tag only the first is refreshed; each
      // tag is cast to String?, so a tag of any other type throws ClassCastException.
      if (participantId == cl1.tag as String?) cl1.refresh(participant)
      else if (participantId == cl2.tag as String?) cl2.refresh(participant)
      else if (participantId == cl3.tag as String?) cl3.refresh(participant)
      else if (participantId == cl4.tag as String?) cl4.refresh(participant)
      else if (participantId == cl5.tag as String?) cl5.refresh(participant)
      else if (participantId == cl6.tag as String?) cl6.refresh(participant)
    }
  }

  /**
   * Only tiles whose isInitialised returns true are shown again, so a tile never filled stays
   * hidden after onDetach.
   */
  fun onAttach() {
    if (cl1.isInitialised()) {
      ViewUtils.visible(cl1)
    }
    if (cl2.isInitialised()) {
      ViewUtils.visible(cl2)
    }
    if (cl3.isInitialised()) {
      ViewUtils.visible(cl3)
    }
    if (cl4.isInitialised()) {
      ViewUtils.visible(cl4)
    }
    if (cl5.isInitialised()) {
      ViewUtils.visible(cl5)
    }
    if (cl6.isInitialised()) {
      ViewUtils.visible(cl6)
    }
  }

  /**
   * Hides all six tiles without checking them; onAttach reverses this only for initialised tiles.
   */
  fun onDetach() {
    ViewUtils.gone(cl1)
    ViewUtils.gone(cl2)
    ViewUtils.gone(cl3)
    ViewUtils.gone(cl4)
    ViewUtils.gone(cl5)
    ViewUtils.gone(cl6)
  }
}
