/*
 * Converts dp and sp sizes to whole pixels using display metrics cached by init, and rebuilds a
 * colour with a new alpha. init must run first; until then fromDP and fromSP return the input
 * truncated and unscaled. Scaled results are truncated toward zero, not rounded.
 */
package com.WelsaVex.ldshfree.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.DisplayMetrics
import android.util.TypedValue

object Px{
    private var r: Resources? = null
    private var m: DisplayMetrics? = null
    fun init(c: Context) {
        r = c.resources
        m = r!!.displayMetrics
    }

    fun fromDP(px: Float): Int {
        val resources = r;
        val displayMetrics = m;
        return if(resources != null && displayMetrics != null) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, displayMetrics).toInt()
        }
        else {
            px.toInt()
        }
    }
    fun fromSP(px: Float): Int {
        val resources = r;
        val displayMetrics = m;
        return if(resources != null && displayMetrics != null) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, px, displayMetrics).toInt()
        }
        else {
            px.toInt()
        }
    }

    fun setColorAlpha(alpha: Float, color: Int): Int {
        // alpha is a 0 to 1 fraction, e.g. 0.5 gives 127 (127.5 truncated).
        val alphaInt: Int = (alpha * 0xff).toInt()
        return Color.argb(alphaInt, Color.red(color), Color.green(color), Color.blue(color))
    }
}
