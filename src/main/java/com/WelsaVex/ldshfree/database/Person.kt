/*
 * Stores a person as a Realm object with a language, name parts, two precomputed sort names and
 * one flag per role. The companion query keeps the people whose flag for one role is set and sorts
 * them by one of the two sort names. The extension functions read that same sort name to give a
 * display name or an index letter.
 */
package com.WelsaVex.ldshfree.database

import com.WelsaVex.ldshfree.query
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.UUID

@RealmClass
open class Person : RealmObject()
{
  companion object
  {
    fun getPeopleList(type: IndexType,
                      sortByLastName: Boolean): List<Person>
    {
      val fieldName = when (type)
      {
        IndexType.ADAPTER    -> "isAdapter"
        IndexType.ARRANGER   -> "isArranger"
        IndexType.AUTHOR     -> "isAuthor"
        IndexType.COMPOSER   -> "isComposer"
        IndexType.TRANSLATOR -> "isTranslator"
        else                 -> "UNKNOWN"
      }

      // Only people whose role flag is true are returned, in ascending order of the chosen sort
      // name.
      return query<Person>(Person::class.java)
              .equalTo(fieldName, true)
              .findAllSorted(
                      if (sortByLastName) "sortNameLastFirst" else "sortNameFirstLast",
                      true)
    }

  }

  @PrimaryKey
  var id = UUID.randomUUID().toString()
  var language = ""
  var familyName = ""
  var givenName = ""
  var sortNameFirstLast = ""
  var sortNameLastFirst = ""
  var isAdapter = false
  var isArranger = false
  var isAuthor = false
  var isComposer = false
  var isTranslator = false
  var isLds = false
}

fun Person.getSortCharacter(lastNameFirst: Boolean): Char
{
  val displayName = if (lastNameFirst) sortNameLastFirst else sortNameFirstLast
  // A blank name yields a space; otherwise its first character is lowercased, so "Smith, John"
  // gives 's'.
  return if (displayName.isBlank()) ' ' else displayName.toLowerCase()[0]
}

fun Person.getDisplayName(lastNameFirst: Boolean): String
        = if (lastNameFirst) sortNameLastFirst else sortNameFirstLast
