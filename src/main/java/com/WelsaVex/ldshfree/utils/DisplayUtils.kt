/*
 * Reads display sizes from the default display of the application context's WindowManager. The
 * smallestDisplayDimension getter measures once and stores both the shorter side and the longer
 * side, while the other getters measure again on each call. From ICE_CREAM_SANDWICH up to below
 * JELLY_BEAN_MR1 they call getRawWidth and getRawHeight by reflection. From JELLY_BEAN_MR1 on they
 * call getRealSize by reflection, so the result includes window decorations. Any reflection
 * failure is logged and the DisplayMetrics values are kept.
 */
package com.WelsaVex.ldshfree.utils

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.WindowManager
import com.WelsaVex.ldshfree.App

@Suppress("unused", "deprecation")
object DisplayUtils {

    /**
     * Zero means not yet measured. Within this object, only the smallestDisplayDimension getter
     * fills this field and largestDimension, so largestDimension stays 0 until that getter has
     * run.
     */
    var smallestDimension = 0
    var largestDimension = 0

    val smallestDisplayDimension: Int
        get() {
            // The size is measured only once, but if the measurement gives 0, it is taken again on
            // the next call.
            if (smallestDimension == 0) {
                val wm = App.context.getSystemService(
                    Context.WINDOW_SERVICE) as WindowManager
                val d = wm.defaultDisplay
                val metrics = DisplayMetrics()
                d.getMetrics(metrics)
                // Starts from the DisplayMetrics sizes, which the version branches below overwrite
                // when a raw size can be read.
                var widthPixels = metrics.widthPixels
                var heightPixels = metrics.heightPixels
                // includes window decorations (statusbar bar/menu bar)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    try {
                        widthPixels = Display::class.java.getMethod("getRawWidth").invoke(d) as Int
                        heightPixels = Display::class.java.getMethod("getRawHeight").invoke(d) as Int
                    } catch (ignored: Exception) {
                        Log.e("LDS Hymns", "DisplayUtils | Error getting real display size")
                    }

                // This version range does not overlap the branch above, so at most one override
                // runs. Below ICE_CREAM_SANDWICH, the metrics values stand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    try {
                        val realSize = Point()
                        Display::class.java.getMethod("getRealSize", Point::class.java).invoke(d, realSize)
                        widthPixels = realSize.x
                        heightPixels = realSize.y
                    } catch (ignored: Exception) {
                        Log.e("LDS Hymns", "DisplayUtils | Error getting real display size")
                    }

                // Example: a 1080x1920 screen gives smallestDimension 1080 and largestDimension
                // 1920 in either orientation, because min and max ignore which side is the width.
                smallestDimension = Math.min (widthPixels, heightPixels)
                largestDimension = Math.max (widthPixels, heightPixels)
                Log.d ("DisplayUtils", "Min display dimension: $smallestDimension")
            }
            return smallestDimension
        }
    
    /**
     * Uses the same width logic as smallestDisplayDimension, but the result is not cached and is
     * not normalised for orientation, so it follows the current rotation.
     */
    val realWidth: Int
        get() {
            val wm = App.context.getSystemService(
                Context.WINDOW_SERVICE) as WindowManager
            val d = wm.defaultDisplay
            val metrics = DisplayMetrics()
            d.getMetrics(metrics)
            var widthPixels = metrics.widthPixels

            // includes window decorations (statusbar bar/menu bar)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                try {
                    widthPixels = Display::class.java.getMethod("getRawWidth").invoke(d) as Int
                } catch (ignored: Exception) {
                    Log.e("LDS Hymns", "DisplayUtils | Error getting real display size")
                }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                try {
                    val realSize = Point()
                    Display::class.java.getMethod("getRealSize", Point::class.java).invoke(d, realSize)
                    widthPixels = realSize.x
                } catch (ignored: Exception) {
                    Log.e("LDS Hymns", "DisplayUtils | Error getting real display size")
                }

            return widthPixels
        }

    /**
     * Applies no raw-size override, unlike screenSize. It uses DisplayMetrics below HONEYCOMB_MR2
     * and Display.getSize from there on.
     */
    val windowSize: Point
        get() {
            val windowDimens = Point()
            val wm = App.context.getSystemService(
                Context.WINDOW_SERVICE) as WindowManager
            val d = wm.defaultDisplay

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                val metrics = DisplayMetrics()
                d.getMetrics(metrics)
                windowDimens.x = metrics.widthPixels
                windowDimens.y = metrics.heightPixels
            } else
                d.getSize(windowDimens)

            return windowDimens
        }

    val screenSize: Point
        get() {
            val wm = App.context.getSystemService(
                Context.WINDOW_SERVICE) as WindowManager
            val d = wm.defaultDisplay

            val metrics = DisplayMetrics()
            d.getMetrics(metrics)
            val size = Point(metrics.widthPixels, metrics.heightPixels)

            // includes window decorations (statusbar bar/menu bar)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                try {
                    size.x = Display::class.java.getMethod("getRawWidth").invoke(d) as Int
                    size.y = Display::class.java.getMethod("getRawHeight").invoke(d) as Int
                } catch (ignored: Exception) {
                    Log.e("LDS Hymns", "DisplayUtils | Error getting real display size")
                }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                try {
                    // getRealSize writes into size in place, replacing both metrics values set
                    // above.
                    Display::class.java.getMethod("getRealSize", Point::class.java).invoke(d, size)
                } catch (ignored: Exception) {
                    Log.e("LDS Hymns", "DisplayUtils | Error getting real display size")
                }

            return size
        }

    /**
     * Converts pixels to dp by dividing by density. For example, 1080 px at density 3.0 gives 360
     * dp. It returns the smaller of the width and height.
     */
    val smallestWidthDP: Float
        get() {
            val dm = App.context.resources.displayMetrics
            val dpHeight = dm.heightPixels / dm.density
            val dpWidth = dm.widthPixels / dm.density
            return Math.min(dpWidth, dpHeight)
        }
}
