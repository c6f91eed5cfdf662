/*
 * Computes lowercase hexadecimal MD5 digests of a string, a file or any stream. hashString and
 * hashFile wrap their input in a stream and pass it to hashStream, which reads 1 KB chunks into
 * the digest and converts the result with toHex. Any failure is printed and returned as null
 * rather than thrown.
 */
package com.bokecc.basic.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Hasher {

    private static Md5Hasher instance = null;

    private Md5Hasher() {
    }

    /**
     * Every call creates a new instance and overwrites the static field. The object keeps no
     * per-call state between hashes.
     */
    public static Md5Hasher getInstance() {
        Md5Hasher ret = null;
        try {
            instance = new Md5Hasher();
            ret = instance;
        } catch (Exception e) {

        }
        return ret;
    }

    public String hashString(String info) {
        String result = null;
        ByteArrayInputStream bis = null;
        try {
            // getBytes uses the platform default charset, so non-ASCII text hashes the bytes of
            // that charset. A null info throws inside the try and yields null.
            bis = new ByteArrayInputStream(info.getBytes());
            result = hashStream(bis);
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String hashFile(String filePath) {
        String result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            result = hashStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String hashStream(InputStream is) {
        String result = null;
        BufferedInputStream bis = null;
        MessageDigest digest = null;
        int length = 0;
        byte[] temp = new byte[1024];
        try {
            digest = MessageDigest.getInstance("MD5");

            bis = new BufferedInputStream(is);
            // Each chunk updates the digest with only the bytes actually read, and -1 at end of
            // stream ends the loop. An empty stream still gives the MD5 of zero bytes.
            while ((length = bis.read(temp)) > 0) {
                digest.update(temp, 0, length);
            }

            // Closing the buffered wrapper also closes the caller's stream, so the later close in
            // hashFile or hashString acts on an already closed stream.
            bis.close();
            result = toHex(digest.digest());
        } catch (Exception e) {
            if (bis != null)
                try {
                    bis.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            e.printStackTrace();
        }

        return result;
    }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private String toHex(byte[] data) {
        // Writes two hex characters per byte, high nibble first: byte 0x3A becomes "3a". Masking
        // before the unsigned shift keeps negative bytes within index 0 to 15.
        final StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            r.append(digits[(b & 0xf0) >>> 4]);
            r.append(digits[b & 0x0f]);
        }
        return r.toString();
    }

    private char digits[] = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
