package com.obvovik.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import portal.PortalRoute;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the portal stand-in and reaches the app the way a user does, from the
 * launcher through Activation and Register.
 */
public final class AppFlow {
    public static final String PARENT = "08031234567";
    public static final String EDUCATOR = "08059876543";

    private AppFlow() { }

    public static Context app() {
        PortalRoute.start();
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks run on real threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /**
     * Runs the action and waits for the condition while the portal's route points at a fake portal
     * that answers each "endpoint.php status body" given, and any other request with 404.
     */
    public static void fakePortal(Runnable action, Callable<Boolean> until, String... replies) throws Exception {
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            String[] reply = {"", "404", "Not found"};
            for (String r : replies)
                if (ex.getRequestURI().getPath().endsWith("/" + r.split(" ", 3)[0])) reply = r.split(" ", 3);
            byte[] body = reply[2].getBytes("UTF-8");
            ex.sendResponseHeaders(Integer.parseInt(reply[1]), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        String port = System.getProperty(PortalRoute.PORT);
        System.setProperty(PortalRoute.PORT, "" + fake.getAddress().getPort());
        try {
            action.run();
            waitFor(until);
        } finally {
            System.setProperty(PortalRoute.PORT, port);
            fake.stop(0);
        }
    }

    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher's screen. */
    public static <T extends Activity> T launcher() {
        Context app = app();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The screen that the activity started last, launched with the intent it sent. */
    public static <T extends Activity> T next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return launch(intent);
    }

    public static void location(boolean on) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.45);
        here.setLongitude(3.39);
        shadowOf(manager).simulateLocation(here);
    }

    /** Clicks the view that shows this text, as a user would. */
    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        found.get(0).performClick();
    }

    /** Taps a RecyclerView row, down and up, so the row listeners see a real touch. */
    public static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls to refresh: shows the spinner, as the gesture does, and runs the screen's listener. */
    public static void swipe(View root) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Activation sends the number, and Register opens once the portal's reply is stored. */
    public static Register signUp(String mobile) throws Exception {
        location(true);
        final Activation activation = next(launcher());
        type(activation, R.id.phn, mobile);
        activation.next(null);
        waitFor(() -> shadowOf(activation).peekNextStartedActivity() != null);
        return next(activation);
    }

    /** Activates with the code the portal "sent" and returns the Dashboard that Register opens. */
    public static Dashboard activate(String mobile) throws Exception {
        Register register = signUp(mobile);
        type(register, R.id.code, PortalRoute.latestCode(mobile));
        register.findViewById(R.id.activate).performClick();
        return next(register);
    }
}
