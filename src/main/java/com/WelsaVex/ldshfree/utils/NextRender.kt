package com.WelsaVex.ldshfree.utils

import android.graphics.Bitmap
import android.os.AsyncTask
import com.WelsaVex.ldshfree.App
import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.utils.busEvents.RenderFinishedEvent
import com.epapyrus.plugpdf.core.PDFDocument
import java.io.FileOutputStream

/**
 * Renders the page of the chosen language's PDF that a hymn's position names into the cache as a
 * PNG, off the main thread, then lets RenderQueue go on. The REFRESH_ID marker only drops the open
 * document, so the next render reads the PDF again. The language, path and document are taken when
 * RenderQueue starts the render, so a language change meanwhile (RenderQueue.reset) can't mix them.
 */
class NextRender(private val hymnPosition: Long) : AsyncTask<Void, Void, Boolean>() {
    private val width = Math.max(RenderQueue.MIN_PAGE_WIDTH, DisplayUtils.smallestDisplayDimension)
    private val language = Prefs.chosenLanguage
    private val path = CacheUtils.getFilePath(hymnPosition)
    private var pdf = RenderQueue.pdf
    private var source = RenderQueue.source

    override fun doInBackground(vararg params: Void?): Boolean {
        if (hymnPosition == RenderQueue.REFRESH_ID) {
            return false
        }
        if (pdf == null) {
            source = App.context.assets.open(language.pdfPath).use { it.readBytes() }
            pdf = PDFDocument(source)
        }
        val bitmap = pdf!!.getPageBitmap(hymnPosition.toInt(), width)
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return true
    }

    override fun onPostExecute(rendered: Boolean) {
        if (hymnPosition == RenderQueue.REFRESH_ID) {
            RenderQueue.pdf = null
        } else if (RenderQueue.pdf == null && language == Prefs.chosenLanguage) {
            // Kept open for the next render
            RenderQueue.pdf = pdf
            RenderQueue.source = source
        }
        if (rendered) {
            BusProvider.getInstance().post(RenderFinishedEvent(hymnPosition))
        }
        RenderQueue.rendering = false
        // Drops a second request for the same page and starts the next queued one
        RenderQueue.dequeueItem(hymnPosition)
    }
}
