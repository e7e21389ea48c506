package com.WelsaVex.ldshfree.database

import io.realm.RealmObject
import io.realm.annotations.RealmClass

/**
 * Defaults on both parameters give the no-argument constructor Realm requires.
 */
@RealmClass
open class Verse(
        /**
         * Tag attribute for the type of data it is.
         */
        var type: String = "v",
        var text: String = "")
  : RealmObject()
