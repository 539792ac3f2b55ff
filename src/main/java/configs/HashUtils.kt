/*
 * Provides a SHA-1 hex digest of a string and a random five-letter lowercase string. sha1 hashes
 * the string's bytes in the platform default charset and passes the digest to toHex. If SHA-1 is
 * unavailable, it prints the stack trace and returns null.
 */
package configs

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random

object HashUtils {

    /**
     * sha1摘要，返回40位十六进制字符串
     * @param strSrc
     * @return
     */
    fun sha1(strSrc: String): String? {
        var messageDigest: MessageDigest? = null
        var encodeStr: String? = null
        val bt: ByteArray = strSrc.toByteArray()        //需要转换成二进制数据
        try {
            messageDigest = MessageDigest.getInstance("SHA-1")
            if (messageDigest != null) {
                messageDigest.update(bt)
                encodeStr = toHex(messageDigest.digest())      //计算摘要并转换成十六进制字符串
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return encodeStr
    }

    /**
     * 将字节数组转换为十六进制字符串
     * @param bts 字节数组
     * @return 十六进制字符串
     */
    private fun toHex(bts: ByteArray): String {
        var des = ""
        var tmp: String? = null

        for (element:Byte in bts) {
            // Masking with 0xFF maps a negative byte into 0–255, so -1 becomes 255 and then "ff";
            // a value under 16, such as 10, gives "a" and is padded to "0a", so each byte yields
            // exactly two characters.
            tmp = Integer.toHexString(element.toInt() and 0xFF)
            if (tmp.length == 1) {
                des += "0"
            }
            des += tmp
        }

        return des
    }

    // 生成5位随机小写字母
    fun randomLetters():String{
        val random= Random()
        val sff= StringBuffer()
        // The range 0..4 is inclusive, which gives five letters, and nextInt(26) picks an index
        // from 0 to 25 into the alphabet.
        for (i:Int in 0..4){
            sff.append("abcdefghijklmnopqrstuvwxyz"[random.nextInt(26)])
        }
        return sff.toString()
    }

}
