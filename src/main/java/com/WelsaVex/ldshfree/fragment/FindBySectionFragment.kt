/*
 * Shows every section in a plain ListView built in code, with no layout inflated. Tapping a row
 * pushes a HymnIndexFragment of type SECTION onto SelectionActivity, passing the section's name as
 * both arguments.
 */
package com.WelsaVex.ldshfree.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.WelsaVex.ldshfree.activity.SelectionActivity
import com.WelsaVex.ldshfree.adapters.SectionListAdapter
import com.WelsaVex.ldshfree.database.IndexType

/**
 * Lists sections; a tap lists that section's hymns
 */
class FindBySectionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = ListView(activity)
        val adapter = SectionListAdapter(activity)
        list.adapter = adapter
        // The cast requires the host to be a SelectionActivity; under any other host a tap would
        // throw ClassCastException.
        list.setOnItemClickListener { _, _, position, _ ->
            val section = adapter.getItem(position)
            (activity as SelectionActivity).addFragment(HymnIndexFragment.newInstance(IndexType.SECTION, section.name, section.name))
        }
        return list
    }
}
