/*
 * Holds one set of four colors, and the companion object keeps the current scheme in a cache
 * backed by the default shared preferences. getCurrentScheme loads the scheme once: saved colors
 * are used if present, otherwise the first built-in scheme. save writes all four colors, replaces
 * the cache and posts the scheme as a sticky bus event. init posts the current scheme the same
 * way, so subscribers that register later still receive it.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.WelsaVex.ldshfree.App
import com.WelsaVex.ldshfree.utils.BusProvider

class ColorScheme(private val nameRes: Int, var primaryColor: Int, var secondaryColor: Int, var backgroundColor: Int, var highlightColor: Int) {

    /**
     * Looked up from the string resource on each read.
     */
    val name: String
        get() = App.context.getString(nameRes)

    fun getColor(component: ColorComponent): Int {
        return when (component) {
            ColorScheme.ColorComponent.primary -> primaryColor
            ColorScheme.ColorComponent.secondary -> secondaryColor
            ColorScheme.ColorComponent.background -> backgroundColor
            ColorScheme.ColorComponent.highlight -> highlightColor
            else -> 0
        }
    }

    fun save() {
        editor.putInt(COLOR_PRIMARY, primaryColor)
        editor.putInt(COLOR_SECOND, secondaryColor)
        editor.putInt(COLOR_BKGND, backgroundColor)
        editor.putInt(COLOR_HILIGHT, highlightColor)
        // commit writes synchronously, and the one companion editor is reused by every save.
        editor.commit()
        // Replacing the cache makes getCurrentScheme return this scheme from now on.
        scheme = this
        BusProvider.getInstance().postSticky(this)
    }

    enum class ColorComponent {
        primary, secondary, background, highlight
    }

    companion object {
        private val COLOR_PRIMARY = "color_scheme_primary"
        private val COLOR_SECOND = "color_scheme_secondary"
        private val COLOR_BKGND = "color_scheme_background"
        private val COLOR_HILIGHT = "color_scheme_highlight"

        private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.context)
        private val editor = prefs.edit()

        /**
         * Null until the first read or save, after which reads return this cached instance.
         */
        private var scheme: ColorScheme? = null

        fun getCurrentScheme(): ColorScheme {
            if (scheme == null)
                scheme = getColorScheme()

            return scheme!!
        }

        fun init() {
            BusProvider.getInstance().postSticky(getCurrentScheme())
        }

        // Saved colors win over the built-in default scheme
        private fun getColorScheme(): ColorScheme {
            // Only the primary key is checked, so any other color that was never saved reads as 0.
            return if (prefs.contains(COLOR_PRIMARY)) {
                val primary = prefs.getInt(COLOR_PRIMARY, 0)
                val secondary = prefs.getInt(COLOR_SECOND, 0)
                val background = prefs.getInt(COLOR_BKGND, 0)
                val highlight = prefs.getInt(COLOR_HILIGHT, 0)
                ColorScheme(0, primary, secondary, background, highlight)
            } else {
                ColorSchemes.schemes[0]
            }

        }
    }
}
