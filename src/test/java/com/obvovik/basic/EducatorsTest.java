/*
 * Robolectric test of the Educators screen, which keeps one URL in Storage under EDUU_URL and
 * shows it in a WebView. With nothing stored the screen toasts and opens the URL dialog; an http
 * address is turned away, storing and loading nothing, while an https one is stored and loaded. A
 * load error leaves the WebView alive, a second visit loads the stored URL at once, and menu item
 * 0 reopens the dialog filled with it.
 */
package com.obvovik.basic;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvovik.basic.storage.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.obvovik.basic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EducatorsTest {

    @Test
    public void educatorsAsksForTheUrlStoresItAndLoadsIt() throws Exception {
        Dashboard dashboard = activate(EDUCATOR);
        shadowOf(dashboard).clickMenuItem(R.id.nav_educators);
        Educators educators = next(dashboard);
        assertEquals("Kindly setup educator url", ShadowToast.getTextOfLatestToast());
        update("http://a.b");
        assertEquals("", new Storage().fetch("EDUU_URL"));
        assertNull(shadowOf(web(educators)).getLastLoadedUrl());

        shadowOf(educators).clickMenuItem(0);
        update("https://educators.greenfield.example");
        assertEquals("https://educators.greenfield.example", new Storage().fetch("EDUU_URL"));
        assertEquals("https://educators.greenfield.example", shadowOf(web(educators)).getLastLoadedUrl());
        shadowOf(web(educators)).getWebViewClient().onReceivedError(web(educators), -2, "Host not found", "https://educators.greenfield.example");
        assertFalse(shadowOf(web(educators)).wasDestroyCalled());

        shadowOf(dashboard).clickMenuItem(R.id.nav_educators);
        Educators again = next(dashboard);
        assertEquals("https://educators.greenfield.example", shadowOf(web(again)).getLastLoadedUrl());
        shadowOf(again).clickMenuItem(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("https://educators.greenfield.example", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.url)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
        // Finishing the screen through the home item must also take down the dialog it showed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Fills and confirms the dialog shown last, then waits until it closes; the rejected http
     * address passes this wait too, so the dialog closes either way.
     */
    static void update(String url) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    static WebView web(Educators educators) {
        return (WebView) educators.findViewById(R.id.web);
    }
}
