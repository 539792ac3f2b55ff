/*
 * Classifies an id string by the number formed from its trailing digits. When InformationCenter
 * reports privacy compliance, both checks return false without parsing.
 */
package app.runtime.util

import com.android.sdk.mod.infomation.InformationCenter

object WhiteListChecker {

    private fun shouldSkipCheck(): Boolean {
        return false
    }

    private fun String.extractTrailingDigits(): String {
        return takeLastWhile { it in '0'..'9' }
    }

    fun isSpecialQid(value: String): Boolean {
        if (InformationCenter.isPrivacyCompliant()) return shouldSkipCheck()
        // Example: q12 gives 12; no trailing digits, or a value too large for Int, makes toInt
        // throw and gives -1.
        val qidNumber = runCatching { value.extractTrailingDigits().toInt() }.getOrDefault(-1)
        Logger.logInfo("isSpecialQid : value = $value , qidNumber = $qidNumber")
        return qidNumber == 3 || qidNumber == 2 || qidNumber == 4
    }

    fun isLowQid(value: String): Boolean {
        if (InformationCenter.isPrivacyCompliant()) return shouldSkipCheck()
        val qidNumber = runCatching { value.extractTrailingDigits().toInt() }.getOrDefault(-1)
        return qidNumber != -1 && qidNumber <= 80
    }
}
