/*
 * Computes MD5 digests of byte arrays, strings, files and streams and renders them as 32-character
 * lowercase hex. md5Bytes clones a single digest prototype built in the static initializer, while
 * md5Stream and md5Hex create their own MessageDigest on each call. Failures surface as null,
 * except in md5Hex, which returns an empty string.
 */
package selviria.device;

import com.yl.lib.privacy_replace.PrivacyFileInputStream;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Utils {

    private static final String TAG = "MD5Utils";

    /**
     * 100 KiB read buffer used by md5Stream.
     */
    public static final int BUFFER_SIZE = 100 * 1024;

    private static MessageDigest digest;

    public static void closeQuietly(Closeable cb) {
        if (cb != null) {
            try {
                cb.close();
            } catch (IOException ignore) {
            }
        }
    }

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // should not happen
            e.printStackTrace();
        }
    }

    public static String md5Bytes(byte[] bytes) {
        MessageDigest localDigest;
        try {
            // Cloning gives each call its own digest state, so concurrent callers do not mix input
            // through the shared prototype.
            localDigest = (MessageDigest) digest.clone();
        } catch (CloneNotSupportedException cse) {
            // should not happen
            cse.printStackTrace();
            return null;
        }
        localDigest.update(bytes);
        byte[] digest = localDigest.digest();
        return toHex(digest);
    }

    public static String md5Text(String string) {
        // getBytes uses the platform default charset, so non-ASCII text hashes as that charset
        // encodes it.
        return md5Bytes(string.getBytes());
    }

    public static String md5File(final File file) {
        // Returns null for a null or missing file and for any read error. The stream opened here
        // is always closed in finally.
        if (file == null || !file.exists())
            return null;

        PrivacyFileInputStream fileInputStream = null;
        try {
            fileInputStream = new PrivacyFileInputStream(file);
            return md5Stream(fileInputStream);
        } catch (Exception ex) {
            return null;
        } finally {
            closeQuietly(fileInputStream);
        }
    }

    /**
     * 高速MD5
     */
    public static String md5Stream(final InputStream inputStream) {
        // Reads to the end but does not close the caller's stream; md5File closes the one it
        // opens.
        if (inputStream == null)
            return null;

        try {
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hashcode = new StringBuilder(32);
            byte[] buf = new byte[BUFFER_SIZE];
            int len = -1;
            while ((len = bis.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            byte[] hash = digest.digest();
            for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
                // padding to two: byte 0x0a gives 266, then "10a", then "0a".
                hashcode.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
            }
            return hashcode.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * convert byte array to hex string, using lowercase.
     */
    public static String toHex(byte[] bytes) {
        String result = "";
        String tmp;

        for (int n = 0; n < bytes.length; n++) {
            tmp = Integer.toHexString(bytes[n] & 0xFF);
            // Pads single-digit values: byte 0x05 gives "5", which is emitted as "05".
            if (tmp.length() == 1) result += "0";
            result += tmp;
        }

        return result;
    }

    public static String md5Hex(String oriStr) {
        String result = new String();
        try {
            //指定算法类型
            MessageDigest md = MessageDigest.getInstance("MD5");
            //进行散列运算
            md.update(oriStr.getBytes());
            //获取运算结果
            byte b[] = md.digest();

            //二进制转16进制
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Negative bytes are shifted into 0..255: -1 becomes 255, which is written as
                // "ff".
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
