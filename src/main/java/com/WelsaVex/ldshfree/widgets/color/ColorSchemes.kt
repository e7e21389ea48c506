/*
 * Holds the fixed list of named color schemes, each built from a string resource and four opaque
 * ARGB colors, passed to ColorScheme in that order.
 */
package com.WelsaVex.ldshfree.widgets.color

import com.WelsaVex.ldshfree.R

object ColorSchemes {
    /**
     * Every literal here begins with ff, so it is above Int.MAX_VALUE and Kotlin types it as Long;
     * toInt() keeps the low 32 bits, so 0xffffffff becomes -1 with the same ARGB bits. The array
     * is a var and can be replaced at runtime.
     */
    var schemes: Array<ColorScheme> = arrayOf(
        ColorScheme(
            R.string.color_scheme_dark_gold,
            0xffe0d65e.toInt(),
            0xffffffff.toInt(),
            0xff222222.toInt(),
            0xff111111.toInt()
        ),
        ColorScheme(
            R.string.color_scheme_light_gold,
            0xffd7b722.toInt(),
            0xff333333.toInt(),
            0xffffffff.toInt(),
            0xfff8f8f8.toInt()
        ),
        ColorScheme(
            R.string.color_scheme_classic_green,
            0xffe0d65e.toInt(),
            0xffffffff.toInt(),
            0xff337019.toInt(),
            0xff1c480a.toInt()
        ),
        ColorScheme(
            R.string.color_scheme_light_green,
            0xff337019.toInt(),
            0xff333333.toInt(),
            0xffffffff.toInt(),
            0xfff8f8f8.toInt()
        ),
        ColorScheme(
            R.string.color_scheme_dark_silver,
            0xffffffff.toInt(),
            0xffcccccc.toInt(),
            0xff222222.toInt(),
            0xff111111.toInt()
        ),
        ColorScheme(
            R.string.color_scheme_light_silver,
            0xff000000.toInt(),
            0xff666666.toInt(),
            0xffffffff.toInt(),
            0xfff8f8f8.toInt()
        )
    )
}
