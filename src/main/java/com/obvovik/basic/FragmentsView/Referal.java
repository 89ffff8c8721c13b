/*
 * Collects a referred school's name, address and phone from three text fields and sends them, with
 * the current user's id as the referrer, through ProcessReferal. Tapping the refer card calls
 * validateForm, which either shows a toast when a field is empty or fills the data list and calls
 * processForm. ProcessReferal receives this fragment as its Interactor.call callback, so onShow
 * and onEnd toggle the progress bar and onSuccess or onError show the outcome. validateForm has to
 * run before processForm because processForm sends the data field that validateForm fills.
 */
package com.obvovik.basic.FragmentsView;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovik.basic.Domain.UserDao;
import com.obvovik.basic.R;
import com.obvovik.basic.callback.Form;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.ProcessReferal;

import java.util.ArrayList;

public class Referal extends Fragment implements Form, Interactor.call {

    View rootView;
    /**
     * Created in onCreateView after setViewWidgets; validateForm reads it only on a tap, which
     * comes after onCreateView has returned.
     */
    UserDao userDao;
    EditText name, address, phone;
    CardView refer;
    TextView info;
    ProgressBar pb;
    ArrayList<NameValue> data;

    public Referal() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_referal, container, false);
        setViewWidgets();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().setTitle("Refer a School");
        userDao = new UserDao();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refer(View v) {
        validateForm();
    }

    @Override
    public void setViewWidgets() {
        name = (EditText) rootView.findViewById(R.id.schoolname);
        address = (EditText) rootView.findViewById(R.id.schooladd);
        phone = (EditText) rootView.findViewById(R.id.schoolphn);
        pb = (ProgressBar) rootView.findViewById(R.id.pb);
        info = (TextView) rootView.findViewById(R.id.info);
        refer = (CardView) rootView.findViewById(R.id.refer);
        refer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refer(v);
            }
        });
    }

    @Override
    public void validateForm() {
        String schoolname = name.getText().toString();
        String schoolphone = phone.getText().toString();
        String schooladd = address.getText().toString();
        // Only emptiness is checked, and isEmpty does not trim, so a field holding just a space
        // passes.
        if (schoolname.isEmpty() || schooladd.isEmpty() || schoolphone.isEmpty()){
            Toast.makeText(getActivity(), "Kindly Re-enter valid details" , Toast.LENGTH_SHORT).show();
        } else {
            data =  new ArrayList<>();
            data.add(new NameValue("schoolname",schoolname));
            data.add(new NameValue("address",schooladd));
            data.add(new NameValue("ownersphoneno",schoolphone));
            // The referrer id is sent as text through String.valueOf, so an id of 42 is posted as
            // "42".
            data.add(new NameValue("referal",String.valueOf(userDao.fetchUserID())));
            processForm();
        }
    }

    @Override
    public void processForm() {
        // Sends the list from the last call to validateForm that passed; before any such call data
        // is still null.
        new ProcessReferal(getActivity(), data, this).execute();
    }

    @Override
    public void onEnd() {
        pb.setVisibility(View.GONE);
    }

    @Override
    public void onShow() {
        pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError() {
        Toast.makeText(getActivity(), "Error processing your request,please try again" , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {
        Toast.makeText(getActivity(), "Thanks,the school refered will be contacted as soon as possible" , Toast.LENGTH_SHORT).show();
    }

}
