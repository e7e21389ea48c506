/*
 * A fragment lists the people for one index type, authors or composers, and lets the user open a
 * hymn index for any of them. The type travels as the enum name in the arguments bundle written by
 * newInstance; onCreate turns it back into an IndexType before onCreateView uses it. An arrow
 * toggles a sort panel, and the sort spinner reloads the PersonListAdapter with a new order.
 * Tapping a row builds a HymnIndexFragment from the row's id and name and hands it to the hosting
 * SelectionActivity.
 */
package com.WelsaVex.ldshfree.fragment

import android.animation.LayoutTransition
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView

import com.WelsaVex.ldshfree.App
import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.activity.SelectionActivity
import com.WelsaVex.ldshfree.adapters.PersonListAdapter
import com.WelsaVex.ldshfree.database.IndexType
import com.WelsaVex.ldshfree.widgets.Arrow

/**
 * Lists authors and composers
 */
class FindByPersonFragment : Fragment() {
    /**
     * Set in onCreate; valueOf throws if the stored name matches no IndexType constant.
     */
    lateinit var type: IndexType

    lateinit var tvType: TextView
    lateinit var personList: ListView
    lateinit var adapter: PersonListAdapter
    lateinit var expandOptions: Arrow
    lateinit var sortOptions: LinearLayout
    lateinit var ldsIndicator: LinearLayout
    lateinit var header: LinearLayout
    lateinit var sortSpinner: Spinner

    /**
     * Mirrors whether the sort panel is shown; the arrow's click handler reads it and then flips
     * it.
     */
    var optionsExpanded = false
    /**
     * The spinner fires onItemSelected once when its adapter is attached; this flag lets that
     * first call pass without re-sorting the list or toggling the panel.
     */
    var spinnerInitialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = IndexType.valueOf(arguments!!.getString(KEY_INDEX_TYPE))
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val root = inflater!!.inflate(R.layout.fragment_find_by_index, container, false)

        // Find views
        tvType = root.findViewById(R.id.tvType) as TextView
        personList = root.findViewById(R.id.indexList) as ListView
        expandOptions = root.findViewById(R.id.arrowExpand) as Arrow
        sortOptions = root.findViewById(R.id.llSortOptions) as LinearLayout
        ldsIndicator = root.findViewById(R.id.llLdsIndicator) as LinearLayout
        header = root.findViewById(R.id.header) as LinearLayout
        sortSpinner = root.findViewById(R.id.sortSpinner) as Spinner

        expandOptions.setVisibility(View.VISIBLE)

        // Apply some decent effects!
        val lt = LayoutTransition()
        // A zero start delay and a 150 ms duration let the header animate the sort panel appearing
        // and disappearing.
        lt.setStartDelay(LayoutTransition.APPEARING, 0)
        lt.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
        lt.setDuration(150)
        header.setLayoutTransition(lt)

        expandOptions.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Expanded means hide the panel and rotate the arrow to 90; collapsed means show
                // it and rotate to -90.
                if (optionsExpanded) {
                    sortOptions.setVisibility(View.GONE)
                    v.rotation = 90f
                } else {
                    // The LDS indicator is hidden for any language other than EN, and nothing here
                    // shows it again.
                    if (Prefs.chosenLanguage != App.Language.EN) {
                        ldsIndicator.setVisibility(View.GONE)
                    }
                    sortOptions.setVisibility(View.VISIBLE)
                    v.rotation = -90f
                }

                optionsExpanded = !optionsExpanded
            }
        })

        // Setup sort mode selector
        val activity = activity!!
        val spinnerAdapter = ArrayAdapter.createFromResource(activity, R.array.person_sort_options,
                R.layout.person_sort_spinner_item)
        spinnerAdapter.setDropDownViewResource(R.layout.person_sort_spinner_dropdown_item)
        sortSpinner.adapter = spinnerAdapter
        sortSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, v: View, position: Int, id: Long) {
                if (spinnerInitialized) {
                    // Position 0 passes true, the same flag used for the first load, so the first
                    // option restores the default order; performClick then runs the arrow handler,
                    // which closes the panel if it is open.
                    adapter.setType(type, position == 0)
                    expandOptions.performClick()
                } else {
                    spinnerInitialized = true
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {}
        })

        when(type) {
            IndexType.AUTHOR -> tvType.setText(R.string.list_of_authors)
            IndexType.COMPOSER -> tvType.setText(R.string.list_of_composers)
            else -> {} // Nothing to set
        }

        adapter = PersonListAdapter(activity)
        // Starts with the flag true, matching spinner position 0.
        adapter.setType(type, true)

        personList.setAdapter(adapter)

        // The cast assumes the host activity is a SelectionActivity; the chosen person's id and
        // first-last sort name seed the new fragment.
        personList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
                // Get person
                val p = adapter.getItem(position)

                // Create fragment
                val frag = HymnIndexFragment.newInstance(type, p.id, p.sortNameFirstLast)

                // Add new fragment to the hosting activity
                (this@FindByPersonFragment.activity as SelectionActivity).addFragment(frag)
            }
        }

        return root
    }

    companion object {
        private const val KEY_INDEX_TYPE = "index_type"

        /**
         * Stores the type by name so that onCreate can rebuild it; creating the fragment without
         * this leaves arguments null, and the `!!` in onCreate then fails.
         */
        fun newInstance(type: IndexType): FindByPersonFragment {
            val f = FindByPersonFragment()

            // Pass values as arguments
            val args = Bundle()
            args.putString(KEY_INDEX_TYPE, type.name)

            // Set arguments
            f.arguments = args

            return f
        }
    }
}
