/*
 * Helpers for checking that a directory is usable and for computing the MD5 digest of a stream as
 * a hex string.
 */
package com.torvizo.wkupdate.lib;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileUtils {
    static boolean ensureWritableDir(File dir) {
        // An existing path that is not a directory fails here; a missing one is created along with
        // any missing parent directories.
        boolean result = dir.exists() ? dir.isDirectory() : dir.mkdirs();
        return result ? dir.canWrite() : false;
    }

    /**
     * Reads the stream to its end and always closes it, even when reading throws.
     */
    public static String md5Hex(InputStream inputStream) throws Exception {
        final String MD5 = "MD5";
        final int size = 2048;
        String md5Str = "";

        MessageDigest messageDigest = MessageDigest.getInstance(MD5);
        messageDigest.reset();

        byte[] buffer = new byte[size];
        int readNum = 0;
        try {
            while ((readNum = inputStream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, readNum);
            }
        } finally {
            inputStream.close();
        }

        byte[] digest = messageDigest.digest();
        StringBuilder sb = new StringBuilder("");
        if (digest != null && digest.length > 0) {
            for (int i = 0; i < digest.length; i++) {
                // The shift binds tighter than the mask, so each byte becomes two lowercase hex
                // digits, high nibble first. For example, byte 0xA5 gives "a" then "5", and the
                // 16-byte digest gives 32 characters.
                sb.append(Integer.toHexString(0xF & digest[i] >> 4));
                sb.append(Integer.toHexString(0xF & digest[i]));
            }
            md5Str = sb.toString();
        }

        return md5Str;
    }
}
