/*
 * Exercises HymnActivity and its pages. It covers the pager's title and menu for each hymn,
 * rendering and caching of sheet images, the inverted colour mode with tap and double-tap
 * handling, the verse and chorus layout of lyrics, the text options dialog, and the double-tap
 * instructions that show once. Pages are found by hymn id through page<T>. Asynchronous work such
 * as rendering is awaited with waitFor and idle instead of fixed sleeps.
 */
package com.WelsaVex.ldshfree

import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.support.v4.app.NavUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.app.AlertDialog
import com.WelsaVex.ldshfree.activity.HymnActivity
import com.WelsaVex.ldshfree.activity.SelectionActivity
import com.WelsaVex.ldshfree.dialog.DoubleTapDialog
import com.WelsaVex.ldshfree.dialog.TextOptionsDialog
import com.WelsaVex.ldshfree.fragment.HymnSheetFragment
import com.WelsaVex.ldshfree.fragment.HymnTextFragment
import com.WelsaVex.ldshfree.utils.CacheUtils
import com.WelsaVex.ldshfree.widgets.VerseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class HymnScreenTest {
    /**
     * These items appear alongside the play items on hymns 1 and 2, while hymn 4 offers only the
     * lyrics item.
     */
    private val sheetItems = setOf(R.id.action_lyrics, R.id.action_change_language)

    // whether reload shows depends on whether a render has finished yet: sheetIsRenderedFittedAndReloaded
    private fun HymnActivity.items() = optionsMenu().visibleIds() - R.id.action_reload_hymn

    @Test
    fun pagerTitleMenuAndUp() {
        val activity = startHymn("EN-1")
        assertEquals("1", activity.title)
        assertEquals(sheetItems + setOf(R.id.action_play, R.id.action_play_vocal, R.id.action_play_instrumental),
            activity.items())
        // Moving the pager retitles the activity with the new hymn's number and rebuilds the menu.
        // Hymn 2 lacks the vocal play item.
        activity.mViewPager.currentItem = 1
        idle()
        assertEquals("2", activity.title)
        assertEquals(sheetItems + setOf(R.id.action_play, R.id.action_play_instrumental), activity.items())
        // Position 3 holds hymn 4, which offers only the lyrics item.
        activity.mViewPager.currentItem = 3
        idle()
        assertEquals(setOf(R.id.action_lyrics), activity.items())

        // Choosing lyrics is stored in Prefs and switches the pages to text, so hymn 4 becomes a
        // HymnTextFragment and the menu turns to notes and text options. Notes reverses all of
        // this.
        activity.choose(R.id.action_lyrics)
        assertTrue(Prefs.preferLyrics())
        assertEquals(setOf(R.id.action_notes, R.id.action_text_options), activity.items())
        assertEquals("Songs at Evening", (activity.page<HymnTextFragment>("EN-4").title.text.toString()))
        activity.choose(R.id.action_notes)
        assertFalse(Prefs.preferLyrics())
        assertTrue(activity.page<HymnSheetFragment>("EN-5a").isAdded)

        // Up resolves to SelectionActivity as the parent activity.
        activity.choose(android.R.id.home)
        assertEquals(SelectionActivity::class.java.name, NavUtils.getParentActivityIntent(activity)!!.component!!.className)
    }

    @Test
    fun sheetIsRenderedFittedAndReloaded() {
        val activity = startHymn("EN-2")
        val sheet = activity.page<HymnSheetFragment>("EN-2")
        // The progress bar shows until the render finishes. The image's source width of 800 is
        // then scaled to fit the view's width.
        assertEquals(View.VISIBLE, sheet.pb.visibility)
        waitFor { sheet.ivHymn.drawFrame(); sheet.ivHymn.isReady }
        assertEquals(View.GONE, sheet.pb.visibility)
        assertEquals(800, sheet.ivHymn.sWidth)
        assertEquals(sheet.ivHymn.width / 800f, sheet.ivHymn.scale, 0.001f)
        assertTrue(R.id.action_reload_hymn in activity.optionsMenu().visibleIds())

        // a cached sheet shows without a render
        val again = startHymn("EN-2").page<HymnSheetFragment>("EN-2")
        // Hymn 2's sheet is cached under position 1, so the second activity shows it straight from
        // the file.
        assertEquals(CacheUtils.ImageState.AVAILBLE, CacheUtils.getImageState(1))
        waitFor { again.ivHymn.drawFrame(); again.ivHymn.isReady }

        // Setting the file's time to zero lets the test see that a reload wrote the file again.
        val cached = java.io.File(CacheUtils.getFilePath(1)!!)
        cached.setLastModified(0)
        activity.choose(R.id.action_reload_hymn)
        waitFor { cached.lastModified() > 0 }
    }

    @Test
    fun invertedSheetTapsAndDoubleTaps() {
        // The invert preference is written straight into the default preference file before the
        // activity reads it.
        App.context.getSharedPreferences(App.context.packageName + "_preferences", 0).edit().putBoolean("invertHymns", true).commit()
        val activity = startHymn("EN-2")
        val image = activity.page<HymnSheetFragment>("EN-2").ivHymn
        waitFor { image.drawFrame(); image.isReady }
        assertEquals(Color.BLACK, (image.background as ColorDrawable).color)
        // The bitmap paint is private in SubsamplingScaleImageView, so reflection reads it to
        // confirm that a colour-matrix filter is set.
        val paint = SubsamplingScaleImageView::class.java.getDeclaredField("bitmapPaint").apply { isAccessible = true }.get(image)
        assertTrue((paint as Paint).colorFilter is ColorMatrixColorFilter)

        // Two taps 100 ms apart form a double tap. Afterwards the view's centre y must come within
        // half the view height.
        image.setScaleAndCenter(1f, android.graphics.PointF(400f, 900f))
        image.drawFrame()
        val tap = { time: Long, action: Int -> image.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, 100f, 0)) }
        val t = android.os.SystemClock.uptimeMillis()
        tap(t, MotionEvent.ACTION_DOWN); tap(t + 50, MotionEvent.ACTION_UP)
        tap(t + 100, MotionEvent.ACTION_DOWN); tap(t + 150, MotionEvent.ACTION_UP)
        waitFor { image.drawFrame(); image.center!!.y < image.height / 2f + 1 }
        assertEquals(View.VISIBLE, activity.statusFiller.visibility)

        // A single tap hides the status filler, the action bar and the navigation bar, and a
        // second tap brings them back.
        tap(android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN)
        tap(android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP)
        idle()
        assertEquals(View.GONE, activity.statusFiller.visibility)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
        tap(android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN)
        tap(android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP)
        idle()
        assertEquals(View.VISIBLE, activity.statusFiller.visibility)
        assertTrue(activity.supportActionBar!!.isShowing)
    }

    /**
     * Each verse row becomes number|verse|chorus, with - for a hidden part, so whole layouts can
     * be compared as strings.
     */
    private fun verses(page: HymnTextFragment) = (0 until page.verseHolder.childCount).map { page.verseHolder.getChildAt(it) }
        .filterIsInstance<VerseView>().map { v ->
            listOf(v.tvVerseNumber, v.tvVerse, v.tvChorus).joinToString("|") { if (it.visibility == View.VISIBLE) it.text.toString() else "-" }
        }

    @Test
    fun lyricsPairVersesAndChoruses() {
        Prefs.setPreferLyrics(true)
        val activity = startHymn("EN-1")
        val first = activity.page<HymnTextFragment>("EN-1")
        assertEquals("Joyfully", first.mood.text.toString())
        assertEquals("Text: Anna Bell\nMusic: Carl Dunmore", first.credits.text.toString())
        // one chorus repeats under each verse
        assertEquals(3, verses(first).size)
        assertTrue(verses(first).all { it.endsWith("|Sing, sing, the day is new!") })
        // The light text theme is the default: a white page with black text.
        assertEquals(Color.WHITE, (first.root!!.background as ColorDrawable).color)
        assertEquals(Color.BLACK, first.title.currentTextColor)
        // no chorus: plain verses; no mood: hidden
        val second = activity.page<HymnTextFragment>("EN-2")
        assertEquals(listOf("1|Down in the quiet valley\nThe water finds its way.|-", "2|And there the weary traveller\nMay rest until the day.|-"), verses(second))
        assertEquals(View.GONE, second.mood.visibility)

        // ViewPager keeps only the neighbouring pages, so moving to position 3 makes hymns 3, 4
        // and 5a available.
        activity.mViewPager.currentItem = 3
        idle()
        // equal counts pair verse i with chorus i
        assertEquals("2|Its waters turn the mill of years,\nAnd wash away our fears.|Carry us, river, over the foam.", verses(activity.page("EN-3"))[1])
        // restricted text: the notice, no verses
        val restricted = activity.page<HymnTextFragment>("EN-4")
        assertEquals(View.VISIBLE, restricted.noLyrics.visibility)
        assertTrue(verses(restricted).isEmpty())
        // Moving to position 5 loads both 5a and 5b.
        activity.mViewPager.currentItem = 5
        idle()
        // other entries first, unnumbered; then any other mix shows the error view
        assertEquals(listOf("|An opening line, sung once before the verse.|-", "1|The door is open, come inside,\nThe table laid, the hearth is wide.|-"),
            verses(activity.page("EN-5a")))
        // Two verses against three choruses fit no pairing rule, so a single error entry reports
        // both counts.
        assertEquals(listOf("|ERROR!\nVerse count: 2\nChorus count:3|-"), verses(activity.page("EN-5b")))
    }

    @Test
    fun restrictedSheetShowsLyricsWithNotice() {
        val activity = startHymn("EN-3")
        val page = activity.page<HymnTextFragment>("EN-3")
        // Hymn 3's sheet is not shown, so its page falls back to lyrics with a notice, even
        // without the lyrics preference.
        assertEquals(View.VISIBLE, page.noSheet.visibility)
        assertEquals(2, verses(page).size)
    }

    @Test
    fun textOptionsPreviewSaveAndCancel() {
        Prefs.setPreferLyrics(true)
        val activity = startHymn("EN-2")
        val page = activity.page<HymnTextFragment>("EN-2")
        // The title size is kept from before the change so it can be compared with the doubled
        // size after saving.
        val size = page.title.textSize
        activity.choose(R.id.action_text_options)
        var dialog = ShadowDialog.getLatestDialog() as TextOptionsDialog
        // The preview joins the first verse's lines without the line break.
        assertEquals("Down in the quiet valleyThe water finds its way.", dialog.preview.text.toString())
        dialog.styleGroup.check(R.id.rbDark)
        assertEquals(Color.WHITE, dialog.preview.currentTextColor)
        // Slider position 7 doubles the preview size and is saved as text size 10.
        dialog.sizeSlider.progress = 7
        assertEquals(dialog.textSize * 2, dialog.preview.textSize, 0.01f)
        // the title is taken off the screen and put back, as a list does with its rows
        val parent = page.title.parent as ViewGroup
        val index = parent.indexOfChild(page.title)
        parent.removeView(page.title)
        parent.addView(page.title, index)
        // Saving applies the dark theme and the new size, even to the title that was detached and
        // reattached.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(Prefs.useDarkTextTheme())
        assertEquals(10, Prefs.textSize)
        assertEquals(Color.BLACK, (page.root!!.background as ColorDrawable).color)
        assertEquals(Color.WHITE, page.title.currentTextColor)
        assertEquals(size * 2, page.title.textSize, 0.01f)

        // The neutral button cancels. The light theme and size 0 chosen here are dropped, and the
        // stored dark theme and size 10 remain.
        activity.choose(R.id.action_text_options)
        dialog = ShadowDialog.getLatestDialog() as TextOptionsDialog
        dialog.styleGroup.check(R.id.rbLight)
        dialog.sizeSlider.progress = 0
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertTrue(Prefs.useDarkTextTheme())
        assertEquals(10, Prefs.textSize)
    }

    @Test
    fun doubleTapInstructionsShowOnce() {
        startHymn("EN-2")
        // The instructions dialog appears when the first hymn opens and closes on a tap on its
        // root view.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is DoubleTapDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.root).performClick()
        assertFalse(dialog.isShowing)
        // After the reset, opening another hymn shows no dialog, so having seen the instructions
        // is remembered.
        ShadowDialog.reset()
        startHymn("EN-3")
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
