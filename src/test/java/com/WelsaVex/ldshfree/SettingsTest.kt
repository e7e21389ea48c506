/*
 * Checks the settings screen end to end: each preference is reached through the activity's own
 * click handling, and its effect is read where the app reads it, on screens already open, in
 * Prefs, in a newly started hymn screen, in the log of a rerun App.onCreate, or in the intents the
 * screen starts. Colour schemes are picked in their dialog, the cache summary follows the files in
 * the external cache dir, and rate and feedback are checked against which activities Robolectric
 * lets resolve.
 */
package com.WelsaVex.ldshfree

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.WelsaVex.ldshfree.activity.SettingsActivity
import com.WelsaVex.ldshfree.dialog.TextOptionsDialog
import com.WelsaVex.ldshfree.fragment.FindByNumberFragment
import com.WelsaVex.ldshfree.utils.CacheUtils
import com.WelsaVex.ldshfree.widgets.HymnButton
import com.WelsaVex.ldshfree.widgets.color.ColorArrow
import com.WelsaVex.ldshfree.widgets.color.ColorScheme
import com.WelsaVex.ldshfree.widgets.color.ColorSchemes
import com.WelsaVex.ldshfree.widgets.color.ColorschemePickerItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(AppTestRunner::class)
class SettingsTest {
    private fun settings(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    /**
     * A checkbox is toggled through isChecked, which stores the new value without calling its
     * change listener; every other key must have a click listener, or this throws.
     */
    private fun SettingsActivity.click(key: String) {
        val preference = findPreference(key)
        if (preference is CheckBoxPreference) preference.isChecked = !preference.isChecked
        else preference.onPreferenceClickListener.onPreferenceClick(preference)
        idle()
    }

    @Test
    fun colourSchemeRecoloursTheOpenScreens() {
        val selection = startSelection()
        // Taps on the selection screen before settings open, so that screen is already built when
        // the scheme changes.
        selection.tap(R.id.button5)
        selection.tap(R.id.btnSettings)
        settings().click("color_scheme")
        // The picker is the latest dialog shown; its holder has one item per scheme, in order.
        val holder = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.colorSchemeHolder)
        val items = (0 until holder.childCount).map { holder.getChildAt(it) as ColorschemePickerItem }
        assertEquals(listOf("1 Dark gold", "2 Light gold", "3 Classic green", "4 Light green", "5 Dark silver", "6 Light silver"),
            items.map { "${it.tvNumber.text} ${it.tvName.text}" })
        assertEquals(0xff337019.toInt(), (items[2].background as android.graphics.drawable.ColorDrawable).color)
        // Item 4, Light green, matches ColorSchemes.schemes[3], so list order and scheme index
        // agree.
        items[3].performClick()
        idle()

        val green = ColorSchemes.schemes[3]
        // These views were built before the choice, so the open screen is recoloured in place.
        assertEquals(green.primaryColor, (selection.view(R.id.numText) as TextView).currentTextColor)
        assertEquals(green.secondaryColor, (selection.view(R.id.btnNumber) as TextView).currentTextColor)
        assertEquals(green.backgroundColor, ((selection.view(R.id.btnNumber).parent as android.view.View).background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(green.primaryColor, (selection.view(R.id.hb1) as HymnButton).number.currentTextColor)
        assertEquals(green.primaryColor, (selection.view(R.id.arrowOpen) as ColorArrow).arrowPaint.color)
        // Setting the pressed state and taking current gives the drawable shown while pressed; its
        // colour has the same digits as the item colour above, with a lower alpha.
        val pressed = selection.view(R.id.button1).background.apply { state = intArrayOf(android.R.attr.state_pressed) }.current
        assertEquals(0x37337019, (pressed as android.graphics.drawable.ColorDrawable).color)
        assertTrue(selection.shownFragment() is FindByNumberFragment)
        // saved, and what a new start reads back
        ColorScheme::class.java.getDeclaredField("scheme").apply { isAccessible = true }.set(null, null)
        assertEquals(green.backgroundColor, ColorScheme.getCurrentScheme().backgroundColor)
    }

    @Test
    fun preferencesTextOptionsAndLicences() {
        val activity = settings()
        // Passing the key as message names the preference that is absent.
        for (key in listOf("color_scheme", "text_options", "keepScreenOn", "invertHymns", "clearCache", "reportCrashes", "licenses", "rate", "feedback"))
            assertTrue(key, activity.findPreference(key) != null)
        assertNull(activity.findPreference("fullscreenMode"))
        // With nothing chosen in this test, the current scheme is the first one.
        assertEquals(ColorSchemes.schemes[0].backgroundColor, ColorScheme.getCurrentScheme().backgroundColor)

        activity.click("text_options")
        val dialog = ShadowDialog.getLatestDialog() as TextOptionsDialog
        assertEquals("The morning light comes over the hill,And every field is bright and still.", dialog.preview.text.toString())
        dialog.dismiss()

        activity.click("licenses")
        // single() fails unless the dialog holds exactly one WebView.
        val page = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).window!!.decorView.descendants().filterIsInstance<WebView>().single()
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).lastLoadedUrl)
        // The asset itself must exist and hold a licence text, not only be linked.
        assertTrue(App.context.assets.open("licenses.html").reader().readText().contains("Apache License"))
    }

    @Test
    fun clearCacheShowsTheSizeBeforeAndAfter() {
        // 1572864 bytes is 1.5 × 1048576, so the summary divides by 1024 × 1024 and shows one
        // decimal; after clearing it reads 0.0.
        File(App.context.externalCacheDir, "EN-1.png").writeBytes(ByteArray(1572864))
        val activity = settings()
        assertEquals("Cache size: 1.5 MB", activity.findPreference("clearCache").summary)
        activity.click("clearCache")
        assertEquals("Cache size: 0.0 MB", activity.findPreference("clearCache").summary)
        assertEquals(CacheUtils.ImageState.REQUIRES_RENDER, CacheUtils.getImageState(0))
    }

    @Test
    fun rateAndFeedback() {
        val activity = settings()
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.WelsaVex.ldshfree"))
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.WelsaVex.ldshfree"))
        val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // only intents given a handler open.
        shadowOf(App.context as android.app.Application).checkActivities(true)
        // Only the web link resolves, so rate opens it; once the store link resolves too, rate
        // prefers the store.
        shadowOf(App.context.packageManager).addResolveInfoForIntent(web, handler)
        activity.click("rate")
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)
        shadowOf(App.context.packageManager).addResolveInfoForIntent(store, handler)
        activity.click("rate")
        assertEquals(store.data, shadowOf(activity).nextStartedActivity.data)

        // no app takes mail links: nothing opens and the settings stay
        activity.click("feedback")
        // No exception reaches the test, so the screen handles the failed start itself.
        assertNull(shadowOf(activity).nextStartedActivity)
        // With the check off, the start is recorded although nothing handles mail.
        shadowOf(App.context as android.app.Application).checkActivities(false)
        activity.click("feedback")
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals("feedback@app-support.example", mail.data!!.schemeSpecificPart)
        assertEquals("Feedback: Hymns", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body carries the version as name and code, then the OS line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App Version: 2.2.3 (41)\nOS: Android "))
    }

    @Test
    fun switchesReachWhatReadsThem() {
        val activity = settings()
        // Each switch is flipped once from its default.
        activity.click("keepScreenOn")
        activity.click("invertHymns")
        activity.click("reportCrashes")
        // False after one flip, so keep screen on starts enabled.
        assertFalse(Prefs.keepScreenOn())
        val hymn = startHymn("EN-2")
        assertFalse(hymn.mViewPager.keepScreenOn)
        // Inverted hymns give the hymn screen a black base.
        assertEquals(android.graphics.Color.BLACK, (hymn.base.background as android.graphics.drawable.ColorDrawable).color)
        // the next start reads the crash switch
        (App.context as App).onCreate()
        assertEquals("Release build | Crash reporting disabled", ShadowLog.getLogsForTag("LDS Hymns with Notes").last().msg)
    }
}
