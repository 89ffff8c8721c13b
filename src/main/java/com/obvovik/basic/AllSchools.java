/*
 * Shows a list of schools through a presenter that holds the data and the adapter. The activity
 * sets up its views, constructs AllSchoolPresenter and then asks it to load; setAdapter,
 * showLoader, showMessage and showSchoolMessages are the calls this view takes from the presenter.
 * Row taps are passed to the presenter by position, and picking a school opens its chat and closes
 * this list.
 */
package com.obvovik.basic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvovik.basic.adapters.ObvovikRecycler;
import com.obvovik.basic.adapters.SchoolAdapter;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Message;
import com.obvovik.basic.presenter.AllSchoolPresenter;

public class AllSchools extends AppCompatActivity implements Interactor.allSchoolView, ObvovikRecycler.ClickListener {
    public static final int REQUEST_CODE = 10;
    Interactor.allSchoolInteractor presenter;
    RecyclerView schoolRecycler;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_schools);
        setViewWidgets();
        init();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    void setViewWidgets(){
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        schoolRecycler = (RecyclerView) findViewById(R.id.schoollist);
        // Row touches arrive at onClick and onLongClick below with the adapter position of the
        // touched row.
        schoolRecycler.addOnItemTouchListener(new ObvovikRecycler.RecyclerTouchListener(getApplicationContext(), schoolRecycler, this));
    }

    void init(){
        // the presenter registers itself through setPresenter
        new AllSchoolPresenter(this);
        // Relies on setPresenter having run during the constructor above; without it presenter
        // would still be null here.
        presenter.loadAllSchools();
    }

    @Override
    public void setPresenter(Interactor.allSchoolInteractor presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setAdapter(SchoolAdapter adapter) {
        schoolRecycler.setAdapter(adapter);
        // A new layout manager is set with each adapter handed over, so a repeated load replaces
        // both.
        schoolRecycler.setLayoutManager(new LinearLayoutManager(this));

     }

    @Override
    public void showLoader(boolean fetching) {
        progressBar.setVisibility(fetching ? View.VISIBLE : View.GONE );
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }


    @Override
    public void showSchoolMessages(Message message) {
        Intent intent = new Intent(this, ChatDetails.class);
        intent.putExtra("message", message);
        startActivity(intent);
        // finish removes the list from the back stack, so leaving the chat does not return here.
        finish();

    }

    @Override
    public void onClick(View view, int position) {
        // Only the position is passed; the presenter decides which school it means.
        presenter.onSchoolsClicked(position);
    }

    @Override
    public void onLongClick(View view, int position) {

    }
}
