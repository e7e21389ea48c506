/*
 * Shows a full-screen, mostly opaque black overlay with the double-tap hint layout. A tap anywhere
 * on its root view records in Prefs that the hint was seen, then closes it.
 */
package com.WelsaVex.ldshfree.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.R

class DoubleTapDialog(context: Context) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    init {
        window.setBackgroundDrawable(ColorDrawable(0xdd000000.toInt()))
        setContentView(R.layout.dialog_doubletap)
        findViewById<View>(R.id.root).setOnClickListener {
            Prefs.setViewedDoubleTap()
            dismiss()
        }
    }
}
