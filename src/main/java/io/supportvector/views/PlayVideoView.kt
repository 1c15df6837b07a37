/*
 * Inflates the video layout, builds one ExoPlayer per view and binds it to the styled player view.
 * The view shows the buffering indicator only while playing and has no next, previous,
 * fast-forward or rewind buttons.
 */
package io.supportvector.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.supportvector.apps.sv.R

class PlayVideoView @JvmOverloads constructor(
    context: Context, attr: AttributeSet,
) : LinearLayout(context, attr) {

    lateinit var player: SimpleExoPlayer
    lateinit var playerView: StyledPlayerView

    init {
        inflate(context, R.layout.view_play_video, this)

        playerView = findViewById(R.id.pv_player_view)

        // Each view builds its own player from the view's context.
        player = SimpleExoPlayer.Builder(context).build()
        playerView.setPlayer(player)
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING)
        playerView.setShowNextButton(false)
        playerView.setShowPreviousButton(false)
        playerView.setShowFastForwardButton(false)
        playerView.setShowRewindButton(false)
    }
}
