/*
 * Registers a phone number together with the device's current location, then stores the student
 * and user records from the reply. onPreExecute runs on the UI thread and decides whether the
 * request happens. If the device is offline or has no location fix, it cancels the task, so
 * AsyncTask skips doInBackground and onPostExecute. Otherwise it fills latitude and longitude for
 * doInBackground to post. doInBackground always returns true and reports a failed call by setting
 * result to "false". onPostExecute checks for that value before parsing the reply and passing it
 * to saveAllRecords.
 */
package com.obvovik.basic.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obvovik.basic.AppController;
import com.obvovik.basic.Domain.StudentDao;
import com.obvovik.basic.Domain.UserDao;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.util.GPSTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessActivations extends AsyncTask<Void, Void, Boolean> {
    /**
     * Gets onShow before the request and onEnd after it. When offline, neither is called. When
     * there is no location fix, onEnd is called directly, because the cancelled task never reaches
     * onPostExecute.
     */
    Interactor.call callback;
    Server server;
    StudentDao studentDao;
    UserDao userDao;
    double latitude;
    double longitude;
    Activity activity;
    String phone, result;

    public ProcessActivations(Activity activity, String phone, Interactor.call callback) {
        this.activity = activity;
        this.phone = phone;
        this.callback = callback;
        server = new Server();
        studentDao = new StudentDao();
        userDao = new UserDao();
    }

    public boolean isOnline() {
        return AppController.getInstance().isOnline();
    }

    public void getAddress() {
        // Creating a GPSTracker object
        GPSTracker gps = new GPSTracker(activity);

        latitude = gps.getLatitude();
        longitude = gps.getLongitude();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Checking for internet access
        GPSTracker gps = new GPSTracker(activity);
        if (!isOnline()) {
            Toast.makeText(activity, "No internet access", Toast.LENGTH_LONG).show();
            cancel(true);
        } else {
            callback.onShow();
// getting the location of the user
            if (!gps.canGetLocation()) {
                cancel(true);
                callback.onEnd();
                gps.showSettingsAlert();
            } else {
                // Get actual lat and long
                getAddress();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Prepare the data
            ArrayList<NameValue> data = new ArrayList<>();
            data.add(new NameValue("mobilex", phone));
            data.add(new NameValue("latitude", String.valueOf(latitude)));
            data.add(new NameValue("longitude", String.valueOf(longitude)));

            // call the server
            result = server.performPostCall("https://demo.portal.example/mobiAPI/proSignUp.php", data);

        } catch (Exception e) {
            result = "false";
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        try {
            // The comparison ignores case, so a server reply of "FALSE" is treated like a failed
            // call and ends in onError.
            if (result.equalsIgnoreCase("false")) {
                callback.onError();
            } else {
                // save the students data
                JSONObject json = new JSONObject(result);
                saveAllRecords(json);

                callback.onSuccess();
            }
        } catch (Exception e) {
            callback.onError();
        }

        callback.onEnd();
    }

    /**
     * The ID is reset to "0" first. If "Data" is an array, the whole reply is stored as student
     * records and its first element as the user. If "Data" is something else, getJSONArray throws
     * and that value is stored as the ID. If "Data" is missing, the second lookup also throws,
     * only a log line is written, and the ID stays "0".
     */
    void saveAllRecords(JSONObject json) {
        // call storage
        Log.v("JSONS", json.toString());
        try {
            // get the first record and store
            userDao.saveID("0");
            JSONArray studentRecords = json.getJSONArray("Data");
            studentDao.saveStudentRecords(json.toString());
            // An empty "Data" array throws here, after the student records were already saved, and
            // falls into the catch below.
            userDao.saveUser(studentRecords.getJSONObject(0).toString());
        } catch (JSONException ex) {
            try {
                userDao.saveID(json.getString("Data"));
            } catch (JSONException ex1) {
                Log.e("error", ex1.getMessage());

            }
        }
    }

}
