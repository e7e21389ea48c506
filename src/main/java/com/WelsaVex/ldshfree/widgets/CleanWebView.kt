/*
 * Extends WebView to record, at each touch-down, whether horizontal scrolling is possible in each
 * direction. Zoom is allowed only while more than one pointer is down. IllegalArgumentException
 * and NullPointerException from the base touch handling are caught. Detaching from the window
 * destroys the view, and exceptions thrown during destroy are printed.
 */
package com.WelsaVex.ldshfree.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

class CleanWebView : WebView
{

    var canScrollLeft = false
    var canScrollRight = false

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        // The flags are taken only at the start of a gesture, so they show the scroll position at
        // touch-down.
        if (action == MotionEvent.ACTION_DOWN) {
            canScrollLeft = canScrollHor(-1)
            canScrollRight = canScrollHor(1)
        }

        settings.setSupportZoom(ev.pointerCount > 1)

        var response = false
        try {
            // If either caught exception is thrown, response stays false and the event is reported
            // as not handled.
            response = super.onTouchEvent(ev)
        }
        catch (e: IllegalArgumentException) { }
        catch (e: NullPointerException) { }

        return response
    }

    override fun destroy() {
        try {
            super.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A destroyed WebView cannot be used again, so an instance is not reused after it leaves
        // its window.
        this.destroy()
    }

    fun canScrollHor(direction: Int): Boolean {
        val offset = computeHorizontalScrollOffset()
        // Example: range 1000 and extent 400 give 600; offset 0 can scroll right but not left, and
        // offset 599 cannot scroll right.
        val range = computeHorizontalScrollRange() - computeHorizontalScrollExtent()
        return if (range == 0) false else if (direction < 0) offset > 0 else offset < range - 1
    }
}
