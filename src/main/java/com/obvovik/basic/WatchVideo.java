package com.obvovik.basic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvovik.basic.model.Video;
import com.obvovik.basic.util.Declarations;
import com.obvovik.basic.util.ObvovikUtil;

/**
 * Plays the "videoPlayed" video through YouTube's embed page. The video's thumbnail field holds its
 * YouTube link.
 */
public class WatchVideo extends AppCompatActivity {
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_video);
        Video video = (Video) getIntent().getSerializableExtra("videoPlayed");
        setTitle(video.getSubjectName());
        web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // Keeps the embed page's redirects inside this WebView instead of opening a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(Declarations.YOUTUBE_EMBED + ObvovikUtil.extractYoutubeId(video.getThumbnail()));
    }
}
