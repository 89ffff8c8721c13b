/*
 * Lists one subject's videos. onCreate reads the Video passed in the intent, builds the list and
 * calls loadVideos, which tries the cache through VideoDao and starts ProcessSubjectVideos only if
 * the list is still empty afterwards. Network results come back through the Interactor.Videos
 * callbacks onSuccess and onError. videoList is the one list shared by the adapter, the tap
 * handler and showVideos.
 */
package com.obvovik.basic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.obvovik.basic.Domain.VideoDao;
import com.obvovik.basic.adapters.ObvovikRecycler;
import com.obvovik.basic.adapters.SubjectsAdapter;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Video;
import com.obvovik.basic.network.ProcessSubjectVideos;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Videos of the subject passed as "subject" by VideoAdapter. They are read from the per-subject
 * cache, or fetched through ProcessSubjectVideos when nothing is cached. A tap plays the video.
 */
public class SubjectVideos extends AppCompatActivity implements Interactor.Videos {
    RecyclerView recyclerView;
    SubjectsAdapter mAdapter;
    ArrayList<Video> videoList = new ArrayList<>();
    Video subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_videos);
        // A Video must be passed as "subject"; without it subject is null and the getSubjectName
        // call on the next line throws.
        subject = (Video) getIntent().getSerializableExtra("subject");
        setTitle(subject.getSubjectName());
        setViewWidgets();
        loadVideos();
    }

    void setViewWidgets() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter keeps videoList, which is only cleared and refilled.
        mAdapter = new SubjectsAdapter(videoList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new ObvovikRecycler.RecyclerTouchListener(getApplicationContext(),
                recyclerView, new ObvovikRecycler.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(SubjectVideos.this, WatchVideo.class);
                // position comes from RecyclerTouchListener and indexes videoList directly,
                // because the adapter shows that same list.
                intent.putExtra("videoPlayed", videoList.get(position));
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    void loadVideos() {
        try {
            // When the cache read throws, showVideos is skipped and videoList keeps what it held,
            // which is empty on first load.
            showVideos(new VideoDao().getSubjectVideos(subject));
        } catch (JSONException e) {
            // Nothing cached for this subject yet.
            e.printStackTrace();
        }
        // An empty list covers both a thrown exception and a cache that returned no videos, so
        // either case falls back to the network fetch.
        if (videoList.isEmpty()) {
            new ProcessSubjectVideos(this, subject).execute();
        }
    }

    void showVideos(ArrayList<Video> videos) {
        videoList.clear();
        videoList.addAll(videos);
        // notifyDataSetChanged redraws every row; the tap handler reads the same list, so rows and
        // taps stay in step.
        mAdapter.notifyDataSetChanged();
    }

    // The layout has no progress indicator, so loading shows nothing.
    @Override
    public void onShow() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onSuccess(ArrayList<Video> videos) {
        showVideos(videos);
    }

    @Override
    public void onError(String message) {
        // A failed fetch only shows a long toast; the list is left as it was, usually empty.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
