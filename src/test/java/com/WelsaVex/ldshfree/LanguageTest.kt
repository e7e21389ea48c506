/*
 * Covers choosing a language and what follows from it. This includes the popups in the drawer and
 * on the hymn screen, restarting into the new language, reopening the same hymn, the first-run
 * pick from the device locale, re-extraction and cache clearing on upgrade, and the fallback for
 * an unknown stored list. restart() reruns App.onCreate after rewriting the stored run flags, as a
 * new launch would.
 */
package com.WelsaVex.ldshfree

import android.app.Application
import android.content.Intent
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.WelsaVex.ldshfree.activity.HymnActivity
import com.WelsaVex.ldshfree.activity.SelectionActivity
import com.WelsaVex.ldshfree.fragment.NavigationDrawerFragment.NavDrawerItem
import com.WelsaVex.ldshfree.utils.CacheUtils
import com.WelsaVex.ldshfree.utils.HymnExtractor
import com.WelsaVex.ldshfree.utils.RenderQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

@RunWith(AppTestRunner::class)
class LanguageTest {
    private fun popupTitles(): List<String> = ShadowPopupMenu.getLatestPopupMenu().menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    /** Taps an entry of the latest popup menu. */
    private fun choosePopupItem(title: String) {
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == title }
        // PopupMenu offers no public call to select an item, so the menu's performItemAction is
        // invoked through reflection.
        menu.javaClass.getMethod("performItemAction", MenuItem::class.java, Int::class.javaPrimitiveType).invoke(menu, item, 0)
        idle()
    }

    private fun startedActivity(): Intent? = shadowOf(App.context as Application).nextStartedActivity

    @Test
    fun changeFromTheDrawer() {
        val old = startSelection()
        old.tap(R.id.btnLanguage)
        assertEquals(listOf("Español", "Français", "Português"), popupTitles())
        // A queued render must be dropped by the language change.
        RenderQueue.queueList.add(4)
        choosePopupItem("Español")
        assertTrue(old.isFinishing)
        assertTrue(RenderQueue.queueList.isEmpty())
        assertEquals(App.Language.ES, Prefs.chosenLanguage)

        // The old activity finishes, and a new SelectionActivity is started from its intent, now
        // reading the Spanish data.
        val activity = startSelection(startedActivity())
        assertEquals("Español", activity.text(R.id.tvLanguage))
        activity.tap(R.id.button1)
        assertEquals("Luz de la mañana", activity.text(R.id.hName))
        activity.tap(R.id.btnComposers)
        activity.tap(R.id.arrowExpand)
        // In Spanish the composer list's sort panel hides the lds indicator.
        assertEquals(View.GONE, activity.view(R.id.llLdsIndicator).visibility)
    }

    @Test
    fun changeFromAHymnOpensTheSameHymn() {
        val hymn = startHymn("EN-3")
        waitFor { !RenderQueue.rendering }
        hymn.choose(R.id.action_change_language)
        // From a hymn only Spanish and Portuguese are offered, whereas the drawer offered three
        // languages.
        assertEquals(listOf("Español", "Português"), popupTitles())
        choosePopupItem("Português")
        assertTrue(hymn.isFinishing)
        // The new SelectionActivity at once starts HymnActivity for the same hymn number, now in
        // Portuguese.
        val controller = Robolectric.buildActivity(SelectionActivity::class.java, startedActivity()).setup()
        idle()
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(HymnActivity::class.java.name, next.component!!.className)
        assertEquals("PT-3", next.getStringExtra("hymn_id"))
        // the sheet is cached per language, so the Portuguese page is rendered anew
        assertEquals(File(App.context.externalCacheDir, "PT-1.png").path, CacheUtils.getFilePath(1))

        // recreated, e.g. on rotation after coming back from the hymn: the hymn is not opened again
        controller.recreate()
        assertNull(startedActivity())
        // Choosing the language already in use starts nothing.
        App.changeLanguage(App.Language.PT)
        assertNull(startedActivity())
    }

    private fun restart(lastVersion: Int? = null, firstRun: Boolean = false) {
        // firstRun is always written, while lastVersion is written only when given.
        val prefs = PreferenceManager.getDefaultSharedPreferences(App.context).edit().putBoolean("firstRun", firstRun)
        if (lastVersion != null) prefs.putInt("lastVersion", lastVersion)
        prefs.commit()
        (App.context as App).onCreate()
    }

    @Test
    @Config(qualifiers = "fr")
    fun firstRunTakesTheDeviceLanguage() {
        // With the fr qualifier the first run chose French and cleared the first-run flag. With a
        // German default locale, a forced first run gives English and deletes files from the
        // external files directory.
        assertEquals(App.Language.FR, Prefs.chosenLanguage)
        assertFalse(Prefs.isFirstRun)
        val old = File(App.context.getExternalFilesDir(null), "old.txt").apply { writeText("x") }
        java.util.Locale.setDefault(java.util.Locale.GERMAN)
        restart(firstRun = true)
        assertEquals(App.Language.EN, Prefs.chosenLanguage)
        assertFalse(old.exists())
        assertFalse(Prefs.isFirstRun)
    }

    @Test
    fun anUpgradeReextractsAndClearsTheCacheByTheTwoDigitRule() {
        // After start the stored version is 41.
        assertEquals(41, PreferenceManager.getDefaultSharedPreferences(App.context).getInt("lastVersion", 0))
        // A stored value of 2040 keeps the cached image, 2039 clears it, and 41 neither clears it
        // nor re-extracts. Any stored value other than 41 rewrites the database over the two-byte
        // {} written first.
        for ((stored, cleared) in listOf(2040 to false, 2039 to true, 41 to false)) {
            val image = File(CacheUtils.getFilePath(2)!!)
            image.writeText("png")
            HymnExtractor.database.writeText("{}")
            restart(lastVersion = stored)
            assertEquals(cleared, !image.exists())
            assertEquals(41, PreferenceManager.getDefaultSharedPreferences(App.context).getInt("lastVersion", 0))
            assertEquals(stored != 41, HymnExtractor.database.length() > 2)
        }
    }

    @Test
    fun anUnknownStoredListFallsBackToNumber() {
        // An unknown name stored for the default list reads back as NUMBER.
        PreferenceManager.getDefaultSharedPreferences(App.context).edit().putString("defaultFragment", "SETTINGS").commit()
        assertEquals(NavDrawerItem.NUMBER, Prefs.defaultFragment)
        Prefs.setDefaultFragment(NavDrawerItem.TOPIC)
        assertEquals(NavDrawerItem.TOPIC, Prefs.defaultFragment)
    }
}
