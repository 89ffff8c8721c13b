/*
 * Hosts the payment page in a WebView and turns the page's JavaScript alert into the next screen.
 * onCreate turns on JavaScript and installs the alert-handling chrome client. Only when a
 * connected network is reported does it also install the view client and load the page. The alert
 * handler splits the message on "||". Fewer than three pieces opens payment history. Otherwise the
 * trimmed reference after the colon in the second piece goes to the receipt screen, with the
 * amount taken from this activity's own launching intent.
 */
package com.obvovik.basic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.util.Declarations;

import java.util.ArrayList;

public class PaymentWeb extends AppCompatActivity {
    WebView web;
    ProgressBar pb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web);

        web = (WebView) findViewById(R.id.web);
        pb = (ProgressBar) findViewById(R.id.pb);

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        web.getSettings().setJavaScriptEnabled(true);
        // Passing true also drops disk-cached files, so the payment page is fetched fresh.
        web.clearCache(true);
        web.setWebChromeClient(new myWebChrome());
        // When offline no view client is set and nothing is loaded, leaving an empty WebView
        // behind the toast.
        if (isOnline()) {
            try {
                web.setWebViewClient(new MyWebViewClient());
                web.loadUrl(Declarations.PAY_WEB_URL);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "No internet access", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * A null NetworkInfo means there is no active network, so the method returns false.
     */
    boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(PaymentWeb.this, "Error loading payment platform", Toast.LENGTH_SHORT).show();
            view.stopLoading();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar stays visible from each page start until the matching onPageFinished hides
            // it.
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pb.setVisibility(View.GONE);
        }



    }

    public class myWebChrome extends WebChromeClient {


        // The payment page reports its outcome through a JS alert of the form "...||key: txnref||..."
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Toast.makeText(PaymentWeb.this, message, Toast.LENGTH_SHORT).show();
            Log.e("pay", message);
            // This history intent is used only on the short-message path; the success path builds
            // its own receipt intent.
            Intent i = new Intent(PaymentWeb.this, PaymentHistory.class);
            try {
                String parts[] = message.split("\\|\\|");
                // Example: "ok||ref: ABC123||end" gives three pieces; "ref: ABC123" splits on ":"
                // into "ref" and " ABC123", trimmed to "ABC123". A second piece with no colon
                // throws inside the try, so no screen is started.
                if (parts.length < 3) {
                    Toast.makeText(PaymentWeb.this, "Transaction not successful", Toast.LENGTH_SHORT).show();
                    startActivity(i);
                } else {

                    Toast.makeText(PaymentWeb.this, "Payment successfully made, Now processing receipt", Toast.LENGTH_SHORT).show();

                    String txref[] = parts[1].split("\\:");
                    String txnref = txref[1].trim();
                    ArrayList<NameValue> nv = new ArrayList<NameValue>();
                    nv.add(new NameValue("txnref", txnref));
                    nv.add(new NameValue("schoolidx", Profile.student.getSchoolId()));

                    Intent receiptIntent = new Intent(PaymentWeb.this, Receipt.class);
                    receiptIntent.putExtra("rtnx", txnref);
                    // Forwards the amount this activity was launched with, defaulting to 0.0 when
                    // that extra is absent.
                    receiptIntent.putExtra("ramount", getIntent().getDoubleExtra("ramount", 0.0));
                    startActivity(receiptIntent);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The page's script waits until the alert is answered.
            result.confirm();
            return true;
        }
    }
}
