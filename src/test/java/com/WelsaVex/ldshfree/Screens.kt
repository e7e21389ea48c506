package com.WelsaVex.ldshfree

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.ListView
import android.widget.TextView
import com.WelsaVex.ldshfree.activity.HymnActivity
import com.WelsaVex.ldshfree.activity.SelectionActivity
import com.WelsaVex.ldshfree.database.Hymn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Test helpers: start the app's screens as Android does, look at them and tap them. */

/** Runs what is due on the main thread, with time for a few frames (layout, short animations). */
fun idle() = ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

fun startSelection(intent: Intent? = null): SelectionActivity =
    Robolectric.buildActivity(SelectionActivity::class.java, intent).setup().get().also { idle() }

/** Lets background work (renders, image loading) finish, running the main thread meanwhile. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        idle()
    }
}

fun startHymn(id: String): HymnActivity {
    val intent = Intent(App.context, HymnActivity::class.java).putExtra("hymn_id", id)
    return Robolectric.buildActivity(HymnActivity::class.java, intent).setup().get().also { idle() }
}

/** The options menu as the action bar builds it: created, then prepared. */
fun Activity.optionsMenu(): Menu = PopupMenu(this, window.decorView).menu.also {
    onCreateOptionsMenu(it)
    onPrepareOptionsMenu(it)
}

fun Menu.visibleIds(): Set<Int> {
    val ids = mutableSetOf<Int>()
    for (i in 0 until size()) {
        val item = getItem(i)
        if (item.isVisible) ids += item.itemId
        if (item.hasSubMenu()) ids += item.subMenu!!.visibleIds()
    }
    return ids
}

fun Activity.choose(itemId: Int) {
    val menu = optionsMenu()
    onOptionsItemSelected(menu.findItem(itemId) ?: menu.add(0, itemId, 0, ""))
    idle()
}

/** The pages the hymn pager has made, by hymn id. */
inline fun <reified T : Fragment> HymnActivity.page(hymnId: String): T = supportFragmentManager.fragments
    .filterIsInstance<T>().first { (it.javaClass.getMethod("getHymn").invoke(it) as Hymn).id == hymnId }

/** Draws a view as the screen would, which is when the sheet view loads its tiles. */
fun View.drawFrame(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

fun View.descendants(): List<View> =
    listOf(this) + (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).descendants() } else emptyList())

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
