/*
 * Serialises render requests through one FIFO list: enqueueItem and refresh append an entry, and a
 * render starts only while the rendering flag is false. reset empties the list, clears the flag
 * and drops the document.
 */
package com.WelsaVex.ldshfree.utils

import android.os.Handler

import com.epapyrus.plugpdf.core.PDFDocument

object RenderQueue {
    /**
     * Sentinel that refresh queues among the real positions.
     */
    var REFRESH_ID = -999L;
    var queueList = mutableListOf<Long>()
    var handler = Handler();
    var rendering = false
    var pdf: PDFDocument? = null
    var source: ByteArray? = null;
    var MIN_PAGE_WIDTH = 800;

    fun reset() {
        queueList.clear();
        rendering = false;
        pdf = null
    }

    fun refresh() {
        queueList.add(REFRESH_ID);
        if(!queueList.isEmpty() && !rendering)
            nextRender();
    }

    fun enqueueItem(hymnPosition: Long) {
        queueList.add(hymnPosition)

        if(!queueList.isEmpty() && !rendering)
            nextRender();
    }

    fun dequeueItem(hymnPosition: Long) {
        // Removes only the first matching entry, so a duplicate position stays queued.
        queueList.remove(hymnPosition)

        if(!queueList.isEmpty() && !rendering)
            nextRender();
    }

    private fun nextRender() {
        rendering = true
        val next = queueList[0]
        queueList.remove(next);
        val nextRender = NextRender(next)
        nextRender.execute()
    }
}
