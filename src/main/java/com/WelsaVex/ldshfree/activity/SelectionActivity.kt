/*
 * Hosts the hymn search screens: picking an item in the navigation drawer puts one of six search
 * fragments into the container and stores a matching title, which restoreActionBar shows when the
 * options menu is built with the drawer closed. The activity is registered on the event bus from
 * onCreate to onDestroy, and a language change event closes it. When started fresh with a
 * "related_id" extra, it opens HymnActivity for the matching hymn straight away. addFragment
 * stacks a fragment over the current one so Back can return to it, while replaceFragment clears
 * that stack first.
 */
package com.WelsaVex.ldshfree.activity

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import com.WelsaVex.ldshfree.App
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.database.IndexType
import com.WelsaVex.ldshfree.fragment.FindByNameFragment
import com.WelsaVex.ldshfree.fragment.FindByNumberFragment
import com.WelsaVex.ldshfree.fragment.FindByPersonFragment
import com.WelsaVex.ldshfree.fragment.FindBySectionFragment
import com.WelsaVex.ldshfree.fragment.FindByTopicFragment
import com.WelsaVex.ldshfree.fragment.NavigationDrawerFragment
import com.WelsaVex.ldshfree.fragment.NavigationDrawerFragment.NavDrawerItem
import com.WelsaVex.ldshfree.utils.BusProvider
import com.WelsaVex.ldshfree.widgets.color.ColorSchemes

class SelectionActivity : AppCompatActivity(), NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Set in onCreate from the layout; later uses with !! assume the layout always holds this
     * fragment.
     */
    private var mNavigationDrawerFragment: NavigationDrawerFragment? = null
    /**
     * Starts as the activity title, changes on each drawer selection, and is only shown once
     * restoreActionBar runs.
     */
    private var mTitle: CharSequence? = null

    // Close this screen when the language changes
    fun onEvent(event: App.LanguageChangeEvent) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroy, so language change events reach this screen for
        // its whole lifetime.
        BusProvider.getInstance().register(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_selection)

        mNavigationDrawerFragment = supportFragmentManager.findFragmentById(R.id.navigation_drawer) as NavigationDrawerFragment
        mTitle = title

        // Set up the drawer.
        mNavigationDrawerFragment!!.setUp(
                R.id.navigation_drawer,
                findViewById(R.id.drawer_layout) as DrawerLayout)

        // Related id here; a recreated screen has opened its hymn already
        val relatedId = intent.getStringExtra("related_id")
        if (relatedId != null && savedInstanceState == null) {
            // Go to hymn
            val hymn = Hymn.findByRelatedId(relatedId)
            val hymnIntent = Intent(this, HymnActivity::class.java)
            // If no hymn matches, an empty id is sent instead of null, so HymnActivity always gets
            // the extra.
            hymnIntent.putExtra("hymn_id", hymn?.id ?: "")
            startActivity(hymnIntent)
        }

        // The action bar always takes the background color of the first color scheme.
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(ColorSchemes.schemes[0].backgroundColor))
    }

    override fun onDestroy() {
        BusProvider.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Each case builds a new fragment and sets mTitle. Any item not listed returns before the
     * container changes.
     */
    override fun onNavigationDrawerItemSelected(item: NavDrawerItem) {
        var frag: Fragment
        when (item) {
            NavDrawerItem.NUMBER -> {
                frag = FindByNumberFragment()
                mTitle = getString(R.string.find_by_number)
            }
            NavDrawerItem.TITLE -> {
                frag = FindByNameFragment()
                mTitle = getString(R.string.find_by_title)
            }
            NavDrawerItem.AUTHOR -> {
                // Authors and composers share one fragment class and are told apart by the
                // IndexType passed in.
                frag = FindByPersonFragment.newInstance(IndexType.AUTHOR)
                mTitle = getString(R.string.find_by_author)
            }
            NavDrawerItem.COMPOSER -> {
                frag = FindByPersonFragment.newInstance(IndexType.COMPOSER)
                mTitle = getString(R.string.find_by_composer)
            }
            NavDrawerItem.TOPIC -> {
                frag = FindByTopicFragment()
                mTitle = getString(R.string.find_by_topic)
            }
            NavDrawerItem.SECTION -> {
                frag = FindBySectionFragment()
                mTitle = getString(R.string.find_by_section)
            }
            else -> return
        }
        replaceFragment(frag)
    }

    fun replaceFragment(f: Fragment) {
        // Clear the back stack before showing the new fragment
        val fm = supportFragmentManager
        // Pops once per entry, so 2 entries give two pops and 0 entries give the empty range 0..-1
        // with no pops. The pops are queued before the replace below is committed.
        for (i in 0..fm.backStackEntryCount - 1) {
            fm.popBackStack()
        }
        // This transaction is not added to the back stack, so Back does not undo the switch to a
        // new search mode.
        fm.beginTransaction().replace(R.id.container, f).commit()
    }

    /**
     * Hides the current fragment instead of removing it and records the step, so Back removes f
     * and shows the hidden fragment again with the reverse slide animations. A fragment is
     * expected to be in the container already.
     */
    fun addFragment(f: Fragment) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_in_right,
                        R.anim.fragment_slide_out_left,
                        R.anim.fragment_slide_in_left,
                        R.anim.fragment_slide_out_right)
                .hide(supportFragmentManager.findFragmentById(R.id.container))
                .addToBackStack(null)
                .add(R.id.container, f).commit()
    }

    fun restoreActionBar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD)
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.title = mTitle
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // While the drawer is open, the drawer controls the action bar and this screen leaves the
        // menu to the superclass.
        if (!mNavigationDrawerFragment!!.isDrawerOpen) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            restoreActionBar()
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }
}
