/*
 * Pairs a set of matching hymns with their search query and filter flag.
 */
package com.WelsaVex.ldshfree.database

import io.realm.RealmResults

data class HymnSearchResult(var hymns: RealmResults<Hymn>,
                       var query: String,
                       var filter: Boolean)
