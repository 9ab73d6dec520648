package com.syvonix.lib.applet.modules.media

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

/**
 * The video player's progress bar (R.id.videoSeekBar in fin_applet_video_player): max and
 * progress in milliseconds of the video.
 */
class VideoSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : SeekBar(context, attrs, defStyleAttr)
