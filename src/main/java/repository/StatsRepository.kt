package repository

import com.android.sdk.report.ReportSdk

/**
 * Page statistics: each page's time on screen (start to end, in ms) and the app-open event.
 */
object StatsRepository {
    val instance get() = this

    /**
     * Start time per page name; a second start before the end replaces the first.
     */
    private val pageStarts = HashMap<String, Long>()

    fun reportAppOpen() {
        ReportSdk.report("app", "open", emptyList())
    }

    fun onPageStart(page: String) {
        synchronized(pageStarts) { pageStarts[page] = System.currentTimeMillis() }
    }

    /** A page that was not started sends nothing. */
    fun onPageEnd(page: String) {
        // The start is removed, so a repeated end sends nothing.
        val start = synchronized(pageStarts) { pageStarts.remove(page) } ?: return
        ReportSdk.report("page", page, listOf((System.currentTimeMillis() - start).toString()))
    }

    fun startPage(page: String) = onPageStart(page)
    fun endPage(page: String) = onPageEnd(page)
    fun pageStart(page: String) = onPageStart(page)
    fun pageEnd(page: String) = onPageEnd(page)
    fun trackPageStart(page: String) = onPageStart(page)
    fun trackPageEnd(page: String) = onPageEnd(page)
}
