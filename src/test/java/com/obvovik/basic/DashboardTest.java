/*
 * Robolectric tests of the Dashboard reached through AppFlow's activate: the navigation menu
 * swapping fragments in content_frame or starting other screens, the Students list with its
 * pull-to-refresh, the info card shown when no students are listed, and the Profile screen opened
 * from a row. Each test begins from a fresh activation with the parent or educator number, and
 * fragments are read from content_frame only after the main looper has been idled.
 */
package com.obvovik.basic;

import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvovik.basic.FragmentsView.Attendance;
import com.obvovik.basic.FragmentsView.Referal;
import com.obvovik.basic.FragmentsView.Students;
import com.obvovik.basic.FragmentsView.Subjects;
import com.obvovik.basic.model.Term;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obvovik.basic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Idling first lets any pending fragment transaction from a menu click or button commit, so
     * the fragment returned is the one just chosen.
     */
    static Fragment shown(Dashboard dashboard) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dashboard.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void menuShowsEachFragmentOrScreen() throws Exception {
        Dashboard dashboard = activate(PARENT);
        shadowOf(dashboard).clickMenuItem(R.id.nav_subjects);
        RecyclerView subjects = (RecyclerView) ((Subjects) shown(dashboard)).getView().findViewById(R.id.recycler_view);
        waitFor(() -> subjects.getAdapter().getItemCount() == 2);
        shadowOf(dashboard).clickMenuItem(R.id.nav_attendance);
        Spinner arms = (Spinner) ((Attendance) shown(dashboard)).getView().findViewById(R.id.listclass);
        waitFor(() -> arms.getAdapter() != null && arms.getCount() == 2);
        shadowOf(dashboard).clickMenuItem(R.id.nav_referal);
        assertTrue(shown(dashboard) instanceof Referal);
        shadowOf(dashboard).clickMenuItem(R.id.nav_students);
        assertTrue(shown(dashboard) instanceof Students);
        shadowOf(dashboard).getNextStartedService();
        shadowOf(dashboard).clickMenuItem(R.id.nav_messages);
        assertEquals(PushChat.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(R.id.nav_educators);
        assertEquals(Educators.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentsListTheStoredStudentsAndSwipeReloads() throws Exception {
        Dashboard dashboard = activate(PARENT);
        View root = shown(dashboard).getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Students (2)", dashboard.getTitle().toString());
        // A swipe verifies the parent number again, and the portal issues a new code each time, so
        // a changed latest code plus a hidden progress bar tells the reload has finished.
        String code = portal.PortalRoute.latestCode(PARENT);

        swipe(root);
        waitFor(() -> !code.equals(portal.PortalRoute.latestCode(PARENT)) && root.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(2, list.getAdapter().getItemCount());
        // The spinner set by swipe must be switched off again by the screen once the reload ends.
        assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.swipe)).isRefreshing());

        // Tapping row 1 opens Profile, which reads the student from the static Profile.student;
        // the second student has two terms.
        tapRow(list, 1);
        Profile profile = next(dashboard);
        assertEquals("RSA014", Profile.student.getAdminNo());
        assertEquals(2, Profile.student.getTerms().size());
        assertEquals("Primary 4 A | Second Term | 2023/2024", ((TextView) profile.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void swipeWithoutALoadedListUsesTheNumberLastVerified() throws Exception {
        activate(PARENT);
        Activation activation = launch(new Intent(app(), Activation.class));
        type(activation, R.id.phn, "08070000001");
        activation.next(null);
        waitFor(() -> shadowOf(activation).peekNextStartedActivity() != null);
        View root = shown(launcher()).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.infowrap).getVisibility());
        swipe(root);
        waitFor(() -> !((SwipeRefreshLayout) root.findViewById(R.id.swipe)).isRefreshing());
    }

    @Test
    public void educatorGetsTheInfoCard() throws Exception {
        Dashboard dashboard = activate(EDUCATOR);
        View root = shown(dashboard).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.infowrap).getVisibility());
        assertEquals("Students (0)", dashboard.getTitle().toString());
        root.findViewById(R.id.verify).performClick();
        assertEquals(Activation.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.refer).performClick();
        assertTrue(shown(dashboard) instanceof Referal);
    }

    @Test
    public void profileOpensResultsFeesAndHistory() throws Exception {
        Dashboard dashboard = activate(PARENT);
        tapRow((RecyclerView) shown(dashboard).getView().findViewById(R.id.recycler_view), 0);
        Profile profile = next(dashboard);
        assertEquals("Okafor Chidi Emeka", ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        Spinner terms = (Spinner) profile.findViewById(R.id.listresult);
        assertEquals(2, terms.getCount());
        // Position 1 is the second term; the Term passed to ResultActivity must be that one.
        terms.setSelection(1);
        click(profile, "View Result");
        Intent result = shadowOf(profile).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Second Term", ((Term) result.getSerializableExtra("term")).getTerm());

        Spinner fee = (Spinner) profile.findViewById(R.id.listfee);
        String[] screens = {Payment.class.getName(), PaymentHistory.class.getName()};
        // Fee spinner positions 0 and 1 lead to Payment and PaymentHistory respectively through
        // the same Continue button.
        for (int i = 0; i < 2; i++) {
            fee.setSelection(i);
            click(profile, "Continue");
            assertEquals(screens[i], shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
        click(profile, "Home Work");
        // The snackbar is only added to the view tree after the looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Home Work is Under Construction", ((TextView) profile.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }
}
