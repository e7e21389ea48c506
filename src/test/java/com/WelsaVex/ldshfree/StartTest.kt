/*
 * Starts the selection screen with no intent and checks its opening state: the Hymns title, the
 * number list in the container, the version line and English as the language.
 */
package com.WelsaVex.ldshfree

import android.widget.TextView
import com.WelsaVex.ldshfree.activity.SelectionActivity
import com.WelsaVex.ldshfree.fragment.FindByNumberFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class StartTest {
    @Test
    fun startsOnTheNumberList() {
        // With no intent, the screen must fall back to its defaults.
        val activity = Robolectric.buildActivity(SelectionActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals("Hymns", activity.supportActionBar!!.title)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FindByNumberFragment)
        assertEquals("v2.2.3 (41)", (activity.findViewById(R.id.versionInfo) as TextView).text.toString())
        assertEquals("English", (activity.findViewById(R.id.tvLanguage) as TextView).text.toString())
    }
}
