/*
 * Checks that a student's term results are fetched, cached, shown and opened on the web. It also
 * provides `profile`, `text` and `tick`, which `PaymentsTest` reuses. `profile()` gets to the
 * student's profile screen, `text` finds a `TextView` inside a row holder, and `tick` runs
 * main-looper work that is delayed by up to one second. The single test covers row contents and
 * colours, the expandable detail, the web URL, an unpublished result and reading from the cache
 * offline.
 */
package com.obvovik.basic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvovik.basic.storage.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static com.obvovik.basic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /** Activates the parent and taps the first student row (GFC001) on the Dashboard's Students list. */
    static Profile profile() throws Exception {
        Dashboard dashboard = activate(PARENT);
        RecyclerView list = dashboard.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.recycler_view);
        tapRow(list, 0);
        return next(dashboard);
    }

    /**
     * The holder is taken as `Object` so results of `findViewHolderForAdapterPosition` can be
     * passed without a cast at each call.
     */
    static TextView text(Object holder, int id) {
        return (TextView) ((RecyclerView.ViewHolder) holder).itemView.findViewById(id);
    }

    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void resultsAreFetchedCachedAndShown() throws Exception {
        Profile profile = profile();
        assertEquals("Okafor Chidi Emeka", Profile.student.getName());
        click(profile, "View Result");
        ResultActivity result = next(profile);
        RecyclerView recycler = (RecyclerView) result.findViewById(R.id.recyl);
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        tick();
        // The cache key joins the admission number, the term and the session with spaces and the
        // slash removed, followed by JSS1A.
        assertTrue(new Storage().fetch("RGFC001FirstTerm20232024JSS1A").contains("English Language"));
        // Each row must show its subject, grade, remark and score, with the score coloured by
        // grade: dark green for the A row and orange for the B row.
        String[][] rows = {{"Mathematics", "A", "Excellent", "78%", "#006400"}, {"English Language", "B", "Very good", "64%", "#ee7600"}};
        for (int i = 0; i < 2; i++) {
            Object row = recycler.findViewHolderForAdapterPosition(i);
            assertEquals(rows[i][0], text(row, R.id.subject).getText().toString());
            assertEquals(rows[i][1], text(row, R.id.grade).getText().toString());
            assertEquals(rows[i][2], text(row, R.id.remark).getText().toString());
            assertEquals(rows[i][3], text(row, R.id.score).getText().toString());
            assertEquals(Color.parseColor(rows[i][4]), text(row, R.id.score).getCurrentTextColor());
        }
        RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
        // Tapping the wrapper toggles the detail line. `tick` lets the delayed change apply before
        // visibility is read.
        first.itemView.findViewById(R.id.result_wrapper).performClick();
        tick();
        assertEquals(View.VISIBLE, text(first, R.id.detail).getVisibility());
        assertEquals("CA1:\t\t18\n\nCA2:\t\t17\n\nExam:\t\t43", text(first, R.id.detail).getText().toString());
        first.itemView.findViewById(R.id.result_wrapper).performClick();
        tick();
        assertEquals(View.GONE, text(first, R.id.detail).getVisibility());

        result.findViewById(R.id.view_onweb).performClick();
        ResultWebView web = next(result);
        String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
        assertTrue(url.startsWith("https://api.schoolportal.example/report/?"));
        // The admission number travels in the first query parameter, whose name is used exactly as
        // written.
        assertEquals("GFC001", Uri.parse(url).getQueryParameter("93c98f24fa434559a3ac5a14910a5ec60aecff2a"));
        assertEquals("First Term", Uri.parse(url).getQueryParameter("term"));
        assertEquals("2023/2024", Uri.parse(url).getQueryParameter("year"));

        ((Spinner) profile.findViewById(R.id.listresult)).setSelection(1);
        click(profile, "View Result");
        next(profile);
        waitFor(() -> "This result has not been published.".equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, reopening the first term must fall back to the cache written
        // above and still show both rows.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((Spinner) profile.findViewById(R.id.listresult)).setSelection(0);
        click(profile, "View Result");
        ResultActivity cached = next(profile);
        assertEquals(2, ((RecyclerView) cached.findViewById(R.id.recyl)).getAdapter().getItemCount());
    }
}
