/*
 * Reads and writes the app's user settings in the default SharedPreferences of App.context, each
 * under a fixed string key. Getters read straight from the preferences with a built-in default, so
 * a key never written gives that default, such as 5 for text size or true for fullscreen. Setters
 * all share one editor: each puts one value and calls commit, which writes synchronously before
 * returning. Enum settings are stored by constant name and turned back into constants with
 * valueOf. The preferences are opened when Prefs is first used, so App.context must be set by
 * then.
 */
package com.WelsaVex.ldshfree

import android.preference.PreferenceManager

import com.WelsaVex.ldshfree.fragment.NavigationDrawerFragment.NavDrawerItem

object Prefs {
    private val FIRST_RUN = "firstRun"
    private val LAST_VERSION = "lastVersion"
    private val CHOSEN_LANGUAGE = "chosenLanguage"
    private val PREFER_LYRICS = "preferLyrics"
    private val DARK_TEXT_THEME = "darkTextTheme"
    private val TEXT_SIZE = "textSize"
    private val REPORT_CRASHES = "reportCrashes"
    private val FULLSCREEN = "fullscreenMode"
    private val KEEP_SCREEN_ON = "keepScreenOn"
    private val INVERT_HYMNS = "invertHymns"
    private val ORDER_BY_NAME = "orderByName"
    private val DEFAULT_FRAG = "defaultFragment"
    private val VIEWED_DBLTAP = "viewed_tap_instructions"

    private val prefs = PreferenceManager.getDefaultSharedPreferences(App.context)
    /**
     * Created once and shared by every setter, so any value put on it is written out by the next
     * commit.
     */
    private val editor = prefs.edit()

    /**
     * Stays true until setFirstRunComplete stores false.
     */
    val isFirstRun: Boolean
        get() = prefs.getBoolean(FIRST_RUN, true)

    val lastAppVersion: Int
        get() = prefs.getInt(LAST_VERSION, 1)

    val chosenLanguage: App.Language
        get() {
            val s = prefs.getString(CHOSEN_LANGUAGE, "EN")
            // The stored text must match an App.Language constant name exactly, as
            // setChosenLanguage writes it; with nothing stored, "EN" is looked up.
            return App.Language.valueOf(s)
        }

    fun preferLyrics(): Boolean {
        return prefs.getBoolean(PREFER_LYRICS, false)
    }

    fun useDarkTextTheme(): Boolean {
        return prefs.getBoolean(DARK_TEXT_THEME, false)
    }

    val textSize: Int
        get() = prefs.getInt(TEXT_SIZE, 5)

    fun reportCrashes(): Boolean {
        return prefs.getBoolean(REPORT_CRASHES, true)
    }

    fun useFullscreenMode(): Boolean {
        return prefs.getBoolean(FULLSCREEN, true)
    }

    fun keepScreenOn(): Boolean {
        return prefs.getBoolean(KEEP_SCREEN_ON, true)
    }

    fun invertHymns(): Boolean {
        return prefs.getBoolean(INVERT_HYMNS, false)
    }

    fun orderByName(): Boolean {
        return prefs.getBoolean(ORDER_BY_NAME, false)
    }

    // Falls back to NUMBER when the stored value can't be read as an item
    val defaultFragment: NavDrawerItem
        get() {
            try {
                // A value written by setDefaultFragment, for example "NUMBER", maps back to its
                // constant by name; a missing key gives NUMBER's own name.
                return NavDrawerItem.valueOf(
                    prefs.getString(DEFAULT_FRAG, NavDrawerItem.NUMBER.name)
                )
            } catch (e: Exception) {
                return NavDrawerItem.NUMBER
            }

        }

    fun viewedDoubleTap(): Boolean {
        return prefs.getBoolean(VIEWED_DBLTAP, false)
    }

    fun setViewedDoubleTap() {
        editor.putBoolean(VIEWED_DBLTAP, true)
        editor.commit()
    }

    fun setFirstRunComplete() {
        editor.putBoolean(FIRST_RUN, false)
        editor.commit()
    }

    fun setLastAppVersion(newVersion: Int) {
        editor.putInt(LAST_VERSION, newVersion)
        editor.commit()
    }

    fun setChosenLanguage(language: App.Language) {
        editor.putString(CHOSEN_LANGUAGE, language.name)
        editor.commit()
    }

    fun setPreferLyrics(preference: Boolean) {
        editor.putBoolean(PREFER_LYRICS, preference)
        editor.commit()
    }

    fun setUseDarkTextTheme(use: Boolean) {
        editor.putBoolean(DARK_TEXT_THEME, use)
        editor.commit()
    }

    fun setTextSize(size: Int) {
        editor.putInt(TEXT_SIZE, size)
        editor.commit()
    }

    fun setOrderByName(orderByName: Boolean) {
        editor.putBoolean(ORDER_BY_NAME, orderByName)
        editor.commit()
    }

    fun setDefaultFragment(item: NavDrawerItem) {
        editor.putString(DEFAULT_FRAG, item.name)
        editor.commit()
    }
}
