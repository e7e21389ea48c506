/*
 * Feeds a list view with hymns given through setHymns, filling each row's number and title fields
 * from hymn_list_item. Each inflated row keeps a Holder in its tag, so recycled rows skip the
 * findViewById lookups.
 */
package com.WelsaVex.ldshfree.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.database.Hymn

class HymnListAdapter(c: Context): ArrayAdapter<Hymn>(c, layoutId) {
    companion object {
        @JvmField var layoutId = R.layout.hymn_list_item
    }

    var inflater: LayoutInflater = LayoutInflater.from(c)
    private var hymns :List<Hymn>? = null

    /**
     * Reports zero rows until setHymns runs, so the list does not ask getItem for a row while the
     * list is still null.
     */
    override fun getCount(): Int = if (hymns != null) hymns!!.size else 0

    fun setHymns(hymnList :List<Hymn>) {
        hymns = hymnList
        // Makes the list call getCount and getView again for the new data.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Hymn {
        return hymns!![position]
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var v: View? = view
        lateinit var holder :Holder
        if (v == null) {
            v = inflater.inflate(layoutId, parent, false)
            holder = Holder()
            holder.number = v!!.findViewById(R.id.number) as TextView
            holder.title = v.findViewById(R.id.title) as TextView
            holder.lyrics = v.findViewById(R.id.lyrics) as TextView
            // The lyrics field stays hidden in every row this adapter inflates.
            holder.lyrics.visibility = View.GONE
            v.tag = holder
        } else {
            holder = v.tag as Holder
        }

        // Fresh and recycled rows are both bound here, so a reused row never keeps the previous
        // hymn's number or title.
        val hymn = getItem(position)
        holder.number.text = hymn.number
        holder.title.text = hymn.name
        return v
    }

    class Holder {
        lateinit var number: TextView
        lateinit var title: TextView
        lateinit var lyrics: TextView
    }
}
