/*
 * A header bar for a live stream. Inflating its layout finds the title, live indicator, viewer
 * count and timer, then paints the background with the darkest background shade from the design
 * tokens. activate stores the meeting client, sets the title from the meeting meta and hands the
 * same client to each child view. The child views receive no meeting until activate is called.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.view.DyteLiveStreamIndicator
import dyte.io.uikit.view.DyteLiveStreamViewerCount
import dyte.io.uikit.view.old.DyteTimerView
import io.dyte.core.DyteMobileClient

class DyteLiveStreamHeaderView : ConstraintLayout {

  constructor(context: Context) : super(context) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    init()
  }

  /**
   * defStyleRes is accepted here but is not passed to the superclass, which gets only the first
   * three arguments.
   */
  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
  ) : super(context, attrs, defStyleAttr) {
    init()
  }

  private lateinit var meetingTitleTextView: TextView
  private lateinit var liveIndicator: DyteLiveStreamIndicator
  private lateinit var viewerCount: DyteLiveStreamViewerCount
  private lateinit var timerView: DyteTimerView
  private lateinit var meeting: DyteMobileClient

  /**
   * Every constructor calls init with no argument, so the shared tokens are always the ones
   * applied.
   */
  private fun init(uiTokens: DyteDesignTokens = tokens) {
    inflate(context, R.layout.view_dyte_livestream_header, this)
    meetingTitleTextView = findViewById(R.id.ls_title)
    liveIndicator = findViewById(R.id.ls_indicator)
    viewerCount = findViewById(R.id.lv_viewer_count)
    timerView = findViewById(R.id.ls_timer)
    applyUiTokens(uiTokens)
  }

  private fun applyUiTokens(uiTokens: DyteDesignTokens) {
    setBackgroundColor(uiTokens.colors.background.shade900)
  }

  /**
   * Calling activate again overwrites the stored client and title and passes the new client to
   * every child view.
   */
  fun activate(meeting: DyteMobileClient) {
    this.meeting = meeting
    meetingTitleTextView.text = meeting.meta.meetingTitle
    viewerCount.refresh(meeting)
    liveIndicator.refresh(meeting)
    timerView.activate(meeting)
  }
}
