/*
 * Shows hymns in a swipeable pager that opens at the hymn whose id arrives in the intent. A
 * page-change listener keeps currentHymn and the title in step with the selected page, and the
 * options menu adapts to that hymn's music, cache state and other languages. The activity listens
 * on the event bus, registered in onCreate and unregistered in onDestroy, for language changes,
 * finished renders and immersive toggles. On KitKat and later it sizes filler views to the system
 * bars and hides them along with the system UI when immersion toggles; older versions only show or
 * hide the action bar. The immersed flag is saved and restored across recreation.
 */
package com.WelsaVex.ldshfree.activity

import android.animation.LayoutTransition
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NavUtils
import android.support.v4.view.ViewPager
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import com.WelsaVex.ldshfree.App
import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.adapters.HymnPagerAdapter
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.dialog.DoubleTapDialog
import com.WelsaVex.ldshfree.dialog.TextOptionsDialog
import com.WelsaVex.ldshfree.services.MusicService
import com.WelsaVex.ldshfree.utils.BusProvider
import com.WelsaVex.ldshfree.utils.CacheUtils
import com.WelsaVex.ldshfree.utils.DisplayUtils
import com.WelsaVex.ldshfree.utils.FlurryHelper
import com.WelsaVex.ldshfree.utils.RenderQueue
import com.WelsaVex.ldshfree.utils.busEvents.RenderFinishedEvent
import com.WelsaVex.ldshfree.utils.systemUiHelper.SystemUiHelper
import com.WelsaVex.ldshfree.widgets.CleanWebView
import com.WelsaVex.ldshfree.widgets.HymnViewPager
import com.WelsaVex.ldshfree.widgets.LanguagePopupMenu
import com.WelsaVex.ldshfree.widgets.TouchInterceptLayout
import com.WelsaVex.ldshfree.widgets.color.ColorSchemes

import io.realm.Realm

class HymnActivity : AppCompatActivity() {

    lateinit var mMyFragmentPagerAdapter: HymnPagerAdapter
    /**
     * On each selection it replaces currentHymn from the adapter, sets the title to the hymn
     * number and invalidates the menu, so onPrepareOptionsMenu re-evaluates item visibility for
     * the new hymn.
     */
    var pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(i: Int) {
                currentHymn = mMyFragmentPagerAdapter.getHymnAtIndex(i)
                title = currentHymn.number
                supportInvalidateOptionsMenu()
            }

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

            override fun onPageScrollStateChanged(i: Int) {}
        }

    /**
     * First set from the intent id in onCreate, then replaced on each page selection; the menu and
     * all item actions read it.
     */
    lateinit var currentHymn: Hymn
    lateinit var mViewPager: HymnViewPager
    /**
     * True only on API 19 and later; it decides whether fillers and SystemUiHelper are used or
     * only the action bar is toggled.
     */
    var useImmersive: Boolean = false
    /**
     * Whether the bars are currently hidden; saved under "immersed" in onSaveInstanceState.
     */
    var immersed: Boolean = false
    /**
     * Set on the first hide and never cleared; onConfigurationChanged reshows the nav filler only
     * once this is true.
     */
    var immersiveTriggered: Boolean = false
    private lateinit var actionBar: ActionBar

    lateinit var base: LinearLayout

    lateinit var root: TouchInterceptLayout
    lateinit var statusFiller: View
    lateinit var fillerBottom: View
    lateinit var fillerSide: View
    /**
     * Assigned only when useImmersive is true, as either fillerSide or fillerBottom; every read of
     * it sits behind that same check.
     */
    lateinit var navFiller: View

    lateinit var uiHelper: SystemUiHelper

    // Soft navigation is assumed when the screen is larger than the window; computed once
    private val hasSoftNav: Boolean by lazy {
        // Any other orientation, such as undefined, counts as having soft navigation. For example,
        // a portrait screen 1920 px tall with a 1794 px window gives true.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> DisplayUtils.screenSize.y > DisplayUtils.windowSize.y
            Configuration.ORIENTATION_LANDSCAPE -> DisplayUtils.screenSize.x > DisplayUtils.windowSize.x
            else -> true
        }
    }

    /**
     * A language change on the bus closes this activity.
     */
    fun onEvent(event: App.LanguageChangeEvent) {
        finish()
    }

    fun onEventMainThread(event: RenderFinishedEvent) {
        // The menu is refreshed only for a render of the hymn now shown, since the reload item
        // depends on that hymn's cached image state.
        if (event.hymnPosition == currentHymn.position) {
            supportInvalidateOptionsMenu()
        }
    }

    /**
     * The event type carries no data; receiving it flips immersion exactly as a toggle would.
     */
    fun onEventMainThread(event: ToggleImmersiveEvent) {
        toggleImmersive()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        useImmersive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        // Reflection forces ViewConfiguration's permanent-menu-key flag to false, so the action
        // bar shows its overflow button on devices with a hardware menu key. Any failure is
        // swallowed and the platform default remains.
        try {
            val config = ViewConfiguration.get(this)
            val menuKeyField = ViewConfiguration::class.java.getDeclaredField("sHasPermanentMenuKey")
            if (menuKeyField != null) {
                menuKeyField.isAccessible = true
                menuKeyField.setBoolean(config, false)
            }
        } catch (ex: Exception) {
        }

        // Registered before the views exist and unregistered in onDestroy, so each registration is
        // paired with exactly one removal.
        BusProvider.getInstance().register(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_hymn)
        val hymnId = intent.getStringExtra("hymn_id")
        // The id comes from the "hymn_id" extra; the same id later locates the starting page in
        // the adapter.
        currentHymn = Hymn.findById(hymnId)

        actionBar = getSupportActionBar()

        mViewPager = findViewById(R.id.hymnPager) as HymnViewPager
        root = findViewById(R.id.root) as TouchInterceptLayout

        statusFiller = findViewById(R.id.filler)
        fillerBottom = findViewById(R.id.fillerBottom)
        fillerSide = findViewById(R.id.fillerSide)

        base = findViewById(R.id.base) as LinearLayout

        mMyFragmentPagerAdapter = HymnPagerAdapter(getSupportFragmentManager())
        mViewPager.adapter = mMyFragmentPagerAdapter

        if (Prefs.invertHymns()) {
            window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
            base.setBackgroundColor(Color.BLACK)
        }

        val itemId = mMyFragmentPagerAdapter.getIndexForId(hymnId)

        mViewPager.addOnPageChangeListener(pageChangeListener)
        mViewPager.setCurrentItem(itemId, false)

        // Setting the current item to 0 when the pager is already at 0 does not fire
        // onPageSelected. The listener is therefore called by hand so the title and menu match the
        // first page.
        if (itemId == 0) pageChangeListener.onPageSelected(itemId)

        mViewPager.keepScreenOn = Prefs.keepScreenOn()

        // The action bar always takes the background of the first color scheme, regardless of the
        // invert preference.
        val primary = ColorSchemes.schemes[0].backgroundColor
        getSupportActionBar()!!.setBackgroundDrawable(ColorDrawable(primary))

        if (useImmersive) {
            var params: ViewGroup.LayoutParams
            params = statusFiller.getLayoutParams()
            // The status filler covers both bars. For example, a 168 px action bar plus a 72 px
            // status bar gives 240 px.
            params.height = getActionBarHeight() + getStatusBarHeight()
            statusFiller.layoutParams = params

            params = fillerBottom.getLayoutParams()
            params.height = getNavBarHeight()
            fillerBottom.layoutParams = params

            params = fillerSide.getLayoutParams()
            params.width = getNavBarWidth()
            fillerSide.layoutParams = params

            // This must run after the filler sizes are set; toggleImmersive later hides or shows
            // only the filler chosen here.
            navFiller = if ((isNavOnRight())) fillerSide else fillerBottom

            uiHelper = SystemUiHelper(this, SystemUiHelper.LEVEL_IMMERSIVE, SystemUiHelper.FLAG_IMMERSIVE_STICKY)

            // Disappearing changes start at once and accelerate, while appearing changes
            // decelerate, so base animates its children as the fillers go GONE or VISIBLE.
            val lt = LayoutTransition()
            lt.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
            lt.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, AccelerateInterpolator())
            lt.setInterpolator(LayoutTransition.CHANGE_APPEARING, DecelerateInterpolator(2f))
            base.setLayoutTransition(lt)


            // Restores the immersed state saved in onSaveInstanceState, so immersion survives
            // recreation; it is entered as a tap enters it.
            if (savedInstanceState != null && savedInstanceState.getBoolean("immersed", false)) {
                toggleImmersive()
            }

        } else {
            // Without immersive support, the fullscreen preference only sets the window fullscreen
            // flag once at creation.
            if (Prefs.useFullscreenMode()) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }

    }


    override fun onDestroy() {
        BusProvider.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The dialog is shown on every resume for as long as the preference reports it has not
        // been viewed.
        if (!Prefs.viewedDoubleTap()) {
            DoubleTapDialog(this).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("immersed", immersed)

    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu == null) {
            return false
        }
        super.onPrepareOptionsMenu(menu)
        // Each play item appears only when its music exists, and the generic play item appears
        // when either kind exists.
        menu.findItem(R.id.action_play_instrumental).setVisible(currentHymn.instrumentalMusic != null)
        menu.findItem(R.id.action_play_vocal).setVisible(currentHymn.vocalMusic != null)
        menu.findItem(R.id.action_play).setVisible(currentHymn.instrumentalMusic != null || currentHymn.vocalMusic != null)
        // In lyrics mode, text options and notes are offered; in notes mode, lyrics is offered.
        // Reload appears only in notes mode when the hymn image is cached as available.
        menu.findItem(R.id.action_text_options).setVisible(Prefs.preferLyrics())
        menu.findItem(R.id.action_lyrics).setVisible(!Prefs.preferLyrics())
        menu.findItem(R.id.action_notes).setVisible(Prefs.preferLyrics())
        menu.findItem(R.id.action_reload_hymn).isVisible = !Prefs.preferLyrics() && CacheUtils.getImageState(currentHymn.position) == CacheUtils.ImageState.AVAILBLE
        // The language option shows only when another language holds this hymn (same relatedId).
        menu.findItem(R.id.action_change_language).isVisible = Realm.getDefaultInstance().where(Hymn::class.java).equalTo("relatedId", currentHymn.relatedId).count() > 1
        // The related-language count includes the current hymn itself, which is why the check is
        // greater than one.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.hymn, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // This ID represents the Home or Up button. Use NavUtils to allow users
                // to navigate up one level in the application structure.
                NavUtils.navigateUpFromSameTask(this)
                true
            }
            R.id.action_lyrics -> {
                switchMode(true)
                true
            }
            R.id.action_notes -> {
                switchMode(false)
                true
            }
            R.id.action_play_instrumental -> {
                // Both play actions send the same play command and song id to MusicService; only
                // playWithLyrics separates instrumental from vocal.
                var musicService: Intent = Intent(this, MusicService::class.java)
                musicService.putExtra("command", MusicService.COMMAND_PLAY)
                musicService.putExtra("playWithLyrics", false)
                musicService.putExtra("song_id", currentHymn.id)
                startService(musicService)
                true
            }
            R.id.action_play_vocal -> {
                var musicService: Intent = Intent(this, MusicService::class.java)
                musicService.putExtra("command", MusicService.COMMAND_PLAY)
                musicService.putExtra("playWithLyrics", true)
                musicService.putExtra("song_id", currentHymn.id)
                startService(musicService)
                true
            }
            R.id.action_text_options -> {
                TextOptionsDialog(this, currentHymn).show()
                true
            }
            R.id.action_change_language -> {
                val v = findViewById(R.id.menuAnchor)
                LanguagePopupMenu(this, v, currentHymn).show()
                true
            }
            R.id.action_reload_hymn -> {
                // The cached image is deleted and the render queue and WebView cache are cleared.
                // A RenderFinishedEvent for this hymn is then posted, so subscribers, including
                // this activity, refresh their menus. The result comes from the superclass.
                FlurryHelper.recordHymnReloaded(currentHymn)
                CacheUtils.deleteHymnImage(currentHymn.position)
                RenderQueue.refresh()
                CleanWebView(this).clearCache(true)
                val event = RenderFinishedEvent(currentHymn.position)
                BusProvider.getInstance().post(event)
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    private fun switchMode(lyrics: Boolean) {
        // Nothing happens if the requested mode is already the preferred one.
        if (Prefs.preferLyrics() != lyrics) {
            Prefs.setPreferLyrics(lyrics)
            val currentPosition = mViewPager.currentItem
            mMyFragmentPagerAdapter.notifyDataSetChanged()
            // Reassigning the adapter rebuilds the pages in the new mode but resets the pager
            // position, so the saved item is restored right after.
            mViewPager.adapter = mMyFragmentPagerAdapter
            mViewPager.setCurrentItem(currentPosition, false)
            supportInvalidateOptionsMenu()
        }
    }

    /**
     * getIdentifier returns 0 when the system dimension is missing, and the height is then 0.
     */
    fun getStatusBarHeight(): Int {
        val resourceId: Int
        val result: Int
        resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        } else {
            result = 0
        }
        return result
    }

    fun getNavBarHeight(): Int {
        // Without soft navigation the height is 0, which collapses fillerBottom in onCreate.
        if (!hasSoftNav) {
            return 0
        }
        val resourceId: Int
        val result: Int
        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        } else {
            result = 0
        }
        return result
    }

    fun getNavBarWidth(): Int {
        if (!hasSoftNav) {
            return 0
        }
        val resourceId: Int
        val result: Int
        resourceId = resources.getIdentifier("navigation_bar_width", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        } else {
            result = 0
        }
        return result
    }

    /**
     * Resolves the theme's actionBarSize to pixels; if the attribute does not resolve, the height
     * is 0.
     */
    fun getActionBarHeight(): Int {
        var actionBarHeight = 0
        val tv = TypedValue()
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }
        return actionBarHeight
    }

    private fun isNavOnRight(): Boolean {
        // The display metrics exclude a side navigation bar. For example, a real width of 1920 px
        // against metrics of 1794 px means the bar is on the right.
        return resources.displayMetrics.widthPixels != DisplayUtils.realWidth
    }

    /**
     * Hiding removes both fillers and the system UI and marks immersion as used; showing restores
     * both fillers and the system UI. Before KitKat only the action bar visibility flips.
     */
    private fun toggleImmersive() {
        if (useImmersive) {
            if (!immersed) {
                statusFiller.visibility = View.GONE
                navFiller.visibility = View.GONE
                uiHelper.hide()
                immersed = true
                immersiveTriggered = true
            } else {
                statusFiller.visibility = View.VISIBLE
                navFiller.visibility = View.VISIBLE
                uiHelper.show()
                immersed = false
            }
        } else {
            if (actionBar.isShowing()) {
                actionBar.hide()
            } else {
                actionBar.show()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Both fillers are hidden, and then only the one matching the new orientation is reshown.
        // This happens only while the bars are visible and after immersion has been entered at
        // least once.
        if (useImmersive) {
            fillerSide.visibility = View.GONE
            fillerBottom.visibility = View.GONE

            when (newConfig.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> navFiller = fillerSide
                else -> navFiller = fillerBottom
            }

            if (!immersed && immersiveTriggered) {
                navFiller.visibility = View.VISIBLE
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Carries no data; posting it on the bus makes this activity toggle immersion.
     */
    class ToggleImmersiveEvent
}
