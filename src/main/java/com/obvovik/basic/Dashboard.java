/*
 * Gates the app on activation and then hosts the main screens. onCreate either hands off to
 * Activation and finishes, or sets up the toolbar, puts Students into content_frame and starts
 * Services. Menu items either replace the fragment in content_frame through showFragment or open a
 * separate activity over this one. getResources hands out a Res wrapper, built once over the
 * platform resources, for lookups made through this activity.
 */
package com.obvovik.basic;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.obvovik.basic.FragmentsView.Attendance;
import com.obvovik.basic.FragmentsView.Referal;
import com.obvovik.basic.FragmentsView.Students;
import com.obvovik.basic.FragmentsView.Subjects;
import com.obvovik.basic.network.Services;
import com.obvovik.basic.storage.Storage;
import com.obvovik.basic.util.Res;

/**
 * Launcher screen. A device that is not activated is sent to Activation; otherwise the menu swaps
 * the fragments shown in content_frame, starting with Students, and the message service starts.
 */
public class Dashboard extends AppCompatActivity {
    Toolbar toolbar;
    Res res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return matters: without it the layout, fragment and service would still be set
        // up on an activity that is already finishing. StartApp relies on isFinishing plus the
        // next started activity to follow on to Activation.
        if (!Storage.isActive()) {
            startActivity(new Intent(this, Activation.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_dashboard);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // savedInstanceState is not checked, so the same replace runs again on every create,
        // including a recreation.
        showFragment(new Students());
        startService(new Intent(this, Services.class));
    }

    // The fragments are android.app.Fragment, so the platform fragment manager is used, as in
    // Students.
    void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs each time the menu is about to be shown, so clearing first
        // keeps the dashboard items from being inflated a second time.
        menu.clear();
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true to consume the event; any other id falls through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.nav_students:
                showFragment(new Students());
                return true;
            case R.id.nav_subjects:
                showFragment(new Subjects());
                return true;
            case R.id.nav_attendance:
                showFragment(new Attendance());
                return true;
            case R.id.nav_referal:
                showFragment(new Referal());
                return true;
            case R.id.nav_messages:
                startActivity(new Intent(this, PushChat.class));
                return true;
            case R.id.nav_educators:
                startActivity(new Intent(this, Educators.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Resources getResources() {
        // Made once, on first use, over the activity's own resources.
        if (res == null) {
            res = new Res(super.getResources());
        }
        return res;
    }
}
