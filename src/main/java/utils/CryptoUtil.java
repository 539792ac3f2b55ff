package utils;

import com.yl.lib.privacy_replace.PrivacyFile;
import com.yl.lib.privacy_replace.PrivacyFileInputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    public static void encryptStream(String key, InputStream inputStream, OutputStream outputStream) throws Throwable {
        if (key != null && inputStream != null) {
            byte[] keyBytes = key.getBytes("UTF-8");
            // 密钥截断或补零为16字节
            byte[] keyData = new byte[16];
            System.arraycopy(keyBytes, 0, keyData, 0, Math.min(keyBytes.length, 16));
            encryptWithKey(keyData, inputStream, outputStream);
        }
    }

    public static void decryptStream(String key, InputStream inputStream, OutputStream outputStream) throws Throwable {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
        byte[] buffer = new byte[1000];

        int len;
        while((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }

        inputStream.close();
        byte[] result = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        writeBytes(decryptBytes(key, result), outputStream);
    }

    public static String decryptToString(String key, byte[] result) throws Throwable {
        return key != null && result != null ? new String(decryptAes(key.getBytes("UTF-8"), result), "UTF-8") : null;
    }

    public static byte[] decryptBytes(String key, byte[] result) throws Throwable {
        return key != null && result != null ? decryptAes(key.getBytes("UTF-8"), result) : null;
    }

    private static Cipher getCipher(String algo, String provider) throws Throwable {
        Cipher cipher = null;

        try {
            if (provider != null && !provider.isEmpty()) {
                Provider p = Security.getProvider(provider);
                if (p != null) {
                    cipher = Cipher.getInstance(algo, p);
                }
            }
        } catch (Throwable ignored) {
        }

        if (cipher == null) {
            cipher = Cipher.getInstance(algo, provider);
        }

        return cipher;
    }

    public static void encryptWithKey(byte[] keyData, InputStream inputStream, OutputStream outputStream) throws Throwable {
        SecretKeySpec keySpec = new SecretKeySpec(keyData, "AES");
        Cipher cipher = getCipher("AES/ECB/PKCS7Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
        byte[] buffer = new byte[1024];
        int count = inputStream.read(buffer);

        while(count != -1) {
            cipherOutputStream.write(buffer, 0, count);
            count = inputStream.read(buffer);
        }

        cipherOutputStream.flush();
        byte[] finalData = cipher.doFinal();
        if (finalData != null) {
            outputStream.write(finalData);
            outputStream.flush();
        }
    }

    public static void writeBytes(byte[] result, OutputStream outputStream) {
        BufferedOutputStream bufferedOutputStream = null;

        try {
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedOutputStream.write(result);
            bufferedOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public static byte[] readBytes(String filePath) {
        PrivacyFile privacyFile = new PrivacyFile(filePath);
        InputStream inputStream = null;

        byte[] bytes;
        try {
            inputStream = new PrivacyFileInputStream(privacyFile);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];

            int len;
            while((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }

            inputStream.close();
            byte[] result = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            bytes = result;
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        }

        return bytes;
    }

    public static byte[] decryptAes(byte[] keyData, byte[] encrypted) throws Throwable {
        if (keyData != null && encrypted != null) {
            byte[] key = new byte[16];
            System.arraycopy(keyData, 0, key, 0, Math.min(keyData.length, 16));
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = getCipher("AES/EC" + ("B") + '/' + ("No") + ("Padding"), "BC");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decrypted = new byte[cipher.getOutputSize(encrypted.length)];
            int ctLen = cipher.update(encrypted, 0, encrypted.length, decrypted, 0);
            cipher.doFinal(decrypted, ctLen);
            return decrypted;
        } else {
            return null;
        }
    }
}
