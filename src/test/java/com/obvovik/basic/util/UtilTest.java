/*
 * Plain JUnit checks of ObvovikUtil: money formatting that stays the same whatever the device
 * locale, taking the last v parameter from a video URL (null when there is none or the text is not
 * a URL), and four-digit auth codes.
 */
package com.obvovik.basic.util;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.*;

public class UtilTest {

    @Test
    public void formatMoney() {
        Locale locale = Locale.getDefault();
        try {
            for (Locale device : new Locale[]{Locale.US, Locale.FRANCE}) {
                Locale.setDefault(device);
                // Under both the US and the France default, the text keeps comma grouping and a
                // decimal dot, and a minus sign comes after the currency sign.
                assertEquals("\u20A645,000.00", ObvovikUtil.formatMoney(45000));
                assertEquals("\u20A6-2,000.50", ObvovikUtil.formatMoney(-2000.5));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void extractYoutubeId() {
        assertEquals("b2", ObvovikUtil.extractYoutubeId("https://www.youtube.com/watch?v=a1&t=5&v=b2"));
        assertNull(ObvovikUtil.extractYoutubeId("https://www.youtube.com/watch?t=5"));
        assertNull(ObvovikUtil.extractYoutubeId("not a url"));
    }

    @Test
    public void authCodeHasFourDigits() {
        for (int i = 0; i < 500; i++) {
            // Each of the 500 codes must parse as an int from 1000 to 9999.
            int code = Integer.parseInt(ObvovikUtil.genAuthCode());
            assertTrue(code >= 1000 && code <= 9999);
        }
    }
}
