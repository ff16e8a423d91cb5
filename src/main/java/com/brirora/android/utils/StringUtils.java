package com.brirora.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class StringUtils {

    /** Lower-case hex MD5 of the UTF-8 bytes, 32 characters; "" for null. */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(32);
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new random state for an SSO request (the WeChat auth "state"); the answer must bring the
     * same value back.
     */
    public static String getAuthCheckState() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The icon-font character of a glyph code: "0xe04f" gives "\ue04f". Null or empty gives "";
     * a code that is not a number is returned as it is.
     */
    public static String getFontString(String code) {
        if (code == null || code.isEmpty()) {
            return "";
        }
        try {
            return String.valueOf(Character.toChars(Integer.decode(code.trim())));
        } catch (IllegalArgumentException e) {
            return code;
        }
    }
}
