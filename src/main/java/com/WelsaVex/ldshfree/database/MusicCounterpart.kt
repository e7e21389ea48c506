/*
 * Realm object holding a length, a byte size and a nullable URL, which default to zero or null.
 */
package com.WelsaVex.ldshfree.database

import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass
open class MusicCounterpart(var length: Double = 0.0,
                       var byteSize: Long = 0,
                       var url: String? = null): RealmObject() {
}
