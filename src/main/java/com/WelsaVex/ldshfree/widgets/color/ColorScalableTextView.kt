/*
 * A text view whose text and hint colors are driven by a ColorHelper. Both constructors build the
 * helper around the same listener. The helper is registered while the view is attached to a window
 * and unregistered on detach.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.content.Context
import android.util.AttributeSet

import com.WelsaVex.ldshfree.widgets.ScalableTextView

class ColorScalableTextView : ScalableTextView {
    /**
     * A primary color change sets the text color, and a secondary color change sets the hint
     * color.
     */
    var colorListener: ColorHelper.ColorChangeListener = object : ColorHelper.ColorChangeListener {
        override fun onColorChange(color: Int) {
            setTextColor(color)
        }

        override fun onSecondaryColorChange(color: Int) {
            setHintTextColor(color)
        }
    }
    /**
     * Both constructors assign this, so it is set before any attach or detach callback runs.
     */
    lateinit var color: ColorHelper

    constructor(context: Context) : super(context) {
        color = ColorHelper(colorListener)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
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
