/*
 * Shows every topic in a plain ListView built in code, with no layout inflated. Tapping a row
 * pushes a HymnIndexFragment of type TOPIC onto SelectionActivity, with the topic's name as both
 * arguments.
 */
package com.WelsaVex.ldshfree.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.WelsaVex.ldshfree.activity.SelectionActivity
import com.WelsaVex.ldshfree.adapters.TopicListAdapter
import com.WelsaVex.ldshfree.database.IndexType

/**
 * Lists topics; a tap lists that topic's hymns
 */
class FindByTopicFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = ListView(activity)
        val adapter = TopicListAdapter(activity)
        list.adapter = adapter
        // The position indexes the adapter directly because no header rows are added. The host
        // must be a SelectionActivity for the cast to succeed.
        list.setOnItemClickListener { _, _, position, _ ->
            val topic = adapter.getItem(position)
            (activity as SelectionActivity).addFragment(HymnIndexFragment.newInstance(IndexType.TOPIC, topic.name, topic.name))
        }
        return list
    }
}
