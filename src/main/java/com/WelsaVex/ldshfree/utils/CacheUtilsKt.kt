@file:JvmName("CacheUtilsKt")

package com.WelsaVex.ldshfree.utils

import java.io.File

/**
 * Iterate through a directory to find its size (in count of bytes)
 */
fun File.size(): Long
{
    // A missing file or directory counts as 0 bytes.
    if (!this.exists())
    {
        return 0
    }

    if (this.isDirectory())
    {
        var size: Long = 0
        // A null listing (I/O error) also counts as 0.
        val fileList: Array<File> = this.listFiles()?: return 0
        for (child in fileList)
            size += child.size()
        return size
    }
    else
    {
        return this.length()
    }
}
