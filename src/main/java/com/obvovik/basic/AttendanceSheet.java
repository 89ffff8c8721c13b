/*
 * Takes a class arm, term, year and school id, loads the students for that selection and lets the
 * user tick who is present, then stores the sheet locally. Students come from a cached record
 * under the key SAVEDREC when one exists, otherwise from a network request whose reply is cached
 * under the same key, and a swipe down always refetches. Taps toggle a student's flag in
 * mStudents, and the submit button turns that list into a JSON array saved as one AttendanceModel
 * row before leaving. onSaveInstanceState keeps the four selection values so getBundles can
 * rebuild the key after recreation.
 */
package com.obvovik.basic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.obvovik.basic.Domain.AttendanceDao;
import com.obvovik.basic.Domain.UserDao;
import com.obvovik.basic.adapters.AttendanceAdapter;
import com.obvovik.basic.callback.Form;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.AttendanceModel;
import com.obvovik.basic.model.Student;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.ProcessNetworkData;
import com.obvovik.basic.storage.DbAttendance;
import com.obvovik.basic.util.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceSheet extends AppCompatActivity implements Form, Interactor.networkResult, AttendanceAdapter.OnItemClickListener {
    private RecyclerView mRecyclerView;
    AttendanceAdapter mAttendanceAdapter;
    List<Student> mStudents;
    SwipeRefreshLayout mSwipeRefreshLayout;
    BottomNavigationView navigation;
    AttendanceDao mAttendanceDao;
    ProgressDialog mDialog;
    ArrayList<NameValue> data;
    /**
     * Selection values set in getBundles; SAVEDREC is built from the other four and keys the local
     * student cache.
     */
    String classarm, term, year,schoolidx,SAVEDREC;
    /**
     * Cancel is consumed without any action, submit builds and saves the sheet, and any other item
     * is left unhandled.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_cancel:

                    return true;
                case R.id.navigation_submit:
                    processAttendance();
                    return true;
            }
            return false;
        }


    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        // getBundles must run before validateForm, because both the cache lookup and the request
        // use the selection fields.
        getBundles(savedInstanceState);
        setViewWidgets();
        // Here validateForm is the initial load, not a check of user input.
        validateForm();
    }

    @Override
    public void setViewWidgets() {
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // An empty list and adapter are attached at once, so the recycler has an adapter before
        // any students arrive.
        mStudents = new ArrayList<>();
        mAttendanceAdapter = new AttendanceAdapter(mStudents, this);
        mRecyclerView.setAdapter(mAttendanceAdapter);
        // A swipe skips the cache and goes to the network; a successful reply then overwrites the
        // cached record.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                processForm();
            }
        });
        mAttendanceDao = new AttendanceDao();
        mDialog = new ProgressDialog(this);
    }
     void getBundles(Bundle savedInstanceState){
         // A recreated activity reads the values written by onSaveInstanceState, a fresh start
         // reads the launching intent's extras; a missing extra is null and becomes the text
         // "null" inside the key.
         if(savedInstanceState != null){
             classarm = savedInstanceState.getString("class");
             term = savedInstanceState.getString("term");
             year = savedInstanceState.getString("year");
             schoolidx = savedInstanceState.getString("schoolid");

         }
         else {
             classarm = getIntent().getStringExtra("class");
             term = getIntent().getStringExtra("term");
             year = getIntent().getStringExtra("year");
             schoolidx = getIntent().getStringExtra("schoolid");
         }
         // Spaces and slashes are stripped. For example, year "2017/2018", term "First Term", class
         // arm "JSS1 A" and school "12" give "AT20172018FirstTermJSS1A12", one record per arm.
         SAVEDREC = ("AT" + year + term + classarm + schoolidx).replace(" ","").replace("/","");
     }

    @Override
    public void validateForm() {
        // An empty string from the DAO means nothing is cached for this key, which sends the load
        // to the network.
        String result = mAttendanceDao.fetchStudentAtt(SAVEDREC);

        if(!result.equalsIgnoreCase("")) {
            processStudents(result);

        }

        else {
            processForm();
        }
    }

    @Override
    public void processForm() {
        // Posts the four selection values under the server's parameter names; this activity is the
        // listener, so onShow and onEnd drive the swipe spinner and onSuccess or onError receive
        // the reply.
        data = new ArrayList<>();
        data.add(new NameValue("classwitharms", classarm));
        data.add(new NameValue("year", year));
        data.add(new NameValue("term", term));
        data.add(new NameValue("schoolidx", schoolidx));
        new ProcessNetworkData(this, "https://demo.campusly.example/mobiAPI/getStudentForAttendance.php",data,this).execute();
    }

    @Override
    public void onShow() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onEnd() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(String result) {
        // The raw reply is cached before parsing, so the next visit with the same selection skips
        // the network.
        mAttendanceDao.saveAttendance(SAVEDREC,result);
        processStudents(result);
    }

    @Override
    public void onError() {
        Toast.makeText(this,"Error loading students records, swipe down to try again",Toast.LENGTH_SHORT).show();
    }
    void processStudents(String result){
        // The DAO parses the raw text into students; an empty result falls through to the
        // no-record toast.
        mStudents = mAttendanceDao.processStudentAtt(result);
        // The list shown is always the one just read, so a tap indexes the rows on screen.
        mAttendanceAdapter = new AttendanceAdapter(mStudents, this);
        mRecyclerView.setAdapter(mAttendanceAdapter);
        if(mStudents.size() > 0) {
            Toast.makeText(this, "Students loaded successfully", Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(this, "No record found based on selection", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void OnClick(int position) {
        // Flips the tapped student's flag in mStudents and then redraws every row; a tap on row 2
        // toggles the third student.
        boolean status = mStudents.get(position).isAttendance_checked();
        mStudents.get(position).setAttendance_checked(!status);
        mAttendanceAdapter.notifyDataSetChanged();

    }

    /**
     * Each student becomes one object with admission number, school id, presence flag, time of
     * saving, staff id, and a par field joining sex, class, term and year with "|", for example
     * "M|JSS1|First Term|2017/2018".
     */
    void processAttendance(){
        try{
        JSONArray parentJson = new JSONArray();
        for(Student student : mStudents){
            JSONObject studentJson = new JSONObject();
            studentJson.put("st",student.getAdminNo());
            studentJson.put("schooluniqueidx",student.getSchoolId());
            studentJson.put("available",student.isAttendance_checked());
            studentJson.put("date",Calendar.getInstance().getTime().toString());
            // A new UserDao is created for each student to read the stored user id.
            studentJson.put("staffid", new UserDao().fetchUserID());
            studentJson.put("par",student.getSex()+"|"+student.getCurClass()+"|"+term+"|"+year);
            parentJson.put(studentJson);
        }
        // The whole array is saved as text in one AttendanceModel, tagged with the current time in
        // the same Date.toString form as each entry.
        AttendanceModel attendanceModel = new AttendanceModel(Calendar.getInstance().getTime().toString(),parentJson.toString());
        DbAttendance dbAttendance = new DbAttendance(this);
        dbAttendance.addAttendance(attendanceModel);
            Toast.makeText(this,"Attendance successfully saved", Toast.LENGTH_SHORT).show();
            // Leaves only after the save; a JSONException skips both the toast and the back
            // navigation, so the screen stays open.
            onBackPressed();
        }catch (JSONException e){

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read in getBundles; SAVEDREC is not saved because it is rebuilt
        // from these four.
        Bundle bundle = new Bundle();
        bundle.putString("class",classarm);
        bundle.putString("term", term);
        bundle.putString("year",year);
        bundle.putString("schoolid",schoolidx);
        outState.putAll(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes back, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
             onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
