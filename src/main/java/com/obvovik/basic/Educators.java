/*
 * Opens a school's educator site in an in-app WebView, using a URL kept in Storage under EDUU_URL.
 * onCreate reads the stored URL and builds the setup dialog; loadWeb then either loads the page
 * or, when no usable URL is set, shows that dialog. Saving a URL in the dialog stores it and calls
 * loadWeb again, and the menu item reopens the dialog at any time. The nested WebViewClient keeps
 * links inside the WebView and shows or hides the progress bar around each page.
 */
package com.obvovik.basic;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvovik.basic.storage.Storage;

import java.net.MalformedURLException;
import java.net.URL;

public class Educators extends AppCompatActivity {

    ProgressBar pb;
    WebView web;
    AlertDialog.Builder alert;
    Storage store;
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educators);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setViewWidgets();
        // createAlert must come after setViewWidgets, since it reads url and uses store, and
        // before loadWeb, which may show the dialog.
        createAlert();
        loadWeb();
    }

    void setViewWidgets(){
        web = (WebView)findViewById(R.id.web);
        pb = (ProgressBar)findViewById(R.id.pb);
        store = new Storage();
        url = store.fetch("EDUU_URL");
        // JavaScript is enabled for the site, and the cache, disk files included, is cleared so
        // each opening fetches fresh content.
        web.getSettings().setJavaScriptEnabled(true);
        web.clearCache(true);
    }

    void loadWeb(){
        // a malformed stored url is treated as not set up
        try {
            // The parsed URL is discarded; the call only tests whether the text parses.
            new URL(url);
        } catch (MalformedURLException e) {
            url = "";
        }
        if(url.equalsIgnoreCase("")){
            Toast.makeText(this,"Kindly setup educator url",Toast.LENGTH_SHORT).show();
            pb.setVisibility(View.GONE);
            alert.show();

        }
        else {
            // Connectivity is checked only before the first load; later failures reach
            // onReceivedError.
            if (isOnline()) {
                try {
                    pb.setVisibility(View.VISIBLE);
                    web.setWebViewClient(new MyWebViewClient());
                    web.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                Toast.makeText(this, "No internet access", Toast.LENGTH_SHORT).show();
        }

    }

    void createAlert(){
        alert = new AlertDialog.Builder(this);
        alert.setTitle("Campusly Educators");
        View view = getLayoutInflater().inflate(R.layout.diag_educator,null);
        alert.setView(view);
        final EditText edu_url = (EditText)view.findViewById(R.id.url);
        alert.setMessage("Enter your school URL (e.g http://campusly.example) ");
        // The field starts with a sample address and shows the stored one instead when it is set.
        edu_url.setText("http://school.com");
        if(!url.equals(""))
            edu_url.setText(url);
        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String new_url = edu_url.getText().toString();
                if(new_url.length() > 10) {
                    store.save("EDUU_URL", new_url);
                    url = new_url;
                    loadWeb();
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Only a connected network counts as online.
        if (netInfo != null && netInfo.isConnected())
            return true;
        else
            return false;

    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String error, String url) {
            // A load error shows a toast and stops the current load.
            Toast.makeText(Educators.this, "Error loading educator platform", Toast.LENGTH_SHORT).show();
            view.stopLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start, including link navigations, shows the bar again until
            // onPageFinished hides it.
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt with its one item each time it is prepared, so items
        // never pile up.
        menu.clear();
        menu.add("Update School URL");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes back; the menu's one item opens the dialog, rebuilt so it shows the
        // current url.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            createAlert();
            alert.show();
        }

        // Both branches still pass the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
