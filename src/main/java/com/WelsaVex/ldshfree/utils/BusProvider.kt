/*
 * Creates one EventBus lazily on the first getInstance call, then keeps returning it.
 */
package com.WelsaVex.ldshfree.utils

import de.greenrobot.event.EventBus

object BusProvider {

    private var bus: EventBus? = null

    fun getInstance(): EventBus {
        if (bus == null) {
            bus = EventBus()
        }
        return bus!!
    }
}
