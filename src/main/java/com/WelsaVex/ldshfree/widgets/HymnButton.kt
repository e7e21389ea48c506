/*
 * Shows a hymn as one centered horizontal row: a number label followed by a name label. Both are
 * serif ColorTextViews colored by scheme components. The text size scales with the screen's
 * smallest width, with a floor of 14 sp, and the name uses 80% of it. setHymn copies the name and
 * number from a Hymn.
 */
package com.WelsaVex.ldshfree.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout

import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.utils.DisplayUtils
import com.WelsaVex.ldshfree.utils.Px
import com.WelsaVex.ldshfree.widgets.color.ColorScheme
import com.WelsaVex.ldshfree.widgets.color.ColorTextView

class HymnButton(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs)
{
    var name: ColorTextView
    var number: ColorTextView

    init
    {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        // Scales 20 sp at a smallest width of 360 dp, so 720 dp gives 40; 200 dp gives about 11,
        // which the next line raises to 14.
        var smallTextSize:Float = (20 * DisplayUtils.smallestWidthDP / 360).toFloat()
        smallTextSize = Math.max(14f, smallTextSize)

        number = ColorTextView(context)
        number.typeface = Typeface.SERIF
        number.setColorComponent(ColorScheme.ColorComponent.primary)
        number.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize)
        val padding = Px.fromDP(16f)
        // Right padding only, to keep a gap between the number and the name.
        number.setPadding(0, 0, padding, 0)
        addView(number)

        name = ColorTextView(context)
        name.typeface = Typeface.SERIF
        name.setColorComponent(ColorScheme.ColorComponent.secondary)
        // For example, 20 sp for the number gives 16 sp for the name.
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize*.8f)
        name.gravity = Gravity.CENTER_HORIZONTAL

        addView(name)
    }

    fun setHymn(hymn: Hymn?)
    {
        // A null hymn changes nothing, so the labels keep their previous text.
        hymn?.apply {
            // this@HymnButton is needed because inside apply, name and number refer to the Hymn's
            // properties.
            this@HymnButton.name.text = this.name
            this@HymnButton.number.text = this.number
        }
    }
}
