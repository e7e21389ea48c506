package com.WelsaVex.ldshfree.fragment

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBar
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.activity.SettingsActivity
import com.WelsaVex.ldshfree.utils.PrepareStub
import com.WelsaVex.ldshfree.widgets.LanguagePopupMenu

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
class NavigationDrawerFragment : Fragment() {

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private var mCallbacks: NavigationDrawerCallbacks? = null

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private var mDrawerToggle: ActionBarDrawerToggle? = null

    private var mDrawerLayout: DrawerLayout? = null
    private var mFragmentContainerView: View? = null
    lateinit var btnNumber: TextView
    lateinit var btnTitle: TextView
    lateinit var btnSections: TextView
    lateinit var btnTopics: TextView
    lateinit var btnAuthors: TextView
    lateinit var btnComposers: TextView
    lateinit var tvLanguage: TextView
    lateinit var versionInfo: TextView
    lateinit var btnSettings: LinearLayout
    lateinit var btnLanguage: LinearLayout
    lateinit var btnPrepare: View

    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btnNumber -> selectItem(NavDrawerItem.NUMBER)
            R.id.btnTitle -> selectItem(NavDrawerItem.TITLE)
            R.id.btnSections -> selectItem(NavDrawerItem.SECTION)
            R.id.btnTopics -> selectItem(NavDrawerItem.TOPIC)
            R.id.btnAuthors -> selectItem(NavDrawerItem.AUTHOR)
            R.id.btnComposers -> selectItem(NavDrawerItem.COMPOSER)
            R.id.btnSettings -> {
                val intent = Intent(activity, SettingsActivity::class.java)
                activity.startActivity(intent)
            }
            R.id.btnLanguage -> {
                val popup = LanguagePopupMenu(activity, v)
                popup.show()
            }
        }
    }

    /**
     * Indicates whether the drawer is currently open or closed.
     */
    val isDrawerOpen: Boolean
        get() = mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(mFragmentContainerView)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without attaching it to container, because the fragment manager
        // adds the returned view itself.
        val view = inflater!!.inflate(
            R.layout.fragment_navigation_drawer, container, false
        )
        btnNumber = view.findViewById(R.id.btnNumber) as TextView
        btnTitle = view.findViewById(R.id.btnTitle) as TextView
        btnSections = view.findViewById(R.id.btnSections) as TextView
        btnTopics = view.findViewById(R.id.btnTopics) as TextView
        btnAuthors = view.findViewById(R.id.btnAuthors) as TextView
        btnComposers = view.findViewById(R.id.btnComposers) as TextView
        tvLanguage = view.findViewById(R.id.tvLanguage) as TextView
        versionInfo = view.findViewById(R.id.versionInfo) as TextView
        btnSettings = view.findViewById(R.id.btnSettings) as LinearLayout
        btnLanguage = view.findViewById(R.id.btnLanguage) as LinearLayout
        btnPrepare = view.findViewById(R.id.btnPrepare)
        tvLanguage.text = Prefs.chosenLanguage.toString()
        // This renders as "v2.2.3 (41)".
        versionInfo.text = "v" + "2.2.3" + " (" + 41 + ")"
        btnNumber.setOnClickListener(clickListener)
        btnTitle.setOnClickListener(clickListener)
        btnSections.setOnClickListener(clickListener)
        btnTopics.setOnClickListener(clickListener)
        btnAuthors.setOnClickListener(clickListener)
        btnComposers.setOnClickListener(clickListener)
        btnSettings.setOnClickListener(clickListener)
        btnLanguage.setOnClickListener(clickListener)
        // Prepare is handled outside clickListener and receives the clicked view's context.
        btnPrepare.setOnClickListener { v -> PrepareStub.prepare(v.context) }
        // Select the item saved as the default fragment.
        selectItem(Prefs.defaultFragment)

        return view
    }

    fun setUp(fragmentId: Int, drawerLayout: DrawerLayout) {
        // fragmentId is looked up in the activity's layout, so the activity's content view must
        // already be set.
        mFragmentContainerView = activity.findViewById(fragmentId)
        mDrawerLayout = drawerLayout

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout!!.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START)

        // ActionBarDrawerToggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        val actionBar = getActionBar()
        // Enabling the home button is what lets the toggle's icon receive taps through
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        mDrawerToggle = object : ActionBarDrawerToggle(
            activity,                    /* host Activity */
            mDrawerLayout,                    /* DrawerLayout object */
            R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
            R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            override fun onDrawerClosed(drawerView: View?) {
                super.onDrawerClosed(drawerView)
                // Once the fragment is detached, activity is null and invalidating the menu would
                // throw, so drawer events that arrive late are ignored.
                if (!isAdded) {
                    return
                }

                activity.supportInvalidateOptionsMenu() // calls onPrepareOptionsMenu()
            }

            override fun onDrawerOpened(drawerView: View?) {
                super.onDrawerOpened(drawerView)
                if (!isAdded) {
                    return
                }

                activity.supportInvalidateOptionsMenu() // calls onPrepareOptionsMenu()
            }
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout!!.post { mDrawerToggle!!.syncState() }

        mDrawerLayout!!.setDrawerListener(mDrawerToggle)
    }

    private fun selectItem(item: NavDrawerItem) {
        // Before setUp runs there is no drawer to close, so only the callback and the highlight
        // happen.
        if (mDrawerLayout != null) {
            mDrawerLayout!!.closeDrawer(mFragmentContainerView)
        }
        if (mCallbacks != null) {
            mCallbacks!!.onNavigationDrawerItemSelected(item)
        }

        // Saving on every selection makes the last chosen list the one onCreateView opens next
        // time.
        Prefs.setDefaultFragment(item)

        // Clearing all six before setting one keeps exactly one button highlighted. A new
        // NavDrawerItem needs a branch here and a case in clickListener.
        btnAuthors.isSelected = false
        btnTitle.isSelected = false
        btnNumber.isSelected = false
        btnComposers.isSelected = false
        btnSections.isSelected = false
        btnTopics.isSelected = false
        when (item) {
            NavDrawerItem.NUMBER -> btnNumber.isSelected = true
            NavDrawerItem.TITLE -> btnTitle.isSelected = true
            NavDrawerItem.AUTHOR -> btnAuthors.isSelected = true
            NavDrawerItem.COMPOSER -> btnComposers.isSelected = true
            NavDrawerItem.SECTION -> btnSections.isSelected = true
            NavDrawerItem.TOPIC -> btnTopics.isSelected = true
        }

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            // The host activity must implement NavigationDrawerCallbacks. A failed cast is
            // rethrown with a message that names the requirement.
            mCallbacks = activity as NavigationDrawerCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement NavigationDrawerCallbacks.")
        }

    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the activity reference stops selectItem from calling back into a detached host.
        mCallbacks = null
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle!!.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.

        if (mDrawerLayout != null && isDrawerOpen) {
            showGlobalContextActionBar()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        return if (mDrawerToggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Updates the action bar to show the global app 'context',
     * rather than just what's in the current screen.
     */
    private fun showGlobalContextActionBar() {
        val actionBar = getActionBar()
        actionBar.setDisplayShowTitleEnabled(true)
        actionBar.navigationMode = ActionBar.NAVIGATION_MODE_STANDARD
        actionBar.setTitle(R.string.app_name)
    }

    private fun getActionBar(): ActionBar {
        // The host must be an AppCompatActivity with a support action bar. A null bar fails here
        // because the return type is non-null.
        return ((activity as AppCompatActivity).supportActionBar)
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        fun onNavigationDrawerItemSelected(item: NavDrawerItem)
    }

    enum class NavDrawerItem {
        NUMBER,
        TITLE,
        SECTION,
        TOPIC,
        AUTHOR,
        COMPOSER
    }
}
