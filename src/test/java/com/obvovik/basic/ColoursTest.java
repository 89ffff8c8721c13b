/*
 * Checks, from an activated parent's Dashboard, that the three theme colour resources resolve to
 * pure red while the blue resource keeps its own hex value.
 */
package com.obvovik.basic;

import android.content.res.Resources;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obvovik.basic.AppFlow.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ColoursTest {

    @Test
    public void dashboardShowsThemeColoursInRedAndKeepsTheOthers() throws Exception {
        Dashboard dashboard = activate(PARENT);
        Resources res = dashboard.getResources();
        assertEquals(Color.RED, res.getColor(R.color.colorPrimary));
        assertEquals(Color.RED, res.getColor(R.color.colorPrimaryDark));
        // The accent and blue colours are also read through the theme-aware overload, so a theme
        // attribute cannot change them there.
        assertEquals(Color.RED, res.getColor(R.color.colorAccent, dashboard.getTheme()));
        assertEquals(Color.parseColor("#2196F3"), res.getColor(R.color.blue));
        assertEquals(Color.parseColor("#2196F3"), res.getColor(R.color.blue, dashboard.getTheme()));
    }
}
