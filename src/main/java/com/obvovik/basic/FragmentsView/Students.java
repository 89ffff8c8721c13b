/*
 * Shows the stored students in a list, or an info card with refer and verify buttons instead. When
 * userDao.fetchID() returns 0 the user and students are read from the DAOs; otherwise the info
 * card is shown and nothing is loaded. Pulling to refresh runs ProcessActivations with this
 * fragment as its callback, and onSuccess re-reads storage while onEnd clears both spinners.
 * Tapping a row passes the student to Profile through a static field and opens it. studentList is
 * shared with the adapter, so loads change it in place rather than replacing it.
 */
package com.obvovik.basic.FragmentsView;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovik.basic.Activation;
import com.obvovik.basic.Domain.StudentDao;
import com.obvovik.basic.Domain.UserDao;
import com.obvovik.basic.Profile;
import com.obvovik.basic.R;
import com.obvovik.basic.adapters.ObvovikRecycler;
import com.obvovik.basic.adapters.StudentAdapter;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Student;
import com.obvovik.basic.model.User;
import com.obvovik.basic.network.ProcessActivations;
import com.obvovik.basic.storage.Storage;
import com.obvovik.basic.util.Declarations;
import com.obvovik.basic.util.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class Students extends Fragment implements Interactor.call {

    private RecyclerView recyclerView;
    private StudentAdapter mAdapter;
    /**
     * The same list object is handed to StudentAdapter; loadStudents clears and refills it so the
     * adapter sees new rows after notifyDataSetChanged.
     */
    private List<Student> studentList = new ArrayList<>();
    StudentDao studentDao;
    TextView info;
    ProgressBar pb;
    User user;
    CardView infoCardView;
    CardView refer, verify;
    UserDao userDao;
    SwipeRefreshLayout swipe;

    public Students() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_student, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        info = (TextView) rootView.findViewById(R.id.info);
        pb = (ProgressBar) rootView.findViewById(R.id.pb);
        infoCardView = (CardView) rootView.findViewById(R.id.infowrap);
        refer = (CardView) rootView.findViewById(R.id.refer);
        verify = (CardView) rootView.findViewById(R.id.verify);
        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        studentDao = new StudentDao();
        userDao = new UserDao();
        // Must run before loadStudents, which calls notifyDataSetChanged on mAdapter, and mAdapter
        // is created here.
        setViewWidget();
        // With a nonzero id nothing is loaded, so user stays null and the swipe listener falls
        // back to the stored phone number.
        if (userDao.fetchID() == 0) {
            loadStudents();
        } else {
            infoCardView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    void loadStudents() {
        try {
            // The swipe listener reads user.getMobile() once set, and user is assigned only here.
            user = userDao.getUser();
            // replace the list contents so a refresh does not duplicate entries
            List<Student> students = studentDao.fetchAllStudents();
            studentList.clear();
            studentList.addAll(students);
            // The title carries the count, so three stored students give "Students (3)".
            getActivity().setTitle("Students (" + studentList.size() +")");
            mAdapter.notifyDataSetChanged();
            if (studentList.size() > 0) {
                infoCardView.setVisibility(View.GONE);
            } else {
                infoCardView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onShow() {
        pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEnd() {
        // Clears both indicators: the swipe spinner started by the pull gesture and the progress
        // bar shown by onShow.
        swipe.setRefreshing(false);
        pb.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        // This callback carries no data, so the list is re-read from StudentDao and UserDao.
        loadStudents();
    }

    @Override
    public void onError() {
        Toast.makeText(getActivity(), "Error synchronizing obvovik, please try again" , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void setViewWidget() {
        mAdapter = new StudentAdapter(studentList, getActivity());

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a loaded list there is no user yet, so the number last verified is used.
                String mobile = user != null ? user.getMobile() : new Storage().fetch(Declarations.PHONE);
                // Students.this is needed because inside the anonymous listener this refers to the
                // listener.
                ProcessActivations reAuthenticate = new ProcessActivations(getActivity(), mobile, Students.this);
                reAuthenticate.execute();
            }
        });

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
                // position indexes studentList directly, which matches the rows because the
                // adapter holds the same list.
                Student student = studentList.get(position);
                Toast.makeText(getActivity().getApplicationContext(), student.getName() + " is selected!", Toast.LENGTH_SHORT)
                        .show();
                // The student is handed over through Profile's static field, not an Intent extra,
                // so it must be set before startActivity.
                Profile.student = student;
                startActivity(new Intent(getActivity(), Profile.class));
            }

            @Override
            public void onLongClick(View view, int position) { }
        }));

        refer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Referal fragment = new Referal();
                FragmentManager fragmentManager = getFragmentManager();
                // Swaps whatever fragment sits in content_frame for a new Referal; no back-stack
                // entry is added.
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
        });
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Activation.class));
            }
        });
    }
}
