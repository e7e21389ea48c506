/*
 * Arrow that recolours itself from posted colour schemes: each constructor wraps colorListener in
 * a ColorHelper, which passes the primary colour to setColor and ignores the secondary one. The
 * helper is registered on attach and unregistered on detach, so updates arrive only while the view
 * is in a window.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.content.Context
import android.util.AttributeSet

import com.WelsaVex.ldshfree.widgets.Arrow

class ColorArrow : Arrow {
    var color: ColorHelper
    /**
     * Property initialisers run before any constructor body, so this listener exists when the
     * constructors pass it to ColorHelper.
     */
    var colorListener: ColorHelper.ColorChangeListener =
    object : ColorHelper.ColorChangeListener {
        override fun onColorChange(color: Int) {
            this@ColorArrow.setColor(color)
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
