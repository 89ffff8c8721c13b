/*
 * Tests the school-referral form, shown as a fragment in the dashboard's content frame and reached
 * from either a dashboard card or the drawer. `form()` checks the fragment type and returns its
 * view. `refer()` fills the three fields, taps refer and returns the first toast that follows.
 * `kept()` counts the referrals the portal has stored, so a test can check that exactly one was
 * added.
 */
package com.obvovik.basic;

import android.view.View;
import android.widget.TextView;

import com.obvovik.basic.FragmentsView.Referal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalRoute;

import static com.obvovik.basic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    static View form(Dashboard dashboard) throws Exception {
        waitFor(() -> true);
        assertTrue(dashboard.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Referal);
        return dashboard.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    static String refer(View form, String name, String address, String phone) throws Exception {
        ((TextView) form.findViewById(R.id.schoolname)).setText(name);
        ((TextView) form.findViewById(R.id.schooladd)).setText(address);
        ((TextView) form.findViewById(R.id.schoolphn)).setText(phone);
        // Toasts are reset so that the wait below ends on the toast caused by this tap, not one
        // from an earlier screen.
        ShadowToast.reset();
        form.findViewById(R.id.refer).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static int kept() throws Exception {
        return new JSONArray(PortalRoute.kept("referrals")).length();
    }

    @Test
    public void educatorRefersSchoolFromReferCard() throws Exception {
        Dashboard dashboard = activate(EDUCATOR);
        waitFor(() -> true);
        View card = dashboard.findViewById(R.id.refer);
        assertTrue(card.isShown());
        card.performClick();
        View form = form(dashboard);
        int before = kept();
        // An empty address is rejected on the device, the progress bar stays hidden and nothing is
        // sent.
        assertEquals("Kindly Re-enter valid details", refer(form, "Hilltop School", "", "08020000000"));
        assertEquals(View.GONE, form.findViewById(R.id.pb).getVisibility());
        assertTrue(refer(form, "Hilltop School", "4 Hill Road, Ibadan", "08020000000").startsWith("Thanks"));
        JSONArray referrals = new JSONArray(PortalRoute.kept("referrals"));
        assertEquals(before + 1, referrals.length());
        JSONObject referral = referrals.getJSONObject(before);
        assertEquals("4 Hill Road, Ibadan", referral.getString("address"));
        // The stored referral carries the referring user's id, 42.
        assertEquals("42", referral.getString("referal"));
    }

    @Test
    public void refusedReferralShowsErrorToast() throws Exception {
        Dashboard dashboard = activate(PARENT);
        shadowOf(dashboard).clickMenuItem(R.id.nav_referal);
        View form = form(dashboard);
        // An address made only of a space passes the form's check, but the request is refused, so
        // the error toast appears.
        assertEquals("Error processing your request,please try again", refer(form, "Lakeside School", " ", "08021111111"));
    }
}
