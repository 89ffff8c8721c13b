/*
 * The start example: it does the host's part and no more. It starts the stand-in portal
 * (stubs/), launches the app's launcher activity under Robolectric, follows the screen it opens
 * and prints that screen.
 */
package com.obvovik.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalRoute;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PortalRoute.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = launch(intent);
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (screen.isFinishing() && next != null) screen = launch(next);
        System.out.println("Screen opened: " + screen.getClass().getSimpleName());
        for (int id : new int[]{R.id.phn, R.id.code}) {
            TextView field = (TextView) screen.findViewById(id);
            if (field != null) System.out.println("  field: " + field.getHint());
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
