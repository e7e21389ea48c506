/*
 * Realm-persisted named section for one language, covering a numeric range.
 */
package com.WelsaVex.ldshfree.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.UUID

@RealmClass
open class Section : RealmObject()
{
  @PrimaryKey
  var id = UUID.randomUUID().toString()
  var language = ""
  var name = ""
  /**
   * Defaults put start above end until both are set.
   */
  var rangeStart = 99999
  var rangeEnd = 0
}
