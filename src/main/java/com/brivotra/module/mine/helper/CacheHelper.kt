/*
 * Measures a folder's total size as text and empties the cache directory. The size is summed
 * recursively over every file, then shown with two decimals in KB, MB or GB.
 */
package com.brivotra.module.mine.helper

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * Size and clearing of the app's cache folder, as shown on the settings page.
 */
object CacheHelper {

    fun getCacheSize(dir: File?): String {
        return formatSize(folderSize(dir))
    }

    fun clearCache(context: Context) {
        // Deletes the children, not the cache directory itself. A null listing leaves everything
        // in place.
        context.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun folderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    private fun formatSize(bytes: Long): String {
        val kb = bytes / 1024.0
        // Steps of 1024: 1536 bytes gives "1.50 KB" and 0 gives "0.00 KB". Locale.US fixes the dot
        // as the decimal separator.
        if (kb < 1024) return String.format(Locale.US, "%.2f KB", kb)
        val mb = kb / 1024
        if (mb < 1024) return String.format(Locale.US, "%.2f MB", mb)
        return String.format(Locale.US, "%.2f GB", mb / 1024)
    }
}
