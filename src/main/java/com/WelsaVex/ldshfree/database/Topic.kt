/*
 * Realm-persisted named topic for one language, keyed by a random UUID string made for each new
 * instance.
 */
package com.WelsaVex.ldshfree.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.UUID

@RealmClass
open class Topic : RealmObject()
{
  @PrimaryKey
  var id = UUID.randomUUID().toString()
  var language = ""
  var name = ""
}
