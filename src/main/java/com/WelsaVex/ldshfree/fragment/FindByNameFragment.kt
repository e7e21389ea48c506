/*
 * A fragment that shows hymns in a filterable list, with a sort spinner and a search box in the
 * action bar. Tapping a row opens HymnActivity for that hymn and records the selection. Changing
 * the spinner stores the sort preference and re-runs the adapter's query with the current search
 * text. Typing in the SearchView sends each change to adapter.updateQuery. The SearchView only
 * exists once onCreateOptionsMenu has run, which setHasOptionsMenu in onActivityCreated makes
 * possible, so the other handlers treat it as nullable.
 */
package com.WelsaVex.ldshfree.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner

import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.activity.HymnActivity
import com.WelsaVex.ldshfree.adapters.FilteredHymnListAdapter
import com.WelsaVex.ldshfree.utils.FlurryHelper

class FindByNameFragment : Fragment() {
    var searchView: SearchView? = null
    /**
     * Starts false so that the spinner's first onItemSelected callback does not write the
     * preference or re-query.
     */
    var spinnerInitialized = false

    lateinit var hymnList: ListView
    lateinit var adapter: FilteredHymnListAdapter
    lateinit var sortSpinner: Spinner

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val mainView = inflater!!.inflate(R.layout.fragment_find_by_name, container, false)

        hymnList = mainView.findViewById(R.id.hymnList) as ListView
        sortSpinner = mainView.findViewById(R.id.sortSpinner) as Spinner

        adapter = FilteredHymnListAdapter(activity)
        hymnList.adapter = adapter

        hymnList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val h = adapter.getItem(position)
                val intent = Intent(activity, HymnActivity::class.java)
                // The "hymn_id" extra is how HymnActivity receives the chosen hymn's id.
                intent.putExtra("hymn_id", h.id)
                startActivity(intent)
                // The safe call is needed because searchView is still null until the options menu
                // has been built.
                searchView?.clearFocus()

                FlurryHelper.recordHymnSelected(FlurryHelper.HymnSelectionSource.select_by_name, h)
            }
        }

        val sortAdapter = ArrayAdapter.createFromResource(activity, R.array.name_sort_options, R.layout.person_sort_spinner_item)
        sortAdapter.setDropDownViewResource(R.layout.person_sort_spinner_dropdown_item)
        sortSpinner.adapter = sortAdapter
        // Position 1 means ordering by name and 0 means the other order; onItemSelected writes
        // position == 1 back, so both depend on the order of name_sort_options.
        sortSpinner.setSelection(if (Prefs.orderByName()) 1 else 0)
        sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, v: View, position: Int, id: Long) {
                // The first callback comes from the initial selection and is skipped
                if (spinnerInitialized) {
                    Prefs.setOrderByName(position == 1)
                    // Re-running the current search text lets the adapter apply the new ordering;
                    // with no SearchView yet, the empty query is used.
                    adapter.updateQuery(if (searchView == null) "" else searchView!!.query.toString())
                } else {
                    spinnerInitialized = true
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        return mainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Without this call onCreateOptionsMenu is never invoked, so no SearchView or query
        // listeners would exist.
        setHasOptionsMenu(true)
        super.onActivityCreated(savedInstanceState)
    }


    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_find_by_name, menu)
        val m = menu!!.findItem(R.id.search)
        searchView = MenuItemCompat.getActionView(m) as SearchView
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                adapter.updateQuery(query)
                // Returning false leaves the SearchView's default submit handling in place.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                adapter.updateQuery(query)
                return false
            }

        })
        MenuItemCompat.setOnActionExpandListener(m, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Setting the text to empty goes through onQueryTextChange, so the list filter is
                // reset when the search collapses.
                searchView?.setQuery("", false)
                // Returning true lets the collapse go ahead.
                return true
            }

        })
    }

}
