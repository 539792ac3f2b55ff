package configs

import android.content.Context
import android.content.SharedPreferences
import com.lib.common.Kue

/** Name of the app's own preferences file (Kue.prefsName is this name). */
const val KUE_PREFS = "kue_prefs"

/**
 * The app's preferences: one store under the names the callers use.
 */
fun kuePreferences(context: Context? = null): SharedPreferences =
    KUE_PREFS.kuePreferences(context)

/**
 * All these aliases return the same kue_prefs file; a null context falls back to Kue.context.
 */
fun prefs(context: Context? = null): SharedPreferences = kuePreferences(context)
fun preferencesOf(context: Context? = null): SharedPreferences = kuePreferences(context)
fun getPrefs(context: Context? = null): SharedPreferences = kuePreferences(context)
/**
 * The JVM name keeps this extension from clashing with kuePreferences(Context?) above, which has
 * the same JVM signature.
 */
@JvmName("kuePreferencesOf")
fun Context.kuePreferences(): SharedPreferences = kuePreferences(this)
val Context.preferences: SharedPreferences get() = kuePreferences(this)

/** The preferences file named by this string. */
fun String.kuePreferences(context: Context? = null): SharedPreferences =
    (context ?: Kue.context).getSharedPreferences(this, Context.MODE_PRIVATE)

/** Push client ids per vendor (OPPO_CID, VIVO_CID, HUAWEI_CID, XM_CID). */
fun cidPreferences(context: Context? = null): SharedPreferences = "kue_cid".kuePreferences(context)

/** Ad strategy per scene, as Gson JSON of AdStrategyEntity. */
fun strategyPreferences(context: Context? = null): SharedPreferences = "kue_strategy".kuePreferences(context)
