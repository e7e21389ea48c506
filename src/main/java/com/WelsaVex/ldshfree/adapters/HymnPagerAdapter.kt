/*
 * Pages through every hymn of the current language, giving the pager one fragment per hymn, and
 * maps hymn ids to page indexes.
 */
package com.WelsaVex.ldshfree.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.fragment.HymnSheetFragment
import com.WelsaVex.ldshfree.fragment.HymnTextFragment

import io.realm.RealmResults

class HymnPagerAdapter(fm: FragmentManager): FragmentStatePagerAdapter(fm) {
    /**
     * Queried once when the adapter is built; getCount, getItem and both lookups index this same
     * result.
     */
    private val hymns: RealmResults<Hymn> = Hymn.getAllForCurrentLanguage()

    override fun getItem(index: Int): Fragment {
        val hymn = hymns[index]
        // The lyrics preference wins over everything else; without it, a hymn with restrictSheet
        // gets text plus a warning instead of its sheet.
        return if (Prefs.preferLyrics()) {
            HymnTextFragment().setHymn(hymn)
        } else if (hymn.restrictSheet) {
            HymnTextFragment().setHymn(hymn).showNoSheetWarning()
        } else {
            HymnSheetFragment().setHymn(hymn)
        }
    }

    override fun getCount(): Int {
        return hymns.size
    }

    fun getIndexForId(hymnId : String) : Int {
        for (i in 0..(hymns.size - 1)) {
            if (hymns[i].id == hymnId) {
                return i
            }
        }
        // An id that matches no hymn falls back to the first page.
        return 0
    }

    fun getHymnAtIndex(index: Int): Hymn {
        return hymns[index]
    }
}
