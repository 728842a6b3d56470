/*
 * Null-tolerant emptiness checks, plus random strings drawn from SecureRandom over fixed
 * alphabets.
 */
package com.tornevel.sdk.utils;

import java.security.SecureRandom;

public class StringUtils {
    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Unlike isEmpty, a string of only spaces counts here: "  " is blank but not empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * count random letters: lower case only, or mixed case.
     */
    public static String randomLetters(int count, boolean mixedCase) {
        return random(count, mixedCase ? LOWER + UPPER : LOWER);
    }

    /**
     * count random letters and digits: lower case only, or mixed case.
     */
    public static String randomChars(int count, boolean mixedCase) {
        // Lower case with digits gives 36 symbols; mixed case with digits gives 62.
        return random(count, (mixedCase ? LOWER + UPPER : LOWER) + DIGITS);
    }

    private static String random(int count, String alphabet) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // Each character is drawn independently and uniformly; count 0 gives "", and a
            // negative count throws when the StringBuilder is sized.
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
