/*
 * Tints an ImageView with colors that a ColorHelper reports through the listener. Each constructor
 * builds the helper, which is registered while the view is attached to a window and unregistered
 * on detach.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView that is colored.
 */
class ColorImageView : ImageView {
    var color: ColorHelper
    /**
     * Initialized before any constructor body runs, so the helper built there gets a non-null
     * listener.
     */
    var colorListener: ColorHelper.ColorChangeListener = object : ColorHelper.ColorChangeListener {
        override fun onColorChange(color: Int) {
            // MULTIPLY scales each drawable channel by the color's channel, so white areas become
            // exactly the color and black stays black.
            setColorFilter(color, PorterDuff.Mode.MULTIPLY)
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
        color.setColorComponent(component)
    }
}
