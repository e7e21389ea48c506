/*
 * Builds the settings screen from an XML preference resource, looks up its preferences by key and
 * gives each clickable one a handler. Feedback opens a mail draft carrying device details, rate
 * opens a store listing picked by the installing store, and color scheme and text options show
 * dialogs. Clear cache empties the cache, while licenses shows a bundled HTML page in a dialog.
 * The lateinit fields are filled only in onCreate, after the resource is inflated. updateCacheSize
 * sets the cache summary once at startup and again after every clear.
 */
package com.WelsaVex.ldshfree.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceCategory
import android.webkit.WebView

import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.dialog.TextOptionsDialog
import com.WelsaVex.ldshfree.utils.CacheUtils
import com.WelsaVex.ldshfree.widgets.color.ColorSchemePicker

/**
 * Every lateinit field below is assigned in onCreate, and reading one earlier throws.
 */
class SettingsActivity : PreferenceActivity() {

    lateinit var rate: Preference
    lateinit var feedback: Preference
    lateinit var colorScheme: Preference
    lateinit var textOptions: Preference
    lateinit var clearCache: Preference
    lateinit var fullscreenMode: Preference
    lateinit var licenses: Preference
    lateinit var display: PreferenceCategory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // findPreference can find these keys only after this inflation, so the lookups below must
        // follow it.
        addPreferencesFromResource(R.xml.fragment_settings_preference)

        // The cast throws if the key is missing or is not a category.
        display = findPreference("display") as PreferenceCategory
        fullscreenMode = findPreference("fullscreenMode")
        clearCache = findPreference("clearCache")
        licenses = findPreference("licenses")
        textOptions = findPreference("text_options")
        colorScheme = findPreference("color_scheme")
        rate = findPreference("rate")
        feedback = findPreference("feedback")

        feedback.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // ACTION_SENDTO with a mailto URI offers the draft to mail apps rather than every
                // share target.
                val emailIntent = Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "feedback@app-support.example", null))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Feedback: " + getString(R.string.app_name))

                val appVersion = "\nApp Version: " + "2.2.3" + " (" + 41 + ")"
                val osVersion = "\nOS: Android " + Build.VERSION.RELEASE
                val manufacturer = "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL

                // The body opens with two blank lines and a "---" separator, so the user writes
                // above the version and device lines.
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        "\n\n---$appVersion$osVersion$manufacturer")
                // Without an app for mail links nothing opens and the settings stay.
                try {
                    startActivity(emailIntent)
                } catch (anfe: ActivityNotFoundException) {
                }
                // Returning true marks the click as handled.
                return true
            }
        }

        rate.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // The installer name is null when no installer is recorded, so the null check
                // below comes first.
                val installer = packageManager.getInstallerPackageName("com.WelsaVex.ldshfree")
                val intent: Intent
                val new_intent: Intent

                // Any installer name containing "amazon" picks the Amazon links, and anything
                // else, null included, picks Google Play.
                if (installer != null && installer.contains("amazon")) {
                    intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("amzn://apps/android?p=" + "com.WelsaVex.ldshfree"))
                    new_intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + "com.WelsaVex.ldshfree"))
                } else {
                    intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.WelsaVex.ldshfree"))
                    new_intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + "com.WelsaVex.ldshfree"))
                }

                // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                new_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                // The store app URI is tried first, and the web URL opens only when no app handles
                // that URI.
                try {
                    startActivity(intent)
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(new_intent)
                }

                return true
            }
        }

        colorScheme.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                ColorSchemePicker(this@SettingsActivity).show()
                return true
            }
        }

        textOptions.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                TextOptionsDialog(this@SettingsActivity).show()
                return true
            }
        }

        clearCache.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // The summary is refreshed right after clearing, so it shows the new size.
                CacheUtils.clearCache()
                updateCacheSize()
                return true
            }
        }

        licenses.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // A new WebView is built on each click and lives only as long as its dialog.
                val wv = WebView(this@SettingsActivity)
                wv.loadUrl("file:///android_asset/licenses.html")

                AlertDialog.Builder(this@SettingsActivity)
                        .setView(wv)
                        .setNegativeButton("Ok", null).show()
                return true
            }
        }

        // Sets the first cache summary before any clear.
        updateCacheSize()

        // From KitKat (API 19) on, the fullscreen preference is taken out of the display category.
        // Below that it stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.removePreference(fullscreenMode)
        }
    }

    /**
     * Writes the current cache size into the clear cache preference's summary.
     */
    private fun updateCacheSize() {
        val size = CacheUtils.getCacheSize()

        // A negative size skips the formatted figure below.
        if (size < 0) {
            clearCache.summary = getString(R.string.cache_size) + ": " + 2131165318
        } else {
            // The size gets one decimal place in the default locale, e.g. 12.345 shows as "12.3"
            // followed by the megabyte label.
            clearCache.summary = (getString(R.string.cache_size) + ": %.1f " +
                    getString(R.string.megabyte_abbr)).format(size)
        }
    }
}
