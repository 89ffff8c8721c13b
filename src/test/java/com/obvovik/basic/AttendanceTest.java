/*
 * Robolectric tests that drive attendance from an activated educator's Dashboard: the Attendance
 * fragment loads class arms into a spinner, loadSheet opens AttendanceSheet, rows are ticked, and
 * the sheet is stored and later sent by the Services service. Screens are reached through
 * AppFlow's activate, launch and next. fakePortal points the portal's port at a local HTTP server
 * only while one action and its wait run, so empty or broken replies can be checked against what
 * the app shows and keeps. Toast text and the visibility of the loadSheet button are the signals
 * each test reads.
 */
package com.obvovik.basic;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvovik.basic.FragmentsView.Attendance;
import com.obvovik.basic.model.AttendanceModel;
import com.obvovik.basic.network.Services;
import com.obvovik.basic.storage.DbAttendance;
import com.obvovik.basic.storage.Storage;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portal.PortalRoute;

import static com.obvovik.basic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Rows are bound after background loads, so this waits until a holder exists for position i.
     * Each call returns the holder bound at that moment, which is why callers fetch the row again
     * after every click instead of keeping a view.
     */
    static View row(RecyclerView list, int i) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Picks the attendance menu item and reads the fragment now in content_frame; the cast throws
     * ClassCastException if another fragment is shown there.
     */
    static Attendance form(Dashboard dashboard) throws Exception {
        shadowOf(dashboard).clickMenuItem(R.id.nav_attendance);
        // An always-true condition makes waitFor idle the main looper exactly once and return,
        // which lets the fragment transaction commit before the lookup.
        waitFor(() -> true);
        return (Attendance) dashboard.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void sheetKeepsItsClassWhenRecreatedAndEmptiesOnAnEmptyRefresh() throws Exception {
        Dashboard dashboard = activate(EDUCATOR);
        Attendance form = form(dashboard);
        waitFor(() -> form.getView().findViewById(R.id.loadSheet).getVisibility() == View.VISIBLE);
        form.getView().findViewById(R.id.loadSheet).performClick();
        // A controller is built here instead of calling next, because the test must recreate the
        // same activity afterwards.
        ActivityController<AttendanceSheet> sheet = Robolectric.buildActivity(AttendanceSheet.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        waitFor(() -> ((RecyclerView) sheet.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3);

        sheet.recreate();
        // The list is looked up again after recreate, since the recreated activity has a new view
        // tree and the three rows must have been kept there.
        RecyclerView list = (RecyclerView) sheet.get().findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Only getStudentForAttendance.php answers, with an empty array and status 200; any other
        // path gets 404. The wait ends on the no-record toast, after which the rows from before
        // must be cleared.
        fakePortal(() -> swipe(sheet.get().findViewById(android.R.id.content)),
                () -> "No record found based on selection".equals(ShadowToast.getTextOfLatestToast()), "getStudentForAttendance.php 200 []");
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void brokenClassListIsNeitherShownNorKept() throws Exception {
        Dashboard dashboard = activate(EDUCATOR);
        // The class list reply is HTML, not JSON. The wait ends on the terms toast, and by then
        // the unreadable list must have left loadSheet hidden.
        fakePortal(() -> shadowOf(dashboard).clickMenuItem(R.id.nav_attendance),
                () -> "Terms successfully loaded".equals(ShadowToast.getTextOfLatestToast()), "getClassesWithArms.php 200 <html>Error</html>");
        Attendance form = (Attendance) dashboard.getFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(View.GONE, form.getView().findViewById(R.id.loadSheet).getVisibility());

        // Leaving for Students and coming back builds a new Attendance fragment, which loads again
        // from the normal route; two arms in the spinner show the HTML reply was not stored in
        // their place.
        shadowOf(dashboard).clickMenuItem(R.id.nav_students);
        Attendance again = form(dashboard);
        waitFor(() -> again.getView().findViewById(R.id.loadSheet).getVisibility() == View.VISIBLE);
        assertEquals(2, ((Spinner) again.getView().findViewById(R.id.listclass)).getCount());
    }

    /** Verifies a number whose reply holds a user that cannot be read, and returns Register. */
    static Register unreadableUser(Activation activation) throws Exception {
        type(activation, R.id.phn, "08070000002");
        // The reply carries a pass code and one Data entry that has a school name but none of the
        // user fields. org.json reads its unquoted keys and single-quoted strings.
        fakePortal(() -> activation.next(null), () -> shadowOf(activation).peekNextStartedActivity() != null,
                "proSignUp.php 200 {PassCode:'4321',Data:[{SchoolName:'Greenfield College'}]}");
        return next(activation);
    }

    @Test
    public void unreadableUserGetsAnErrorInsteadOfTheClassList() throws Exception {
        location(true);
        // signUp is not used here, so location is switched on by hand before Activation is reached
        // from the launcher.
        Register register = unreadableUser(next(launcher()));
        type(register, R.id.code, "4321");
        register.findViewById(R.id.activate).performClick();
        // The Register code typed above is the pass code from the reply, so activation succeeds
        // and the Dashboard opens with a user that cannot be read.
        Attendance form = form(next(register));
        assertEquals("Error processing your request,please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.getView().findViewById(R.id.loadSheet).getVisibility());
    }

    @Test
    public void unreadableUserGetsAnErrorInsteadOfTheSheet() throws Exception {
        Attendance loaded = form(activate(EDUCATOR));
        waitFor(() -> loaded.getView().findViewById(R.id.loadSheet).getVisibility() == View.VISIBLE);
        // A working class list was loaded first; verifying the second number then replaces the
        // stored reply with one whose user cannot be read.
        unreadableUser(launch(new Intent(app(), Activation.class)));
        // The result is cast to Dashboard, so after activation the launcher is expected to open
        // the Dashboard directly.
        Dashboard dashboard = launcher();
        form(dashboard).getView().findViewById(R.id.loadSheet).performClick();
        assertEquals("Error processing your request,please try again", ShadowToast.getTextOfLatestToast());
        // No AttendanceSheet may start once the error is shown.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void sheetIsTakenStoredAndSent() throws Exception {
        Dashboard dashboard = activate(EDUCATOR);
        // The service intent started at activation is taken now and run by hand near the end, once
        // a sheet is stored.
        Intent service = shadowOf(dashboard).getNextStartedService();
        Attendance form = form(dashboard);
        Spinner classes = (Spinner) form.getView().findViewById(R.id.listclass);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
        assertEquals("JSS1 B", classes.getAdapter().getItem(1));
        assertEquals("[\"JSS1 A\",\"JSS1 B\"]", new Storage().fetch("school arms"));

        form.getView().findViewById(R.id.loadSheet).performClick();
        AttendanceSheet sheet = next(dashboard);
        assertEquals("101", sheet.getIntent().getStringExtra("schoolid"));
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertTrue(new Storage().fetch("AT20232024FirstTermJSS1A101").contains("GFC003"));
        assertEquals("Bello Amina", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
        // Row 1 is tapped once and row 2 twice, so only row 1 ends ticked; the stored record below
        // shows index 1 available and index 2 not.
        row(list, 1).performClick();
        row(list, 2).performClick();
        row(list, 2).performClick();
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.checked)).isChecked());

        BottomNavigationView navigation = (BottomNavigationView) sheet.findViewById(R.id.navigation);
        DbAttendance db = new DbAttendance(sheet);
        // Cancel must keep the sheet open and store nothing; only submit finishes it and writes
        // one record of three entries.
        navigation.getMenu().performIdentifierAction(R.id.navigation_cancel, 0);
        assertFalse(sheet.isFinishing());
        assertEquals(0, db.getAttendanceCount());
        navigation.getMenu().performIdentifierAction(R.id.navigation_submit, 0);
        assertTrue(sheet.isFinishing());
        List<AttendanceModel> stored = db.getAllAttendance();
        assertEquals(1, stored.size());
        JSONArray record = new JSONArray(stored.get(0).getRecord());
        assertEquals(3, record.length());
        assertEquals("GFC002", record.getJSONObject(1).getString("st"));
        assertTrue(record.getJSONObject(1).getBoolean("available"));
        assertFalse(record.getJSONObject(2).getBoolean("available"));
        assertEquals(42, record.getJSONObject(0).getInt("staffid"));

        // Running the service sends every stored sheet; the wait ends when the local store is
        // empty, and the last sheet the portal kept must match the stored entries and dates.
        Robolectric.buildService(Services.class, service).create().startCommand(0, 1);
        waitFor(() -> db.getAttendanceCount() == 0);
        JSONArray sheets = new JSONArray(PortalRoute.kept("sheets"));
        JSONArray sent = sheets.getJSONObject(sheets.length() - 1).getJSONArray("dataset");
        assertEquals(3, sent.length());
        assertEquals(record.getJSONObject(1).getString("date"), sent.getJSONObject(1).getString("date"));
        assertTrue(sent.getJSONObject(1).getBoolean("available"));
    }
}
