/*
 * Backs the school list screen: the constructor registers this presenter with the view and builds
 * the DAOs and an adapter over the schools list, and loadAllSchools fetches every school
 * synchronously while a loader shows. A tap turns the chosen school into a Message addressed from
 * the current user and opens that school's chat. The view must be an Activity, since getView casts
 * it.
 */
package com.obvovik.basic.presenter;

import android.app.Activity;
import android.util.Log;

import com.obvovik.basic.Domain.SchoolDao;
import com.obvovik.basic.Domain.UserDao;
import com.obvovik.basic.adapters.SchoolAdapter;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Message;
import com.obvovik.basic.model.School;

import java.util.ArrayList;

public class AllSchoolPresenter implements Interactor.allSchoolInteractor {

    ArrayList<School> schools = new ArrayList<>();
    private Interactor.allSchoolView allSchoolView;
    SchoolDao schoolDao;
    UserDao userDao;
    SchoolAdapter schoolAdapter;

    public AllSchoolPresenter(Interactor.allSchoolView allSchoolView) {
        this.allSchoolView = allSchoolView;
        allSchoolView.setPresenter(this);
        init();
    }

    private void init() {
        schoolDao = new SchoolDao();
        userDao = new UserDao();
        // The adapter holds the list object passed here, so replacing the schools field later
        // needs a new adapter, which refreshAdapter gets by calling init again.
        schoolAdapter = new SchoolAdapter(schools, getView());

        allSchoolView.setAdapter(schoolAdapter);
    }

    @Override
    public Activity getView() {
        return (Activity) allSchoolView;
    }

    @Override
    public void loadAllSchools() {
        allSchoolView.showLoader(true);
        // The fetch runs on the calling thread, so the loader stays up until it returns.
        schools = schoolDao.fetchAllSchools();
        Log.e("num", String.valueOf(schools.size()));
        // The adapter always shows the list just loaded, so no tap indexes rows that are gone. An
        // empty result also shows an error message.
        refreshAdapter();
        if (schools.size() == 0) {
            allSchoolView.showMessage("Error loading schools");
        }

        allSchoolView.showLoader(false);
    }

    @Override
    public void onSchoolsClicked(int position) {
        try {
            School school = schools.get(position);
            // The message starts with empty text, the current user's id and the school id parsed
            // as an int; a tapped position past the current list throws rather than showing the
            // error.
            Message message = new Message("", userDao.fetchUserID(), Integer.parseInt(school.getSchoolId()));
            message.setSenderName(school.getSchoolName());
            message.setSenderType("school");
            message.setImage(school.getImageUrl());
            allSchoolView.showSchoolMessages(message);
        } catch (NullPointerException ignored) {
            allSchoolView.showMessage("Error loading schools");
        }

    }

    void refreshAdapter() {
        // Rebuilds the DAOs and adapter from the current schools list and sets the new adapter on
        // the view before notifying it.
        init();
        schoolAdapter.notifyDataSetChanged();
    }


}
