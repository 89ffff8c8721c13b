package com.obvovik.basic.util;

import android.content.Context;

/**
 * The support library's divider, kept under this name for the screens that use it.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
