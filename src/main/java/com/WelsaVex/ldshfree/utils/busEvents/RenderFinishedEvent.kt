package com.WelsaVex.ldshfree.utils.busEvents

/**
 * Posted when the sheet image of the hymn at this position is in the cache.
 */
class RenderFinishedEvent(val hymnPosition: Long)
