/*
 * Shows one hymn as a page of text: its title, mood, credits and lyrics, on a background that
 * follows the dark or light text setting. The caller sets the hymn with setHymn, and can chain
 * showNoSheetWarning, before the view is built. When the fragment is recreated, it reloads the
 * hymn from the id kept in the saved state. onCreateView sorts the verses by type and pairs verses
 * with choruses based on their counts. From onCreate until onDestroy the fragment is registered on
 * the event bus, so it gets text option changes and posts an immersive toggle when the page is
 * tapped.
 */
package com.WelsaVex.ldshfree.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.activity.HymnActivity
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.dialog.TextOptionsDialog
import com.WelsaVex.ldshfree.utils.BusProvider
import com.WelsaVex.ldshfree.utils.Px
import com.WelsaVex.ldshfree.widgets.VerseView

class HymnTextFragment : Fragment() {

    /**
     * Must be set through setHymn, or restored from saved state, before onCreateView or
     * onSaveInstanceState reads it.
     */
    lateinit var hymn: Hymn
    lateinit var title: TextView
    lateinit var verseHolder: LinearLayout
    /**
     * Nullable because onEvent can arrive before a view has been inflated.
     */
    var root: View? = null
    lateinit var mood: TextView
    var showNoSheetWarning: Boolean = false
    lateinit var noSheet: LinearLayout
    lateinit var credits: TextView
    lateinit var noLyrics: TextView

    /**
     * Returns this so it can be chained with showNoSheetWarning.
     */
    fun setHymn(hymn: Hymn): HymnTextFragment {
        this.hymn = hymn
        return this
    }

    fun showNoSheetWarning(): HymnTextFragment {
        this.showNoSheetWarning = true
        return this
    }

    /**
     * Bus subscriber that repaints the background, black for the dark theme and white otherwise;
     * it does nothing while no view exists.
     */
    fun onEvent(event:TextOptionsDialog.TextOptionsChangedEvent){
        if(root != null){
            root!!.setBackgroundColor(if(Prefs.useDarkTextTheme()) Color.BLACK else Color.WHITE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stays registered until onDestroy, so events can arrive while no view exists.
        BusProvider.getInstance().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Only the id is stored; onCreateView finds the hymn again with Hymn.findById.
        outState!!.putString(BUNDLE_KEY_HYMN_ID, hymn.id)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        BusProvider.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A restored hymn replaces whatever setHymn supplied.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_HYMN_ID)) {
            val s = savedInstanceState.getString(BUNDLE_KEY_HYMN_ID)
            hymn = Hymn.findById(s)
        }

        root = inflater!!.inflate(R.layout.fragment_hymn_text, container, false)
        // Tapping the content posts an event that asks the activity to toggle immersive mode.
        root!!.findViewById<View>(R.id.clickContainer)?.setOnClickListener { BusProvider.getInstance().post(HymnActivity.ToggleImmersiveEvent()) }
        title = root!!.findViewById(R.id.tvTitle) as TextView
        mood = root!!.findViewById(R.id.tvMood) as TextView
        credits = root!!.findViewById(R.id.tvCredit) as TextView
        noLyrics = root!!.findViewById(R.id.tvNoLyrics) as TextView
        verseHolder = root!!.findViewById(R.id.verseHolder) as LinearLayout
        noSheet = root!!.findViewById(R.id.llNoSheet) as LinearLayout
        if (showNoSheetWarning) {
            noSheet.visibility = View.VISIBLE
        }
        title.text = hymn.name
        if (hymn.mood.isEmpty()) {
            mood.visibility = View.GONE
        } else {
            mood.text = hymn.mood
        }
        credits.text = Html.fromHtml(hymn.credit)
        val verses: MutableList<String> = arrayListOf()
        val choruses: MutableList<String> = arrayListOf()
        val others: MutableList<String> = arrayListOf()

        // When restrictText is set, no lyrics are added and only the notice is shown.
        if (hymn.restrictText) {
            noLyrics.visibility = View.VISIBLE
        } else {
            // Type "v" is a verse and "c" is a chorus; any other type goes to others, and each
            // list keeps the original order.
            hymn.verses.forEach {
                when (it.type) {
                    "v" -> verses.add(it.text)
                    "c" -> choruses.add(it.text)
                    else -> others.add(it.text)
                }
            }

            // Other passages come first, with number 0, and each is followed by a divider.
            others.forEach {
                val v = VerseView(activity)
                v.setNumber(0)
                v.setVerseText(it)
                verseHolder.addView(v)
                verseHolder.addView(getDivider())
            }


            if (verses.size != 0 || choruses.size != 0) {
                // With equal counts, verse i pairs with chorus i: 3 verses and 3 choruses give
                // three numbered blocks. One verse with one chorus also lands here.
                if (verses.size == choruses.size) {
                    for (i in verses.indices) {
                        // Dividers go between blocks, never before the first one.
                        if (i != 0) {
                            verseHolder.addView(getDivider())
                        }
                        val v = VerseView(activity)
                        v.setNumber(i + 1)
                        v.setVerseText(verses[i])
                        v.setChorusText(choruses[i])
                        verseHolder.addView(v)
                    }
                } else if (choruses.size == 0) {
                    for (i in verses.indices) {
                        if (i != 0) {
                            verseHolder.addView(getDivider())
                        }
                        val v = VerseView(activity)
                        v.setNumber(i + 1)
                        v.setVerseText(verses[i])
                        verseHolder.addView(v)
                    }
                } else if (choruses.size == 1 && verses.size > 1) {
                    for (i in verses.indices) {
                        if (i != 0) {
                            verseHolder.addView(getDivider())
                        }
                        val v = VerseView(activity)
                        v.setNumber(i + 1)
                        v.setVerseText(verses[i])
                        v.setChorusText(choruses[0])
                        verseHolder.addView(v)
                    }
                } else {
                    val v = VerseView(activity)
                    v.setNumber(0)
                    v.setVerseText("ERROR!\nVerse count: ${verses.size}\nChorus count:${choruses.size}")
                    verseHolder.addView(v)
                }
            }
            root?.setBackgroundColor(if(Prefs.useDarkTextTheme()) Color.BLACK else Color.WHITE)
        }

        return root
    }



    private fun getDivider(): View {
        val divider = View(activity)
        divider.setBackgroundColor(Color.GRAY)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Px.fromDP(0.5f))
        divider.layoutParams = params
        return divider
    }

    companion object {
        private var BUNDLE_KEY_HYMN_ID: String = "hymn_id"
    }


}
