/*
 * Wraps a VideoView in an inflated layout with a cover image, center play button, loading spinner,
 * close button and an auto-hiding controller bar that holds a seek bar and a play/pause button.
 * setVideoSource stores the source and calls the overridable loadThumbnail and loadVideo hooks.
 * start checks videoFile, hands its path to VideoView and either plays after 100 ms or waits for a
 * tap. The listeners share two RxJava disposables: one copies the playback position into the seek
 * bar, the other hides the controller after a timeout. release disposes both.
 */
package com.syvonix.lib.applet.modules.media

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.syvonix.lib.applet.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 视频播放器基类
 */
open class AbsVideoPlayer<T> : FrameLayout {
    lateinit var videoView: VideoView // Layout 用于显示视频画面的 [VideoView]
    lateinit var ivCenterPlay: ImageView // Layout 屏幕中间的 Play 按钮
    lateinit var ivThumbnail: ImageView // Layout 封面图
    lateinit var ivClose: ImageView // Layout 关闭按钮

    lateinit var ivBottomPlayPause: ImageView // Layout 底部 bar 上的 Play/Pause 按钮

    lateinit var progressBar: ProgressBar // Layout loading 效果
    lateinit var videoSeekBar: VideoSeekBar // Layout 视频进度指示/调整
    lateinit var controllerLayout: FrameLayout // Layout 控制区域

    /**
     * File that start plays; checkVideo turns it away when it is null, missing or empty.
     */
    var videoFile: File? = null

    /**
     * Set by setVideoSource and read by start to choose between delayed play and showing the
     * center button.
     */
    private var autoPlay: Boolean = false

    var source: VideoSource<T>? = null

    /**
     * Pending hide timer; showControllerForDuration replaces it each time, so only the latest
     * countdown fires.
     */
    private var controllerDisposable: Disposable? = null
    /**
     * Subscription that polls the position every 20 ms; disposed on completion, error and release.
     */
    private var progressDisposable: Disposable? = null

    /**
     * Records whether the video was playing when the user grabbed the seek bar, so
     * onStopTrackingTouch resumes only in that case.
     */
    private var isPlayingBeforeTracking: Boolean = false

    companion object {
        const val LOG_TAG = "AbsVideoPlayer"
        /**
         * Milliseconds the controller stays visible after showControllerForDuration, so 4 seconds.
         */
        const val SHOW_CONTROLLER_DURATION = 4_000
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        initView()
    }

    /**
     * Views are looked up only after inflating into this layout; the video, cover and controller
     * start hidden.
     */
    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.fin_applet_video_player, this)

        videoView = findViewById(R.id.videoView)
        videoView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
        videoView.isVisible = false
        ivCenterPlay = findViewById(R.id.ivCenterPlay)
        ivThumbnail = findViewById(R.id.ivThumbnail)
        ivThumbnail.isVisible = false
        ivClose = findViewById(R.id.ivClose)

        ivBottomPlayPause = findViewById(R.id.ivBottomPlayPause)

        progressBar = findViewById(R.id.progressBar)
        videoSeekBar = findViewById(R.id.videoSeekBar)

        controllerLayout = findViewById(R.id.rlController)
        controllerLayout.isVisible = false

        videoView.setOnCompletionListener {
            // 播放完毕后重新加载封面图
            loadThumbnail()
            ivBottomPlayPause.setImageResource(R.drawable.fin_applet_video_player_ic_play)
            ivCenterPlay.isVisible = true
            controllerDisposable?.dispose()
            progressDisposable?.dispose()
            // Pins the bar at its end, e.g. 30000 of a 30000 ms clip, so it shows the full length
            // after the poller stops.
            videoSeekBar.progress = videoView.duration
            // Shows the controller with no timer, leaving it up until the user taps.
            showController()
        }

        videoView.setOnErrorListener { _, _, _ ->
            // 播放出错时重新加载封面图
            loadThumbnail()
            controllerDisposable?.dispose()
            progressDisposable?.dispose()
            videoSeekBar.progress = videoView.duration
            // Returning false leaves the error to VideoView's own default handling.
            false
        }

        videoView.setOnPreparedListener {
            // 播放视频前背景色需要为 'transparent'
            videoView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    android.R.color.transparent
                )
            )
            // The duration is known once the video is prepared, so max is set here again over the
            // value written in start.
            videoSeekBar.progress = videoView.currentPosition
            videoSeekBar.max = videoView.duration
            startUpdatingProgress()
        }

        ivCenterPlay.setOnClickListener {
            // 延迟 100ms 进行播放动作
            if (!videoView.isPlaying) {
                // The check runs at click time, so a second tap inside the 100 ms still queues
                // another play call.
                postDelayed({
                    play()
                }, 100)
            }
        }
        ivBottomPlayPause.setOnClickListener {
            if (videoView.isPlaying) pause()
            else play()
        }

        videoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Only drags seek; the poller's own writes arrive with fromUser false and
                    // would otherwise seek the video back to where it already is.
                    videoView.seekTo(progress)
                }
            }

            // Cancels the auto-hide so the controller stays up while dragging, and pauses so
            // frames do not advance under the thumb.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                controllerDisposable?.dispose()
                isPlayingBeforeTracking = videoView.isPlaying
                videoView.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Seeks to the final thumb position before resuming, then restarts the 4 s hide
                // countdown.
                videoView.seekTo(seekBar.progress)
                if (isPlayingBeforeTracking) {
                    videoView.start()
                }
                showControllerForDuration()
            }

        })

        ivClose.setOnClickListener {
            onClose()
        }

        (videoView.parent as View).setOnClickListener {
            // A tap on the video area toggles the controller; showing it starts the auto-hide
            // timer.
            if (controllerLayout.isVisible) hideController()
            else showControllerForDuration()
        }

    }

    /**
     * 设置视频资源
     *
     * @param videoSource 视频资源
     * @param autoPlay 是否自动播放
     * @param thumbnail 是否重新加载封面
     * @param video 是否重新加载视频
     */
    open fun setVideoSource(
        videoSource: VideoSource<T>,
        autoPlay: Boolean = true,
        thumbnail: Boolean = true,
        video: Boolean = true
    ) {
        this.source = videoSource
        this.autoPlay = autoPlay
        // Either reload can be skipped, e.g. thumbnail = false keeps the current cover while a new
        // video loads.
        if (thumbnail) loadThumbnail()
        if (video) loadVideo()
    }

    /**
     * 加载视频封面图
     */
    open fun loadThumbnail() {
        ivThumbnail.isVisible = true
    }

    /**
     * 加载视频资源（待下载资源）
     */
    open fun loadVideo() {
    }

    /**
     * 下载视频
     */
    open fun downloadVideo() {
    }

    private fun startUpdatingProgress() {
        progressDisposable?.dispose()
        // interval emits off the main thread, so observeOn moves each tick to the main thread
        // before views are touched; disposing first keeps a single poller when both play and the
        // prepared listener call this.
        progressDisposable = Observable.interval(20, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                videoSeekBar.progress = videoView.currentPosition
            }, {
                Log.e(LOG_TAG, "startUpdatingProgress", it)
            })
    }

    private fun showControllerForDuration() {
        controllerDisposable?.dispose()
        controllerLayout.isVisible = true
        // Replacing the timer means each tap or drag restarts the full 4000 ms window.
        controllerDisposable =
            Observable.timer(SHOW_CONTROLLER_DURATION.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideController()
                }, {
                    Log.e(LOG_TAG, "showController", it)
                })
    }

    private fun showController() {
        controllerLayout.isVisible = true
    }

    private fun hideController() {
        controllerLayout.isVisible = false
    }

    /**
     * 停止播放视频
     */
    fun stop() {
        videoView.stopPlayback()
        videoView.isVisible = false
        // 停止播放后重新加载封面图
        loadThumbnail()
        // The center button comes back only when the spinner is hidden, so it never sits over a
        // loading state.
        ivCenterPlay.isVisible = progressBar.isVisible.not()
        ivBottomPlayPause.setImageResource(R.drawable.fin_applet_video_player_ic_play)
    }

    /**
     * 播放视频
     */
    fun play() {
        ivCenterPlay.isVisible = false
        ivThumbnail.isVisible = false
        ivBottomPlayPause.setImageResource(R.drawable.fin_applet_video_player_ic_pause)
        // The controller and poller start before videoView.start, so the bar is live as playback
        // begins.
        showControllerForDuration()
        startUpdatingProgress()
        videoView.start()
        videoView.isVisible = true
    }

    /**
     * 暂停视频
     */
    fun pause() {
        videoView.pause()
        // Position polling keeps running while paused, so the bar holds the paused position.
        ivCenterPlay.isVisible = progressBar.isVisible.not()
        ivBottomPlayPause.setImageResource(R.drawable.fin_applet_video_player_ic_play)
    }

    /**
     * Hides the center button so the spinner is the only thing in the middle; hideLoading does not
     * bring the button back.
     */
    fun showLoading() {
        progressBar.isVisible = true
        ivCenterPlay.isVisible = false
    }

    fun hideLoading() {
        progressBar.isVisible = false
    }

    open fun onClose() {

    }

    /**
     * 当开始播放视频时，对于视频资源的校验
     *
     * @param action 校验结束后，执行的操作
     */
    private fun checkVideo(action: () -> Unit) {
        // A null file passes the first test but has length 0, so it ends at the toast, as does an
        // existing empty file; only an existing file with at least one byte runs action.
        if (videoFile == null || videoFile!!.exists()) {
            if ((videoFile?.length() ?: 0L) > 0L) {
                action()
                return
            }
        }

        Toast.makeText(context, R.string.fin_applet_get_video_failed, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * 开始播放视频资源
     */
    fun start() {
        checkVideo {
            // The seek values set here are refreshed by the prepared listener once VideoView has
            // loaded the file.
            videoView.setVideoPath(videoFile?.absolutePath)
            videoSeekBar.max = videoView.duration
            videoSeekBar.progress = videoView.currentPosition
            hideController()

            if (autoPlay) {
                postDelayed({
                    play()
                }, 100)
            } else {
                ivCenterPlay.isVisible = true
            }
        }
    }

    /**
     * Disposes both Rx subscriptions so no tick or timer touches views afterwards; playback itself
     * is left for stop.
     */
    open fun release() {
        controllerDisposable?.dispose()
        progressDisposable?.dispose()
    }

    /**
     * Hides the overlays only and leaves the playback state unchanged.
     */
    fun onBackPressed() {
        ivCenterPlay.isVisible = false
        controllerLayout.isVisible = false
    }

}
