/*
 * Reduces text to plain ASCII: normalize decomposes accented letters (NFD), deletes every
 * non-ASCII character and trims, so "é" becomes "e"; removePunctuation keeps only ASCII letters
 * and spaces.
 */
package com.WelsaVex.ldshfree.utils

import java.text.Normalizer

object TextUtils {
    private var normalizeRegex = Regex("[^\\p{ASCII}]");
    private var depunctuateRegex = Regex("[^a-zA-Z ]");

    fun normalize(src: String): String{
        val nfdNormalizedString = Normalizer.normalize(src, Normalizer.Form.NFD);
        return normalizeRegex.replace(nfdNormalizedString, "").trim();
    }

    fun removePunctuation(source: String): String {
        return depunctuateRegex.replace(source, "")
    }
}
