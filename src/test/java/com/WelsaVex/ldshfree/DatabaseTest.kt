/*
 * Checks the hymn and person queries against the fixed hymn data the test app holds. It covers
 * search by number and by words, lookup by number, the hymn lists behind each index type, the role
 * and order of people lists, the restriction to the chosen language, and the letter headers the
 * list adapters show. AppTestRunner runs each test in its own sandbox, so the language switch in
 * one test does not carry into the others.
 */
package com.WelsaVex.ldshfree

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.WelsaVex.ldshfree.adapters.PersonListAdapter
import com.WelsaVex.ldshfree.adapters.TopicListAdapter
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.database.IndexType
import com.WelsaVex.ldshfree.database.Person
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class DatabaseTest {
    private fun numbers(hymns: List<Hymn>) = hymns.map { it.number }

    @Test
    fun searchCursorBranches() {
        // An empty query returns all eight hymns in numeric order. 5a and 5b sit between 5 and 12,
        // and 112 comes last rather than after 1 as string order would put it.
        val all = Hymn.searchCursor("", false)
        assertEquals(listOf("1", "2", "3", "4", "5a", "5b", "12", "112"), numbers(all.hymns))
        assertFalse(all.filter)
        // a number matches the hymn numbers that contain it, and filters nothing by words
        val numeric = Hymn.searchCursor("12", true)
        assertEquals(listOf("12", "112"), numbers(numeric.hymns))
        assertFalse(numeric.filter)
        // words are normalised and matched in names and lyrics, without case; a number among them
        // is taken out and matched too
        val words = Hymn.searchCursor("  DÓOR ", false)
        assertEquals(listOf("5a", "5b"), numbers(words.hymns))
        assertEquals("DOOR", words.query)
        assertTrue(words.filter)
        // From "hills 2" the 2 is pulled out as a number and matches 2, 12 and 112 by containment,
        // while only "hills" remains as the word query.
        val withNumber = Hymn.searchCursor("hills 2", false)
        assertEquals(listOf("2", "12", "112"), numbers(withNumber.hymns))
        assertEquals("hills", withNumber.query)
        // fewer than three letters list every hymn
        val short = Hymn.searchCursor("ri", false)
        assertEquals(8, short.hymns.size)
        assertFalse(short.filter)
        // search() takes a query of three digits as the hymn's number
        assertEquals(listOf("112"), numbers(Hymn.search("112")))
    }

    @Test
    fun getByNumberFallsBackToTheAAndBPair() {
        // No hymn is numbered exactly 5, so the lookup falls back to 5a and 5b. 12 matches exactly
        // without bringing in 112, and an empty or unknown number gives an empty list.
        assertEquals(listOf("5a", "5b"), numbers(Hymn.getByNumber("5")))
        assertEquals(listOf("12"), numbers(Hymn.getByNumber("12")))
        assertTrue(Hymn.getByNumber("").isEmpty())
        assertTrue(Hymn.getByNumber("9").isEmpty())
    }

    @Test
    fun getHymnListForEachIndexType() {
        // Each index type filters by its own key: people by an id such as en-p3, topics and
        // sections by name. No hymn lists en-p1 as arranger or adapter.
        assertEquals(listOf("2", "4", "112"), numbers(Hymn.getHymnList(IndexType.AUTHOR, "en-p3")))
        assertEquals(listOf("3", "5b"), numbers(Hymn.getHymnList(IndexType.COMPOSER, "en-p5")))
        assertEquals(listOf("3", "5a", "112"), numbers(Hymn.getHymnList(IndexType.TOPIC, "Home")))
        assertEquals(listOf("5a", "5b", "12"), numbers(Hymn.getHymnList(IndexType.SECTION, "Prayer and Thanks")))
        assertTrue(Hymn.getHymnList(IndexType.ARRANGER, "en-p1").isEmpty())
        assertTrue(Hymn.getHymnList(IndexType.ADAPTER, "en-p1").isEmpty())
    }

    @Test
    fun peopleListsKeepToTheirRoleAndOrder() {
        // Each list holds only people with the given role. The flag picks the name form that the
        // list is sorted by: true gives last-first, false gives first-last.
        assertEquals(listOf("Bell, Anna", "Farrow, Edith", "Irving, Helen"),
            Person.getPeopleList(IndexType.AUTHOR, true).map { it.sortNameLastFirst })
        assertEquals(listOf("Carl Dunmore", "George Ashby", "Helen Irving"),
            Person.getPeopleList(IndexType.COMPOSER, false).map { it.sortNameFirstLast })
    }

    @Test
    fun queriesKeepToTheChosenLanguage() {
        // Switching to Spanish narrows every query to the three Spanish hymns. The accent-free
        // "rio" still finds a name written with í, and only composers of Spanish hymns remain.
        Prefs.setChosenLanguage(App.Language.ES)
        assertEquals(listOf("1", "2", "3"), numbers(Hymn.getAllForCurrentLanguage()))
        assertEquals("Luz de la mañana", Hymn.getByNumber("1").single().name)
        assertTrue(Hymn.getByNumber("5").isEmpty())
        assertEquals(listOf("Río de los días"), Hymn.searchCursor("rio", false).hymns.map { it.name })
        assertEquals(listOf("Carl Dunmore"), Person.getPeopleList(IndexType.COMPOSER, false).map { it.sortNameFirstLast })
    }

    @Test
    fun letterHeadersShowWhereTheFirstLetterChanges() {
        // Rows are inflated into a throwaway parent. A hidden header maps to an empty string, so
        // the result shows which rows start a new letter.
        val parent = FrameLayout(App.context)
        val headers = { adapter: android.widget.ArrayAdapter<*> ->
            (0 until adapter.count).map {
                val header = adapter.getView(it, null, parent).findViewById(R.id.header) as TextView
                if (header.visibility == View.VISIBLE) header.text.toString() else ""
            }
        }
        // Gratitude follows Grace under the same letter G, so its header stays hidden.
        assertEquals(listOf("E", "G", "", "H", "M", "P"), headers(TopicListAdapter(App.context)))
        val people = PersonListAdapter(App.context)
        // Person headers come out in lowercase. Composers sorted last-first give a, d, i, and
        // authors sorted first-last give a, e, h.
        people.setType(IndexType.COMPOSER, true)
        assertEquals(listOf("a", "d", "i"), headers(people))
        people.setType(IndexType.AUTHOR, false)
        assertEquals(listOf("a", "e", "h"), headers(people))
    }
}
