package com.WelsaVex.ldshfree

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.WelsaVex.ldshfree.activity.SelectionActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Test helpers: start the app's screens as Android does, look at them and tap them. */

/** Runs what is due on the main thread, with time for a few frames (layout, short animations). */
fun idle() = ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

fun startSelection(intent: Intent? = null): SelectionActivity =
    Robolectric.buildActivity(SelectionActivity::class.java, intent).setup().get().also { idle() }

fun Activity.view(id: Int): View = findViewById<View>(id)

fun Activity.text(id: Int): String = (view(id) as TextView).text.toString()

fun Activity.tap(id: Int) {
    view(id).performClick()
    idle()
}

fun AppCompatActivity.shownFragment(): Fragment = supportFragmentManager.fragments.last { it != null && it.isVisible && it.id == R.id.container }

fun ListView.tapItem(position: Int) {
    shadowOf(this).performItemClick(position)
    idle()
}

fun ListView.rows(): List<View> = (0 until adapter.count).map { adapter.getView(it, null, this) }

fun Activity.startedHymnId(): String? = shadowOf(this).nextStartedActivity?.getStringExtra("hymn_id")
