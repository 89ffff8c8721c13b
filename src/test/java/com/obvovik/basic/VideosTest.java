/*
 * Robolectric tests of the subjects screen: a parent's Subjects fragment lists one row per
 * subject, keeps the reply in Storage, and plays a video in WatchVideo from an embed URL, while a
 * per-subject screen lists that subject's videos. The static helpers open the screen, wait until a
 * list has the given row count with its last row bound, and check the URL that the next activity
 * loaded. The second test expects a broken reply to end in an error toast.
 */
package com.obvovik.basic;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvovik.basic.FragmentsView.Subjects;
import com.obvovik.basic.adapters.SubjectsAdapter;
import com.obvovik.basic.storage.Storage;
import com.obvovik.basic.util.Declarations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.obvovik.basic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    static View subjects(Dashboard dashboard) throws Exception {
        shadowOf(dashboard).clickMenuItem(R.id.nav_subjects);
        waitFor(() -> true);
        assertTrue(dashboard.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Subjects);
        return dashboard.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    static RecyclerView list(View root, int rows) throws Exception {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Both checks are needed because the adapter can report every row before the RecyclerView
        // has laid out the last one, and findViewHolderForAdapterPosition gives null for a row it
        // has not laid out. rows must be at least 1.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list;
    }

    static void assertPlays(Activity from, String id) {
        WatchVideo watch = next(from);
        assertEquals(Declarations.YOUTUBE_EMBED + id, shadowOf((WebView) watch.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void subjectsListVideosAndPlayThem() throws Exception {
        Dashboard dashboard = activate(PARENT);
        RecyclerView subjects = list(subjects(dashboard), 2);
        assertTrue(new Storage().fetch("videosData").contains("Basic Science"));
        tapRow(subjects, 1);
        assertPlays(dashboard, "SciVideo001");

        // Row 0's name view reads "More on Mathematics" and is clickable itself, so it opens
        // SubjectVideos for that subject instead of playing a video.
        TextView more = (TextView) subjects.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.subjName);
        assertEquals("More on Mathematics", more.getText().toString());
        more.performClick();
        SubjectVideos videos = next(dashboard);
        RecyclerView thumbs = list(videos.findViewById(android.R.id.content), 2);
        assertTrue(thumbs.getAdapter() instanceof SubjectsAdapter);
        assertTrue(new Storage().fetch("subjectsData11").contains("MathVid0002"));
        tapRow(thumbs, 1);
        assertPlays(videos, "MathVid0002");

        // Reopening the screen shows the two kept rows at once with the progress bar hidden. Only
        // a swipe shows the bar, and after the reload there are still two rows.
        View again = subjects(dashboard);
        RecyclerView cached = (RecyclerView) again.findViewById(R.id.recycler_view);
        assertEquals(2, cached.getAdapter().getItemCount());
        assertEquals(View.GONE, again.findViewById(R.id.pb).getVisibility());
        swipe(again);
        assertEquals(View.VISIBLE, again.findViewById(R.id.pb).getVisibility());
        waitFor(() -> again.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(2, cached.getAdapter().getItemCount());
    }

    @Test
    public void brokenReplyShowsErrorToast() throws Exception {
        View root = subjects(activate(PARENT));
        list(root, 2);
        // The reply given for getMyVideo.php is HTML rather than JSON. The swipe starts the fetch,
        // and the hidden progress bar marks its end before the toast is read.
        fakePortal(() -> swipe(root), () -> root.findViewById(R.id.pb).getVisibility() == View.GONE, "getMyVideo.php 200 <html>");
        assertEquals("Error fetching videos, please try again", ShadowToast.getTextOfLatestToast());
    }
}
