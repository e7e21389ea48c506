/*
 * Feeds a list view with people for a chosen index type, reusing row views through a Holder kept
 * in each row's tag. Until setType runs, people is null and the adapter reports zero rows. setType
 * stores the sort order, loads the list and invalidates the view, so getView redraws every row
 * with the new order. Each row shows a marker, the display name and a letter header where a new
 * sort character begins.
 */
package com.WelsaVex.ldshfree.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.database.IndexType
import com.WelsaVex.ldshfree.database.Person
import com.WelsaVex.ldshfree.database.getDisplayName
import com.WelsaVex.ldshfree.database.getSortCharacter

/**
 * The layoutId given to ArrayAdapter is not what fills rows; getCount and getItem read people
 * instead of the superclass's own storage.
 */
class PersonListAdapter(c: Context) : ArrayAdapter<Person>(c, layoutId) {

    var people: List<Person>? = null
    var sortByLastName = false
    var inflater: LayoutInflater = LayoutInflater.from(c)

    fun setType(type: IndexType, sortByLastName: Boolean) {
        this.sortByLastName = sortByLastName
        people = Person.getPeopleList(type, sortByLastName)
        notifyDataSetInvalidated()
    }

    /**
     * A null list counts as zero rows, so getView is not asked for rows before setType.
     */
    override fun getCount(): Int = if(people == null) 0 else people!!.size

    override fun getItem(position: Int): Person = people!![position]

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var v = view
        val h: Holder

        // First use of a row inflates it without attaching it to parent and caches its child views
        // in a Holder, so recycled rows skip findViewById.
        if(v == null) {
            v = inflater.inflate(layoutId, parent, false)
            h = Holder()
            h.lds = v!!.findViewById(R.id.lds)
            h.name = v.findViewById(R.id.name) as TextView
            h.header = v.findViewById(R.id.header) as TextView
            v.tag = h
        } else {
            h = v.tag as Holder
        }

        val p = people!![position]
        // INVISIBLE keeps the marker's space, so names stay aligned.
        h.lds.visibility = if(p.isLds) View.VISIBLE else View.INVISIBLE
        h.name.text = p.getDisplayName(sortByLastName)
        // Show a letter header only where the sort character changes
        if(position > 0) {
            // A recycled row may carry a stale header, so each branch sets visibility; for
            // example, after "A" rows, the first "B" row shows header "B".
            val p2 = getItem(position - 1)
            if (p2.getSortCharacter(sortByLastName) != p.getSortCharacter(sortByLastName)) {
                h.header.text = "" + p.getSortCharacter(sortByLastName)
                h.header.visibility = View.VISIBLE
            }
            else {
                h.header.visibility = View.GONE
            }
        }
        else if(position == 0) {
            h.header.text = "" + p.getSortCharacter(sortByLastName)
            h.header.visibility = View.VISIBLE
        }
        return v
    }

    class Holder {
        lateinit var lds: View; lateinit var name: TextView; lateinit var header: TextView
    }

    companion object {
        /**
         * Shared by all instances, so changing it affects every row inflated afterwards.
         */
        var layoutId = R.layout.person_list_item
    }
}
