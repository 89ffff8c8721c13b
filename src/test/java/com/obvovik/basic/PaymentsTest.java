/*
 * Robolectric tests follow the fee-payment flow from a student profile through fee selection,
 * preview, wallet or web payment, receipts and payment history. The helpers chain the screens:
 * `payment()` continues from the profile and waits for both fee rows, `preview()` goes one step
 * further, and `pay()` types an amount and waits for a toast or a new activity. Expected values
 * are computed from the portal's kept records; for example, the wallet balance starts at 60,000
 * and is reduced by each successful WLT payment. `fakePortal` scripts failing endpoint replies for
 * a single action so that error paths can be checked.
 */
package com.obvovik.basic;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvovik.basic.model.Fee;
import com.obvovik.basic.storage.Storage;
import com.obvovik.basic.util.Declarations;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import portal.PortalRoute;

import static com.obvovik.basic.AppFlow.*;
import static com.obvovik.basic.ResultsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    static String label(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Payment payment() throws Exception {
        Profile profile = profile();
        click(profile, "Continue");
        Payment payment = next(profile);
        // Fees load asynchronously, so the helper waits until both fee rows exist, one for Tuition
        // and one for School Bus.
        waitFor(() -> ((LinearLayout) payment.findViewById(R.id.details)).getChildCount() == 2);
        return payment;
    }

    static PaymentPreview preview() throws Exception {
        Payment payment = payment();
        click(payment, "Preview");
        return next(payment);
    }

    static String pay(PaymentPreview preview, String amount) throws Exception {
        type(preview, R.id.amtpay, amount);
        // The toast count is taken before the tap so that a repeat of the same message still
        // counts as new. If an activity starts instead, the returned text may be an older toast.
        int toasts = ShadowToast.shownToastCount();
        click(preview, "Pay");
        waitFor(() -> ShadowToast.shownToastCount() > toasts || shadowOf(preview).peekNextStartedActivity() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feesLoadAndOptionalFeesChangeTheTotal() throws Exception {
        double wallet = 60000;
        JSONArray kept = new JSONArray(PortalRoute.kept("payments"));
        for (int i = 0; i < kept.length(); i++) {
            JSONObject p = kept.getJSONObject(i);
            // Only successful wallet payments reduce the balance. For example, one kept successful
            // WLT payment of 500 makes the expected label "₦59,500.00".
            if (p.getString("txnref").startsWith("WLT") && p.getString("status").equals("successful")) wallet -= p.getDouble("amount");
        }
        Payment payment = payment();
        // `%,.2f` groups thousands and keeps two decimals, matching the naira labels.
        assertEquals(String.format("₦%,.2f", wallet), label(payment, R.id.balance));
        assertEquals("₦2,000.00", label(payment, R.id.discount));
        assertEquals("₦5,000.00", label(payment, R.id.outstanding));
        // 48,000 is tuition 45,000 plus outstanding 5,000 minus discount 2,000. Checking the 8,000
        // bus fee raises it to 56,000.
        assertEquals("₦48,000.00", label(payment, R.id.amount));
        LinearLayout details = (LinearLayout) payment.findViewById(R.id.details);
        CheckBox tuition = (CheckBox) details.getChildAt(0), bus = (CheckBox) details.getChildAt(1);
        assertEquals("Tuition - ₦45,000.00", tuition.getText().toString());
        // The mandatory fee is pre-checked and locked, while the optional one starts unchecked and
        // can be toggled.
        assertTrue(tuition.isChecked() && !tuition.isClickable());
        assertEquals("School Bus - ₦8,000.00", bus.getText().toString());
        assertTrue(!bus.isChecked() && bus.isClickable());
        bus.performClick();
        assertEquals("₦56,000.00", label(payment, R.id.amount));
        bus.performClick();
        assertEquals("₦48,000.00", label(payment, R.id.amount));
        // A third click leaves the bus fee checked, so the preview intent carries both fees as
        // payable.
        bus.performClick();

        click(payment, "Preview");
        Intent intent = shadowOf(payment).getNextStartedActivity();
        assertEquals(PaymentPreview.class.getName(), intent.getComponent().getClassName());
        // The unchecked cast relies on the extra being a serializable `List<Fee>`.
        List<Fee> fees = (List<Fee>) intent.getSerializableExtra("other");
        assertEquals(2, fees.size());
        assertTrue(fees.get(0).isPayable() && fees.get(1).isPayable());
        assertEquals(wallet, intent.getDoubleExtra("mbalance", 0), 0);
        assertEquals(5000, intent.getDoubleExtra("moutstanding", 0), 0);
    }

    @Test
    public void walletPaymentIsCheckedSentAndGivesAReceipt() throws Exception {
        PaymentPreview preview = preview();
        LinearLayout details = (LinearLayout) preview.findViewById(R.id.details);
        // `preview()` never checks the bus fee, so only tuition is listed and the amount stays at
        // 48,000.
        assertEquals(1, details.getChildCount());
        assertEquals("Tuition - ₦45,000.00", ((CheckBox) details.getChildAt(0)).getText().toString());
        assertEquals("₦2,000.00", label(preview, R.id.discount));
        assertEquals("₦48,000.00", label(preview, R.id.amount));
        // The empty amount, the amount above the wallet balance and the malformed email are all
        // rejected on the device. The kept count is taken here and compared after the
        // malformed-email case, showing that none of these reached the portal.
        assertEquals("Kindly enter valid amount and email", pay(preview, ""));
        int sent = new JSONArray(PortalRoute.kept("payments")).length();
        assertEquals("Amount entered is greater than your wallet balance", pay(preview, "990000"));
        type(preview, R.id.email, "ada.okafor");
        assertEquals("Kindly enter valid amount and email", pay(preview, "500"));
        assertEquals(sent, new JSONArray(PortalRoute.kept("payments")).length());

        type(preview, R.id.email, "ada.okafor@mail.example");
        // With valid input, the request reaches the portal. It records a WLT101- reference with
        // status unsuccessful, and the app shows the error toast.
        assertEquals("Error processing your payment request,please try again", pay(preview, "500"));
        JSONArray kept = new JSONArray(PortalRoute.kept("payments"));
        assertEquals(sent + 1, kept.length());
        assertTrue(kept.getJSONObject(sent).getString("txnref").startsWith("WLT101-"));
        assertEquals("unsuccessful", kept.getJSONObject(sent).getString("status"));
        // Payment success is switched on only for this call; the `finally` block switches it back
        // even if `pay` throws.
        PortalRoute.setPay(true);
        try {
            pay(preview, "500");
        } finally {
            PortalRoute.setPay(false);
        }
        kept = new JSONArray(PortalRoute.kept("payments"));
        assertEquals("successful", kept.getJSONObject(sent + 1).getString("status"));
        Receipt receipt = next(preview);
        // The receipt shows the reference of the successful record and the 500 paid.
        assertEquals(kept.getJSONObject(sent + 1).getString("txnref"), label(receipt, R.id.receipt));
        assertEquals("₦500.00", label(receipt, R.id.amount));
    }

    @Test
    public void webPaymentLoadsThePortalPageAndItsAlertOpensReceiptOrHistory() throws Exception {
        PaymentPreview preview = preview();
        ((Spinner) preview.findViewById(R.id.pmode)).setSelection(1);
        type(preview, R.id.amtpay, "48000");
        click(preview, "Pay");
        click(preview, "Pay"); // the second URL must not carry the first query
        PaymentWeb web = next(preview);
        WebView view = (WebView) web.findViewById(R.id.web);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url.startsWith(Declarations.host + "getPaymentOrderAndAPI.php?admissionnumber=GFC001&"));
        // This counts the '?' characters: a URL like "a?b" splits into two parts, giving 1.
        assertEquals(1, url.split("\\?").length - 1);
        assertEquals("1", Uri.parse(url).getQueryParameter("paymentselected"));
        assertEquals("48000", Uri.parse(url).getQueryParameter("amountxx"));

        // Start requests from the earlier steps are cleared, so the checks below see only what the
        // alerts start.
        shadowOf(web).clearNextStartedActivities();
        // The alert text is split on "||". The reference after "txnref: " and the typed 48000 go
        // to the receipt, and each alert starts exactly one activity.
        shadowOf(view).getWebChromeClient().onJsAlert(view, url, "Paid||txnref: GFC101-0042||Thank you", new JsResult(r -> { }));
        Intent receipt = shadowOf(web).getNextStartedActivity();
        assertEquals(Receipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("GFC101-0042", receipt.getStringExtra("rtnx"));
        assertEquals(48000, receipt.getDoubleExtra("ramount", 0), 0);
        assertNull(shadowOf(web).getNextStartedActivity());
        // An alert without a reference opens the payment history instead.
        shadowOf(view).getWebChromeClient().onJsAlert(view, url, "Transaction failed", new JsResult(r -> { }));
        assertEquals(PaymentHistory.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void historyListsPaymentsOpensReceiptsAndRequeries() throws Exception {
        Profile profile = profile();
        ((Spinner) profile.findViewById(R.id.listfee)).setSelection(1);
        click(profile, "Continue");
        PaymentHistory history = next(profile);
        RecyclerView recycler = (RecyclerView) history.findViewById(R.id.recyl);
        waitFor(() -> recycler.getAdapter().getItemCount() >= 2);
        // The extra second lets the fetched history be written to storage under "HISTORY_" plus
        // the admission number.
        tick();
        assertTrue(new Storage().fetch("HISTORY_GFC001").contains("GFC101-0002"));
        List<String> rows = new ArrayList<>();
        String buttons = "";
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = recycler.findViewHolderForAdapterPosition(i);
            rows.add(text(row, R.id.state).getText() + " " + text(row, R.id.amount).getText() + " " + text(row, R.id.button).getText());
            buttons += text(row, R.id.button).getText() + ";";
        }
        // At least one View Receipt button must come first and at least one Requery button after
        // it, so completed payments are listed before pending ones.
        assertTrue(buttons, buttons.matches("(View Receipt;)+(Requery;)+"));
        assertEquals("GFC101-0001 Amount: ₦45,000.00 View Receipt", rows.get(0));
        int requery = rows.indexOf("GFC101-0002 Amount: ₦8,000.00 Requery");
        assertTrue(requery > 0);

        // With the receipt endpoint failing, the tap shows the error toast and opens nothing. The
        // second tap then succeeds.
        fakePortal(() -> text(recycler.findViewHolderForAdapterPosition(0), R.id.button).performClick(),
                () -> "Error fetching receipt, please try again".equals(ShadowToast.getTextOfLatestToast()), "getPaymentReceipt.php 500 Down");
        assertNull(shadowOf(history).peekNextStartedActivity());
        text(recycler.findViewHolderForAdapterPosition(0), R.id.button).performClick();
        waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        Receipt receipt = next(history);
        assertEquals("Okafor Chidi Emeka", ((CollapsingToolbarLayout) receipt.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertEquals("GFC101-0001", label(receipt, R.id.receipt));
        assertEquals("₦45,000.00", label(receipt, R.id.amount));
        // The date label starts with today's date in dd-MM-yyyy form.
        assertTrue(label(receipt, R.id.date).startsWith(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));

        // Requery sends the pending reference to the portal, which keeps it last, and the app
        // shows the error toast for this request.
        text(recycler.findViewHolderForAdapterPosition(requery), R.id.button).performClick();
        waitFor(() -> "Error sending your request, please try again".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray kept = new JSONArray(PortalRoute.kept("payments"));
        assertEquals("GFC101-0002", kept.getJSONObject(kept.length() - 1).getString("txnref"));

        history.findViewById(R.id.fab).performClick();
        // A refresh shows the progress bar until the fetch ends, and leaves the same number of
        // rows.
        assertEquals(View.VISIBLE, history.findViewById(R.id.pb).getVisibility());
        waitFor(() -> history.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(rows.size(), recycler.getAdapter().getItemCount());
        fakePortal(() -> history.findViewById(R.id.fab).performClick(),
                () -> "Error fetching student payment history,please try again".equals(ShadowToast.getTextOfLatestToast()), "getPaymentHistory.php 500 Down");
        // A failed refresh must leave the cached history untouched.
        assertTrue(new Storage().fetch("HISTORY_GFC001").contains("GFC101-0002"));
    }

    @Test
    public void upArrowGoesBackWhileTheMenuOpensTheOtherScreen() throws Exception {
        Payment payment = payment();
        click(payment, "Preview");
        // `next(payment)` takes the preview started by the click above, so each of the three
        // screens is checked in turn.
        android.app.Activity[] screens = {payment, next(payment), launch(new Intent(payment, PaymentHistory.class))};
        for (android.app.Activity screen : screens) {
            // Menu item 1 opens another screen, while the up arrow starts nothing and finishes the
            // current one.
            shadowOf(screen).clickMenuItem(1);
            assertNotNull(shadowOf(screen).getNextStartedActivity());
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertTrue(screen.isFinishing());
        }
    }
}
