package com.obvovik.basic.FragmentsView;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.obvovik.basic.AttendanceSheet;
import com.obvovik.basic.Domain.UserDao;
import com.obvovik.basic.R;
import com.obvovik.basic.callback.Form;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.User;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.ProcessNetworkData;
import com.obvovik.basic.storage.Storage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Selection form for class, term and year that opens AttendanceSheet. The class list comes from
 * the cached "school arms" JSON, or from the network when nothing is cached.
 */
public class Attendance extends Fragment implements Form, Interactor.networkResult {

    View rootView;
    Spinner classes, term, year;
    ProgressBar progressBar;
    CardView viewSheet;
    ArrayList<NameValue> data;
    User user;

    public Attendance() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_attendance_selection, container, false);
        setViewWidgets();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().setTitle("Student Attendance");
        // Runs after setViewWidgets because it fills the classes spinner and reads user, and both
        // are set there.
        validateForm();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every spinner must hold a selection, because getSelectedItem returns null on an empty
     * spinner and toString would then throw.
     */
    public void loadSheet(View v) {
        // A cached class list can be shown while the user cannot be read.
        if (user == null) {
            onError();
            return;
        }
        Intent intent = new Intent(getActivity(), AttendanceSheet.class);
        intent.putExtra("class",classes.getSelectedItem().toString());
        intent.putExtra("term",term.getSelectedItem().toString());
        intent.putExtra("schoolid",user.getSchooluniqueId());
        intent.putExtra("year",year.getSelectedItem().toString());
        startActivity(intent);
    }

    @Override
    public void setViewWidgets() {
        classes = (Spinner) rootView.findViewById(R.id.listclass);
        term = (Spinner) rootView.findViewById(R.id.listterm);
        year = (Spinner) rootView.findViewById(R.id.listyear);
        viewSheet = (CardView) rootView.findViewById(R.id.loadSheet);
        progressBar = (ProgressBar) rootView.findViewById(R.id.attpb);

        viewSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSheet(v);
            }
        });
        // If reading the user throws, user stays null. processForm and loadSheet both read it.
        try {
            user = new UserDao().getUser();
        } catch (JSONException e) {
        }
    }

    @Override
    public void validateForm() {
        String sArms = new Storage().fetch("school arms");
        // A non-empty cached value skips the request entirely, so the class list only changes once
        // that entry is replaced.
        if (!sArms.equalsIgnoreCase("")){
            processSchoolArm(sArms);
        } else {
            processForm();
        }
    }

    @Override
    public void processForm() {
        // Without a readable user there is no school to ask for.
        if (user == null) {
            onError();
            return;
        }
        data = new ArrayList<>();
        data.add(new NameValue("schoolidx", user.getSchooluniqueId()));

        new ProcessNetworkData(getActivity(),
                "https://demo.school.example/mobiAPI/getClassesWithArms.php", data, this).execute();
    }

    @Override
    public void onEnd() {
        progressBar.setVisibility(View.GONE);
        // loadSheet reads the selected class, so the button shows only once there is one.
        if (classes.getCount() > 0)
            viewSheet.setVisibility(View.VISIBLE);
    }

    /**
     * The sheet button is hidden while classes load, so the sheet cannot be opened against an
     * unfilled spinner.
     */
    @Override
    public void onShow() {
        progressBar.setVisibility(View.VISIBLE);
        viewSheet.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        Toast.makeText(getActivity(), "Error processing your request,please try again" , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String result) {
        Toast.makeText(getActivity(), "Terms successfully loaded" , Toast.LENGTH_SHORT).show();
        processSchoolArm(result);
    }

    /**
     * Expects a JSON array of strings, with one spinner entry per element, for example ["JSS1
     * A","JSS1 B"] gives two classes. On a parse failure the spinner keeps its old adapter and
     * nothing is stored. onEnd runs either way, so the progress bar never stays up.
     */
    void processSchoolArm(String result){
        try {
            ArrayList<String> arms = new ArrayList<>();

            JSONArray j = new JSONArray(result);
            for (int k = 0; k < j.length(); k++) {
                arms.add(j.getString(k));
            }
            ArrayAdapter<String> listAdapter= new ArrayAdapter<>(getActivity(),R.layout.list_term,arms);
            classes.setAdapter(listAdapter);
            // Stored once it parses, so later opens take the cached branch in validateForm.
            new Storage().save("school arms",result);

        } catch (Exception ex){
            ex.printStackTrace();
        }
        onEnd();
    }
}
