/*
 * Shows hymns in a list view that can be narrowed by a search query. The adapter holds the current
 * Realm results along with the normalized query and a filtering flag, all of which updateQuery
 * replaces together. When a row is drawn, getView reuses a cached holder and then either colours
 * the matching part of the title or, if the title does not match, shows a lyric excerpt that
 * starts at the match.
 */
package com.WelsaVex.ldshfree.adapters

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.utils.TextUtils
import com.WelsaVex.ldshfree.widgets.color.ColorScheme

import io.realm.RealmResults

class FilteredHymnListAdapter(c: Context) : ArrayAdapter<Hymn>(c, layoutId) {

    /**
     * Stored in each row's tag, so a recycled row can skip the findViewById lookups.
     */
    class Holder {
        lateinit var number: TextView
        lateinit var title: TextView
        lateinit var lyrics: TextView
    }

    var inflater: LayoutInflater
    /**
     * Assigned in init, so getCount and getItem can read it before any query has been run.
     */
    lateinit var hymns: RealmResults<Hymn>
    /**
     * Starts as false with an empty query, so nothing is highlighted until updateQuery is called.
     */
    var filtering = false
    var processedQuery = ""

    override fun getCount(): Int {
        return hymns.size
    }

    /**
     * Sets all three fields before notifyDataSetChanged, so the redraw sees results and query that
     * agree.
     */
    fun updateQuery(query: String) {
        val result = Hymn.searchCursor(query, Prefs.orderByName())
        processedQuery = result.query
        hymns = result.hymns
        filtering = result.filter
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Hymn {
        return hymns[position]
    }

    init {
        this.inflater = LayoutInflater.from(c)
        val result = Hymn.searchCursor("", Prefs.orderByName())
        hymns = result.hymns
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val v: View
        val h: Holder
        if (view == null) {
            v = inflater.inflate(layoutId, parent, false)
            h = Holder()
            h.number = v.findViewById(R.id.number)
            h.title = v.findViewById(R.id.title)
            h.lyrics = v.findViewById(R.id.lyrics)
            v.tag = h
        }else{
            v = view
            h = v.tag as Holder
        }
        // Hidden on every bind, because a recycled row may still show an excerpt from an earlier
        // hymn.
        h.lyrics.visibility = View.GONE
        val hymn = hymns[position]
        h.number.setText(hymn.number)
        val highlightColor = ColorScheme.getCurrentScheme().primaryColor

        // Match against the title with punctuation removed, then highlight that range in the original title
        val normalizedTitle = TextUtils.removePunctuation(TextUtils.normalize(hymn.name))
        // The search ignores case, and -1 means the query does not appear in the title.
        val start = normalizedTitle.indexOf(processedQuery, 0, true)
        if (filtering && start > -1) {
            val ss = SpannableString(hymn.name)
            // Normalizing drops accents, punctuation and digits, so the range is mapped back by the
            // length that each start of the original title normalizes to.
            val normalizedLength = { end: Int -> TextUtils.removePunctuation(TextUtils.normalize(hymn.name.substring(0, end))).length }
            // If the title's prefixes normalize to lengths 0,1,1,2,3 and start is 1, the first
            // prefix longer than 1 ends at 3, so from is 2.
            val from = (0..hymn.name.length).first { normalizedLength(it) > start } - 1
            // Takes the shortest prefix whose normalized text covers the whole match.
            val to = (from..hymn.name.length).first { normalizedLength(it) >= start + processedQuery.length }
            ss.setSpan(ForegroundColorSpan(highlightColor), from, to, 0)
            h.title.setText(ss, TextView.BufferType.SPANNABLE)
        }else {
            h.title.text = hymn.name
            if (filtering) {
                // Newlines become spaces, so the excerpt reads as a single line.
                var text = hymn.searchText.replace("\n", " ")
                if (text.contains(processedQuery, true)) {
                    val s = text.indexOf(processedQuery, 0, true)
                    text = text.substring(s);
                    text = "\"" + text + "\""
                    val ss = SpannableString(text)
                    // The span is shifted by one to skip the opening quote.
                    ss.setSpan(ForegroundColorSpan(highlightColor), 1, processedQuery.length + 1, 0)
                    h.lyrics.setText(ss, TextView.BufferType.SPANNABLE)
                    h.lyrics.visibility = View.VISIBLE
                }
            }
        }
        return v
    }

    companion object {
        /**
         * Kept in the companion object because the constructor passes it to super before any
         * instance field exists.
         */
        var layoutId = R.layout.hymn_list_item
    }
}
