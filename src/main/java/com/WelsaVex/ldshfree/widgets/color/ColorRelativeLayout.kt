/*
 * Fills a RelativeLayout's background with colors reported by a ColorHelper. Each constructor
 * builds the helper around the listener, and the helper is registered while the view is attached
 * to a window and unregistered after detach.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A {@link RelativeLayout} that is colored.
 */
class ColorRelativeLayout : RelativeLayout {
    var color: ColorHelper
    /**
     * Its initializer runs before the constructor bodies, so it is ready when passed to the
     * helper.
     */
    var colorListener: ColorHelper.ColorChangeListener = object : ColorHelper.ColorChangeListener {
        override fun onColorChange(color: Int) {
            setBackgroundColor(color)
        }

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

    fun setColorComponent(component: ColorScheme.ColorComponent) {
        // Delegates to the helper; the layout stores no component of its own.
        color.setColorComponent(component)
    }
}
