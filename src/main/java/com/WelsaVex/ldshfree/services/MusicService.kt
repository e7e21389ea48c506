/*
 * Streams a single hymn's audio through a MediaPlayer inside a started Android service, driven by
 * an integer "command" extra on each start intent. A play command looks the hymn up by id, picks
 * the vocal or instrumental URL, releases any earlier player, then prepares the new one
 * asynchronously and starts it in onPrepared. Every change of playback state goes through
 * postEvent, which refreshes or cancels the media notification and then posts a sticky MusicEvent
 * on the bus. The notification's buttons send pause/resume and stop intents back to this same
 * service, and a phone-state listener pauses playback during calls. The shared mHymn must be set
 * before a notification is built, since showNotification dereferences it.
 */
package com.WelsaVex.ldshfree.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.IBinder
import android.support.v4.app.TaskStackBuilder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log

import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.activity.HymnActivity
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.query
import com.WelsaVex.ldshfree.utils.BusProvider

import java.io.IOException

class MusicService : Service(), MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Values compared with the "command" extra; a missing extra reads as -1, which matches no
     * branch, so the service just returns START_STICKY.
     */
    companion object {
        val COMMAND_PLAY = 0
        var COMMAND_PAUSE_RESUME = 1
        var COMMAND_STOP = 2
        var COMMAND_SHOW_NOTIFICATION = 4
        var COMMAND_HIDE_NOTIFICATION = 5
        /**
         * Kept in the companion so it is shared by MusicEvent and showNotification; it is only
         * replaced once a play request has passed every check.
         */
        var mHymn: Hymn? = null
    }

    enum class PlayState {
        /**
         * pausedInCall marks a pause made by the phone listener, so that only such pauses are
         * resumed when the call ends.
         */
        preparing, playing, paused, pausedInCall, stopped
    }

    enum class LoopType {
        one, all, random, randomAll
    }

    enum class PlayType {
        single, playlist, all
    }
    enum class MusicAction {
        PLAY, PAUSE, STOP, SEEK, PROGRESS, PREPARING
    }
    /**
     * Each event copies mHymn when it is constructed, so it carries the hymn that was current at
     * posting time; progress and duration stay 0 unless the three-argument constructor is used.
     */
    class MusicEvent {
        var action: MusicAction
        var hymn = mHymn
        var progress: Int = 0
        var duration : Int = 0
        constructor(action: MusicAction) {
            this.action = action
        }
        constructor(action: MusicAction, progress: Int, duration: Int) : this(action) {
            this.progress = progress
            this.duration = duration
        }
    }
    /**
     * Null whenever no track is loaded; stop releases the player and clears this field.
     */
    var mp: MediaPlayer? = null
    var state = MusicService.PlayState.stopped
    lateinit var aManager: AudioManager
    lateinit var phoneListener: PhoneStateListener
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart can redeliver a null intent, and that case returns super's result
        // rather than START_STICKY.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId)
        }
        val cmd = intent.getIntExtra("command", -1)
        Log.i("Music Service", "COMMAND: " + cmd)
        if (cmd == COMMAND_PLAY) {
            val songId = intent.getStringExtra("song_id")
            Log.i("MUSIC SERVICE", "PREPARING SONG ID: " +songId)
            // findFirst yields null for an unknown id, which the check below rejects.
            val hymn = if (songId == null) null else query(Hymn::class.java).equalTo("id", songId).findFirst()
            // Returns before touching the current player or mHymn, so a bad or unknown id leaves
            // any playing hymn running.
            if (songId.isNullOrBlank() || hymn == null || (hymn.instrumentalMusic == null && hymn.vocalMusic == null)) {
                return super.onStartCommand(intent, flags, startId)
            }
            // Defaults to the vocal track. If playWithLyrics is true, vocalMusic is null and
            // instrumentalMusic exists, the check above passes, but addr is null and the request
            // returns below without falling back to the other track.
            val playWithLyrics = intent.getBooleanExtra("playWithLyrics", true)
            val addr = when(playWithLyrics) {
                true -> hymn.vocalMusic?.url
                else -> hymn.instrumentalMusic?.url
            }
            if (addr == null || addr.length < 1){
                return super.onStartCommand(intent, flags, startId)
            }
            mHymn = hymn
            Log.i("Music Service", "ADDR: " + addr)
            // stop(true) releases the old player without posting STOP, so the notification is not
            // cancelled between the two tracks.
            if (mp != null) {
                stop(true)
            }
            try {

                mp = MediaPlayer()
                mp!!.setOnCompletionListener(this)
                mp!!.setOnPreparedListener(this)
                mp!!.setOnErrorListener(this)
                mp!!.setOnSeekCompleteListener(this)
                mp!!.setOnInfoListener(this)
                mp!!.setOnBufferingUpdateListener(this)
                mp!!.setDataSource(this, Uri.parse(addr))
                // Returns at once; onPrepared starts playback when the source is ready.
                mp!!.prepareAsync()
                state = MusicService.PlayState.preparing
                postEvent(MusicService.MusicEvent(MusicAction.PREPARING))
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                stop(false)
            } catch (e: SecurityException) {
                e.printStackTrace()
                stop(false)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                stop(false)
            } catch (e: IOException) {
                e.printStackTrace()
                stop(false)
            }

        } else if (cmd == COMMAND_PAUSE_RESUME) {
            pauseResume()

        } else if (cmd == COMMAND_STOP) {
            stop(false)
        } else if (cmd == COMMAND_SHOW_NOTIFICATION) {
            showNotification()
        } else if (cmd == COMMAND_HIDE_NOTIFICATION) {
            hideNotification()
        }
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {

        Log.i("Music Service", "onBind called")

        // Binding is not supported, so clients reach the service only through start intents and
        // read its state from bus events.
        return null
    }

    override fun onCreate() {
        state = MusicService.PlayState.stopped
        aManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val mgr = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Pause playback during calls and resume once audio focus comes back
        phoneListener = object: PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                when (state) {
                    // Ringing and off-hook both pause only a player that is actually playing, so a
                    // track the user had already paused stays in paused and is not resumed after
                    // the call.
                    TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_RINGING -> if (mp != null) {
                        if (mp!!.isPlaying) {
                            mp!!.pause()
                            this@MusicService.state = MusicService.PlayState.pausedInCall
                            postEvent(MusicService.MusicEvent(MusicAction.PAUSE))
                        }
                    }
                    // When the call ends, audio focus is requested, and playback resumes only if
                    // the call paused it: at once when the focus is granted at once, which brings no
                    // callback, else on the gain.
                    TelephonyManager.CALL_STATE_IDLE -> if (aManager.requestAudioFocus(object : AudioManager.OnAudioFocusChangeListener {
                        override fun onAudioFocusChange(focusChange: Int) {
                            if (focusChange == AudioManager.AUDIOFOCUS_GAIN && this@MusicService.state == PlayState.pausedInCall) {
                                pauseResume()
                            }
                        }
                    }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && this@MusicService.state == PlayState.pausedInCall) {
                        pauseResume()
                    }
                }
                super.onCallStateChanged(state, incomingNumber)
            }
        }
        // Registered here and removed in onDestroy with LISTEN_NONE.
        mgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
        super.onCreate()
    }

    override fun onDestroy() {
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(phoneListener, PhoneStateListener.LISTEN_NONE)
        super.onDestroy()
    }

    /**
     * stop(false) posts STOP, which cancels notifications again, and stopSelf then ends the
     * service, which leads to onDestroy and unregisters the phone listener.
     */
    override fun onCompletion(player: MediaPlayer) {
        hideNotification()
        stop(false)
        stopSelf()
    }

    /**
     * Progress is reported only while playing and only as often as buffering updates arrive;
     * position and duration are the player's millisecond values.
     */
    override fun onBufferingUpdate(player: MediaPlayer, percent: Int) {
        if (mp != null) {
            if (mp!!.isPlaying) {
                postEvent(MusicEvent(MusicAction.PROGRESS, mp!!.currentPosition, mp!!.duration))
            }
        }
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Log.i("Music Service", "onInfo Called")
        return false
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        Log.i("Music Service", "onStartCommand called")
    }

    /**
     * Returning false makes MediaPlayer call onCompletion, so an error ends up stopping playback
     * and the service.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Log.i("Music Service", "onError called")
        return false
    }

    override fun onPrepared(player: MediaPlayer) {
        Log.i("Music Service", "onPrepared called")
        // State becomes playing before the event is posted, so the notification built from that
        // event shows the Pause action.
        mp!!.start()
        state = MusicService.PlayState.playing
        postEvent(MusicEvent(MusicAction.PLAY))
    }


    /**
     * Does nothing without a player. A playing track is paused; a paused or call-paused track is
     * started again.
     */
    fun pauseResume() {
        if (mp != null) {
            if (mp!!.isPlaying) {
                mp!!.pause()
                state = MusicService.PlayState.paused
                postEvent(MusicEvent(MusicAction.PAUSE))
            } else if (state != PlayState.preparing) {
                // State is set to playing before the event so the notification shows the Pause
                // action; a player still preparing starts once it is prepared.
                state = PlayState.playing
                postEvent(MusicEvent(MusicAction.PLAY))
                mp!!.start()

            }
        }
    }

    /**
     * The notification is updated before the event goes on the bus; PROGRESS and SEEK events leave
     * it untouched.
     */
    fun postEvent(event: MusicEvent) {
        when (event.action) {
            MusicAction.PREPARING -> showNotification()
            MusicAction.PLAY -> showNotification()
            MusicAction.PAUSE -> showNotification()
            MusicAction.STOP -> hideNotification()
            else -> {}
        }
        BusProvider.getInstance().postSticky(event)
    }

    /**
     * change=true means another track is about to load: the player is released, but the state
     * becomes preparing and no STOP is posted. change=false marks the state stopped and posts
     * STOP.
     */
    fun stop(change: Boolean) {
        if (mp != null) {
            if (mp!!.isPlaying) {
                mp!!.stop()
            }
            mp!!.release()
            mp = null
        }
        if (!change) {
            state = MusicService.PlayState.stopped
            postEvent(MusicService.MusicEvent(MusicAction.STOP))
        } else {
            state = MusicService.PlayState.preparing
        }
    }

    fun showNotification() {
        Log.i("MUSIC SERVICE", "State: "+state)
        // Nothing is shown while stopped; any other state requires mHymn to be non-null.
        if (state != MusicService.PlayState.stopped) {
            val mBuilder = android.support.v7.app.NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setContentTitle(getString(R.string.playing_hymn)).setOngoing(true)
                    .setContentText("#" +mHymn!!.number + " - " + mHymn!!.name)
            // When paused, the notification offers Play and is no longer ongoing, so the user can
            // swipe it away, which fires the delete intent below and stops playback.
            if (state == PlayState.pausedInCall || state == PlayState.paused) {
                mBuilder.setContentTitle(when (state) {
                    PlayState.pausedInCall -> getString(R.string.hymn_paused_for_call)
                    else -> getString(R.string.hymn_paused)
                })
                val playIntent = Intent(this, this::class.java)
                playIntent.putExtra("command", COMMAND_PAUSE_RESUME)
                // Request codes 0, 1 and 2 keep the three service intents apart, because extras do
                // not make PendingIntents distinct.
                mBuilder.addAction(R.drawable.ic_action_play, "Play", PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_ONE_SHOT)).setOngoing(false)
            } else {
                val pauseIntent = Intent(this, this::class.java)
                pauseIntent.putExtra("command", COMMAND_PAUSE_RESUME)
                mBuilder.addAction(R.drawable.ic_action_pause, "Pause", PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_ONE_SHOT))
            }
            val stopIntent = Intent(this, this::class.java)
            stopIntent.putExtra("command", COMMAND_STOP)
            mBuilder.setDeleteIntent(PendingIntent.getService(this, 2, stopIntent, PendingIntent.FLAG_ONE_SHOT))
            mBuilder.setStyle(android.support.v7.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(0))
            val hymnIntent = Intent(this, HymnActivity::class.java)
            hymnIntent.putExtra("hymn_id", mHymn!!.id)
            hymnIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(hymnIntent)
            // FLAG_UPDATE_CURRENT with the fixed request code 0 replaces the hymn_id extra when a
            // later hymn is shown.
            val contentIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
            mBuilder.setContentIntent(contentIntent)

            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A fixed id means every call replaces the same notification instead of adding a new
            // one.
            mNotificationManager.notify(460, mBuilder.build())
        }
    }

    fun hideNotification() {
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app has posted, not only the one with id 460.
        mNotificationManager.cancelAll()
    }
}
