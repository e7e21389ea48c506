/*
 * Prints a launch screen for reading: the launcher activity named in the manifest is built through
 * setup(), then its action bar title and each shown text, or a hint in brackets for an empty
 * field, are printed in view order. If the layout has a drawer, it is opened without animation and
 * its texts follow.
 */
package com.WelsaVex.ldshfree

import android.app.Activity
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The start (README: mvn -q test -Dtest=Start): Robolectric, as the host, creates App and calls its
 * onCreate; this then opens the launcher intent's activity as Android would, and prints the screen.
 */
@RunWith(AppTestRunner::class)
class Start {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // !! fails when the manifest declares no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        ShadowLooper.idleMainLooper()
        println("== ${activity.javaClass.simpleName}")
        // The cast throws if the launcher activity is not an AppCompatActivity.
        println("Action bar: ${(activity as AppCompatActivity).supportActionBar?.title}")
        printTexts(activity.window.decorView)
        // Null when the layout has no drawer, which skips that part.
        val drawer = activity.findViewById<DrawerLayout?>(R.id.drawer_layout)
        if (drawer != null) {
            drawer.openDrawer(GravityCompat.START, false)
            ShadowLooper.idleMainLooper()
            println("== Drawer")
            printTexts(activity.findViewById(R.id.navigation_drawer))
        }
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any parent is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown) return
        // Text wins over hint; only a field with empty text shows its hint.
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        else if (view is TextView && !view.hint.isNullOrEmpty()) println("(${view.hint})")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
