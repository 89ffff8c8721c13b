/*
 * Drives the activation screens through the AppFlow helpers and checks what they leave behind:
 * toasts, dialogs, the next started activity, Storage contents and the codes PortalRoute reports.
 * Each test runs under Robolectric, so every dialog and toast is read back through its shadow.
 */
package com.obvovik.basic;

import android.app.AlertDialog;

import com.obvovik.basic.storage.Storage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalRoute;

import static com.obvovik.basic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @Test
    public void numberGoesToPortalAndReplyIsStored() throws Exception {
        signUp(PARENT);
        Storage storage = new Storage();
        JSONObject reply = new JSONObject(storage.fetch("userData"));
        assertEquals(PortalRoute.latestCode(PARENT), reply.getString("PassCode"));
        assertEquals(2, reply.getJSONArray("Data").length());
        // The user record comes out of the same sign-up reply, and its generalmanageridx is what
        // Services later sends when polling for messages.
        assertEquals(41, new JSONObject(storage.fetch("user")).getInt("generalmanageridx"));
        assertEquals("0", storage.fetch("status"));
        assertEquals(PARENT, storage.fetch("PHONE"));
    }

    @Test
    public void shortNumberNoLocationOrFalseReplySendNothing() throws Exception {
        // The three sub-cases reuse one Activation screen and change only the location switch and
        // the typed number, so each click starts from the state the step before left.
        location(true);
        final Activation activation = next(launcher());
        type(activation, R.id.phn, "080312");
        click(activation, "Next");
        assertEquals("Enter valid phone number", ShadowToast.getTextOfLatestToast());

        location(false);
        type(activation, R.id.phn, PARENT);
        click(activation, "Next");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());

        location(true);
        // Seven spaces are not caught by the length check, so the test waits for the asynchronous
        // "Error activating" toast before checking that nothing was started or stored.
        type(activation, R.id.phn, "       ");
        click(activation, "Next");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Error activating"));
        assertNull(shadowOf(activation).getNextStartedActivity());
        assertEquals("", new Storage().fetch("userData"));
    }

    @Test
    public void registerChecksTheCode() throws Exception {
        Register register = signUp(EDUCATOR);
        // A two-digit code fails the local check and gives the "Enter valid code" toast without
        // activating.
        type(register, R.id.code, "12");
        click(register, "Activate");
        assertEquals("Enter valid code", ShadowToast.getTextOfLatestToast());

        String code = PortalRoute.latestCode(EDUCATOR);
        // Picks a code that cannot be the real one: 1000, unless the real code is 1000, in which
        // case 1001.
        type(register, R.id.code, code.equals("1000") ? "1001" : "1000");
        click(register, "Activate");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid activation code"));
        assertFalse(Storage.isActive());

        type(register, R.id.code, code);
        click(register, "Activate");
        assertTrue(Storage.isActive());
        // Only the matching code activates, and Register then opens Dashboard.
        assertTrue(next(register) instanceof Dashboard);
    }
}
