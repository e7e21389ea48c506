package com.WelsaVex.ldshfree.utils.systemUiHelper

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.view.View

/**
 * Hides and shows the system bars (and the action bar) for HymnActivity's immersive mode. At
 * LEVEL_IMMERSIVE both bars hide; FLAG_IMMERSIVE_STICKY lets a swipe show them for a moment only.
 */
class SystemUiHelper(private val activity: Activity, private val level: Int, private val flags: Int) {

    fun hide() {
        var visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        if (level >= LEVEL_IMMERSIVE) {
            visibility = visibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    if (flags and FLAG_IMMERSIVE_STICKY != 0) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY else View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        activity.window.decorView.systemUiVisibility = visibility
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    fun show() {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        (activity as? AppCompatActivity)?.supportActionBar?.show()
    }

    companion object {
        const val LEVEL_IMMERSIVE = 3
        const val FLAG_IMMERSIVE_STICKY = 0x2
    }
}
