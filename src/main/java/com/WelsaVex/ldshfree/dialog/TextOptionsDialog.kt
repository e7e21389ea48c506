/*
 * Lets the user choose a light or dark text style and a text size, and previews both on a hymn's
 * first verse. The constructor inflates the layout and attaches the listeners first. Only then
 * does it set the radio group and the slider from Prefs, so a changed value runs those listeners
 * and the preview starts in the stored state. Saving writes both choices to Prefs and then posts a
 * TextOptionsChangedEvent on the bus.
 */
package com.WelsaVex.ldshfree.dialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.query
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.utils.BusProvider
import com.WelsaVex.ldshfree.widgets.ScalableTextView

class TextOptionsDialog(context: Context, var hymn: Hymn = query(Hymn::class.java).findFirst()) : AlertDialog(ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog_NoActionBar)) {
    var textSize: Float
    var preview: TextView
    var styleGroup: RadioGroup
    var sizeSlider: SeekBar

    init {
        val v = layoutInflater.inflate(R.layout.dialog_text_options, null)
        setView(v)

        // Fall back to the first stored hymn when this one has no verses to preview
        if (this.hymn.verses.isEmpty()) {
            this.hymn = query(Hymn::class.java).findFirst()
        }

        val previewText = this.hymn.verses[0].text.replace("\n", "")
        preview = v.findViewById(R.id.tvPreview) as TextView
        preview.text = Html.fromHtml(previewText)
        // Base pixel size is captured before the slider is set. Every slider position scales this
        // fixed base, so repeated moves don't compound.
        textSize = preview.textSize

        styleGroup = v.findViewById(R.id.rgStyleGroup) as RadioGroup
        styleGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rbLight) {
                preview.setTextColor(Color.BLACK)
                preview.setBackgroundColor(Color.WHITE)
            } else {
                preview.setTextColor(Color.WHITE)
                preview.setBackgroundColor(Color.BLACK)
            }
        }
        styleGroup.check(if (Prefs.useDarkTextTheme()) R.id.rbDark else R.id.rbLight)

        sizeSlider = v.findViewById(R.id.fontScaleSlider) as SeekBar
        sizeSlider.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // For example, progress 0 gives base × MIN_TEXT_SIZE / DEFAULT_TEXT_SIZE, and
                // progress DEFAULT_TEXT_SIZE − MIN_TEXT_SIZE gives exactly the base size.
                val newSize = textSize * (ScalableTextView.MIN_TEXT_SIZE + progress) / ScalableTextView.DEFAULT_TEXT_SIZE
                preview.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize)
            }
        })
        // Progress is stored as an offset from MIN_TEXT_SIZE. saveOptions adds it back, so the
        // saved size matches Prefs.textSize.
        sizeSlider.progress = Prefs.textSize - ScalableTextView.MIN_TEXT_SIZE;

        setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.cancel), { dialog, i ->
            dismiss()
        })
        setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.save), { dialog, i ->
            saveOptions()
        })
    }

    private fun saveOptions() {
        Prefs.setUseDarkTextTheme(styleGroup.checkedRadioButtonId == R.id.rbDark)
        Prefs.setTextSize(sizeSlider.progress + ScalableTextView.MIN_TEXT_SIZE)

        // Both Prefs writes happen before the post, so receivers see the new values.
        BusProvider.getInstance().post(TextOptionsChangedEvent())
    }

    /**
     * Carries no data: subscribers read the new style and size from Prefs.
     */
    class TextOptionsChangedEvent {

    }
}
