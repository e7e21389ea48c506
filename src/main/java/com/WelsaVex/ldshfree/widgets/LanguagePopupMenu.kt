/*
 * Fills the popup's items once, at construction. With a hymn, it lists the languages of other
 * stored hymns sharing its relatedId. Otherwise it lists every App.Language except
 * Prefs.chosenLanguage.
 */
package com.WelsaVex.ldshfree.widgets

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu

import com.WelsaVex.ldshfree.App
import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.database.Hymn

import io.realm.Realm

class LanguagePopupMenu(context: Context, anchor: View, var hymn: Hymn? = null) : PopupMenu(context, anchor){

    init{
        val m = this.getMenu()

        val languages =
                if ( hymn != null ) {
                    val hymns = Realm.getDefaultInstance().where(Hymn::class.java).equalTo("relatedId", hymn!!.relatedId).notEqualTo("id",hymn!!.id).findAll()
                    // valueOf throws if a stored language string matches no enum constant.
                    hymns.map{ App.Language.valueOf(it.language) }
                }else{
                    App.Language.values().toList().filter { it != Prefs.chosenLanguage }
                }

        for ( l in languages ){
            val mi = m.add(l.toString())
            // Returning false leaves the click unconsumed by this listener.
            mi.setOnMenuItemClickListener { if (hymn == null) App.changeLanguage(l) else App.changeLanguage(l, hymn); false }
        }
    }
}
