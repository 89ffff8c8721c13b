/*
 * Lists videos and opens a chosen one in WatchVideo. onCreateView first reads the stored list from
 * VideoDao; only if that read throws does ProcessSubjects fetch them, and a pull to refresh starts
 * the same request. Both requests report through the Interactor.Videos callback built in
 * setCallback, whose onSuccess passes the new list to showSubjects. Unlike the students screen,
 * each load replaces the list field and sets a new VideoAdapter, so the click handler always
 * indexes the list on screen. setCallback must run before loadSubjects, because the fallback
 * request passes the callback field.
 */
package com.obvovik.basic.FragmentsView;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovik.basic.Domain.VideoDao;
import com.obvovik.basic.R;
import com.obvovik.basic.WatchVideo;
import com.obvovik.basic.adapters.ObvovikRecycler;
import com.obvovik.basic.adapters.VideoAdapter;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Video;
import com.obvovik.basic.network.ProcessSubjects;
import com.obvovik.basic.util.DividerItemDecoration;

import java.util.ArrayList;

public class Subjects extends Fragment {

    private RecyclerView recyclerView;
    private VideoAdapter mAdapter;
    VideoDao subjectDao;
    /**
     * Replaced whole by loadSubjects and showSubjects, each time paired with a new adapter built
     * on it, so the field and the adapter's list stay the same object.
     */
    ArrayList<Video> subjectList = new ArrayList<>();
    private TextView info;
    ProgressBar pb;
    SwipeRefreshLayout swipe;
    Interactor.Videos callback;

    public Subjects() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_student, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        info = (TextView) rootView.findViewById(R.id.info);
        pb = (ProgressBar) rootView.findViewById(R.id.pb);
        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        subjectDao = new VideoDao();
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setViewWidget();
        // The catch branch in loadSubjects passes callback to ProcessSubjects, so without this
        // call first it would pass null.
        setCallback();
        loadSubjects();

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new ProcessSubjects(getActivity(),callback).execute();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void setViewWidget() {
        // This first adapter wraps the initial empty list; loadSubjects replaces it when the
        // stored read succeeds.
        mAdapter = new VideoAdapter(subjectList, getActivity());
        recyclerView.setHasFixedSize(true);

        // vertical RecyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // adding divider line
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new ObvovikRecycler.RecyclerTouchListener(getActivity().getApplicationContext(), recyclerView, new
                ObvovikRecycler.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Video selectedSubject = subjectList.get(position);
                Intent intent = new Intent(getActivity(), WatchVideo.class);
                // The same Video goes under both "subject" and "videoPlayed", and the whole list
                // under "subjectList", which compiles only because Video is Serializable or
                // Parcelable.
                intent.putExtra("subject",selectedSubject);
                intent.putExtra("videoPlayed",selectedSubject);
                intent.putExtra("subjectList",subjectList);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    void setCallback(){
        callback = new Interactor.Videos() {
            @Override
            public void onShow() {
                // Turns on the swipe spinner too, so a request not started by a pull, such as the
                // fallback in loadSubjects, shows it as well.
                swipe.setRefreshing(true);
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd() {
                swipe.setRefreshing(false);
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ArrayList<Video> videos) {
                showSubjects(videos);
            }

            @Override
            public void onError(String message) {
                // The request's own message is shown unchanged, for a long toast.
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        };
    }

    void loadSubjects(){
        try {
            subjectList = subjectDao.fetchAllSubjects();
            mAdapter = new VideoAdapter(subjectList, getActivity());
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex){
            // The request runs only when the stored read throws; a stored list that is merely
            // empty shows nothing until the user pulls to refresh.
            new ProcessSubjects(getActivity(),callback).execute();
            ex.printStackTrace();
        }
    }

    public void showSubjects(ArrayList<Video> subjects) {
        try {
            // An empty result is ignored, so a refresh that returns zero videos leaves the earlier
            // ones on screen.
            if (subjects.size() > 0) {
                subjectList = subjects;
                mAdapter = new VideoAdapter(subjectList, getActivity());
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // Logs the new count at error level, so five videos log "5" under the tag "subject
                // size".
                Log.e("subject size","" + subjectList.size());
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
