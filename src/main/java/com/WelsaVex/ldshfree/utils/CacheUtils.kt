package com.WelsaVex.ldshfree.utils

import com.WelsaVex.ldshfree.App
import com.WelsaVex.ldshfree.Prefs
import java.io.File
import java.io.IOException

object CacheUtils {

    /**
     * An enum for describing the current state of one of the hymn images
     * AVAILBLE - image exists on disk, ready to be loaded
     * UNAVAILABLE - can't determine file path for the hymn
     * REQUIRES_RENDER - image isn't in cache, and needs to be rendered still
     */
    enum class ImageState {
        AVAILBLE,
        UNAVAILABLE,
        REQUIRES_RENDER
    }

    /**
     * Query the state of one of the hymn images
     */
    fun getImageState(hymnId: Long): ImageState
    {
        val filePath= getFilePath(hymnId)
        when {
            // The path is null only when both the external and internal cache directories are
            // null.
            filePath != null -> return when {
                File(filePath).exists() -> ImageState.AVAILBLE
                else -> ImageState.REQUIRES_RENDER
            }
            else -> return ImageState.UNAVAILABLE
        }
    }

    /**
     * Get the cache file path for a hymn
     */
    fun getFilePath(hymnId: Long): String?
    {
        // The external cache is preferred; the internal cache is used only when the external one
        // is null.
        var dirPath= App.context.externalCacheDir
        if(dirPath == null)
        {
            dirPath= App.context.cacheDir
        }
        if(dirPath != null)
        {
            // The language name is part of the file name, so each language keeps its own render of
            // a hymn, e.g. "<language>-12.png" for hymn 12.
            return "${dirPath.absolutePath}/${Prefs.chosenLanguage.name}-${hymnId}.png"
        }
        return null
    }

    /**
     * Delete a hymn from the cache, if it's there
     */
    fun deleteHymnImage(hymnId: Long)
    {
        if(getImageState(hymnId) == ImageState.AVAILBLE)
        {
            val image= File(getFilePath(hymnId))
            image.delete()
        }
    }

    /**
     * Get the current cache size, in MB
     */
    fun getCacheSize(): Double
    {
        // Only the external cache is measured. -1.0 means it is unavailable, e.g. 5242880 bytes
        // gives 5.0.
        val cacheDir: File?= App.context.externalCacheDir

        if(cacheDir == null)
        {
            return -1.0
        }
        return cacheDir.size()*1.0 / (1024*1024)
    }

    /**
     * Clear the hymn image cache
     */
    fun clearCache(): Boolean
    {
        try {
            // If the external cache is null, the !! throws and the catch below returns false.
            // False when some file could not be deleted.
            return App.context.externalCacheDir!!.deleteRecursively()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}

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
