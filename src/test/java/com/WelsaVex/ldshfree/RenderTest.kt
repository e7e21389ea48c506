/*
 * Exercises CacheUtils' per-language file naming and image state, and RenderQueue's background
 * rendering. The queue renders positions in the order they were added, skips one dequeued before
 * its turn, and posts a RenderFinishedEvent for each finished image; after refresh() it holds no
 * open PDF until the next item opens a new one.
 */
package com.WelsaVex.ldshfree

import android.graphics.BitmapFactory
import com.WelsaVex.ldshfree.utils.BusProvider
import com.WelsaVex.ldshfree.utils.CacheUtils
import com.WelsaVex.ldshfree.utils.CacheUtils.ImageState
import com.WelsaVex.ldshfree.utils.RenderQueue
import com.WelsaVex.ldshfree.utils.busEvents.RenderFinishedEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File

@RunWith(AppTestRunner::class)
class RenderTest {
    @Test
    fun imageStatesAndPathsPerLanguage() {
        // The image for 3 lives in the external cache dir, named with the chosen language's code.
        val english = File(CacheUtils.getFilePath(3)!!)
        assertEquals(File(App.context.externalCacheDir, "EN-3.png"), english)
        assertEquals(ImageState.REQUIRES_RENDER, CacheUtils.getImageState(3))
        // Only the file's presence counts: three bytes of text are enough to make the image
        // available.
        english.writeText("png")
        assertEquals(ImageState.AVAILBLE, CacheUtils.getImageState(3))
        // The Spanish file name differs, so no image exists for it yet.
        Prefs.setChosenLanguage(App.Language.ES)
        assertEquals(File(App.context.externalCacheDir, "ES-3.png").path, CacheUtils.getFilePath(3))
        assertEquals(ImageState.REQUIRES_RENDER, CacheUtils.getImageState(3))
        // Switched back so the delete removes the English file written above.
        Prefs.setChosenLanguage(App.Language.EN)
        CacheUtils.deleteHymnImage(3)
        assertEquals(ImageState.REQUIRES_RENDER, CacheUtils.getImageState(3))
    }

    @Test
    fun queueRendersInOrderAndRefreshReopensThePdf() {
        val rendered = mutableListOf<Long>()
        // Events are gathered in the order the bus posts them.
        BusProvider.getInstance().register(object {
            @Suppress("unused")
            fun onEvent(event: RenderFinishedEvent) {
                rendered += event.hymnPosition
            }
        })
        RenderQueue.enqueueItem(5)
        RenderQueue.enqueueItem(2)
        RenderQueue.enqueueItem(7)
        // Removed before its turn, 2 is never rendered, so the list holds 5 then 7.
        RenderQueue.dequeueItem(2)
        waitFor { !RenderQueue.rendering }
        assertEquals(listOf(5L, 7L), rendered)
        assertEquals(ImageState.REQUIRES_RENDER, CacheUtils.getImageState(2))
        // inJustDecodeBounds reads only the size from the PNG, without decoding its pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(CacheUtils.getFilePath(7), bounds)
        assertTrue(bounds.outWidth >= 800)

        val pdf = RenderQueue.pdf
        assertNotNull(pdf)
        // After refresh() the queue holds no PDF; the next item opens a new one, so the two
        // objects differ.
        RenderQueue.refresh()
        waitFor { !RenderQueue.rendering }
        assertNull(RenderQueue.pdf)
        RenderQueue.enqueueItem(0)
        waitFor { !RenderQueue.rendering }
        assertNotSame(pdf, RenderQueue.pdf)
        assertEquals(listOf(5L, 7L, 0L), rendered)
    }
}
