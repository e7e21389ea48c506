/*
 * A dialog without a title that lists every built-in color scheme as a picker item. Tapping an
 * item saves that scheme, which makes it current and broadcasts it, and then closes the dialog.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.LinearLayout

import com.WelsaVex.ldshfree.R

class ColorSchemePicker (context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.colorscheme_picker)
        val layout = findViewById(R.id.colorSchemeHolder) as LinearLayout

        val schemes = ColorSchemes.schemes
        for (i in schemes.indices) {
            // The position passed to each item is 1-based, i + 1, so the first scheme gets 1.
            val item = ColorschemePickerItem(context, schemes[i], i + 1)
            item.setOnClickListener(View.OnClickListener {
                item.scheme.save()
                dismiss()
            })
            layout.addView(item)
        }
    }
}
