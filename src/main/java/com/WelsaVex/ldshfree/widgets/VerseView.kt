/*
 * Inflates its verse layout into itself and fills the verse number, verse text and chorus views
 * found there; the two text setters also make their views visible.
 */
package com.WelsaVex.ldshfree.widgets

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.utils.Px

class VerseView : LinearLayout {
    lateinit var tvVerseNumber: TextView
    lateinit var tvVerse: TextView
    lateinit var tvChorus: TextView

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        View.inflate(getContext(), R.layout.verse_view, this)
        setPadding(0, Px.fromDP(15f), 0, Px.fromDP(15f))

        tvVerseNumber = findViewById(R.id.tvVerseNumber) as TextView
        tvVerse = findViewById(R.id.tvVerse) as TextView
        tvChorus = findViewById(R.id.tvChorus) as TextView

        // Both text views are shown in the layout editor so the preview has them without data.
        if (isInEditMode) {
            tvVerse.visibility = View.VISIBLE
            tvChorus.visibility = View.VISIBLE
        }
    }

    fun setVerseText(verse: String) {
        // HTML parsing collapses plain line breaks, so "a\nb" becomes "a<br>b" to show on two
        // lines.
        tvVerse.text = Html.fromHtml(verse.replace("\n", "<br>"))
        tvVerse.visibility = View.VISIBLE
    }

    fun setChorusText(chorus: String) {
        tvChorus.text = chorus
        tvChorus.visibility = View.VISIBLE
    }

    fun setNumber(verseNumber: Int) {
        // Numbers below 1 clear the label: 0 shows nothing, while 3 shows "3".
        if (verseNumber < 1) tvVerseNumber.text = ""
        else tvVerseNumber.text = verseNumber.toString()
    }

}
