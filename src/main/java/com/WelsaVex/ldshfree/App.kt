/*
 * Sets up process-wide state when the application starts and routes language changes through the
 * rest of the app. onCreate stores the application context in the companion object, initializes
 * drawing, colour and PDF helpers, and optionally enables crash reporting. It then runs first-run
 * and version-upgrade handling before extracting hymns and installing the default Realm
 * configuration. Language display names and the query helper both depend on that stored context,
 * the Realm configuration and the language saved in Prefs.
 */
package com.WelsaVex.ldshfree

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.WelsaVex.ldshfree.activity.SelectionActivity
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.utils.BusProvider
import com.WelsaVex.ldshfree.utils.CacheUtils
import com.WelsaVex.ldshfree.utils.HymnExtractor
import com.WelsaVex.ldshfree.utils.Px
import com.WelsaVex.ldshfree.utils.RenderQueue
import com.WelsaVex.ldshfree.widgets.color.ColorScheme
import com.crashlytics.android.Crashlytics
import com.epapyrus.plugpdf.core.PDFDocument
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmObject
import io.realm.RealmQuery
import java.util.Locale
import kotlin.io.deleteRecursively

class App : Application() {

    class LanguageChangeEvent

    override fun onCreate() {
        super.onCreate()

        Px.init(this)
        // Language.toString reads its display name through this context, so it must be set before
        // any language is shown.
        context = this

        ColorScheme.init()

        PDFDocument.validateLicense("PLUGPDF_LICENSE_KEY_PLACEHOLDER", "com.WelsaVex.ldshfree", "2.5.1")

        PDFDocument.pdfInit(this)

        if (Prefs.reportCrashes()) {
            Log.v("LDS Hymns with Notes", "Release build | Crash reporting enabled")
            Fabric.with(this, Crashlytics())
        } else {
            Log.v("LDS Hymns with Notes", "Release build | Crash reporting disabled")
        }


        onFirstRun()
        onVersionUpgrade()

        HymnExtractor.extract()

        // query() opens instances through this default configuration, so it cannot be used before
        // onCreate reaches this point.
        val realmConfig = RealmConfiguration.Builder(context).build()
        Realm.setDefaultConfiguration(realmConfig)
    }

    private fun onFirstRun() {
        if (Prefs.isFirstRun) {
            // A first run deletes the whole app-specific external files directory; a null result,
            // which Android returns when storage is unavailable, skips the delete.
            getExternalFilesDir(null)?.deleteRecursively()


            // Get device language if supported
            var lang = App.Language.EN
            val langStr = Locale.getDefault().language.toUpperCase(Locale.US)
            try {
                // valueOf throws for any code without a matching constant; for example "de"
                // becomes "DE" and falls back to EN.
                lang = App.Language.valueOf(langStr)
                Log.i("LDS Hymns", "Setting supported language: $langStr")
            } catch (e: Exception) {
                Log.e("LDS Hymns", "Unsupported language $langStr, defaulting to EN")
            }
            Prefs.setChosenLanguage(lang)

            Prefs.setFirstRunComplete()
        }
    }

    private fun onVersionUpgrade() {
        try {
            val lastVersion = Prefs.lastAppVersion
            val currentVersion = packageManager.getPackageInfo(packageName, 0).versionCode
            if (lastVersion != currentVersion) {
                HymnExtractor.refreshDatabases()
                Prefs.setLastAppVersion(currentVersion)
                // Only the last two decimal digits of the previous version code count: 139 gives
                // 39 and clears the cache, 140 gives 40 and does not, and a single-digit code such
                // as 5 gives 5 and clears it.
                if (lastVersion.toString().takeLast(2).toInt() <= 39) {
                    Log.v("LDS Hymns", "Naming schema updated. Clearing cache...")
                    CacheUtils.clearCache()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            Log.e("LDS Hymns", "Error performing onVersionUpgrade()")
        }
    }

    /**
     * Each constant pairs a bundled PDF file name with a string resource for its display name; the
     * constant's name is what query() filters on.
     */
    enum class Language(val pdfPath: String, private val languageNameId: Int) {
        EN("pdf_en.pdf", R.string.nameEng),
        ES("pdf_es.pdf", R.string.nameSpan),
        FR("pdf_fr.pdf", R.string.nameFr),
        PT("pdf_pt.pdf", R.string.namePor);

        override fun toString(): String {
            return context.getString(languageNameId)
        }
    }

    companion object {
        lateinit var context: Context

        fun changeLanguage(lang: Language, hymn: Hymn? = null) {
            // Choosing the language that is already active does nothing.
            if (lang != Prefs.chosenLanguage) {
                RenderQueue.reset()

                BusProvider.getInstance().post(LanguageChangeEvent())

                Prefs.setChosenLanguage(lang)

                val i = Intent(context, SelectionActivity::class.java)
                // Android requires NEW_TASK when an activity is started from a non-activity
                // context such as this application context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (hymn != null) {
                    i.putExtra("related_id", hymn.relatedId)
                }
                context.startActivity(i)
            }
        }
    }
}

// Models with a "language" field are limited to the chosen language
fun <E : RealmObject> query(clazz: Class<E>): RealmQuery<E> {
    var hasLanguage = false
    // declaredFields covers only fields declared on clazz itself, so a language field inherited
    // from a superclass is not detected.
    for (field in clazz.declaredFields) {
        if (field.name == "language") {
            hasLanguage = true
            break
        }
    }

    var query = Realm.getDefaultInstance().where(clazz)
    if (hasLanguage) {
        // Compares against the enum constant name, such as "EN", so stored language values must
        // use those names.
        query = query.equalTo("language", Prefs.chosenLanguage.name)
    }
    return query
}
