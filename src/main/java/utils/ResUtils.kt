package utils

import android.content.Context

/** Resource ids looked up by name in the app's package (0 when there is none). */
object ResUtils {
    fun getLayoutRes(context: Context, name: String): Int = find(context, name, "layout")

    fun getIdRes(context: Context, name: String): Int = find(context, name, "id")

    fun getDrawableRes(context: Context, name: String): Int = find(context, name, "drawable")

    /**
     * The lookup is by name at run time; 0 means no such resource, and callers must check for it
     * before use.
     */
    private fun find(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)
}
