/*
 * Wraps ViewPager so that any Exception from the base touch handling is printed and swallowed,
 * never propagating further.
 */
package com.WelsaVex.ldshfree.widgets

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

// catches exceptions thrown while handling touch events instead of crashing
class HymnViewPager: ViewPager{

    constructor(context: Context):super(context){}
    constructor(context: Context,attrs:AttributeSet)  : super(context,attrs){}
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Returning false reports the event as unhandled, and at 131 as not intercepted, so
            // the pager takes no action on it.
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }
}
