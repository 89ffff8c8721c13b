/*
 * Resources subclass that shares the given resources' assets, metrics and configuration but
 * returns red for three named theme colors, whatever their values. Every other color lookup goes
 * to the base class.
 */
package com.obvovik.basic.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

public class Res extends Resources {

    public Res(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        // Sends the one-argument form through the theme form so the overrides apply on both paths.
        return getColor(id, null);
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        // Looks up by entry name, so any resource called colorPrimary, colorPrimaryDark or
        // colorAccent matches; an unknown id throws NotFoundException.
        String name = getResourceEntryName(id);

        switch (name) {
            case "colorPrimaryDark":
                return Color.RED;
            case "colorPrimary":
                return Color.RED;
            case "colorAccent":
                return Color.RED;
            default:
                break;
        }

        // The theme-aware lookup only exists from API 23, so older versions use the
        // single-argument base method and the theme is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.getColor(id, theme);
        } else {
            return super.getColor(id);
        }
    }
}
