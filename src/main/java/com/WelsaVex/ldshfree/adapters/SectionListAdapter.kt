/*
 * Lists every stored Section with its name and range, querying all Sections once when the adapter
 * is built. Row views are reused through a Holder kept in each row's tag, so getView only rebinds
 * text.
 */
package com.WelsaVex.ldshfree.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.database.Section
import com.WelsaVex.ldshfree.query

import io.realm.RealmResults

class SectionListAdapter(c: Context) : ArrayAdapter<Section>(c, layoutId) {

    var inflater = LayoutInflater.from(c)
    /**
     * The query runs once at construction; later rows read this same result set.
     */
    var sections: RealmResults<Section>? = query(Section::class.java).findAll()

    /**
     * A null result set counts as zero rows.
     */
    override fun getCount(): Int = if(sections == null) 0 else sections!!.size
    override fun getItem(position: Int): Section = sections!![position]

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var v = view
        val h: Holder

        // First use inflates the row and caches its text views in the tag for reuse.
        if(v == null) {
            v = inflater.inflate(layoutId, parent, false)
            h = Holder()
            h.name = v!!.findViewById(R.id.name) as TextView
            h.rangeStart = v.findViewById(R.id.rangeStart) as TextView
            h.rangeEnd = v.findViewById(R.id.rangeEnd) as TextView
            v.tag = h
        } else {
            h = v.tag as Holder
        }

        val section = sections!![position]
        h.name.text = section.name
        // Concatenating with "" turns the number into text; passing a bare Int to setText would be
        // read as a resource id.
        h.rangeStart.text = "" + section.rangeStart
        h.rangeEnd.text = "" + section.rangeEnd
        return v
    }

    class Holder {
        lateinit var name: TextView; lateinit var rangeStart: TextView; lateinit var rangeEnd: TextView
    }

    companion object {
        /**
         * Shared by all instances of this adapter.
         */
        var layoutId = R.layout.section_list_item
    }
}
