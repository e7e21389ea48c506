/*
 * Connects a widget to the event bus. The primary and optional secondary scheme components come
 * from XML attributes, or primary when there are no attributes. When a ColorScheme arrives, it
 * looks up those colours and passes them to the listener. Schemes are delivered only between
 * register and unregister.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.util.AttributeSet

import com.WelsaVex.ldshfree.App
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.utils.BusProvider

class ColorHelper(attrs: AttributeSet?, var listener: ColorHelper.ColorChangeListener) {
    private lateinit var colorComponent: ColorScheme.ColorComponent
    var colorComponentSecondary: ColorScheme.ColorComponent? = null

    constructor(l: ColorHelper.ColorChangeListener) : this(null, l)

    init {
        if (attrs != null) {
            val typedArray = App.context.obtainStyledAttributes(attrs, R.styleable.ColorScheme)
            // The int at index 0 is used as an enum ordinal, and 0 (the first constant) is the
            // default when it is missing. An ordinal outside the enum throws.
            colorComponent = ColorScheme.ColorComponent.values()[typedArray.getInt(0, 0)]
            if (typedArray.hasValue(1)) {
                colorComponentSecondary = ColorScheme.ColorComponent.values()[typedArray.getInt(1, 0)]
            }
            typedArray.recycle()
        } else {
            colorComponent = ColorScheme.ColorComponent.primary
        }
    }

    fun setColorComponent(component: ColorScheme.ColorComponent) {
        this.colorComponent = component
    }

    fun register() {
        // Repeated attaches skip a second registration of the same helper.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().registerSticky(this)
        }
    }

    fun unregister() {
        BusProvider.getInstance().unregister(this)
    }

    // Called by the event bus whenever a colour scheme is posted.
    fun onEvent(scheme: ColorScheme) {
        listener.onColorChange(scheme.getColor(colorComponent))
        // Null unless the secondary attribute was present or a caller assigned it, and then the
        // secondary callback is skipped.
        if (colorComponentSecondary != null) {
            listener.onSecondaryColorChange(scheme.getColor(colorComponentSecondary!!))
        }
    }

    interface ColorChangeListener {
        fun onColorChange(color: Int)
        fun onSecondaryColorChange(color: Int)
    }
}
