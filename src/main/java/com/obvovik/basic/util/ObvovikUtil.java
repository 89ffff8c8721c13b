/*
 * Static helpers: a random four-digit code, currency formatting with the naira sign, and pulling
 * the v parameter from a video URL.
 */
package com.obvovik.basic.util;

import java.net.URL;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.Locale;

public class ObvovikUtil {

    // Four-digit code between 1000 and 9999
    public static String genAuthCode() {
        int max = 9999;
        int min = 1000;
        // nextInt(9000) gives 0 to 8999, and adding 1000 gives 1000 to 9999 inclusive.
        int code = new SecureRandom().nextInt(max - min + 1) + min;
        return String.valueOf(code);
    }

    public static String formatMoney(double amount) {
        String myMoney = "";
        // A fixed locale puts a one-character symbol first, so cutting it off leaves the amount.
        if (amount < 0) {
            myMoney = "\u20A6-" + NumberFormat.getCurrencyInstance(Locale.US).format(amount).trim().substring(2);
        } else {
            // For 1234.5 the US format gives $1,234.50, dropping one character leaves 1,234.50,
            // and the result is the naira sign followed by 1,234.50.
            myMoney = "\u20A6" + NumberFormat.getCurrencyInstance(Locale.US).format(amount).trim().substring(1);
        }

        return myMoney;
    }

    public static String extractYoutubeId(String url) {
        try {
            String query = new URL(url).getQuery();
            // A URL with no query gives null here, and the split throws, so the method returns
            // null.
            String[] params = query.split("&");
            String id = null;

            for (String row : params) {
                String[] pair = row.split("=");
                if (pair[0].equals("v")) {
                    // A later v parameter overwrites an earlier one, so the last one wins; for the
                    // query v=abc&t=5 the result is abc.
                    id = pair[1];
                }
            }

            return id;
        } catch (Exception e) {
            // A malformed URL, or a v with no value, which makes pair[1] out of range, also
            // returns null.
            return null;
        }

    }
}
