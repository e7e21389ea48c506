/*
 * Builds one entry of a color scheme picker from a layout, painting it in the scheme's own colors
 * and labelling it with its number and name.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.WelsaVex.ldshfree.R

class ColorschemePickerItem(
    context: Context,
    var scheme: ColorScheme,
    number: Int
) :
    FrameLayout(context) {

    var tvNumber: TextView
    var tvName: TextView

    init {
        // The layout is inflated into this FrameLayout itself, so both TextViews can only be
        // looked up after this call.
        View.inflate(context, R.layout.colorscheme_item, this)
        tvNumber = findViewById(R.id.colorNumber) as TextView
        tvName = findViewById(R.id.colorName) as TextView
        setBackgroundColor(scheme.backgroundColor)
        tvNumber.setTextColor(scheme.primaryColor)
        tvName.setTextColor(scheme.secondaryColor)
        tvNumber.text = number.toString()
        tvName.text = scheme.name
    }
}
