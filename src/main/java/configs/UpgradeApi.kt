/*
 * Holds an upgrade host and two paths that share the /api/outer/uncheck prefix.
 */
package configs

/**
 * 版本更新 API 配置。
 */
object UpgradeApi {
    val baseUrl: String = "https://api-upgrade.app.example"
    const val checkPath = "/api/outer/uncheck/app/versionControl/check"
    const val reportPath = "/api/outer/uncheck/app/versionControl/report"
}
