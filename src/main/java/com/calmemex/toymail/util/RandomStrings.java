package com.calmemex.toymail.util;

import java.util.Random;

public class RandomStrings {

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final String ALPHANUMERICAL_CHARSET =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    /**
     * Returns a random alphanumerical string with the given length.
     */
    public static String randomAlphanumeric(int length) {
        // Lengths below 1 are rejected. Each character is drawn uniformly from the 36 digits and
        // uppercase letters.
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        char[] buffer = new char[length];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = ALPHANUMERICAL_CHARSET.charAt(
                    RANDOM.nextInt(ALPHANUMERICAL_CHARSET.length()));
        }
        return new String(buffer);
    }
}
