package com.obvovik.basic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the full report page whose URL ResultActivity passes as "result".
 */
public class ResultWebView extends AppCompatActivity {
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_web_view);
        web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // Links and redirects stay inside this WebView.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("result"));
    }
}
