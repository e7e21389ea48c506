/*
 * A playback strip that sends pause/resume and stop commands to MusicService and redraws itself
 * from the MusicService.MusicEvent objects it receives through BusProvider. Each button click puts
 * a command extra on one shared Intent and starts the service with it. On attach the view
 * registers for sticky events, so a previously posted event can restore its state at once; on
 * detach it unregisters. Each event then sets the visibility of the strip, its buttons and its
 * spinner, and sets the title and progress.
 */
package com.WelsaVex.ldshfree.widgets

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.services.MusicService
import com.WelsaVex.ldshfree.utils.BusProvider

class MusicControls : LinearLayout {
    /**
     * Play and pause send the same toggle command, so the service, not the button, decides whether
     * playback pauses or resumes.
     */
    private val controlClickListener = object : OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.ivPlay -> {
                    musicService.putExtra("command", MusicService.COMMAND_PAUSE_RESUME)
                    context.startService(musicService)
                }
                R.id.ivPause -> {
                    musicService.putExtra("command", MusicService.COMMAND_PAUSE_RESUME)
                    context.startService(musicService)
                }
                R.id.ivStop -> {
                    musicService.putExtra("command", MusicService.COMMAND_STOP)
                    context.startService(musicService)
                }
            }
        }
    }

    lateinit var playerTitle: TextView
    lateinit var play: ImageView
    lateinit var pause: ImageView
    lateinit var stop: ImageView
    lateinit var buffering: ProgressBar
    lateinit var playerProgress: HymnProgressBar
    /**
     * This one Intent is built in init and reused for every command; putExtra overwrites the
     * previous "command" value each time.
     */
    lateinit var musicService: Intent

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.music_controls, this)
        musicService = Intent(context, MusicService::class.java)

        play = findViewById(R.id.ivPlay) as ImageView
        pause = findViewById(R.id.ivPause) as ImageView
        stop = findViewById(R.id.ivStop) as ImageView
        playerTitle = findViewById(R.id.tvPlayerTitle) as TextView
        playerProgress = findViewById(R.id.pbPlayer) as HymnProgressBar
        buffering = findViewById(R.id.pbBuffering) as ProgressBar

        // The layout editor preview gets no click listeners, so it never tries to start the
        // service.
        if (!isInEditMode) {
            play.setOnClickListener(controlClickListener)
            pause.setOnClickListener(controlClickListener)
            stop.setOnClickListener(controlClickListener)
        }
    }

    override fun onAttachedToWindow() {
        BusProvider.getInstance().registerSticky(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        BusProvider.getInstance().unregister(this)
        super.onDetachedFromWindow()
    }

    fun onEventMainThread(event: MusicService.MusicEvent) {
        // Only a hidden strip picks up the title here, at the moment any non-STOP event reveals
        // it. A strip that is already visible keeps its title until a PREPARING event arrives.
        if (event.action != MusicService.MusicAction.STOP && visibility != View.VISIBLE) {
            playerTitle.text = event.hymn?.name ?: ""
            visibility = View.VISIBLE
        }

        when (event.action) {
            MusicService.MusicAction.PLAY -> {
                play.visibility = View.GONE
                pause.visibility = View.VISIBLE
                buffering.visibility = View.GONE
            }
            MusicService.MusicAction.PAUSE -> {
                play.visibility = View.VISIBLE
                pause.visibility = View.GONE
                buffering.visibility = View.GONE
            }
            MusicService.MusicAction.PROGRESS -> {
                play.visibility = View.GONE
                pause.visibility = View.VISIBLE
                buffering.visibility = View.GONE
                // The progress bar takes a fraction. For example, progress 30000 with duration
                // 120000 gives 0.25.
                playerProgress.setProgress(event.progress.toFloat() / event.duration)
            }
            // STOP hides the whole strip but leaves the spinner visible. The next reveal therefore
            // shows buffering until a PLAY, PAUSE or PROGRESS event arrives.
            MusicService.MusicAction.STOP -> {
                playerProgress.setProgress(0f)
                play.visibility = View.GONE
                pause.visibility = View.GONE
                buffering.visibility = View.VISIBLE
                visibility = View.GONE
            }
            // While a track prepares, both buttons are hidden so no command can be sent, and
            // progress restarts at zero.
            MusicService.MusicAction.PREPARING -> {
                playerTitle.text = event.hymn?.name ?: ""
                playerProgress.setProgress(0f)
                play.visibility = View.GONE
                pause.visibility = View.GONE
                buffering.visibility = View.VISIBLE
            }
            else -> {
                // Other actions leave the controls unchanged
            }
        }
    }
}
