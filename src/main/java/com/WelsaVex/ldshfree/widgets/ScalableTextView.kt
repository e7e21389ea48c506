/*
 * Sets text color and a scaled size from Prefs, keeping the theme flag and size in companion state
 * shared by all instances. Constructors record the layout size, then init reads Prefs while the
 * shared flag is false and applies both. While attached, a TextOptionsChangedEvent from the bus
 * clears the flag and reapplies.
 */
package com.WelsaVex.ldshfree.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.dialog.TextOptionsDialog
import com.WelsaVex.ldshfree.utils.BusProvider

open class ScalableTextView : TextView {

    private val darkStyleColor = Color.WHITE
    private val lightStyleColor = Color.BLACK

    private var changeColor = true
    /**
     * Unscaled pixel size; each init scales from it, so repeated events don't compound the
     * scaling.
     */
    private var originalTextSize = 0.0f

    constructor(context: Context) : super(context) {
        originalTextSize = textSize
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        originalTextSize = textSize
        // Read with a null namespace; only an explicit false keeps the inherited color.
        changeColor = attrs.getAttributeBooleanValue(null, "changeColor", true)

        init()
    }


    fun onEvent(event: TextOptionsDialog.TextOptionsChangedEvent) {
        ScalableTextView.init = false
        init()
    }

    private fun init() {
        // In the layout editor this returns before Prefs are read, so no styling is applied.
        if (isInEditMode()) return

        if (!ScalableTextView.init) {
            ScalableTextView.useDarkTheme = Prefs.useDarkTextTheme()
            ScalableTextView.newTextSize = Prefs.textSize
        }

        if (changeColor) setTextColor(if (ScalableTextView.useDarkTheme) darkStyleColor else lightStyleColor)
        // A 30px original with a preference of 7 gives 30 × 7 / 5 = 42px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize * ScalableTextView.newTextSize / ScalableTextView.DEFAULT_TEXT_SIZE)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered while attached, as often as the view is attached again.
        BusProvider.getInstance().register(this)
    }

    override fun onDetachedFromWindow() {
        BusProvider.getInstance().unregister(this)

        super.onDetachedFromWindow()
    }

    companion object {
        val MIN_TEXT_SIZE = 3
        val DEFAULT_TEXT_SIZE = 5
        private var init = false
        private var useDarkTheme = false
        private var newTextSize = 0
    }
}
