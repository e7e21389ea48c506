/*
 * FrameLayout whose background follows posted colour schemes. Each constructor wraps colorListener
 * in a ColorHelper, which reports the primary scheme colour as the background. The helper is
 * registered while the view is attached to a window.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ColorFrameLayout : FrameLayout {
    var color: ColorHelper
    var colorListener: ColorHelper.ColorChangeListener = object : ColorHelper.ColorChangeListener {
        override fun onColorChange(color: Int) {
            this@ColorFrameLayout.setBackgroundColor(color)
        }

        // Left empty, so a secondary component set through XML has no visible effect on this
        // layout.
        override fun onSecondaryColorChange(color: Int) {
        }
    }

    constructor(context: Context) : super(context) {
        color = ColorHelper(colorListener)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        color = ColorHelper(attrs, colorListener)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        color = ColorHelper(attrs, colorListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        color.register()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        color.unregister()
    }

    /**
     * Only later schemes use the new component, and the current background stays until one is
     * posted.
     */
    fun setColorComponent(component: ColorScheme.ColorComponent) {
        color.setColorComponent(component)
    }
}
