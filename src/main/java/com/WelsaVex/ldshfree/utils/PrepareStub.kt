package com.WelsaVex.ldshfree.utils

import android.content.Context

object PrepareStub {
    /**
     * No-op that ignores the context, so call order never matters.
     */
    fun prepare(context: Context) {
        // Nothing to prepare
    }
}
