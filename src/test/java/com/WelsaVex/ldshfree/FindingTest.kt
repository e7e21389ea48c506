/*
 * Drives SelectionActivity through its finding screens under Robolectric. It covers the navigation
 * drawer and the list it remembers, the number keypad, title and lyric search with highlighting
 * and sorting, the author and composer lists, and the topic and section lists that lead into a
 * HymnIndexFragment. Most paths end by checking the hymn id handed to the started HymnActivity,
 * using shared helpers such as tap, shownFragment and startedHymnId.
 */
package com.WelsaVex.ldshfree

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.content.res.Configuration
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.WelsaVex.ldshfree.activity.SelectionActivity
import com.WelsaVex.ldshfree.activity.SettingsActivity
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.fragment.FindByNameFragment
import com.WelsaVex.ldshfree.fragment.FindByNumberFragment
import com.WelsaVex.ldshfree.fragment.FindByPersonFragment
import com.WelsaVex.ldshfree.fragment.FindBySectionFragment
import com.WelsaVex.ldshfree.fragment.FindByTopicFragment
import com.WelsaVex.ldshfree.fragment.HymnIndexFragment
import com.WelsaVex.ldshfree.fragment.NavigationDrawerFragment.NavDrawerItem
import com.WelsaVex.ldshfree.utils.BusProvider
import com.WelsaVex.ldshfree.widgets.color.ColorArrow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(AppTestRunner::class)
class FindingTest {
    @Test
    fun drawerOpensEachListAndRemembersIt() {
        val activity = startSelection()
        // Each drawer button is paired with the fragment it must show, and authors and composers
        // share FindByPersonFragment. The tapped button must also end up marked selected.
        val lists = listOf(R.id.btnTitle to FindByNameFragment::class, R.id.btnSections to FindBySectionFragment::class,
            R.id.btnTopics to FindByTopicFragment::class, R.id.btnAuthors to FindByPersonFragment::class,
            R.id.btnComposers to FindByPersonFragment::class, R.id.btnNumber to FindByNumberFragment::class)
        for ((button, fragment) in lists) {
            activity.tap(button)
            assertTrue(fragment.isInstance(activity.shownFragment()))
            assertTrue(activity.view(button).isSelected)
        }
        // The last list tapped is written to Prefs as the default list for the next start.
        activity.tap(R.id.btnComposers)
        assertEquals(NavDrawerItem.COMPOSER, Prefs.defaultFragment)
        activity.tap(R.id.btnSettings)
        // Settings opens as a separate activity rather than a fragment, so the test checks the
        // started intent.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.tap(R.id.btnLanguage)
        // what the popup offers: LanguageTest
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing)
    }

    @Test
    fun findByNumber() {
        // This test builds the activity through its controller so that the configuration change
        // below can be applied. On a fresh start the number list is the one shown.
        val controller = Robolectric.buildActivity(SelectionActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("Enter a hymn number", (activity.view(R.id.hName) as TextView).hint)
        // Of the keys 0, 1, 1, 2, 3 only 1, 1, 2 end up in the field, so both the leading zero and
        // the fourth digit leave no trace.
        for (key in listOf(R.id.button0, R.id.button1, R.id.button1, R.id.button2, R.id.button3)) activity.tap(key)
        assertEquals("112", activity.text(R.id.numText))
        assertEquals("Hills of Home", activity.text(R.id.hName))
        activity.tap(R.id.btnOpen)
        // Opening the hymn clears the field, so the next key starts a new number.
        assertEquals("EN-112", activity.startedHymnId())
        assertEquals("", activity.text(R.id.numText))

        // No hymn is numbered plainly 5, so the a/b chooser appears, and its second button opens
        // 5b.
        activity.tap(R.id.button5)
        assertEquals(View.VISIBLE, activity.view(R.id.hbHolder).visibility)
        activity.tap(R.id.hb2)
        assertEquals("EN-5b", activity.startedHymnId())

        // A number with no hymn empties the name and swaps in a new hint. It also sets the digits'
        // colour alpha, the top byte of the ARGB value, to 127.
        activity.tap(R.id.button9)
        assertEquals("", activity.text(R.id.hName))
        assertEquals("No hymn has this number", (activity.view(R.id.hName) as TextView).hint)
        assertEquals(127, (activity.view(R.id.numText) as TextView).currentTextColor ushr 24)
        // Back removes the 9 and leaves the field empty, so the 2 stands alone.
        activity.tap(R.id.btnBack)
        activity.tap(R.id.button2)
        val helper = (activity.shownFragment() as FindByNumberFragment).colorHelper
        // Rotation rebuilds the fragment. The typed number must survive, and the old fragment's
        // colour helper must be off the event bus so it no longer receives events.
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        idle()
        assertEquals("2", activity.text(R.id.numText))
        assertFalse(BusProvider.getInstance().isRegistered(helper))
        // Tapping the number display itself opens the hymn, just as btnOpen does.
        activity.tap(R.id.llNumberHolder)
        assertEquals("EN-2", activity.startedHymnId())
        // an arrow made in code takes the scheme's colour and draws
        val arrow = ColorArrow(activity)
        // The arrow is given a fixed 40 by 40 size so that drawFrame has an area to draw into.
        activity.addContentView(arrow, ViewGroup.LayoutParams(40, 40))
        idle()
        arrow.drawFrame()
    }

    @Test
    fun findByTitleOrWords() {
        val activity = startSelection()
        activity.tap(R.id.btnTitle)
        val fragment = activity.shownFragment() as FindByNameFragment
        val list = activity.view(R.id.hymnList) as ListView
        assertEquals(8, list.adapter.count)
        // A number query matches hymn numbers that contain it, as in Hymn.searchCursor.
        fragment.searchView!!.setQuery("12", false)
        assertEquals(listOf("12", "112"), list.rows().map { (it.findViewById(R.id.number) as TextView).text.toString() })
        // A word found only in the lyrics shows the quoted snippet. Exactly one colour span falls
        // within its first six characters, marking "Bring" after the quote mark.
        fragment.searchView!!.setQuery("bring", false)
        val snippet = (list.rows().single().findViewById(R.id.lyrics) as TextView)
        assertEquals("\"Bring in the sheaves of golden grain, The sun has ripened them again. The barns are full, " +
            "the work is done, We rest beneath the setting sun.\"", snippet.text.toString())
        assertEquals(1, (snippet.text as Spanned).getSpans(0, 6, ForegroundColorSpan::class.java).size)
        // the match in "The Open Door (Second Tune)" is highlighted past the bracket
        fragment.searchView!!.setQuery("second", false)
        val title = (list.rows().single().findViewById(R.id.title) as TextView).text as Spanned
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals("Second", title.substring(title.getSpanStart(span), title.getSpanEnd(span)))
        // Two letters leave the list unfiltered, while five letters narrow it to one hymn.
        fragment.searchView!!.setQuery("li", false)
        assertEquals(8, list.adapter.count)
        fragment.searchView!!.setQuery("light", false)
        assertEquals(1, list.adapter.count)
        (activity.view(R.id.search) as View).performClick()
        idle()
        (activity as AppCompatActivity).supportActionBar!!.collapseActionView()
        idle()
        assertEquals("", fragment.searchView!!.query.toString())
        assertEquals(8, list.adapter.count)

        (activity.view(R.id.sortSpinner) as Spinner).setSelection(1)
        idle()
        assertTrue(Prefs.orderByName())
        assertEquals("Harvest Hymn", (list.adapter.getItem(0) as Hymn).name)
        list.tapItem(0)
        assertEquals("EN-12", activity.startedHymnId())
    }

    @Test
    fun findByAuthorAndComposer() {
        val activity = startSelection()
        activity.tap(R.id.btnComposers)
        // The composer button opens the shared person list, headed by the type it lists.
        assertEquals("List of composers", activity.text(R.id.tvType))
        val list = activity.view(R.id.indexList) as ListView
        val names = { list.rows().map { (it.findViewById(R.id.name) as TextView).text.toString() } }
        assertEquals(listOf("Ashby, George", "Dunmore, Carl", "Irving, Helen"), names())
        // The arrow reveals the sort options. Choosing first-last order reorders the names and
        // hides the options again.
        activity.tap(R.id.arrowExpand)
        assertEquals(View.VISIBLE, activity.view(R.id.llSortOptions).visibility)
        (activity.view(R.id.sortSpinner) as Spinner).setSelection(1)
        idle()
        assertEquals(listOf("Carl Dunmore", "George Ashby", "Helen Irving"), names())
        assertEquals(View.GONE, activity.view(R.id.llSortOptions).visibility)
        assertEquals(View.VISIBLE, list.rows()[0].findViewById<View>(R.id.lds).visibility)

        // In first-last order row 1 is the second composer. The index fragment is titled with that
        // person's name and role, and its first hymn is number 4.
        list.tapItem(1)
        val index = activity.shownFragment() as HymnIndexFragment
        assertEquals("George Ashby", (index.view!!.findViewById(R.id.tvName) as TextView).text.toString())
        assertEquals("Composer", (index.view!!.findViewById(R.id.tvIndexType) as TextView).text.toString())
        index.hymnList.tapItem(0)
        assertEquals("EN-4", activity.startedHymnId())
        // Back returns from the index to the person list, so the index was pushed on top of it
        // rather than replacing it.
        activity.onBackPressed()
        idle()
        assertTrue(activity.shownFragment() is FindByPersonFragment)
    }

    @Test
    fun findByTopicAndSection() {
        val activity = startSelection()
        activity.tap(R.id.btnTopics)
        // Topic and section fragments return a bare ListView, so the fragment's view is the list
        // itself.
        val topics = activity.shownFragment().view as ListView
        assertEquals(listOf("Evening", "Grace", "Gratitude", "Home", "Morning", "Peace"),
            topics.rows().map { (it.findViewById(R.id.name) as TextView).text.toString() })
        // Row 1 is Grace, whose hymns are 5a and 5b, in that order.
        topics.tapItem(1)
        val byTopic = activity.shownFragment() as HymnIndexFragment
        assertEquals(listOf("EN-5a", "EN-5b"), (0 until byTopic.adapter.count).map { byTopic.adapter.getItem(it).id })

        activity.tap(R.id.btnSections)
        val sections = activity.shownFragment().view as ListView
        // A section row shows its name, then the first and last hymn numbers it spans.
        val row = sections.rows()[1]
        assertEquals("Prayer and Thanks 5 12", listOf(R.id.name, R.id.rangeStart, R.id.rangeEnd)
            .joinToString(" ") { (row.findViewById(it) as TextView).text })
        sections.tapItem(1)
        (activity.shownFragment() as HymnIndexFragment).hymnList.tapItem(2)
        assertEquals("EN-12", activity.startedHymnId())
    }
}
