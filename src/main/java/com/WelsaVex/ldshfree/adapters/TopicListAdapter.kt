/*
 * Fills a list with every Topic from the database, sorted by name, and shows a one-letter header
 * above the first topic of each new initial. Rows are reused through a Holder kept in each view's
 * tag.
 */
package com.WelsaVex.ldshfree.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.database.Topic
import com.WelsaVex.ldshfree.query

class TopicListAdapter (c:Context): ArrayAdapter<Topic>(c, layoutId) {
	class Holder()
	{
		lateinit var name: TextView
		lateinit var header: TextView
	}
	
	companion object {
		var layoutId = R.layout.topic_list_item
	}
	
	var topics = query(Topic::class.java).findAllSorted("name")
	var inflater = LayoutInflater.from(c)
	
	/**
	 * A null result set counts as an empty list.
	 */
	override fun getCount(): Int {
		return if (topics == null) 0
			else topics!!.size
	}
	
	override fun getItem(position: Int): Topic {
		return topics!![position]
	}
	
	override fun getView(position: Int, view: View?, parent: ViewGroup): View {
		val v:View
		val h:Holder
		// A row is inflated only when no recycled view is given, and its Holder is stored in the
		// tag so reuse skips the view lookups.
		if (view == null) {
			v = inflater.inflate(layoutId, parent, false)
			h = Holder()
			h.name = v.findViewById(R.id.name) as TextView
			h.header = v.findViewById(R.id.header) as TextView
			v.tag = h
		} else {
			v = view
			h = v.tag as Holder
		}
		
		val topic = topics!![position]
		h.name.text = topic.name
		
		// change header
		if (position > 0)
		{
			val previous = getItem(position - 1)
			
			// For example, "Family" after "Faith" hides the header, while "Grace" after "Faith"
			// shows "G".
			if (previous.name[0] != topic.name[0])
			{
				h.header.text = "" + topic.name[0]
				h.header.visibility = View.VISIBLE
			} else h.header.visibility = View.GONE
		} else if (position == 0)
		{
			h.header.text = "" + topic.name[0]
			h.header.visibility = View.VISIBLE
		}
		
		return v
	}
}
