/*
 * Unpacks the zipped Realm database bundled as a raw resource into the app's files directory.
 * extract skips the work when default.realm already exists as a file. Otherwise it copies the
 * resource to a temporary zip in the cache directory, extracts every entry into filesDir, and then
 * deletes the zip. refreshDatabases deletes the database first, so extract always unpacks again.
 * IO and zip errors are printed and swallowed, so callers get no failure signal.
 */
package com.WelsaVex.ldshfree.utils

import android.util.Log
import com.WelsaVex.ldshfree.App
import com.WelsaVex.ldshfree.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.exception.ZipException

/**
 * A singleton class for managing the extraction of the embedded zipped database file
 */
object HymnExtractor {
    /**
     * A handle on the file of the database
     */
    val database = File(App.context.filesDir, "default.realm")

    fun extract() {
        try {
            // A file of 0 or 1 byte counts as missing.
            if (database.exists() && database.isFile && database.length() > 1) {
                Log.v("HymnExtractor", "Databases already extracted. Skipping.")
            } else {
                Log.v("HymnExtractor", "Databases do not exist. Extracting.")
                val zipDbFile = File(App.context.cacheDir, "database.zip")

                // Both streams are closed even when the copy fails.
                App.context.resources.openRawResource(R.raw.database).use { inputStream ->
                    FileOutputStream(zipDbFile).use { outputStream -> inputStream.copyTo(outputStream) }
                }

                val zipFile = ZipFile(zipDbFile)
                zipFile.extractAll(App.context.filesDir.absolutePath)
                zipDbFile.delete()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ZipException) {
            e.printStackTrace()
        }
    }

    fun refreshDatabases() {
        try {
            Log.v("HymnExtractor", "Refreshing databases")
            database.delete()
            extract()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
