/*
 * Sorts a nonce with a fixed tag and salt, joins them, and hashes via HashUtils.sha1.
 */
package configs

object RequestSigner {
    private fun sign(nonce: String): String {
        val ss = arrayOf(nonce, "newhead", Constants.signSalt.salt)
        ss.sort()
        val sb = StringBuilder()
        for (i in 0..2) {
            sb.append(ss[i])
        }
        return HashUtils.sha1(sb.toString()) ?: ""
    }
}
