/*
 * Drives the music service through the hymn screen, its notification and direct start intents,
 * with Robolectric's shadow media player and main looper in place of real playback and time.
 * Robolectric queues each startService instead of running it, so every step that sends a command
 * is followed by deliver(), which feeds the queued intents to one shared service controller.
 * Assertions then read the notification posted under id 460, the player bar's views and the
 * service's player and state. Time moves only when the main looper is idled, which lets
 * preparation, half-track progress and the track's end be checked at exact points.
 */
package com.WelsaVex.ldshfree

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.telephony.TelephonyManager
import android.view.View
import com.WelsaVex.ldshfree.activity.HymnActivity
import com.WelsaVex.ldshfree.services.MusicService
import com.WelsaVex.ldshfree.widgets.HymnProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class MusicTest {
    /**
     * Null until the first delivered intent creates the service, then kept for the whole test,
     * even after the service stops itself, so later commands reach the same instance.
     */
    private var service: ServiceController<MusicService>? = null
    /**
     * Raised before each delivery, so every startCommand gets a new, increasing start id, as
     * Android gives.
     */
    private var startId = 0
    private lateinit var activity: HymnActivity

    /**
     * Media info is keyed by data source, so each URL built here from the base and a relative path
     * must match the one the service hands its player; EN-1 has a vocal and an instrumental track,
     * EN-2 only an instrumental one.
     */
    @Before
    fun openHymn() {
        // the sample recordings: 95 seconds each, ready 200 ms after asking
        for (url in listOf("en/1-vocal.mp3", "en/1-instrumental.mp3", "en/2-instrumental.mp3")) {
            val source = DataSource.toDataSource(App.context, Uri.parse("https://media.example.org/hymns/$url"))
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(95000, 200))
        }
        activity = startHymn("EN-1")
    }

    /** Does what Android does with each startService: hands its intent to the one MusicService. */
    private fun deliver() {
        // Drains the queue in order: nextStartedService removes each intent it returns, and null
        // ends the loop.
        while (true) {
            val intent = shadowOf(App.context as android.app.Application).nextStartedService ?: break
            // The first intent both builds and creates the service, so onCreate runs once; later
            // intents reuse the controller.
            val controller = service ?: Robolectric.buildService(MusicService::class.java, intent).create().also { service = it }
            // Flags are 0, as for a plain start rather than a redelivery.
            controller.withIntent(intent).startCommand(0, ++startId)
        }
    }

    private fun play(hymnId: String, vocal: Boolean) {
        App.context.startService(Intent(App.context, MusicService::class.java).putExtra("command", MusicService.COMMAND_PLAY)
            .putExtra("playWithLyrics", vocal).putExtra("song_id", hymnId))
        deliver()
    }

    /**
     * Null once the service has cancelled its notification, which the stop checks rely on.
     */
    private fun notification(): Notification? =
        shadowOf(App.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(460)

    /**
     * Title and text joined by one space, or null with no notification; this joined form is what
     * every assertion on the notification compares.
     */
    private fun notice() = notification()?.let { "${it.extras.getString(Notification.EXTRA_TITLE)} ${it.extras.getString(Notification.EXTRA_TEXT)}" }

    private fun shown(id: Int) = activity.view(id).visibility == View.VISIBLE

    @Test
    fun playPauseResumeStop() {
        activity.choose(R.id.action_play_vocal)
        deliver()
        assertEquals("Playing hymn #1 - Morning Light", notice())
        assertEquals("Morning Light", activity.text(R.id.tvPlayerTitle))
        // Preparation takes 200 ms of looper time and none has passed yet, so the spinner shows
        // instead of the pause button.
        assertTrue(shown(R.id.pbBuffering) && !shown(R.id.ivPause))
        // idle() runs 500 ms, past the 200 ms preparation, so the player has started.
        idle()
        assertTrue(service!!.get().mp!!.isPlaying)
        assertTrue(shown(R.id.ivPause) && !shown(R.id.pbBuffering))
        // 47500 ms is half of the 95000 ms track, where the bar check below expects its fill to
        // end.
        ShadowLooper.idleMainLooper(47500, TimeUnit.MILLISECONDS)
        // A 60% buffering report is fed straight to the service; the bar still filling to half
        // shows its fill follows the play position, not the buffered share.
        service!!.get().onBufferingUpdate(service!!.get().mp!!, 60)
        idle()
        // half of the track gone: the bar is filled to half its width
        val bar = activity.view(R.id.pbPlayer) as HymnProgressBar
        // The bar works out its filled rect only when drawn.
        bar.drawFrame()
        // The 5 px tolerance allows for rounding and for the 500 ms that idle() ran after the
        // jump.
        assertEquals(bar.width / 2f, bar.rect!!.right, 5f)

        activity.tap(R.id.ivPause)
        deliver()
        assertEquals("Hymn paused #1 - Morning Light", notice())
        // With FLAG_ONGOING_EVENT cleared, the paused notification can be dismissed by the user.
        assertEquals(0, notification()!!.flags and Notification.FLAG_ONGOING_EVENT)
        assertTrue(shown(R.id.ivPlay))
        // The first action resumes here; PendingIntent.send only queues a service start, hence
        // deliver() after it.
        notification()!!.actions[0].actionIntent.send()
        deliver()
        assertEquals("Playing hymn #1 - Morning Light", notice())
        assertTrue(service!!.get().mp!!.isPlaying)
        notification()!!.actions[0].actionIntent.send()
        deliver()
        // Dismissing the notification ends playback: it is cancelled and the player bar, the
        // progress bar's parent, is hidden.
        notification()!!.deleteIntent.send()
        deliver()
        assertNull(notification())
        assertEquals(View.GONE, (activity.view(R.id.pbPlayer).parent as View).visibility)

        // another hymn replaces the playing one with no stop between; the bar's stop ends it
        activity.choose(R.id.action_play_instrumental)
        deliver()
        play("EN-2", false)
        assertEquals("Quiet Valley", activity.text(R.id.tvPlayerTitle))
        assertEquals("Playing hymn #2 - Quiet Valley", notice())
        activity.tap(R.id.ivStop)
        deliver()
        assertNull(notification())
        // Stopping releases the player and leaves mp null.
        assertEquals(null, service!!.get().mp)

        // the end of the track stops the service
        play("EN-1", true)
        // 96 s of looper time runs past the 95 s track, so completion fires.
        ShadowLooper.idleMainLooper(96, TimeUnit.SECONDS)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        assertNull(notification())
    }

    @Test
    fun aCallPausesAndItsEndResumesOnlyACallPause() {
        // Playback must be running, after idle(), for the call to have something to pause.
        play("EN-1", true)
        idle()
        val phone = shadowOf(App.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        val audio = shadowOf(App.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        // The shadow telephony manager reports the state change to the listener the app
        // registered.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        idle()
        assertEquals("Hymn paused for a call #1 - Morning Light", notice())
        // the focus asked for at the call's end is granted at once, with no callback
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        idle()
        assertTrue(service!!.get().mp!!.isPlaying)

        // A pause by the user must stay apart from a call pause: the whole call cycle and a focus
        // gain delivered by hand must leave it paused.
        activity.tap(R.id.ivPause)
        deliver()
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        // Delivers a focus gain to the listener of the latest focus request, as if the system
        // granted it.
        audio.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        idle()
        assertEquals(MusicService.PlayState.paused, service!!.get().state)
    }

    @Test
    fun aHymnWithoutMusicOrAnUnknownIdLeavesThePlayingHymnAlone() {
        // Index 3 is the fourth page; its options menu, submenus included, must show no play item.
        activity.mViewPager.currentItem = 3
        idle()
        assertTrue(R.id.action_play !in activity.optionsMenu().visibleIds())
        play("EN-1", true)
        idle()
        // An id named in the test as having no music, an empty id and an unknown one are each
        // delivered and ignored, so EN-1 keeps playing.
        for (id in listOf("EN-4", "", "EN-99")) play(id, true)
        // A play command with no song_id at all.
        App.context.startService(Intent(App.context, MusicService::class.java).putExtra("command", MusicService.COMMAND_PLAY))
        // no lyrics option: the vocal track is asked for, and EN-2 has only the instrumental one
        App.context.startService(Intent(App.context, MusicService::class.java).putExtra("command", MusicService.COMMAND_PLAY).putExtra("song_id", "EN-2"))
        // Both intents queued above are delivered here in one pass.
        deliver()
        assertTrue(service!!.get().mp!!.isPlaying)
        activity.tap(R.id.ivPause)
        deliver()
        // Pausing still names EN-1, so none of the ignored commands replaced the current hymn.
        assertEquals("Hymn paused #1 - Morning Light", notice())
        assertEquals("Morning Light", activity.text(R.id.tvPlayerTitle))
    }
}
