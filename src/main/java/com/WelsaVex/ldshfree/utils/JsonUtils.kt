/*
 * Copies a JSON array's elements, in order, into a new IntArray; an empty array yields an empty
 * IntArray.
 */
package com.WelsaVex.ldshfree.utils

import org.json.JSONArray

object JsonUtils{
    fun intArrayFromJsonArray(jsonArray: JSONArray): IntArray {
        val size = jsonArray.length()
        val intArray = if (size > 0) IntArray(size) { index -> jsonArray.getInt(index) } else IntArray(0)
        return intArray
    }
}
