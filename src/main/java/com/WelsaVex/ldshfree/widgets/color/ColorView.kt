/*
 * Shows a color held by a ColorHelper as the view's background. The helper reports changes through
 * colorListener, which repaints the background. The helper is registered when the view is attached
 * to a window and unregistered when it is detached.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.content.Context
import android.util.AttributeSet
import android.view.View

class ColorView : View {

    var color: ColorHelper

    /**
     * This initializer runs before any constructor body, so the listener is already set when it is
     * passed to ColorHelper below.
     */
    var colorListener: ColorHelper.ColorChangeListener = object : ColorHelper.ColorChangeListener {
        override fun onColorChange(color: Int) {
            setBackgroundColor(color)
        }

        // Secondary color changes are ignored, because only the primary color drives the
        // background.
        override fun onSecondaryColorChange(color: Int) {
        }

    }

    constructor(context: Context) : super(context) {
        color = ColorHelper(colorListener)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        color = ColorHelper(attrs, colorListener)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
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
