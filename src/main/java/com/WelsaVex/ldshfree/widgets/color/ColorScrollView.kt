/*
 * Scroll view whose background follows the primary color that a ColorHelper reports; the helper is
 * registered only while the view is attached to a window.
 */
package com.WelsaVex.ldshfree.widgets.color

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ColorScrollView : ScrollView {

  /**
   * Property initializers run before each constructor body, so this listener already exists when
   * the helper is built. Secondary color changes are ignored here.
   */
  var colorListener: ColorHelper.ColorChangeListener = object : ColorHelper.ColorChangeListener {
    override fun onColorChange(color: Int) {
      setBackgroundColor(color)
    }

    override fun onSecondaryColorChange(color: Int) {
      // do nothing
    }
  }
  var color: ColorHelper

  constructor (context: Context) : super(context) {
    color = ColorHelper(colorListener)
  }

  constructor (context: Context, attrs: AttributeSet)
    : super(context, attrs) {
    color = ColorHelper(attrs, colorListener)
  }

  constructor (context: Context, attrs: AttributeSet,
               defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    color = ColorHelper(attrs, colorListener)
  }

  /**
   * Paired with unregister in onDetachedFromWindow, so each attach makes one register call and
   * each detach makes one unregister call.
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
