/*
 * Text view whose text color follows the primary color and whose hint color follows the secondary
 * color reported by a ColorHelper; the helper is registered only while the view is attached to a
 * window.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class ColorTextView : TextView {

  /**
   * Set by a property initializer, which runs before any constructor body, so the helper is always
   * given a listener that already exists.
   */
  var colorListener: ColorHelper.ColorChangeListener = object : ColorHelper.ColorChangeListener {
    override fun onColorChange(color: Int) {
      setTextColor(color)
    }

    override fun onSecondaryColorChange(color: Int) {
      setHintTextColor(color)
    }
  }
  var color: ColorHelper

  constructor(context: Context) : super(context) {
    color = ColorHelper(colorListener)
  }

  constructor(context: Context, attrs: AttributeSet)
      : super(context, attrs) {
    color = ColorHelper(attrs, colorListener)
  }

  constructor(context: Context, attrs: AttributeSet,
              defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    color = ColorHelper(attrs, colorListener)
  }

  /**
   * Uses the same attach and detach pairing of register and unregister as the scroll view.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    color.register()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    color.unregister()
  }

  fun setColorComponent(component: ColorScheme.ColorComponent) =
      color.setColorComponent(component)
}
