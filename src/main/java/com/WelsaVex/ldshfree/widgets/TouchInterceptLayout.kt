/*
 * Lets an outside listener decide whether this RelativeLayout takes touch events away from its
 * children; with no listener set, RelativeLayout's own interception applies.
 */
package com.WelsaVex.ldshfree.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class TouchInterceptLayout : RelativeLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    interface OnTouchInterceptedListener {
        /**
         * @return True to intercept the touch event
         */
        fun onIntercept(event: MotionEvent): Boolean
    }

    /**
     * Set directly or through setOnTouchInterceptedListener; null restores default interception.
     */
    var listener: OnTouchInterceptedListener? = null

    fun setOnTouchInterceptedListener(l: OnTouchInterceptedListener) {
        listener = l
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Copied to a local so the null check and the call use the same reference.
        val listener = this.listener

        return if (listener != null) listener.onIntercept(ev) else super.onInterceptTouchEvent(ev)
    }
}
