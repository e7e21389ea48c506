/*
 * Shows the hymns belonging to one index entry, such as a single author, composer, topic or
 * section, and opens the chosen hymn in HymnActivity. newInstance packs the index type, identifier
 * and title into the fragment arguments. onCreate reads them back and fills the adapter from
 * Hymn.getHymnList. onCreateView then binds that adapter and title to the inflated views, so it
 * depends on onCreate having run first.
 */
package com.WelsaVex.ldshfree.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.activity.HymnActivity
import com.WelsaVex.ldshfree.adapters.HymnListAdapter
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.database.IndexType
import com.WelsaVex.ldshfree.utils.FlurryHelper

class HymnIndexFragment : Fragment() {
    var indexIdentifier: String = ""
    lateinit var title: String
    lateinit var type: IndexType
    lateinit var adapter: HymnListAdapter

    lateinit var tvIndexType: TextView
    lateinit var tvName: TextView
    lateinit var hymnList: ListView

    companion object {
        private const val KEY_INDEX_TYPE = "index_type"
        private const val KEY_INDEX_IDENTIFIER = "index_identifier"
        private const val KEY_TITLE = "title"

        /**
         * The type is stored by its enum name so that onCreate can rebuild it with
         * IndexType.valueOf.
         */
        fun newInstance(type: IndexType, indexIdentifier: String, title: String): HymnIndexFragment {
            val frag = HymnIndexFragment()
            val args = Bundle()
            args.putString(KEY_INDEX_TYPE, type.name)
            args.putString(KEY_TITLE, title)
            args.putString(KEY_INDEX_IDENTIFIER, indexIdentifier)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Reads the lateinit adapter, title and type, so it must run after onCreate has set them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_hymn_index, null)

        tvIndexType = root.findViewById(R.id.tvIndexType) as TextView
        tvName = root.findViewById(R.id.tvName) as TextView
        hymnList = root.findViewById(R.id.hymnList) as ListView

        hymnList.adapter = adapter
        tvName.text = title

        // For any IndexType value not listed here, tvIndexType keeps whatever text the layout
        // gives it.
        when (type) {
            IndexType.AUTHOR -> tvIndexType.setText(R.string.author)
            IndexType.COMPOSER -> tvIndexType.setText(R.string.composer)
            IndexType.TOPIC -> tvIndexType.setText(R.string.topic)
            IndexType.SECTION -> tvIndexType.setText(R.string.section)
            else -> {}
        }

        // The position indexes the adapter's current hymn list, and only the hymn id is passed to
        // HymnActivity.
        hymnList.setOnItemClickListener { _, _, position, _ ->
            val h: Hymn = adapter.getItem(position)
            val intent = Intent(activity, HymnActivity::class.java)
            intent.putExtra("hymn_id", h.id)
            startActivity(intent)
            FlurryHelper.recordHymnSelected(FlurryHelper.HymnSelectionSource.select_by_index, h)
        }

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the arguments are missing or hold a name that matches no IndexType constant.
        type = IndexType.valueOf(arguments!!.getString(KEY_INDEX_TYPE))
        // If no identifier was stored, it falls back to an empty string.
        indexIdentifier = arguments!!.getString(KEY_INDEX_IDENTIFIER, "")
        title = arguments!!.getString(KEY_TITLE)

        // The hymn list is loaded once, when the fragment is created, not each time its view is
        // rebuilt.
        adapter = HymnListAdapter(activity)
        adapter.setHymns(Hymn.getHymnList(type, indexIdentifier))
    }
}
