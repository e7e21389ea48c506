/*
 * Builds analytics parameter maps for hymn-selection and hymn-reload events. Each map identifies
 * the hymn by the chosen language's string form, " | ", and the hymn number. Selection events also
 * carry the hymn's related id and the source enum's name, such as select_by_index.
 */
package com.WelsaVex.ldshfree.utils

import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.database.Hymn
import java.util.HashMap

object FlurryHelper {


    /**
     * Builds the event parameters for a selected hymn.
     */
    fun recordHymnSelected(source: HymnSelectionSource, hymn: Hymn)
    {
        val eventParams: MutableMap<String, Any?> = HashMap()

        eventParams["id"]= "${Prefs.chosenLanguage} | ${hymn.number}"
        eventParams["related_id"]= hymn.relatedId

        val selectionParams: MutableMap<String, Any?> = HashMap()

        selectionParams["id"]= "${Prefs.chosenLanguage} | ${hymn.number}"
        selectionParams["source"]= source.name
        selectionParams["related_id"]= hymn.relatedId
    }

    enum class HymnSelectionSource
    {
        select_by_number,
        select_by_name,
        select_by_index
    }
    /**
     * Builds the event parameters for a reloaded hymn.
     */
    fun recordHymnReloaded(hymn: Hymn)
    {
        val eventParams: MutableMap<String, Any?> = HashMap()

        eventParams["id"]= "${Prefs.chosenLanguage} | ${hymn.number}"
    }
}
