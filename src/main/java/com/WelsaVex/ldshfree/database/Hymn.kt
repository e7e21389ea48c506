/*
 * Defines a Realm-stored hymn with its people, topics, section, verses and music links, plus a
 * companion of static lookups that all start from one base Hymn query. Hymns are looked up by
 * number, id or related id. Free-text search normalizes the input, pulls out a numeric part and
 * matches the rest against nameNormalized and searchText. Index lists follow a link field into
 * Person, Topic or Section. Results come back as RealmResults, lists, or a HymnSearchResult that
 * also carries the trimmed query and whether filtering took place.
 */
package com.WelsaVex.ldshfree.database

import com.WelsaVex.ldshfree.query
import com.WelsaVex.ldshfree.utils.TextUtils
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Hymn : RealmObject() {
    @PrimaryKey
     var id: String = ""
    var adapters: RealmList<Person> = RealmList()
    var arrangers: RealmList<Person> = RealmList()
    var authors: RealmList<Person> = RealmList()
    var composers: RealmList<Person> = RealmList()
    var credit: String = ""
    var instrumentalMusic: MusicCounterpart? = null
    var language: String = ""
    var mood: String = ""
    var name: String = ""
    /**
     * Matched by both search methods, and used as the sort key in searchCursor when orderByName is
     * true.
     */
    var nameNormalized: String = ""
    /**
     * Held as text so lettered numbers such as "45a" fit; every lookup compares it as a string.
     */
    var number: String = ""
    /**
     * Sort key in searchCursor when orderByName is false.
     */
    var position: Long = 0
    /**
     * Matched only by findByRelatedId.
     */
    var relatedId: String = ""
    var restrictAudio: Boolean = false
    var restrictSheet: Boolean = false
    var restrictText: Boolean = false
    var section: Section? = null
    var topics: RealmList<Topic> = RealmList()
    var translators: RealmList<Person> = RealmList()
    var uri: String = ""
    var verses: RealmList<Verse> = RealmList()
    var vocalMusic: MusicCounterpart? = null
    /**
     * Searched alongside nameNormalized in both search methods.
     */
    var searchText: String = ""
    var displayText: String = ""

        companion object {

            /**
             * Base query that every lookup below starts from.
             */
            private fun getQuery(): RealmQuery<Hymn> {
                return query(Hymn::class.java)
            }

            fun getAllForCurrentLanguage(): RealmResults<Hymn> {
                return getQuery().findAll()
            }

            /**
             * An empty number gives an empty list without querying. Otherwise an exact match is
             * tried first, and the lettered variants are tried only if it finds nothing, so "45"
             * falls back to hymns numbered "45a" or "45b".
             */
            fun getByNumber(number: String): List<Hymn> {
                val hymns: List<Hymn>
                if (number.isEmpty()) {
                    hymns = ArrayList()
                } else {
                    hymns = getQuery().equalTo("number", number).findAll()
                    if (hymns.isEmpty()) {
                        return getQuery().equalTo("number", number + "a").or().equalTo("number", number + "b").findAll()
                    }
                }
                return hymns
            }

            /**
             * Looks up one hymn by id. When the id is missing, it logs a custom Answers event
             * naming that id before falling back to the first hymn, so the miss is recorded while
             * callers still receive a Hymn.
             */
            fun findById(id: String): Hymn {
                var hymn = getQuery().equalTo("id", id).findFirst()
                if (hymn == null) {
                    Answers.getInstance().logCustom(CustomEvent("findById Null").putCustomAttribute("id", id))
                    hymn = getQuery().findFirst() //this makes sure a hymn is always returned
                }
                return hymn
            }

            /**
             * Returns null when no hymn has that relatedId.
             */
            fun findByRelatedId(relatedId: String): Hymn? {
                return getQuery().equalTo("relatedId", relatedId).findFirst()
            }

            fun search(normalizedQueryIn: String): List<Hymn> {
                var query = normalizedQueryIn
                val hymns: List<Hymn>
                // Queries of fewer than three characters are not filtered, so every hymn comes
                // back.
                if (query.length < 3) {
                    hymns = getQuery().findAll()
                } else {
                    var number = 0
                    try {
                        // parseInt succeeds only when the whole query is an integer. For "123" the
                        // number is 123 and nothing is left of the query, so only an exact number
                        // match is made below.
                        number = Integer.parseInt(query)
                        //the number was parsed, remove it from the query and tidy up what is left
                        query = query.replace(number.toString(), "").trim().replace(" +", " ")
                    } catch (ex: NumberFormatException) {
                        //the query is not a number
                    }

                    // Name or search-text containment, built once and reused whether or not a
                    // number condition is appended.
                    val partialQuery = getQuery().contains("nameNormalized", query).or()
                            .contains("searchText", query)
                    // A parsed number of 0 or below adds no number condition; with nothing left of
                    // the query, only the number is matched.
                    if (number > 0) {
                        hymns = (if (query.isEmpty()) getQuery() else partialQuery.or()).equalTo("number", number.toString()).findAll()
                    } else {
                        hymns = partialQuery.findAll()
                    }
                }
                return hymns
            }


            /**
             * Unlike search(), this sorts every result ascending by the chosen field and matches
             * numbers with contains rather than equality, so partial numbers also match. The
             * returned query is the normalized text with any extracted number removed.
             */
            fun searchCursor(rawQuery: String, orderByName: Boolean): HymnSearchResult {
                val sortFieldName = if (orderByName) "nameNormalized" else "position"
                var filter = false
                var hymns: RealmResults<Hymn>

                var query = TextUtils.normalize(rawQuery)

                if (query.isEmpty()) {
                    hymns = getQuery().findAllSorted(sortFieldName, true)
                    filter = false
                } else {
                    try {
                        // When the whole query is numeric, it matches hymn numbers containing it,
                        // so "12" also finds "112" and "120a". filter stays false in that case.
                        val number = Integer.parseInt(query)

                        hymns = getQuery().contains("number", number.toString(), false).findAllSorted(sortFieldName, true)
                        filter = false
                    } catch (nfe: NumberFormatException) {
                        // Non-numeric queries shorter than three characters fall through to the
                        // unfiltered list below.
                        if (query.length >= 3) {
                            //at least 3 letters
                            var number = 0

                            // Only the first space-separated word that parses is taken as the
                            // number. For "love 12", number is 12 and the query becomes "love".
                            // replace() removes every occurrence of those digits, not just that
                            // word.
                            for (word in query.split(" ")) {
                                try {
                                    number = Integer.parseInt(word)
                                    //remove the first number found from the query
                                    query = query.replace(number.toString(), "").trim()
                                    break
                                } catch (nfe2: NumberFormatException) {
                                    //this word is not a number, try the next one
                                }

                            }
                            // Punctuation is stripped only for the name and text conditions; the
                            // number condition uses the digits themselves.
                            val partialQuery = TextUtils.removePunctuation(query)
                            // filter is true whenever this branch runs, even if no word parsed
                            // as a number.
                            filter = true
                            var partialHymns = getQuery()
                            if (number > 0) {
                                if (query.length > 0) {
                                    // The group makes a hymn match on its number or on the
                                    // remaining words. For "love 12", that means a number
                                    // containing "12", or a name or search text containing "love".
                                    partialHymns = partialHymns.beginGroup()
                                            .contains("number", number.toString(), false).or()
                                            .contains("nameNormalized", partialQuery, false).or()
                                            .contains("searchText", partialQuery, false).endGroup()
                                } else {
                                    // Only a number was given, so only the number is matched.
                                    partialHymns = partialHymns
                                            .contains("number", number.toString(), false)
                                }
                            } else {
                                partialHymns = partialHymns.beginGroup()
                                        .contains("nameNormalized", partialQuery, false).or()
                                        .contains("searchText", partialQuery, false).endGroup()
                            }

                            hymns = partialHymns.findAllSorted(sortFieldName, true)
                        } else {
                            //too short to filter on, return all hymns
                            hymns = getQuery().findAllSorted(sortFieldName, true)
                            filter = false
                        }
                    }

                }
                // Returns the query as it stands after number removal, so callers see the text
                // that was actually searched.
                return HymnSearchResult(hymns, query, filter)
            }


            /**
             * Builds a link-query path from the index type and matches it exactly. For example,
             * AUTHOR with "p1" becomes equalTo("authors.id", "p1"), and TOPIC with "Faith" becomes
             * equalTo("topics.name", "Faith"). Adapters, arrangers, authors and composers link by
             * id; topics, section and translators link by name.
             */
            fun getHymnList(type: IndexType, identifier: String): List<Hymn> {
                val hymns: List<Hymn>
                var field: String?
                var linkingProperty: String?
                linkingProperty = "id"
                when (type) {
                    IndexType.ADAPTER -> field = "adapters"
                    IndexType.ARRANGER -> field = "arrangers"
                    IndexType.AUTHOR -> field = "authors"
                    IndexType.COMPOSER -> field = "composers"
                    IndexType.TOPIC -> {
                        field = "topics"
                        linkingProperty = "name"
                    }
                    IndexType.SECTION -> {
                        field = "section"
                        linkingProperty = "name"
                    }
                    IndexType.TRANSLATOR -> {
                        field = "translators"
                        linkingProperty = "name"
                    }
                }

                // Every branch of the when assigns field, so the path is always complete here.
                hymns = getQuery().equalTo(field + "." + linkingProperty, identifier).findAll()
                return hymns
            }
        }
}
